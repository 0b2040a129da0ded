/*
 * Connects MainShowFragment's annotated fields to views in its inflated layout and routes taps on
 * the title text to typeGoto. bind must run before the fragment touches any of its three views,
 * and unbind clears them again.
 */
package com.evvotec.zeroandroid.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotec.zeroandroid.R;

/**
 * 用于ButterKnife控件绑定的辅助类
 *
 * @param <T> MainShowFragment
 */

public class MainShowFragment$$ViewBinder<T extends MainShowFragment> implements ButterKnife.ViewBinder<T> {
    
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // This one view is both the test field and the click source, so it is looked up once. The
        // quoted description goes into the error raised when the id is missing from the layout.
        view = finder.findRequiredView(source, R.id.textview, "field 'test' and method 'typeGoto'");
        target.test = finder.castView(view, R.id.textview, "field 'test'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.typeGoto();
            }
        });
        target.mImageView = finder.castView(finder.findRequiredView(source, R.id.iv_show_image, "field 'mImageView'"), R.id.iv_show_image, "field 'mImageView'");
        target.cardView = finder.castView(finder.findRequiredView(source, R.id.card_view, "field 'cardView'"), R.id.card_view, "field 'cardView'");
    }
    
    @Override
    public void unbind(T target) {
        // Only the field references are cleared; the click listener set in bind stays on the view
        // itself.
        target.test = null;
        target.mImageView = null;
        target.cardView = null;
    }
}
