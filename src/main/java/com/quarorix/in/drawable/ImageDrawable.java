package com.quarorix.in.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.content.res.Resources;

/** A loaded image shown by the adapters; getImage is the bitmap it draws. */
public class ImageDrawable extends BitmapDrawable {
    public ImageDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /**
     * This returns the drawable's own bitmap, the one it draws.
     */
    public Bitmap getImage() {
        return getBitmap();
    }
}
