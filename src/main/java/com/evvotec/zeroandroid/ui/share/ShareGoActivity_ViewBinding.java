/*
 * Connects ShareGoActivity's views to its fields and click methods, and later undoes it. The
 * constructor looks up each id in source, assigns goHome and mTextView, and keeps every clickable
 * view in its own field with a DebouncingOnClickListener that calls the target's method. Seven ids
 * all call shareMore with the clicked view, which shareMore then switches on. unbind() clears
 * fields and listeners, and a second call throws IllegalStateException.
 */
package com.evvotec.zeroandroid.ui.share;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.zeroandroid.R;

public class ShareGoActivity_ViewBinding<T extends ShareGoActivity> implements Unbinder {
  /**
   * Held until unbind so that a repeat call can be detected.
   */
  protected T target;

  /**
   * Each view field is kept only so that unbind can detach its listener.
   */
  private View view2131755404;

  private View view2131755206;

  private View view2131755397;

  private View view2131755399;

  private View view2131755400;

  private View view2131755401;

  private View view2131755402;

  private View view2131755403;

  private View view2131755398;

  @UiThread
  public ShareGoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source, and the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.gohome, "field 'goHome' and method 'goHome'");
    // gohome is both a bound field and a click target, so the one lookup is cast for the field and
    // then also given a listener.
    target.goHome = Utils.castView(view, R.id.gohome, "field 'goHome'", TextView.class);
    view2131755404 = view;
    // The debouncing listener ignores a click that follows another too closely, so a double tap
    // does not run goHome twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goHome();
      }
    });
    // title is bound as a field only, with no listener, so no view field is kept for it.
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'backAction'");
    view2131755206 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backAction();
      }
    });
    // p0 is the clicked view, passed on so shareMore can switch on its id.
    view = Utils.findRequiredView(source, R.id.share0, "method 'shareMore'");
    view2131755397 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareMore(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share1, "method 'shareMore'");
    view2131755399 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareMore(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share2, "method 'shareMore'");
    view2131755400 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareMore(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share3, "method 'shareMore'");
    view2131755401 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareMore(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share4, "method 'shareMore'");
    view2131755402 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareMore(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share5, "method 'shareMore'");
    view2131755403 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareMore(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sharemoreapp, "method 'shareMore'");
    view2131755398 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareMore(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, because after the first one target is null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.goHome = null;
    target.mTextView = null;

    // Listeners hold a reference to target, so they are removed before the view references are
    // dropped.
    view2131755404.setOnClickListener(null);
    view2131755404 = null;
    view2131755206.setOnClickListener(null);
    view2131755206 = null;
    view2131755397.setOnClickListener(null);
    view2131755397 = null;
    view2131755399.setOnClickListener(null);
    view2131755399 = null;
    view2131755400.setOnClickListener(null);
    view2131755400 = null;
    view2131755401.setOnClickListener(null);
    view2131755401 = null;
    view2131755402.setOnClickListener(null);
    view2131755402 = null;
    view2131755403.setOnClickListener(null);
    view2131755403 = null;
    view2131755398.setOnClickListener(null);
    view2131755398 = null;

    // Clearing target makes any later unbind call hit the exception above.
    this.target = null;
  }
}
