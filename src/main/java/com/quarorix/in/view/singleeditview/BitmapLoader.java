package com.quarorix.in.view.singleeditview;

import android.graphics.Bitmap;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.net.QuarorixInImageLoader;

/** The editors' pictures (shell, pillow, frame): from the image caches, else fetched, on the calling thread. */
public class BitmapLoader {
    /**
     * Static helpers only, so there are no instances.
     */
    private BitmapLoader() {
    }

    /** width/height 0: the full picture. Null when it cannot be had. */
    public static Bitmap load(String url, int width, int height) {
        // A null url gives null without touching the loader.
        if (url == null) {
            return null;
        }
        // Blocks the caller until the picture comes from a cache or the fetch ends.
        return QuarorixInImageLoader.getInstance(QuarorixInApplication.getInstance().getApplication()).getBitmap(url, width, height);
    }

    /** In the background; the listener gets the bitmap on the main thread. */
    public static void load(String url, QuarorixInImageLoader.ImageListener listener, int width, int height) {
        // Returns at once; the result arrives only through the listener.
        QuarorixInImageLoader.getInstance(QuarorixInApplication.getInstance().getApplication()).loadImage(url, listener, width, height);
    }
}
