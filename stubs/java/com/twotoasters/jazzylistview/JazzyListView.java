/*
 * Has no setTransitionEffect, unlike jazzylistview's JazzyListView, so items always fade and slide
 * in.
 */
package com.twotoasters.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** Stand-in for jazzylistview (not served): a ListView whose items animate in as it scrolls. */
public class JazzyListView extends ListView {
    private final JazzyEffect effect = new JazzyEffect();

    public JazzyListView(Context context) {
        super(context);
        super.setOnScrollListener(effect);
    }

    public JazzyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(effect);
    }

    public JazzyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(effect);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        effect.delegate = listener;
    }
}
