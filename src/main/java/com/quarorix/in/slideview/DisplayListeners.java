package com.quarorix.in.slideview;

import android.graphics.RectF;

/**
 * Listeners of an image view's displayed rectangle.
 */
public class DisplayListeners {

    public interface OnDisplayRectChangedListener {
        void onDisplayRectChanged(RectF rect);
    }
}
