/*
 * Wires PanelToolsFragment to its inflated layout. bind looks up each required view in source by
 * resource id and casts it into the matching field of target. For clickable ids it also attaches a
 * debouncing listener that forwards the click to the target's handler method. Lookups run in a
 * fixed order, and an absent or mistyped view makes the finder throw, naming the field or method
 * from the description string. unbind later clears every view field that bind set, so the fragment
 * may only touch those fields between the two calls.
 */
package com.evvotec.zeroandroid.views.ctrlpanel;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotec.zeroandroid.R;

/**
 * The bound on T lets this class, which sits in the fragment's own package, write the fragment's
 * package-private fields and call its package-private handlers directly.
 */
public class PanelToolsFragment$$ViewBinder<T extends com.evvotec.zeroandroid.views.ctrlpanel.PanelToolsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is what the finder searches. Each required lookup throws instead of returning null, so
   * a layout missing any of these ids fails here at bind time rather than on a first click.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The single view local is reused. Each block assigns the field first and then attaches the
    // listener to that same view, so the field and the click handler always refer to one widget.
    view = finder.findRequiredView(source, R.id.addImagePanel, "field 'addImagePanel' and method 'showImageType'");
    target.addImagePanel = finder.castView(view, R.id.addImagePanel, "field 'addImagePanel'");
    // The debouncing listener keeps a rapid double tap from running showImageType twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showImageType();
      }
    });
    view = finder.findRequiredView(source, R.id.addTextPanel, "field 'addTextPanel' and method 'showTextType'");
    target.addTextPanel = finder.castView(view, R.id.addTextPanel, "field 'addTextPanel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showTextType();
      }
    });
    view = finder.findRequiredView(source, R.id.addBgPanel, "field 'addBgPanel' and method 'showBgType'");
    target.addBgPanel = finder.castView(view, R.id.addBgPanel, "field 'addBgPanel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showBgType();
      }
    });
    // Views with no click method use the compact form: lookup and cast in one expression, with no
    // listener attached.
    target.textToolsBar = finder.castView(finder.findRequiredView(source, R.id.text_tools_bar, "field 'textToolsBar'"), R.id.text_tools_bar, "field 'textToolsBar'");
    target.imageToolsBar = finder.castView(finder.findRequiredView(source, R.id.image_tools_bar, "field 'imageToolsBar'"), R.id.image_tools_bar, "field 'imageToolsBar'");
    target.startActionBar = finder.castView(finder.findRequiredView(source, R.id.start_actionbar, "field 'startActionBar'"), R.id.start_actionbar, "field 'startActionBar'");
    // iv_cancel calls backFirst, and show_first_bar further down is bound to the same method, so
    // both views reset the panel in the same way.
    view = finder.findRequiredView(source, R.id.iv_cancel, "field 'cancelAction' and method 'backFirst'");
    target.cancelAction = finder.castView(view, R.id.iv_cancel, "field 'cancelAction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backFirst();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_finish, "field 'finishAction' and method 'finishAction'");
    target.finishAction = finder.castView(view, R.id.iv_finish, "field 'finishAction'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.finishAction();
      }
    });
    target.llChangeBg = finder.castView(finder.findRequiredView(source, R.id.change_bg_list, "field 'llChangeBg'"), R.id.change_bg_list, "field 'llChangeBg'");
    target.textFontLayout = finder.castView(finder.findRequiredView(source, R.id.ll_text_font, "field 'textFontLayout'"), R.id.ll_text_font, "field 'textFontLayout'");
    target.textColorLayout = finder.castView(finder.findRequiredView(source, R.id.ll_text_color, "field 'textColorLayout'"), R.id.ll_text_color, "field 'textColorLayout'");
    target.textGravityLayout = finder.castView(finder.findRequiredView(source, R.id.ll_text_gravity, "field 'textGravityLayout'"), R.id.ll_text_gravity, "field 'textGravityLayout'");
    target.textSizeLayout = finder.castView(finder.findRequiredView(source, R.id.ll_text_size, "field 'textSizeLayout'"), R.id.ll_text_size, "field 'textSizeLayout'");
    target.mSeekBar = finder.castView(finder.findRequiredView(source, R.id.skb_textSize, "field 'mSeekBar'"), R.id.skb_textSize, "field 'mSeekBar'");
    target.mLightSeekbar = finder.castView(finder.findRequiredView(source, R.id.skb_image_light, "field 'mLightSeekbar'"), R.id.skb_image_light, "field 'mLightSeekbar'");
    // All three gravity icons share changeTextGravity, and the handler tells them apart by the id
    // of the ImageView it receives.
    view = finder.findRequiredView(source, R.id.iv_text_gravity_left, "field 'gravityLeft' and method 'changeTextGravity'");
    target.gravityLeft = finder.castView(view, R.id.iv_text_gravity_left, "field 'gravityLeft'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        // castParam casts the clicked view to ImageView to match the handler's parameter type. The
        // method names and indexes only feed the error message thrown if that cast fails.
        target.changeTextGravity(
          finder.<ImageView>castParam(v, "doClick", 0, "changeTextGravity", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.iv_text_gravity_center, "field 'gravityCenter' and method 'changeTextGravity'");
    target.gravityCenter = finder.castView(view, R.id.iv_text_gravity_center, "field 'gravityCenter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.changeTextGravity(
          finder.<ImageView>castParam(v, "doClick", 0, "changeTextGravity", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.iv_text_gravity_right, "field 'gravityRight' and method 'changeTextGravity'");
    target.gravityRight = finder.castView(view, R.id.iv_text_gravity_right, "field 'gravityRight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.changeTextGravity(
          finder.<ImageView>castParam(v, "doClick", 0, "changeTextGravity", 0)
        );
      }
    });
    target.editText = finder.castView(finder.findRequiredView(source, R.id.edit_text, "field 'editText'"), R.id.edit_text, "field 'editText'");
    target.focusableText = finder.castView(finder.findRequiredView(source, R.id.focusable, "field 'focusableText'"), R.id.focusable, "field 'focusableText'");
    target.containerTextTools = finder.castView(finder.findRequiredView(source, R.id.container_text_tool, "field 'containerTextTools'"), R.id.container_text_tool, "field 'containerTextTools'");
    view = finder.findRequiredView(source, R.id.keyboard_show_hide, "field 'keyBoard' and method 'keyBoardTool'");
    target.keyBoard = finder.castView(view, R.id.keyboard_show_hide, "field 'keyBoard'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.keyBoardTool();
      }
    });
    target.addImageLayout = finder.castView(finder.findRequiredView(source, R.id.ll_image_add, "field 'addImageLayout'"), R.id.ll_image_add, "field 'addImageLayout'");
    target.imageLightLayout = finder.castView(finder.findRequiredView(source, R.id.fl_image_light, "field 'imageLightLayout'"), R.id.fl_image_light, "field 'imageLightLayout'");
    target.tabLayout = finder.castView(finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'"), R.id.tab_layout, "field 'tabLayout'");
    target.tabImageLayout = finder.castView(finder.findRequiredView(source, R.id.tab_image_layout, "field 'tabImageLayout'"), R.id.tab_image_layout, "field 'tabImageLayout'");
    target.colorRecyclerView = finder.castView(finder.findRequiredView(source, R.id.color_recyclerView, "field 'colorRecyclerView'"), R.id.color_recyclerView, "field 'colorRecyclerView'");
    target.mViewPager = finder.castView(finder.findRequiredView(source, R.id.pager_panel, "field 'mViewPager'"), R.id.pager_panel, "field 'mViewPager'");
    target.mCircleIndicator = finder.castView(finder.findRequiredView(source, R.id.indicator_default, "field 'mCircleIndicator'"), R.id.indicator_default, "field 'mCircleIndicator'");
    // From here on the ids have click methods but no fields, so only a listener is attached and
    // unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.show_first_bar, "method 'backFirst'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backFirst();
      }
    });
    view = finder.findRequiredView(source, R.id.get_web_text, "method 'getWebText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.getWebText();
      }
    });
    // from_album, from_local_album and from_camera all route to addImage, which switches on the
    // clicked view's id to choose the action.
    view = finder.findRequiredView(source, R.id.from_album, "method 'addImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.addImage(
          finder.<ImageView>castParam(v, "doClick", 0, "addImage", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.from_local_album, "method 'addImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.addImage(
          finder.<ImageView>castParam(v, "doClick", 0, "addImage", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.from_camera, "method 'addImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.addImage(
          finder.<ImageView>castParam(v, "doClick", 0, "addImage", 0)
        );
      }
    });
  }

  /**
   * Sets each of the 29 view fields assigned in bind back to null, so the fragment stops holding
   * views of a destroyed layout. The listeners installed on those views are not removed here.
   */
  @Override public void unbind(T target) {
    target.addImagePanel = null;
    target.addTextPanel = null;
    target.addBgPanel = null;
    target.textToolsBar = null;
    target.imageToolsBar = null;
    target.startActionBar = null;
    target.cancelAction = null;
    target.finishAction = null;
    target.llChangeBg = null;
    target.textFontLayout = null;
    target.textColorLayout = null;
    target.textGravityLayout = null;
    target.textSizeLayout = null;
    target.mSeekBar = null;
    target.mLightSeekbar = null;
    target.gravityLeft = null;
    target.gravityCenter = null;
    target.gravityRight = null;
    target.editText = null;
    target.focusableText = null;
    target.containerTextTools = null;
    target.keyBoard = null;
    target.addImageLayout = null;
    target.imageLightLayout = null;
    target.tabLayout = null;
    target.tabImageLayout = null;
    target.colorRecyclerView = null;
    target.mViewPager = null;
    target.mCircleIndicator = null;
  }
}
