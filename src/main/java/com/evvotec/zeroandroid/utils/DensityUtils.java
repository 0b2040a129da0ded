package com.evvotec.zeroandroid.utils;

import android.content.Context;

/**
 * The old screens' names for dp conversion and the screen size (UiUtils does the work).
 */
public class DensityUtils {

    /**
     * All three dp names do the same conversion through UiUtils.dip2px.
     */
    public static int dip2px(Context context, float dp) {
        return UiUtils.dip2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return UiUtils.dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return UiUtils.dip2px(context, dp);
    }

    /** {width, height} of the screen in pixels. */
    public static int[] getScreenSize(Context context) {
        return UiUtils.getScreenWidthAndSizeInPx(context);
    }
}
