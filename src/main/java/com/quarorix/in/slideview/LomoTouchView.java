package com.quarorix.in.slideview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The photo of a crop or edit screen: an ImageViewTouch that the user moves and zooms inside its
 * edit rectangle (setEditWidth/Height and the minimum sizes).
 */
public class LomoTouchView extends ImageViewTouch {
    public LomoTouchView(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses the AttributeSet constructor.
     */
    public LomoTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
