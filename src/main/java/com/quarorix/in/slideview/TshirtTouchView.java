package com.quarorix.in.slideview;

import android.content.Context;
import android.graphics.Matrix;

/**
 * The photo on the T-shirt: an ImageViewTouch that also turns, inside the print area's margins.
 */
public class TshirtTouchView extends ImageViewTouch {
    /**
     * Holds left, top, right and bottom in that order. All are zero until setEditMargins is
     * called.
     */
    private final int[] editMargins = new int[4];

    public TshirtTouchView(Context context) {
        super(context);
    }

    /** The print area's left, top, right and bottom margins in the view. */
    public void setEditMargins(int left, int top, int right, int bottom) {
        editMargins[0] = left;
        editMargins[1] = top;
        editMargins[2] = right;
        editMargins[3] = bottom;
    }

    /** The user's own move, zoom and turn, without the fit of the photo to the view. */
    public Matrix getRawImageViewMatrix() {
        // A copy, so callers can change it without moving the photo.
        return new Matrix(userMatrix);
    }
}
