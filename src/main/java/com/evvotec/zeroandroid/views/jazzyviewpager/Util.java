/*
 * Converts a dp count to whole pixels using the display density of the given resources.
 */
package com.evvotec.zeroandroid.views.jazzyviewpager;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {

    public static int dpToPx(Resources res, int dp) {
        // The float result is truncated toward zero, for example 1.5 becomes 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }
}
