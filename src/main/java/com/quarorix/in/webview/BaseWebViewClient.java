package com.quarorix.in.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The browser's page client: the web view's progress bar starts with each page and ends with it. */
public class BaseWebViewClient extends WebViewClient {
    private final ProgressWebView webView;

    public BaseWebViewClient(ProgressWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Each new page starts the bar at 0, which makes it visible again.
        webView.setProgress(0);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // 100 hides the bar, even if the chrome client never reported 100.
        webView.setProgress(100);
    }
}
