package com.evvotec.zeroandroid.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads an image file scaled down (by a power of two) to about the given size.
 */
public class ImageTumbUtils {

    public static Bitmap compressBySize(String path, int targetWidth, int targetHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the size, without decoding pixels.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Halves while both sides stay at least as large as the target. For 4000×3000 to 1000×700,
        // sample becomes 4, giving 1000×750. For an unreadable file, sample stays 1 and decodeFile
        // returns null.
        while (options.outWidth / (sample * 2) >= targetWidth && options.outHeight / (sample * 2) >= targetHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
