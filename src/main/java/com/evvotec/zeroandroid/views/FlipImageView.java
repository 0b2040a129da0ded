/*
 * Turns the image edge-on around its vertical axis, swaps in the other drawable while it is
 * invisible, then turns it back to face front. toggleFlip changes the flag first and runs a 200 ms
 * rotation from 0 to 90 degrees; when that ends it picks the drawable from the flag and starts a
 * second 200 ms rotation from -90 to 0. The listener hears the start, the end after the second
 * half, and taps passed on from the view's own click listener.
 */
package com.evvotec.zeroandroid.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An image with a second (flipped) side: toggleFlip turns it around its vertical axis to show the
 * other side. A tap goes to the listener's onClick.
 */
public class FlipImageView extends ImageView implements View.OnClickListener {

    public interface OnFlipListener {
        void onClick(FlipImageView view);

        void onFlipStart(FlipImageView view);

        void onFlipEnd(FlipImageView view);
    }

    private Drawable frontDrawable;
    private Drawable flippedDrawable;
    private boolean flipped;
    private OnFlipListener listener;

    public FlipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The drawable set from the layout becomes the front side; it is read only here.
        frontDrawable = getDrawable();
        setOnClickListener(this);
    }

    public void setFlippedDrawable(Drawable drawable) {
        flippedDrawable = drawable;
        // While flipped, a new back drawable shows at once.
        if (flipped) {
            setImageDrawable(drawable);
        }
    }

    public void setOnFlipListener(OnFlipListener listener) {
        this.listener = listener;
    }

    public void toggleFlip() {
        flipped = !flipped;
        if (listener != null) {
            listener.onFlipStart(this);
        }
        ObjectAnimator half = ObjectAnimator.ofFloat(this, "rotationY", 0f, 90f).setDuration(200);
        half.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag is read at the midpoint, so toggling again during the first half picks
                // the drawable from the newest flag.
                setImageDrawable(flipped ? flippedDrawable : frontDrawable);
                ObjectAnimator back = ObjectAnimator.ofFloat(FlipImageView.this, "rotationY", -90f, 0f).setDuration(200);
                back.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (listener != null) {
                            listener.onFlipEnd(FlipImageView.this);
                        }
                    }
                });
                back.start();
            }
        });
        half.start();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(this);
        }
    }
}
