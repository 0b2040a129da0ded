/*
 * Wires ShowShareActivity's zoomable image field and its two header buttons. bind stores the image
 * view, then attaches debounced listeners that call close and goShare. unbind clears only the
 * image field; the button listeners stay on their views.
 */
package com.evvotec.zeroandroid.activitys.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.views.TouchImageView;

public class ShowShareActivity$$ViewBinder<T extends ShowShareActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.touchimageview, "field 'mTouchImageView'");
    target.mTouchImageView = (TouchImageView) finder.castView(view, R.id.touchimageview, "field 'mTouchImageView'");
    view = finder.findRequiredView(source, R.id.header_left_action, "method 'close'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.close();
      }
    });
    view = finder.findRequiredView(source, R.id.header_rigth_action, "method 'goShare'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goShare();
      }
    });
  }

  /**
   * Only mTouchImageView is a field here; the two header buttons are bound to methods alone.
   */
  @Override public void unbind(T target) {
    target.mTouchImageView = null;
  }
}
