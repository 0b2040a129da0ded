package com.evvotec.zeroandroid.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * The old screens' image loading, over Universal Image Loader (set up in App): shows a picture's
 * URL in an ImageView, with a placeholder while it loads or when it fails, and optionally with
 * rounded corners.
 */
public class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    public void display(Context context, String url, int placeholder, ImageView view) {
        // No rounded corners and no listener.
        display(context, url, placeholder, view, 0, null);
    }

    /** cornerRadius in pixels (0: square corners); listener may be null. */
    public void display(Context context, String url, int placeholder, ImageView view, int cornerRadius,
                        ImageLoadingListener listener) {
        // One placeholder covers loading, a null or empty URL, and failure. Caching in memory and
        // on disk shows a URL again without downloading it. The EXIF setting turns photos to their
        // stored orientation.
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder).showImageOnFail(placeholder)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true);
        if (cornerRadius > 0) {
            // Rounding is applied only for a positive radius; a negative one gives square corners,
            // like 0.
            options.displayer(new RoundedBitmapDisplayer(cornerRadius));
        }
        // The full name is used because this class has the same simple name as the library's
        // loader.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, view, options.build(), listener);
    }
}
