/*
 * Binds a LongTextPreviewActivity's views to its fields and click methods. bind looks up each view
 * by id in source and casts it into the matching field. It attaches debounced click listeners that
 * call openOrClose, backAction and nextAction on the target. unbind clears the four stored view
 * fields, so the target no longer holds those views.
 */
package com.evvotec.zeroandroid.activitys.longtext;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotec.zeroandroid.R;

public class LongTextPreviewActivity$$ViewBinder<T extends LongTextPreviewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // With ButterKnife's findRequiredView, a missing id raises an error; the quoted text names the
    // field or method it was needed for.
    view = finder.findRequiredView(source, R.id.rotata_state, "field 'imageState'");
    target.imageState = finder.castView(view, R.id.rotata_state, "field 'imageState'");
    view = finder.findRequiredView(source, R.id.save_to_album, "field 'saveAlbumTitle'");
    target.saveAlbumTitle = finder.castView(view, R.id.save_to_album, "field 'saveAlbumTitle'");
    // This one view both fills mLinearLayout and receives the openOrClose click listener, which is
    // why its description names a field and a method.
    view = finder.findRequiredView(source, R.id.ll_body_showed, "field 'mLinearLayout' and method 'openOrClose'");
    target.mLinearLayout = finder.castView(view, R.id.ll_body_showed, "field 'mLinearLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openOrClose();
      }
    });
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
    // The back and confirm buttons are looked up only to attach listeners and are never stored, so
    // unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.iv_back, "method 'backAction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backAction();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_selector_ok, "method 'nextAction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nextAction();
      }
    });
  }

  /**
   * Only the field references are nulled here; the click listeners set in bind stay attached to
   * their views.
   */
  @Override public void unbind(T target) {
    target.imageState = null;
    target.saveAlbumTitle = null;
    target.mLinearLayout = null;
    target.mRecyclerView = null;
  }
}
