/*
 * Has no setTransitionEffect, unlike jazzylistview's JazzyGridView, so items always fade and slide
 * in.
 */
package com.twotoasters.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** Stand-in for jazzylistview (not served): a GridView whose items animate in as it scrolls. */
public class JazzyGridView extends GridView {
    private final JazzyEffect effect = new JazzyEffect();

    public JazzyGridView(Context context) {
        super(context);
        super.setOnScrollListener(effect);
    }

    public JazzyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(effect);
    }

    public JazzyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(effect);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        effect.delegate = listener;
    }
}
