package com.quarorix.in.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

/** A web view with a thin bar along its top that shows how far the page has loaded. */
public class ProgressWebView extends WebView {
    private final ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // WebView lays out children at absolute positions: the bar is the full width, 6 px high,
        // at 0,0.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0));
    }

    /** The page is loaded this far (0 to 100); the bar goes when it is all there. */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        // Any value of 100 or more hides the bar; anything less shows it.
        progressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
    }
}
