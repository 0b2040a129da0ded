/*
 * Finds the required background view by id in the given source and casts it into the fragment's
 * field, failing if it is missing; unbind sets that field back to null so the fragment keeps no
 * view reference.
 */
package com.talberen.layerpanel.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.talberen.layerpanel.views.BackgroundFrameLayout;
import com.evvotec.zeroandroid.R;

public class LayerPanelFragment$$ViewBinder<T extends com.talberen.layerpanel.fragments.LayerPanelFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.backgroundframelayout, "field 'mBackgroundFrameLayout'");
    target.mBackgroundFrameLayout = (BackgroundFrameLayout) finder.castView(view, R.id.backgroundframelayout, "field 'mBackgroundFrameLayout'");
  }

  @Override public void unbind(T target) {
    target.mBackgroundFrameLayout = null;
  }
}
