package com.evvotec.zeroandroid.utils;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Slides views with ObjectAnimator.
 */
public class ObjectAnimUtils {
    private static final ObjectAnimUtils instance = new ObjectAnimUtils();

    /**
     * Private, so getInstance is the only way to get one.
     */
    private ObjectAnimUtils() {
    }

    public static ObjectAnimUtils getInstance() {
        return instance;
    }

    /**
     * Shows the view and animates the property from one value to another; order (0, 1, 2, ...)
     * delays each view by 100 ms more, so a row of views comes in one after another.
     */
    public void setTranslateAnim(View view, int order, int duration, String property, Interpolator interpolator, float from, float to) {
        // Made visible first, so a view that starts hidden can be seen during the animation.
        view.setVisibility(View.VISIBLE);
        // property is the name of a float property of the view, such as "translationY".
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, from, to);
        animator.setDuration(duration);
        // For example, order 3 waits 300 ms. The long literal keeps the multiplication in long.
        animator.setStartDelay(order * 100L);
        animator.setInterpolator(interpolator);
        animator.start();
    }
}
