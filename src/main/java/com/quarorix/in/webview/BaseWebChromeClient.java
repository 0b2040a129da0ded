package com.quarorix.in.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

/**
 * The browser's chrome client: moves the web view's progress bar. It also names the storage quota
 * callbacks of the older web views, which subclasses answer.
 */
public class BaseWebChromeClient extends WebChromeClient {
    private final ProgressWebView webView;

    public BaseWebChromeClient(ProgressWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // WebChromeClient reports 0 to 100, the range ProgressWebView expects.
        webView.setProgress(newProgress);
    }

    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        quotaUpdater.updateQuota(quota);
    }

    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize,
                                        long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        quotaUpdater.updateQuota(quota);
    }
}
