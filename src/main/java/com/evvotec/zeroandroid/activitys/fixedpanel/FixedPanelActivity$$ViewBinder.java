/*
 * Wires the fixed-panel activity to its layout. bind looks up the frame and root layouts by id,
 * stores them in the target's fields, and attaches click listeners to the three header actions so
 * they call leftAction, start and rightAction. Every lookup uses findRequiredView, so a missing id
 * fails at bind time. unbind clears only the two view fields, and the click listeners stay on
 * their views.
 */
package com.evvotec.zeroandroid.activitys.fixedpanel;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotec.zeroandroid.R;

public class FixedPanelActivity$$ViewBinder<T extends FixedPanelActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.frame_layer, "field 'frameLayer'");
    target.frameLayer = finder.castView(view, R.id.frame_layer, "field 'frameLayer'");
    view = finder.findRequiredView(source, R.id.root_layout, "field 'rootView'");
    target.rootView = finder.castView(view, R.id.root_layout, "field 'rootView'");
    view = finder.findRequiredView(source, R.id.header_left_action, "method 'leftAction'");
    // ButterKnife's debouncing listener ignores further clicks until the current one has been
    // handled, so a rapid double tap runs the action only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.leftAction();
      }
    });
    view = finder.findRequiredView(source, R.id.header_mid_action, "method 'start'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.start();
      }
    });
    view = finder.findRequiredView(source, R.id.header_rigth_action, "method 'rightAction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.rightAction();
      }
    });
  }

  @Override public void unbind(T target) {
    target.frameLayer = null;
    target.rootView = null;
  }
}
