package com.quarorix.in.util2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a local image file for a thumbnail: kind 1 is a small thumbnail, kind 2 a larger one.
 */
public class BitmapUtils {

    public static Bitmap loadBitmap(String path, int kind) {
        int maxSide = kind == 1 ? 512 : 1024;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
