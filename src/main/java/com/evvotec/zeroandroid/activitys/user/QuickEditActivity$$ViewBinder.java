/*
 * Binds the quick edit screen: the edit_text view is cast and stored in mEditText, and the back
 * and done icons forward clicks to back and updateData through debouncing listeners. Because every
 * lookup is required, whichever layout the activity uses must contain edit_text, iv_back and
 * iv_done. unbind clears only mEditText, the one field it set.
 */
package com.evvotec.zeroandroid.activitys.user;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotec.zeroandroid.R;

public class QuickEditActivity$$ViewBinder<T extends QuickEditActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_text, "field 'mEditText'");
    target.mEditText = finder.castView(view, R.id.edit_text, "field 'mEditText'");
    view = finder.findRequiredView(source, R.id.iv_back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_done, "method 'updateData'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateData();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mEditText = null;
  }
}
