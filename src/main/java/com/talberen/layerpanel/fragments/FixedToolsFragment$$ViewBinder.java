/*
 * Binds the views of a FixedToolsFragment and wires its three tab views to showTools. bind finds
 * each required view by id in source, casts it to the field's type and stores it on target. For
 * textPanel, bgPanel and imagePanel it also sets a debouncing click listener that passes the
 * clicked view to showTools as a TextView. unbind clears the six fields but leaves the listeners
 * on the views. imagePanel gets only a click handler, because the fragment has no field for it.
 */
package com.talberen.layerpanel.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotec.zeroandroid.R;

public class FixedToolsFragment$$ViewBinder<T extends FixedToolsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the field in the error ButterKnife raises when the id is not
    // found in source, so a missing view fails here instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.ll_text_bg, "field 'layoutBg'");
    target.layoutBg = finder.castView(view, R.id.ll_text_bg, "field 'layoutBg'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.recyclerView1, "field 'mRecyclerView1'");
    target.mRecyclerView1 = finder.castView(view, R.id.recyclerView1, "field 'mRecyclerView1'");
    view = finder.findRequiredView(source, R.id.layout_textfonts, "field 'layoutFonts'");
    target.layoutFonts = finder.castView(view, R.id.layout_textfonts, "field 'layoutFonts'");
    view = finder.findRequiredView(source, R.id.textPanel, "field 'textPanel' and method 'showTools'");
    target.textPanel = finder.castView(view, R.id.textPanel, "field 'textPanel'");
    // The listener captures the final finder and target, and the debouncing base class ignores
    // rapid repeat clicks before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // castParam casts the clicked view to TextView, the declared parameter type of showTools.
        // The indexes and names only label the argument in a cast error.
        target.showTools(
          finder.<TextView>castParam(p0, "doClick", 0, "showTools", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.bgPanel, "field 'bgPanel' and method 'showTools'");
    target.bgPanel = finder.castView(view, R.id.bgPanel, "field 'bgPanel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.showTools(
          finder.<TextView>castParam(p0, "doClick", 0, "showTools", 0)
        );
      }
    });
    // imagePanel has no matching field, so only its click handler is wired and its description
    // names just the method.
    view = finder.findRequiredView(source, R.id.imagePanel, "method 'showTools'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.showTools(
          finder.<TextView>castParam(p0, "doClick", 0, "showTools", 0)
        );
      }
    });
  }

  /**
   * Only the six bound fields are nulled, so the fragment holds no views after unbind. imagePanel
   * has nothing to clear, and the listeners set in bind stay attached.
   */
  @Override public void unbind(T target) {
    target.layoutBg = null;
    target.mRecyclerView = null;
    target.mRecyclerView1 = null;
    target.layoutFonts = null;
    target.textPanel = null;
    target.bgPanel = null;
  }
}
