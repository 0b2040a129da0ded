/*
 * Butter Knife binder that finds the required R.id.panel_layout view in the source, casts it and
 * stores it in the fragment's rootLayout field, then clears that field on unbind.
 */
package com.evvotec.zeroandroid.views.ctrlpanel;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.evvotec.zeroandroid.R;

public class PanelContainerFragment$$ViewBinder<T extends PanelContainerFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.castView((View) finder.findRequiredView(source, R.id.panel_layout, "field 'rootLayout'"), R.id.panel_layout, "field 'rootLayout'");
    target.rootLayout = (FrameLayout) view;
  }

  @Override
  public void unbind(T target) {
    target.rootLayout = null;
  }
}
