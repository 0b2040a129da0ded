package com.quarorix.in.animation.tween;

import android.animation.ValueAnimator;

/**
 * Tweens an int value (over android.animation.ValueAnimator) and reports each step.
 */
public class TweenAnimator {

    public interface TweenUpdateListener {
        void onTweenUpdate(TweenAnimator tweenAnimator);
    }

    private final ValueAnimator animator;

    private TweenAnimator(ValueAnimator animator) {
        this.animator = animator;
    }

    public static TweenAnimator ofInt(int[] values) {
        return new TweenAnimator(ValueAnimator.ofInt(values));
    }

    public void addUpdateListener(final TweenUpdateListener listener) {
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                listener.onTweenUpdate(TweenAnimator.this);
            }
        });
    }

    public Object getAnimatedValue() {
        return animator.getAnimatedValue();
    }

    public boolean isRunning() {
        return animator.isRunning();
    }

    public TweenAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }
}
