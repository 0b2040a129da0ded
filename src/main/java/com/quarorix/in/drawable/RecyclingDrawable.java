package com.quarorix.in.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/** A cached bitmap drawable whose bitmap the adapters reuse. */
public class RecyclingDrawable extends BitmapDrawable {
    /**
     * This behaves exactly like BitmapDrawable. Only the type is different.
     */
    public RecyclingDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
