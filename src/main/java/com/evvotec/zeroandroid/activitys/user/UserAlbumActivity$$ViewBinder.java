/*
 * Binds the album list screen, casting the swipe refresh container into mSwipeRefreshLayout and
 * the list into mListView. The list is found under the platform id android.R.id.list rather than
 * an app id. The back icon and the create album row forward clicks to back and startCrated through
 * debouncing listeners. The view under each id must be of the field's type for its cast to
 * succeed, here SwipeRefreshLayout and LoadingMoreJLV. unbind nulls both fields so the activity no
 * longer holds those views.
 */
package com.evvotec.zeroandroid.activitys.user;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.views.LoadingMoreJLV;

public class UserAlbumActivity$$ViewBinder<T extends UserAlbumActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fb_reply_refresh, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.fb_reply_refresh, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.mListView = finder.castView(view, android.R.id.list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.iv_back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_create_album, "method 'startCrated'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startCrated();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mSwipeRefreshLayout = null;
    target.mListView = null;
  }
}
