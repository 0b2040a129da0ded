package com.quarorix.in.slideview;

import android.content.Context;

/**
 * Trackball gestures of an ImageViewTouch: holds the zoom and click callbacks that they report to.
 */
public class GestureHelper {

    public interface ImageZoomCallback {
        void onImageZoom(float scale);
    }

    public interface ViewClickCallback {
        void onViewClick();
    }

    private final ImageViewTouch view;
    private ImageZoomCallback imageZoomCallback;
    private ViewClickCallback viewClickCallback;

    public GestureHelper(Context context, ImageViewTouch view) {
        this.view = view;
    }

    public void setImageZoomCallback(ImageZoomCallback imageZoomCallback) {
        this.imageZoomCallback = imageZoomCallback;
    }

    public void setViewClickCallback(ViewClickCallback viewClickCallback) {
        this.viewClickCallback = viewClickCallback;
    }
}
