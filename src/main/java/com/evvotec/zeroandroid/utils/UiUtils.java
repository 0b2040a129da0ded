/*
 * Static helpers that read the context's display metrics: one turns dp into rounded pixels, the
 * others return the screen's width and height in pixels.
 */
package com.evvotec.zeroandroid.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes and dp conversion.
 */
public class UiUtils {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** {width, height} of the screen in pixels. */
    public static int[] getScreenWidthAndSizeInPx(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int getScreenWidth(Context context) {
        return getScreenWidthAndSizeInPx(context)[0];
    }
}
