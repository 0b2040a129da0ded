package com.quarorix.in.slideview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The touch image of a product editor: the photo can be moved and zoomed behind a fixed edit area
 * (setEditWidth/setEditHeight), never smaller than the minimum edit size.
 */
public class LomoTouchView extends ImageViewTouch {

    public LomoTouchView(Context context) {
        super(context);
    }

    public LomoTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
