/*
 * Finds R.id.backgroundframelayout in the source view, casts it to BackgroundFrameLayout and
 * stores it in the activity's field; unbind clears that field again.
 */
package com.talberen.layerpanel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talberen.layerpanel.views.BackgroundFrameLayout;
import com.evvotec.zeroandroid.R;

public class SampleActivity_ViewBinding<T extends SampleActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SampleActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mBackgroundFrameLayout = Utils.findRequiredViewAsType(source, R.id.backgroundframelayout, "field 'mBackgroundFrameLayout'", BackgroundFrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBackgroundFrameLayout = null;

    this.target = null;
  }
}
