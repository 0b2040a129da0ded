package com.quarorix.in.slideview;

import android.content.Context;

/**
 * The trackball gesture support of ImageViewTouch (setTrackballEnabled): it holds the callbacks
 * that the view hands on for zooms and clicks.
 */
public class GestureHelper {
    /** Told of zooms of the image. */
    public interface ImageZoomCallback {
    }

    /** Told of clicks on the view. */
    public interface ViewClickCallback {
    }

    /**
     * The view these gestures act on, fixed for the helper's whole life.
     */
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
