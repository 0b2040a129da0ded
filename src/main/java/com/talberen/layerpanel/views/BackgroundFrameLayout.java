/*
 * A FrameLayout subclass that only forwards the three standard constructors, so it behaves as
 * FrameLayout and can be named in XML layouts.
 */
package com.talberen.layerpanel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BackgroundFrameLayout extends FrameLayout {

    public BackgroundFrameLayout(Context context) {
        super(context);
    }

    public BackgroundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackgroundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
