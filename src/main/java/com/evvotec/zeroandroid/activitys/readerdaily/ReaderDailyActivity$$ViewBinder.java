/*
 * Connects a ReaderDailyActivity target to its layout: bind looks up each required view by id in
 * source, casts it into the matching target field, and gives three views debounced click listeners
 * that call sharePageUrl or goSelectorDate. unbind then drops the eleven view references so the
 * target stops holding them.
 */
package com.evvotec.zeroandroid.activitys.readerdaily;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotec.zeroandroid.R;

public class ReaderDailyActivity$$ViewBinder<T extends ReaderDailyActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each findRequiredView call replaces it before it is
    // cast or given a listener.
    View view;
    // The quoted description only labels the error raised when the id is missing from source, so
    // each id must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.pager_panel, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.pager_panel, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.iv_bg_change1, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.iv_bg_change1, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.iv_bg_change2, "field 'mImageView2'");
    target.mImageView2 = finder.castView(view, R.id.iv_bg_change2, "field 'mImageView2'");
    view = finder.findRequiredView(source, R.id.load_failed, "field 'mLoadFailed'");
    target.mLoadFailed = finder.castView(view, R.id.load_failed, "field 'mLoadFailed'");
    view = finder.findRequiredView(source, R.id.page_perent, "field 'mRelativeLayout'");
    target.mRelativeLayout = finder.castView(view, R.id.page_perent, "field 'mRelativeLayout'");
    view = finder.findRequiredView(source, R.id.iv_day0, "field 'mImageDay0'");
    target.mImageDay0 = finder.castView(view, R.id.iv_day0, "field 'mImageDay0'");
    view = finder.findRequiredView(source, R.id.iv_day1, "field 'mImageDay1'");
    target.mImageDay1 = finder.castView(view, R.id.iv_day1, "field 'mImageDay1'");
    view = finder.findRequiredView(source, R.id.iv_month, "field 'mImageMonth'");
    target.mImageMonth = finder.castView(view, R.id.iv_month, "field 'mImageMonth'");
    view = finder.findRequiredView(source, R.id.iv_week, "field 'mImageWeek'");
    target.mImageWeek = finder.castView(view, R.id.iv_week, "field 'mImageWeek'");
    view = finder.findRequiredView(source, R.id.iv_finish, "field 'back'");
    target.back = finder.castView(view, R.id.iv_finish, "field 'back'");
    // iv_share is both stored and clickable, so its lookup description names the field and the
    // method.
    view = finder.findRequiredView(source, R.id.iv_share, "field 'mShareAction' and method 'sharePageUrl'");
    target.mShareAction = finder.castView(view, R.id.iv_share, "field 'mShareAction'");
    // DebouncingOnClickListener drops clicks that arrive right after one it has handled, so a
    // quick double tap starts a single share.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.sharePageUrl();
      }
    });
    // iv_rili and show_calendar_layout both open the date picker; neither is kept in a field, so
    // unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.iv_rili, "method 'goSelectorDate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.goSelectorDate();
      }
    });
    view = finder.findRequiredView(source, R.id.show_calendar_layout, "method 'goSelectorDate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.goSelectorDate();
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay on their views.
   */
  @Override
  public void unbind(T target) {
    target.viewPager = null;
    target.mImageView = null;
    target.mImageView2 = null;
    target.mLoadFailed = null;
    target.mRelativeLayout = null;
    target.mImageDay0 = null;
    target.mImageDay1 = null;
    target.mImageMonth = null;
    target.mImageWeek = null;
    target.back = null;
    target.mShareAction = null;
  }
}
