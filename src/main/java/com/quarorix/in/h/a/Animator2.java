package com.quarorix.in.h.a;

/**
 * Base of the shop's animators: the listener interface that their callers implement.
 */
public abstract class Animator2 {

    public interface AnimatorListener {
        void onAnimationStart(Animator2 animator);

        void onAnimationEnd(Animator2 animator);

        void onAnimationCancel(Animator2 animator);

        void onAnimationRepeat(Animator2 animator);
    }
}
