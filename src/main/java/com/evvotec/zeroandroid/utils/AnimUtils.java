/*
 * Forwards every call to ObjectAnimUtils.setTranslateAnim, which makes the view visible and runs
 * one ObjectAnimator on the named property, delayed by order times 100 ms.
 */
package com.evvotec.zeroandroid.utils;

import android.view.View;
import android.view.animation.Interpolator;

/**
 * The old screens' name for ObjectAnimUtils: shows the view and animates one property.
 */
public class AnimUtils {
    private static final AnimUtils instance = new AnimUtils();

    public static AnimUtils getInstance() {
        return instance;
    }

    public void animate(View view, int order, int duration, String property, Interpolator interpolator, float from, float to) {
        ObjectAnimUtils.getInstance().setTranslateAnim(view, order, duration, property, interpolator, from, to);
    }

    /**
     * Same as animate under another name, so a view passed with order 2 starts 200 ms late through
     * either method.
     */
    public void animateProperty(View view, int order, int duration, String property, Interpolator interpolator, float from, float to) {
        animate(view, order, duration, property, interpolator, from, to);
    }
}
