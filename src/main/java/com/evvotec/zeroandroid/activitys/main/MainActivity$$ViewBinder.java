/*
 * Wires MainActivity's layout views to its fields and click methods. bind runs once per target:
 * each id is looked up, cast to the field's type and stored, and the clickable ids also get a
 * listener that calls the matching target method. unbind clears the same thirteen fields
 * afterwards. Every field and method named here must stay non-private in MainActivity, and every
 * id must exist in the layout being bound.
 */
package com.evvotec.zeroandroid.activitys.main;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.views.CircularImageView;
import com.evvotec.zeroandroid.views.FlipImageView;
import com.evvotec.zeroandroid.views.MaterialRippleLayout;
import com.evvotec.zeroandroid.views.draglayout.DragLayout;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field or method in its last argument when
    // the id is missing, and castView reports that same text when the view is not of the field's
    // type, so a layout change shows up here at bind time.
    view = finder.findRequiredView(source, R.id.iv_top_left_action, "field 'leftAction' and method 'DlToggle'");
    target.leftAction = (ImageView) finder.castView(view, R.id.iv_top_left_action, "field 'leftAction'");
    // The debouncing listener drops a click that arrives while an earlier one is still being
    // dispatched, so a fast double tap on the drawer toggle calls DlToggle once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.DlToggle();
      }
    });
    view = finder.findRequiredView(source, R.id.showOnce, "field 'showOnce'");
    target.showOnce = (RelativeLayout) finder.castView(view, R.id.showOnce, "field 'showOnce'");
    view = finder.findRequiredView(source, R.id.iv_top_right_action, "field 'mFlipImageView'");
    target.mFlipImageView = (FlipImageView) finder.castView(view, R.id.iv_top_right_action, "field 'mFlipImageView'");
    view = finder.findRequiredView(source, R.id.tv_log_out, "field 'logInOrOut' and method 'loginOrOut'");
    target.logInOrOut = (TextView) finder.castView(view, R.id.tv_log_out, "field 'logInOrOut'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.loginOrOut();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_text_view_title, "field 'titleShow'");
    target.titleShow = (TextView) finder.castView(view, R.id.iv_text_view_title, "field 'titleShow'");
    view = finder.findRequiredView(source, R.id.ic_action_mid_icon, "field 'ivMidAction'");
    target.ivMidAction = (ImageView) finder.castView(view, R.id.ic_action_mid_icon, "field 'ivMidAction'");
    view = finder.findRequiredView(source, R.id.iv_action_more, "field 'ivMore'");
    target.ivMore = (ImageView) finder.castView(view, R.id.iv_action_more, "field 'ivMore'");
    view = finder.findRequiredView(source, R.id.pager_panel, "field 'viewPager'");
    target.viewPager = (ViewPager) finder.castView(view, R.id.pager_panel, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.mrl_album_manager, "field 'materialRippleLayout'");
    target.materialRippleLayout = (MaterialRippleLayout) finder.castView(view, R.id.mrl_album_manager, "field 'materialRippleLayout'");
    view = finder.findRequiredView(source, R.id.iv_user_avatar, "field 'userAvatar'");
    target.userAvatar = (CircularImageView) finder.castView(view, R.id.iv_user_avatar, "field 'userAvatar'");
    view = finder.findRequiredView(source, R.id.tv_user_name, "field 'name'");
    target.name = (TextView) finder.castView(view, R.id.tv_user_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.dl, "field 'dl'");
    target.dl = (DragLayout) finder.castView(view, R.id.dl, "field 'dl'");
    view = finder.findRequiredView(source, R.id.iv_model, "field 'mImageView'");
    target.mImageView = (ImageView) finder.castView(view, R.id.iv_model, "field 'mImageView'");
    // These two ids back methods only, so the views are looked up just to attach listeners and no
    // field is assigned.
    view = finder.findRequiredView(source, R.id.ic_action_iknow, "method 'iKnow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.iKnow();
      }
    });
    view = finder.findRequiredView(source, R.id.id_user_layout, "method 'startPerson'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.startPerson();
      }
    });
  }

  /**
   * Only the bound fields are nulled here. The click listeners set in bind stay on the views, and
   * the ids bound only to methods have no field to clear.
   */
  @Override public void unbind(T target) {
    target.leftAction = null;
    target.showOnce = null;
    target.mFlipImageView = null;
    target.logInOrOut = null;
    target.titleShow = null;
    target.ivMidAction = null;
    target.ivMore = null;
    target.viewPager = null;
    target.materialRippleLayout = null;
    target.userAvatar = null;
    target.name = null;
    target.dl = null;
    target.mImageView = null;
  }
}
