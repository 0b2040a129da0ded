/*
 * Connects the long-text editor activity to its layout. bind looks up fifteen views by resource id
 * in the given source, casts each one to the type of the matching target field and stores it
 * there. It then attaches a click handler to the text-category icon. unbind clears the same
 * fifteen fields, so the target must not touch them between unbind and the next bind.
 */
package com.evvotec.zeroandroid.activitys.longtext;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.views.LongEditText;
import com.evvotec.zeroandroid.views.ResizeLinearLayout;

public class LongTextActivity$$ViewBinder<T extends com.evvotec.zeroandroid.activitys.longtext.LongTextActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup uses the required variant, so a layout that lacks any of these ids makes the
    // whole bind fail. The quoted text names the field in that failure message.
    view = finder.findRequiredView(source, R.id.tv_finish, "field 'tvFinish'");
    // castView returns the type the target field declares: TextView here, ResizeLinearLayout for
    // baseContent and LongEditText for longEditText.
    target.tvFinish = finder.castView(view, R.id.tv_finish, "field 'tvFinish'");
    view = finder.findRequiredView(source, R.id.tv_cancel, "field 'tvBack'");
    target.tvBack = finder.castView(view, R.id.tv_cancel, "field 'tvBack'");
    view = finder.findRequiredView(source, R.id.tv_keyboard_status, "field 'keyBoard'");
    target.keyBoard = finder.castView(view, R.id.tv_keyboard_status, "field 'keyBoard'");
    view = finder.findRequiredView(source, R.id.iv_selector_gravity, "field 'selectorGravity'");
    target.selectorGravity = finder.castView(view, R.id.iv_selector_gravity, "field 'selectorGravity'");
    view = finder.findRequiredView(source, R.id.editor_base_content, "field 'baseContent'");
    target.baseContent = finder.castView(view, R.id.editor_base_content, "field 'baseContent'");
    view = finder.findRequiredView(source, R.id.edit, "field 'longEditText'");
    target.longEditText = finder.castView(view, R.id.edit, "field 'longEditText'");
    view = finder.findRequiredView(source, R.id.bottom_tools, "field 'bottomLayout'");
    target.bottomLayout = finder.castView(view, R.id.bottom_tools, "field 'bottomLayout'");
    view = finder.findRequiredView(source, R.id.finish_bar, "field 'finishBar'");
    target.finishBar = finder.castView(view, R.id.finish_bar, "field 'finishBar'");
    view = finder.findRequiredView(source, R.id.title_bar, "field 'toolsBar'");
    target.toolsBar = finder.castView(view, R.id.title_bar, "field 'toolsBar'");
    view = finder.findRequiredView(source, R.id.frame_ctrl_panel, "field 'toolsBody'");
    target.toolsBody = finder.castView(view, R.id.frame_ctrl_panel, "field 'toolsBody'");
    view = finder.findRequiredView(source, R.id.iv_hide, "field 'ivHide'");
    target.ivHide = finder.castView(view, R.id.iv_hide, "field 'ivHide'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.scrollView, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.ll_text_big_bg, "field 'textBigBg'");
    target.textBigBg = finder.castView(view, R.id.ll_text_big_bg, "field 'textBigBg'");
    view = finder.findRequiredView(source, R.id.root_layout, "field 'rootLayout'");
    target.rootLayout = finder.castView(view, R.id.root_layout, "field 'rootLayout'");
    view = finder.findRequiredView(source, R.id.focusable, "field 'focusEdit'");
    target.focusEdit = finder.castView(view, R.id.focusable, "field 'focusEdit'");
    // The text-category icon is looked up only to attach a listener. No field keeps it, which is
    // why unbind has no line for it.
    view = finder.findRequiredView(source, R.id.iv_selector_text, "method 'startTextCategory'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.startTextCategory();
        }

      });
  }

  @Override
  public void unbind(T target) {
    // The click listener on the text-category icon is not removed here and still refers to target.
    target.tvFinish = null;
    target.tvBack = null;
    target.keyBoard = null;
    target.selectorGravity = null;
    target.baseContent = null;
    target.longEditText = null;
    target.bottomLayout = null;
    target.finishBar = null;
    target.toolsBar = null;
    target.toolsBody = null;
    target.ivHide = null;
    target.mScrollView = null;
    target.textBigBg = null;
    target.rootLayout = null;
    target.focusEdit = null;
  }
}
