/*
 * Binds views of the target PreviewActivity by id. Each findRequiredView fails with an exception
 * naming the field or method when the id is missing from source, and castView casts the view to
 * the field's type. Three views get debounced click listeners that call openOrClose, backAction
 * and nextAction. unbind sets the five view fields back to null.
 */
package com.evvotec.zeroandroid.activitys;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotec.zeroandroid.R;

public class PreviewActivity$$ViewBinder<T extends com.evvotec.zeroandroid.activitys.PreviewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rotata_state, "field 'imageState'");
    target.imageState = finder.castView(view, R.id.rotata_state, "field 'imageState'");
    view = finder.findRequiredView(source, R.id.save_to_album, "field 'saveAlbumTitle'");
    target.saveAlbumTitle = finder.castView(view, R.id.save_to_album, "field 'saveAlbumTitle'");
    view = finder.findRequiredView(source, R.id.ll_body_showed, "field 'mLinearLayout' and method 'openOrClose'");
    target.mLinearLayout = finder.castView(view, R.id.ll_body_showed, "field 'mLinearLayout'");
    // DebouncingOnClickListener ignores further clicks until a reset posted to the main thread
    // runs, so a rapid double tap calls the method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openOrClose();
      }
    });
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.touchimageview, "field 'mTouchImageView'");
    target.mTouchImageView = finder.castView(view, R.id.touchimageview, "field 'mTouchImageView'");
    // A view bound only for a method is looked up and given a listener but not stored in a field.
    view = finder.findRequiredView(source, R.id.iv_back, "method 'backAction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.backAction();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_selector_ok, "method 'nextAction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.nextAction();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay on the views and keep a reference to the
   * target.
   */
  @Override public void unbind(T target) {
    target.imageState = null;
    target.saveAlbumTitle = null;
    target.mLinearLayout = null;
    target.mRecyclerView = null;
    target.mTouchImageView = null;
  }
}
