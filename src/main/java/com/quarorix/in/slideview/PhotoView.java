package com.quarorix.in.slideview;

import android.content.Context;
import android.util.AttributeSet;

/** An ImageViewTouch that keeps the scale type it is given (ImageViewTouch sets the others to MATRIX). */
public class PhotoView extends ImageViewTouch {
    public PhotoView(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses the AttributeSet constructor.
     */
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
