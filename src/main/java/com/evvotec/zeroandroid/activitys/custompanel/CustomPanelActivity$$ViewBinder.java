/*
 * Looks up five views of a CustomPanelActivity in the source by resource id, casts each to its
 * field's type and stores it in that field; unbind sets the same five fields back to null so the
 * activity stops referring to the views.
 */
package com.evvotec.zeroandroid.activitys.custompanel;

import android.view.View;

import com.evvotec.zeroandroid.R;

public class CustomPanelActivity$$ViewBinder<T extends com.evvotec.zeroandroid.activitys.custompanel.CustomPanelActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the target field and goes to the finder together with the id,
    // so a failed lookup or cast can report which field it was for.
    view = finder.findRequiredView(source, R.id.header_left_action, "field 'leftAction'");
    target.leftAction = finder.castView(view, R.id.header_left_action, "field 'leftAction'");
    view = finder.findRequiredView(source, R.id.header_mid_action, "field 'midAction'");
    target.midAction = finder.castView(view, R.id.header_mid_action, "field 'midAction'");
    view = finder.findRequiredView(source, R.id.header_rigth_action, "field 'rightAction'");
    target.rightAction = finder.castView(view, R.id.header_rigth_action, "field 'rightAction'");
    view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.title_bar, "field 'titleBar'");
    view = finder.findRequiredView(source, R.id.panel_container, "field 'panelContainer'");
    target.panelContainer = finder.castView(view, R.id.panel_container, "field 'panelContainer'");
  }

  @Override public void unbind(T target) {
    target.leftAction = null;
    target.midAction = null;
    target.rightAction = null;
    target.titleBar = null;
    target.panelContainer = null;
  }
}
