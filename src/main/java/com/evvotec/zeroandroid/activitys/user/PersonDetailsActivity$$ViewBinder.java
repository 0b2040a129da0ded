/*
 * Connects seven clickable views of the profile screen to package-private handler methods on the
 * target activity. bind finds each view with a required lookup on the Finder, reusing one local
 * variable, and installs a DebouncingOnClickListener that forwards the click to the matching
 * method with no arguments. The description string passed to each lookup names the handler and
 * appears in the error raised when the view is missing. Nothing is stored on the target, which is
 * why unbind has nothing to clear.
 */
package com.evvotec.zeroandroid.activitys.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotec.zeroandroid.R;

public class PersonDetailsActivity$$ViewBinder<T extends PersonDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each listener captures the final target parameter, so the activity stays reachable from the
    // view for as long as that listener is set.
    view = finder.findRequiredView(source, R.id.iv_back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.change_avatar, "method 'changeAvatar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeAvatar();
      }
    });
    view = finder.findRequiredView(source, R.id.change_nickname, "method 'changeNickname'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeNickname();
      }
    });
    view = finder.findRequiredView(source, R.id.change_hezuomeiti, "method 'changeHezuoStr'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeHezuoStr();
      }
    });
    view = finder.findRequiredView(source, R.id.change_user_desc, "method 'changeUserDesc'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeUserDesc();
      }
    });
    view = finder.findRequiredView(source, R.id.weibo_layout, "method 'bandingWeibo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bandingWeibo();
      }
    });
    view = finder.findRequiredView(source, R.id.home_layout, "method 'bandingUrl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bandingUrl();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
