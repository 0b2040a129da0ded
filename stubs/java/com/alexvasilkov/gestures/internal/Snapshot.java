package com.alexvasilkov.gestures.internal;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.alexvasilkov.gestures.Settings;

/**
 * Stand-in for gesture-views' Snapshot (the library is not served): a bitmap of the viewport's
 * size and a canvas that draws into it.
 */
public class Snapshot {
    private final Bitmap bitmap;
    private final Canvas canvas;

    public Snapshot(Settings settings) {
        bitmap = Bitmap.createBitmap(Math.max(1, settings.getViewportW()), Math.max(1, settings.getViewportH()),
                Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
