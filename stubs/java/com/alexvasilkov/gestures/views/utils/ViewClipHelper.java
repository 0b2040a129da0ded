package com.alexvasilkov.gestures.views.utils;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

/**
 * Stand-in for gesture-views' ViewClipHelper (the library is not served): clips a view's drawing
 * to the rectangle last given, or not at all when that is null.
 */
public class ViewClipHelper {
    private final View view;
    private RectF clip;

    public ViewClipHelper(View view) {
        this.view = view;
    }

    public void clipView(RectF rect) {
        clip = rect == null ? null : new RectF(rect);
        view.invalidate();
    }

    public void onPreDraw(Canvas canvas) {
        if (clip != null) {
            canvas.save();
            canvas.clipRect(clip);
        }
    }

    public void onPostDraw(Canvas canvas) {
        if (clip != null) {
            canvas.restore();
        }
    }
}
