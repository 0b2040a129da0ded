/*
 * Binds FixedPanelActivity's views through ButterKnife. The constructor finds two FrameLayouts by
 * id and stores them in the activity's fields. It then wires three header views to call
 * leftAction, start and rightAction through debouncing click listeners. Each wired view is kept in
 * a private field so unbind can detach its listener later. unbind may run only once; a second call
 * throws because target is already null.
 */
package com.evvotec.zeroandroid.ui.samplepanel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.zeroandroid.R;

public class FixedPanelActivity_ViewBinding<T extends FixedPanelActivity> implements Unbinder {
  /**
   * The activity whose fields are filled here; set to null by unbind, which is how a repeated
   * unbind is detected.
   */
  protected T target;

  private View view2131755254;

  private View view2131755255;

  private View view2131755256;

  @UiThread
  public FixedPanelActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails at bind time when the id is missing from the layout, so a
    // layout lacking these views breaks on creation rather than on first use.
    target.frameLayer = Utils.findRequiredViewAsType(source, R.id.frame_layer, "field 'frameLayer'", FrameLayout.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'rootView'", FrameLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.header_left_action, "method 'leftAction'");
    view2131755254 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leftAction();
      }
    });
    view = Utils.findRequiredView(source, R.id.header_mid_action, "method 'start'");
    view2131755255 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.start();
      }
    });
    view = Utils.findRequiredView(source, R.id.header_rigth_action, "method 'rightAction'");
    view2131755256 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rightAction();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.frameLayer = null;
    target.rootView = null;

    // Listeners are removed before the references are dropped, because each anonymous listener
    // holds target and would keep the activity reachable from the views.
    view2131755254.setOnClickListener(null);
    view2131755254 = null;
    view2131755255.setOnClickListener(null);
    view2131755255 = null;
    view2131755256.setOnClickListener(null);
    view2131755256 = null;

    this.target = null;
  }
}
