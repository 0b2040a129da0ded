package com.alexvasilkov.gestures.views.interfaces;

import android.graphics.RectF;

/** Stand-in for gesture-views' ClipView interface (the library is not served): a view whose drawing can be clipped to a rectangle. */
public interface ClipView {
    void clipView(RectF rect);
}
