/*
 * Links MainActivity's annotated view fields to the views with matching ids in source, and routes
 * clicks on four views to the activity's handler methods. Each view is required, so a missing id
 * throws an exception naming the field or method. The four clickable views are kept in fields so
 * that unbind can detach their listeners. unbind nulls every bound field, and a second call throws
 * because target is already null.
 */
package com.evvotec.zeroandroid.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.views.CircularImageView;
import com.evvotec.zeroandroid.views.FlipImageView;
import com.evvotec.zeroandroid.views.draglayout.DragLayout;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  private View view2131756081;

  private View view2131756078;

  private View view2131755647;

  private View view2131756074;

  @UiThread
  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_top_left_action, "field 'leftAction' and method 'openDragLayout'");
    target.leftAction = Utils.castView(view, R.id.iv_top_left_action, "field 'leftAction'", ImageView.class);
    view2131756081 = view;
    // The debouncing listener drops clicks that arrive in quick succession before forwarding to
    // the activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openDragLayout();
      }
    });
    target.loginStaus = Utils.findRequiredViewAsType(source, R.id.login_staus, "field 'loginStaus'", ImageView.class);
    target.showOnce = Utils.findRequiredViewAsType(source, R.id.showOnce, "field 'showOnce'", RelativeLayout.class);
    target.mFlipImageView = Utils.findRequiredViewAsType(source, R.id.iv_top_right_action, "field 'mFlipImageView'", FlipImageView.class);
    view = Utils.findRequiredView(source, R.id.ivlog_out, "field 'logInOrOut' and method 'loginOrOut'");
    target.logInOrOut = Utils.castView(view, R.id.ivlog_out, "field 'logInOrOut'", ImageView.class);
    view2131756078 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginOrOut();
      }
    });
    target.titleShow = Utils.findRequiredViewAsType(source, R.id.iv_text_view_title, "field 'titleShow'", TextView.class);
    target.ivMidAction = Utils.findRequiredViewAsType(source, R.id.ic_action_mid_icon, "field 'ivMidAction'", ImageView.class);
    target.ivMore = Utils.findRequiredViewAsType(source, R.id.iv_action_more, "field 'ivMore'", ImageView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager_panel, "field 'viewPager'", ViewPager.class);
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.iv_user_avatar, "field 'userAvatar'", CircularImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'name'", TextView.class);
    target.dl = Utils.findRequiredViewAsType(source, R.id.dl, "field 'dl'", DragLayout.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.iv_model, "field 'mImageView'", ImageView.class);
    target.viewSwitcher = Utils.findRequiredViewAsType(source, R.id.viewSwitcher, "field 'viewSwitcher'", ViewSwitcher.class);
    // ic_action_iknow and id_user_layout have handlers but no field. The view is kept only so that
    // unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.ic_action_iknow, "method 'iKnow'");
    view2131755647 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.iKnow();
      }
    });
    view = Utils.findRequiredView(source, R.id.id_user_layout, "method 'startPerson'");
    view2131756074 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startPerson();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice, since target is nulled at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.leftAction = null;
    target.loginStaus = null;
    target.showOnce = null;
    target.mFlipImageView = null;
    target.logInOrOut = null;
    target.titleShow = null;
    target.ivMidAction = null;
    target.ivMore = null;
    target.viewPager = null;
    target.userAvatar = null;
    target.name = null;
    target.dl = null;
    target.mImageView = null;
    target.viewSwitcher = null;

    // Removing the listeners drops the views' references to target, so the views no longer keep
    // the activity reachable.
    view2131756081.setOnClickListener(null);
    view2131756081 = null;
    view2131756078.setOnClickListener(null);
    view2131756078 = null;
    view2131755647.setOnClickListener(null);
    view2131755647 = null;
    view2131756074.setOnClickListener(null);
    view2131756074 = null;

    this.target = null;
  }
}
