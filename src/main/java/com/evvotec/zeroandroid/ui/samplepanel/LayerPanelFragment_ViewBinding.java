/*
 * Binds the fragment's views for ButterKnife. The constructor finds backgroundframelayout in the
 * inflated view and assigns it to the fragment. unbind sets that field and the target to null, and
 * a second unbind throws IllegalStateException.
 */
package com.evvotec.zeroandroid.ui.samplepanel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talberen.layerpanel.views.BackgroundFrameLayout;
import com.evvotec.zeroandroid.R;

public class LayerPanelFragment_ViewBinding<T extends LayerPanelFragment> implements Unbinder {
  protected T target;

  @UiThread
  public LayerPanelFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mBackgroundFrameLayout = Utils.findRequiredViewAsType(source, R.id.backgroundframelayout, "field 'mBackgroundFrameLayout'", BackgroundFrameLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBackgroundFrameLayout = null;

    this.target = null;
  }
}
