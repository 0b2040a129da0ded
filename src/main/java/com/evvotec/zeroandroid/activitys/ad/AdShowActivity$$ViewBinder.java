/*
 * Binds AdShowActivity's annotated fields to the views found in the given source, and wires the
 * back button's click to finishActivity. bind looks up each required id and casts the view to the
 * field's type. unbind clears the three view fields but leaves the click listener on the back
 * view.
 */
package com.evvotec.zeroandroid.activitys.ad;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.views.jazzyviewpager.JazzyViewPager;

public class AdShowActivity$$ViewBinder<T extends com.evvotec.zeroandroid.activitys.ad.AdShowActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = (JazzyViewPager) finder.castView(view, R.id.view_pager, "field 'viewPager'");
    view = (View) finder.findRequiredView(source, R.id.tv_page_indicator, "field 'pageIndicator'");
    target.pageIndicator = (TextView) finder.castView(view, R.id.tv_page_indicator, "field 'pageIndicator'");
    view = (View) finder.findRequiredView(source, R.id.share, "field 'shareActon'");
    target.shareActon = (TextView) finder.castView(view, R.id.share, "field 'shareActon'");
    // The back view is not stored in any field; only its listener is set, through ButterKnife's
    // debouncing listener, which drops clicks that arrive in quick succession.
    view = (View) finder.findRequiredView(source, R.id.iv_back, "method 'finishActivity'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.finishActivity();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // After unbind these fields are null, so code touching them must run between bind and unbind.
    target.viewPager = null;
    target.pageIndicator = null;
    target.shareActon = null;
  }
}
