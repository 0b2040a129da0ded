/*
 * Binds NewLocalImageActivity's views by id and wires its click handlers. bind looks up each
 * required view in source and casts it into the target's field. It attaches debounced listeners
 * that call changeStyle, showMore and back. unbind clears the four view fields.
 */
package com.evvotec.zeroandroid.activitys.image;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotec.zeroandroid.R;

// Generated code from Butter Knife. Do not modify!
public class NewLocalImageActivity$$ViewBinder<T extends NewLocalImageActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is absent from the layout; the description string names the
   * field or method in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rcv_image, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.rcv_image, "field 'mRecyclerView'");
    // iv_style serves as both the mImageView field and the trigger for changeStyle, so one lookup
    // covers both.
    view = finder.findRequiredView(source, R.id.iv_style, "field 'mImageView' and method 'changeStyle'");
    target.mImageView = finder.castView(view, R.id.iv_style, "field 'mImageView'");
    // Butter Knife's debouncing listener drops clicks that arrive in quick succession, so one tap
    // triggers one call.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View clickedView) {
          target.changeStyle();
        }
      });
    view = finder.findRequiredView(source, R.id.fb_reply_refresh, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.fb_reply_refresh, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.title, "field 'titleText'");
    // iv_more and iv_back only get listeners; no field holds them.
    view = finder.findRequiredView(source, R.id.iv_more, "method 'showMore'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View clickedView) {
          target.showMore();
        }
      });
    view = finder.findRequiredView(source, R.id.iv_back, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View clickedView) {
          target.back();
        }
      });
  }

  /**
   * Only the fields are cleared; the listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mImageView = null;
    target.mSwipeRefreshLayout = null;
    target.titleText = null;
  }
}
