package com.quarorix.in.slideview;

import android.graphics.RectF;

/** Listeners of where ImageViewTouch shows its image. */
public class DisplayListeners {
    /**
     * Never instantiated, because the class only holds the interface.
     */
    private DisplayListeners() {
    }

    /** Told the image's rectangle on the view after each change of its matrix. */
    public interface OnDisplayRectChangedListener {
        void onDisplayRectChanged(RectF rect);
    }
}
