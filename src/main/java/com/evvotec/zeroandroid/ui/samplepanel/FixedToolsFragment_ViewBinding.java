/*
 * Binds FixedToolsFragment's views through ButterKnife. Two LinearLayouts and two RecyclerViews
 * are found by id and stored in the fragment. textPanel, bgPanel and imagePanel are wired to call
 * showTools through debouncing click listeners. The two tab labels are also stored in the
 * fragment, while imagePanel is held only here for unbinding. unbind clears every fragment field
 * and detaches the three listeners, and it throws if called a second time.
 */
package com.evvotec.zeroandroid.ui.samplepanel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.zeroandroid.R;

public class FixedToolsFragment_ViewBinding<T extends FixedToolsFragment> implements Unbinder {
  protected T target;

  private View view2131755502;

  private View view2131755503;

  private View view2131755501;

  @UiThread
  public FixedToolsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.layoutBg = Utils.findRequiredViewAsType(source, R.id.ll_text_bg, "field 'layoutBg'", LinearLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mRecyclerView1 = Utils.findRequiredViewAsType(source, R.id.recyclerView1, "field 'mRecyclerView1'", RecyclerView.class);
    target.layoutFonts = Utils.findRequiredViewAsType(source, R.id.layout_textfonts, "field 'layoutFonts'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.textPanel, "field 'textPanel' and method 'showTools'");
    // One view serves as both a field and a click source, so it is looked up once and cast
    // separately; castView fails at bind time if the view is not a TextView.
    target.textPanel = Utils.castView(view, R.id.textPanel, "field 'textPanel'", TextView.class);
    view2131755502 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam turns the clicked View into the TextView that showTools takes; for imagePanel
        // this cast is checked only when the view is clicked.
        target.showTools(Utils.castParam(p0, "doClick", 0, "showTools", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.bgPanel, "field 'bgPanel' and method 'showTools'");
    target.bgPanel = Utils.castView(view, R.id.bgPanel, "field 'bgPanel'", TextView.class);
    view2131755503 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showTools(Utils.castParam(p0, "doClick", 0, "showTools", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.imagePanel, "method 'showTools'");
    view2131755501 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showTools(Utils.castParam(p0, "doClick", 0, "showTools", 0));
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After this point, fragment code that reaches these fields finds null, which is the case
    // UpDataUI checks for.
    target.layoutBg = null;
    target.mRecyclerView = null;
    target.mRecyclerView1 = null;
    target.layoutFonts = null;
    target.textPanel = null;
    target.bgPanel = null;

    view2131755502.setOnClickListener(null);
    view2131755502 = null;
    view2131755503.setOnClickListener(null);
    view2131755503 = null;
    view2131755501.setOnClickListener(null);
    view2131755501 = null;

    this.target = null;
  }
}
