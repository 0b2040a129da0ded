/*
 * Hosts a WebView screen for the photo-print site. The URL comes from the intent or a deep link,
 * and login cookies and app headers are attached before the first load. onCreate builds the views,
 * configures the WebView and registers orderReceiver. From then on the WebView callbacks keep
 * currentUrl, loadedUrl, the title and the error view in step with the page. Payment results
 * arrive as PAY_ACTION broadcasts and are handed to page JavaScript. onDestroy unregisters the
 * receiver and leaves an upload cookie reset for the site's domain.
 */
package com.quarorix.in.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.evvotec.zeroandroid.http.HostSetting;
import com.quarorix.in.R;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.VisitorInfo;
import com.quarorix.in.widget.ConfirmPopupWindow;
import com.quarorix.in.widget.MenuPopupWindow;
import com.quarorix.in.service.DownloadService;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.ProductTypeUtils;
import com.quarorix.in.util2.WebViewBridge;
import com.quarorix.in.webview.BaseWebChromeClient;
import com.quarorix.in.webview.BaseWebViewClient;
import com.quarorix.in.webview.ProgressWebView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Declared as a plain Activity, so lifecycle calls such as onPause and onResume are forwarded to
 * the WebView by hand through reflection.
 */
public class QuarorixInBrowserActivity extends Activity {
    /**
     * 调试日志功能.
     */
    private static final String TAG = "QuarorixInBrowserActivity";

    /**
     * webview.
     */
    private ProgressWebView webView;
    private TextView titleView;
    private ImageView backIcon;
    /**
     * Menu trigger; showMenu only opens the popup while this view is visible.
     */
    private View backNavButton;
    /**
     * Its tag doubles as an error marker: a load error sets it to "error" and only a click on the
     * view clears it, so onPageFinished keeps it shown until the user retries.
     */
    private View errorView;
    private View loadingLayout;
    private MenuPopupWindow actionDialog;
    /**
     * Starts as the intent or deep-link URL and is overwritten at each page start, so the menu's
     * open-in-browser and copy-link items act on the page being loaded.
     */
    private String currentUrl;
    private String pageTitle;
    /**
     * Creation time in milliseconds, used by onBackPressed to ignore back presses in the first 800
     * ms.
     */
    private long startTime;
    private WebViewBridge webLoader;
    private CookieManager cookieManager;
    private int sdkVersion=android.os.Build.VERSION.SDK_INT;
    /**
     * Updated only when a page finishes, unlike currentUrl, and exposed through getLoadedUrl.
     */
    private String loadedUrl;
    public static final String PAY_ACTION="com.quarorix.in.pay";//支付动作
    /**
     * Once set, further back presses that would leave the screen are ignored, so
     * super.onBackPressed runs at most once on that path.
     */
    private boolean backPressed=false;
    private ArrayList<QuarorixGalleryItem> galleryItems;
    /**
     * Receives PAY_ACTION broadcasts and passes the "order" extra to the page function
     * getOrderInfo; empty extras, or a missing WebView, are dropped.
     */
    public BroadcastReceiver orderReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String orderInfo = intent.getStringExtra("order");
            if (!TextUtils.isEmpty(orderInfo) && null!=webView) {
                orderInfo = escapeJsString(orderInfo);
                String jsScript= "javascript:getOrderInfo(\"" + orderInfo + "\")";
                webView.loadUrl(jsScript);
            }

        }
    };

    /**
     * 页面创建时触发.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded before anything else so the 800 ms back-press window counts from creation.
        startTime=System.currentTimeMillis();
        backPressed=false;
        setContentView(R.layout.lofterin_brower);
        errorView=findViewById(R.id.error_data_desc);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the tag before reloading lets onPageFinished hide the error view if the
                // retry succeeds.
                errorView.setTag(null);
                reloadPage();
            }
        });
        loadingLayout=findViewById(R.id.loading_layout);
        currentUrl = getIntent().getStringExtra("url");
        pageTitle = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(pageTitle)) {
            pageTitle = QuarorixInApplication.getInstance().getBrandName();
        }
        // Deep links override the "url" extra, and only when the link's host is the print site.
        // The exact "inpin" link and the photoprint-scheme "/yinpin" path both map to the photo
        // index page, while any other link under "/yin" is loaded as given.
        if(getIntent().getData()!=null){
            Uri uri = getIntent().getData();
            if("www.photoprint.example".equals(uri.getHost())){
                String dataString = getIntent().getDataString();
                if("http://www.photoprint.example/inpin".equals(dataString)){
                    currentUrl="http://www.photoprint.example/yin/photo/index";
                }else if(dataString.startsWith("http://www.photoprint.example/yin")){
                    currentUrl=dataString;
                } else if("photoprint".equals(uri.getScheme())&&"/yinpin".equals(uri.getPath())){
                    currentUrl="http://www.photoprint.example/yin/photo/index";
                }
            }
        }
        // The gallery selection may be absent from the intent, in which case null is passed on to
        // the bridge.
        galleryItems= (ArrayList<QuarorixGalleryItem>) getIntent().getSerializableExtra("selGalleryItem");
        // Views must exist before setupWebView, whose callbacks write to titleView and errorView.
        // The receiver is registered last, so a broadcast never arrives before the WebView is set
        // up.
        initViews();
        setupWebView();
        IntentFilter filter = new IntentFilter(QuarorixInBrowserActivity.PAY_ACTION);
        registerReceiver(orderReceiver, filter);
    }

    /**
     * 初始化组件.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.back_nav_title);
        backIcon = (ImageView) findViewById(R.id.back_icon);
        backNavButton = findViewById(R.id.back_nav_button);
        if (!TextUtils.isEmpty(pageTitle)) {
            titleView.setText(pageTitle);
        }
        titleView.setText(pageTitle);
        // 返回按钮
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 菜单按钮
        backNavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showMenu();
            }
        });
    }

    /**
     *  重新刷新页面
     */
    private void reloadPage() {
        // Any exception from reload is ignored, so a failed refresh leaves the current page as is.
        try {
            webView.reload();
        } catch (Exception e) {
        }
    }

    /**
     * 启用缩放并隐藏页面缩放按钮.
     */
    private void configureZoom() {
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            try {
                // Below API 11 the WebView's private zoom controller is replaced with one whose
                // controls are hidden. Newer versions call setDisplayZoomControls(false) and
                // setEnableSmoothTransition(true) by reflection, and any failure is only printed.
                if (sdkVersion < 11) {
                    Field temp = webView.getClass().getDeclaredField("mZoomButtonsController");
                    temp.setAccessible(true);
                    ZoomButtonsController zoomController = new ZoomButtonsController(webView);
                    zoomController.getZoomControls().setVisibility(View.GONE);
                    temp.set(webView, zoomController);
                } else {
                    webSettings.getClass().getMethod("setDisplayZoomControls", new Class[] {boolean.class}).invoke(webSettings, false);
                    webSettings.getClass().getMethod("setEnableSmoothTransition", new Class[] {boolean.class}).invoke(webSettings, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 调用的Webview api.
     */
    private void invokeWebView(String method) {
        if (this.webView != null) {
            try {
                // getMethod finds only public methods with no parameters, so the names passed in
                // must be no-argument WebView methods such as onPause and onResume.
                Method m = WebView.class.getMethod(method);
                m.invoke(this.webView);
            } catch (NoSuchMethodException e) {
                Log.i("No such method: " + method, e.toString());
            } catch (IllegalAccessException e) {
                Log.i("Illegal Access: " + method, e.toString());
            } catch (InvocationTargetException e) {
                Log.d("Invoke Exception: " + method, e.toString());
            }
        }
    }

    /**
     * 显示菜单列表.
     */
    public void showMenu() {
        View menuView = findViewById(R.id.back_nav_button);
        if (menuView != null
                && menuView.getVisibility() == View.VISIBLE) {
            // A new popup is built on every open, so addMenuItems never adds items to a list that
            // already has them.
            actionDialog = new MenuPopupWindow(this);
            addMenuItems();
            actionDialog.show();
        }
    }

    /**
     * 设置菜单项.
     */
    protected void addMenuItems() {
        // Each item dismisses the popup first, then acts on currentUrl as it is at click time, not
        // as it was when the menu opened.
        actionDialog.addItem("浏览器打开", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionDialog.dismiss();
                ActivityUtils.trackEvent("浏览器打开点击");
                ActivityUtils.startAndroidSystemBrower(QuarorixInBrowserActivity.this,
                        currentUrl);
            }
        });
        actionDialog.addItem("复制链接", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionDialog.dismiss();
                ActivityUtils.trackEvent("浏览器复制链接点击");
                ActivityUtils.copy2Clipboard(QuarorixInBrowserActivity.this,
                        currentUrl);
            }
        });
        actionDialog.addItem("刷新", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionDialog.dismiss();
                reloadPage();
            }
        });
    }

    /**
     * 激活插件.
     */
    private void enablePlugins() {
        if (webView != null) {
            WebSettings settings = webView.getSettings();
            settings.setPluginState(WebSettings.PluginState.ON);
        }
    }

    /**
     * 获取加载的的Url.
     */
    public String getLoadedUrl() {
        return loadedUrl;
    }

    /**
     * 初始化WebView.
     */
    @SuppressLint({"SetJavaScriptEnabled" })
    @SuppressWarnings("deprecation")
    private void setupWebView() {
        webView = (ProgressWebView) findViewById(R.id.quarorixBrowerWView);
        if (webView != null){
            webLoader=new WebViewBridge(this, webView, loadingLayout);
            webLoader.hideLoading();
            webLoader.setGalleryItems(galleryItems);
            webView.setDownloadListener(new DownloadListener() {

                @Override
                public void onDownloadStart(String url, String userAgent,
                                            String contentDisposition, String mimetype, long contentLength) {
                    // Downloads are handled only for product types that allow them. APK links go
                    // to DownloadService, other files open in the system browser, and the screen
                    // then steps back.
                    if (ProductTypeUtils.allowsDownload(
                            QuarorixInApplication.getInstance().getCurrentProductType())) {
                        if (url.contains(".apk")) {
                            // For a URL ending "/dl/app.apk?x=1" the greedy prefix backtracks to
                            // the last slash, so group 1 is "app". That gives apkName "app.apk"
                            // and appName "app". A URL that does not match starts no service.
                            Pattern pattern = Pattern
                                    .compile("https?\\://.+(?:/(.+)\\.apk).*");
                            Matcher matcher = pattern.matcher(url);
                            if (matcher.find()) {
                                String apkName = matcher.group(1);

                                Intent intent = new Intent(
                                        QuarorixInBrowserActivity.this,
                                        DownloadService.class);
                                intent.putExtra("url",
                                        url);
                                intent.putExtra("apkName",
                                        apkName + ".apk");
                                intent.putExtra("appName",
                                        apkName);
                                intent.putExtra("icon",
                                        android.R.drawable.stat_sys_download_done);
                                startService(intent);
                            }
                        } else {
                            ActivityUtils.startAndroidSystemBrower(
                                    QuarorixInBrowserActivity.this, url);
                        }
                        // Runs after either hand-off, so a WebView with history goes back a page;
                        // otherwise the normal back rules apply.
                        onBackPressed();
                    }

                }
            });

            // 隐藏滚动条
            webView.setScrollbarFadingEnabled(true);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // 启动JavaScript支持
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            // 设置可以访问文件
            settings.setAllowFileAccess(true);
            // 允许JavaScript自动打开窗口
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            // WebView对象追加User-Agent来区分是否来自本应用
             settings.setUserAgentString(settings.getUserAgentString()+" yin-android "+QuarorixInApplication.getInstance().getQuarorixInVersionCode());
            configureZoom();
            enablePlugins();
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setAppCacheEnabled(true);
            settings.setAppCachePath(getApplicationContext()
                    .getDir("cache", Context.MODE_PRIVATE).getPath());
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // 1024 * 1024 * 8 is 8,388,608 bytes, the starting app-cache limit before
            // onReachedMaxAppCacheSize raises it.
            settings.setAppCacheMaxSize(1024 * 1024 * 8);
            settings.setDatabaseEnabled(true);
            settings.setDatabasePath(getApplicationContext()
                    .getDir("database", Context.MODE_PRIVATE).getPath());
            settings.setDomStorageEnabled(true);

            // 页面载入逻辑，控制标题变更
            webView.setWebViewClient(new BaseWebViewClient(webView) {

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    Log.v(QuarorixInBrowserActivity.TAG, failingUrl + " errorCode:"
                            + errorCode);
                    ActivityUtils.showToastWithIcon(QuarorixInBrowserActivity.this,
                            "加载失败", false);
                    // The tag set here keeps the error view visible after the failed load
                    // finishes.
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setTag("error");
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.v(TAG, "shouldOverrideUrlLoading:" + url);
                    if (!TextUtils.isEmpty(url)) {
                        // Contact and pay-order pages get the login cookies for their host and
                        // path before loading. Every path returns false, so the WebView itself
                        // always loads the URL.
                        if (url.startsWith("http://www.photoprint.example/yin/photo/contact")
                            ||url.startsWith("http://www.photoprint.example/yin/pay/order")){
                            try{
                                setLoginCookies(normalizeUrl(url));
                            }catch(Exception e){

                            };
                            return false;
                        }
                    }
                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String loadedUrl, Bitmap favicon) {
                    Log.v(TAG, "onPageStarted:" + loadedUrl);
                    // Assigned before the base client runs, so the menu already sees the new URL
                    // while the page is loading.
                    currentUrl = loadedUrl;
                    super.onPageStarted(view, loadedUrl, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String loadedUrl) {
                    super.onPageFinished(view, loadedUrl);
                    Log.v(TAG, "onPageFinished:" + loadedUrl);
                    webView.setVisibility(View.VISIBLE);
                    // Hidden only when no error was recorded; a tagged error view stays on screen.
                    if (errorView.getTag() == null) {
                        errorView.setVisibility(View.GONE);
                    }

                    // An empty page title keeps the previous one, which starts as the intent title
                    // or the brand name.
                    if (!TextUtils.isEmpty(webView.getTitle())) {
                        pageTitle = webView.getTitle();
                    }
                    titleView.setText(pageTitle);
                    QuarorixInBrowserActivity.this.loadedUrl = loadedUrl;
                }
            });

            // 设置WebChromeClient
            webView.setWebChromeClient(new BaseWebChromeClient(webView) {

                /*
                 * 缓存空间不足时，将配额扩大为所需空间的2倍。
                 */
                @Override
                public void onReachedMaxAppCacheSize(long requiredStorage,
                                                     long quota, WebStorage.QuotaUpdater quotaUpdater) {
                    // Doubles the need rather than adding to the quota: 3 MB required becomes a 6
                    // MB quota.
                    quotaUpdater.updateQuota(requiredStorage * 2);
                }

                @Override
                public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                    // The database quota follows the same rule, set to twice the estimated size.
                    quotaUpdater.updateQuota(estimatedSize * 2);
                }

                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    // Alerts appear as toasts and are confirmed at once, so the page script
                    // continues without a blocking dialog.
                    ActivityUtils.showToastWithIcon(QuarorixInBrowserActivity.this, message, false);
                    result.confirm();
                    return true;
                }

                @Override
                public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                    return super.onJsConfirm(view, url, message, result);
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    super.onConsoleMessage(consoleMessage);
                    // Returning true marks the message as handled, so the WebView does not log it
                    // itself.
                    return true;
                }
            });
            // The sync manager instance must exist before setLoginCookies and onDestroy call
            // CookieSyncManager.getInstance.
            CookieSyncManager.createInstance(webView.getContext());
            cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeExpiredCookie();
            // Session cookies from earlier runs are dropped, while persistent ones that have not
            // expired remain.
            cookieManager.removeSessionCookie();
            webView.requestFocusFromTouch();
            Window window = getWindow();
            // Touches outside the window are passed to the windows behind it, and the background
            // is not dimmed.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            try{
                // Login cookies for the first URL are written before its load is queued below; any
                // failure is ignored and loading goes ahead.
                setLoginCookies(normalizeUrl(currentUrl));
            }catch(Exception e){

            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The same three values are also sent as cookies by setLoginCookies, with one
                    // difference: the header carries the user token, the cookie the user id.
                    Map<String, String> additionalHttpHeader=new HashMap<String, String>();
                    additionalHttpHeader.put("LOFTERYINAPPTYPE", "0");
                    additionalHttpHeader.put("LOFTERYININNERBROWSER","1");
                    try{
                        // If reading the token throws NullPointerException, the buyer-id header is
                        // left out and the other two are still sent.
                        additionalHttpHeader.put("LOFTERYINBUYERID", VisitorInfo.getUserToken());
                    }catch(NullPointerException e){}
                    webView.loadUrl(HostSetting.rebase(currentUrl), additionalHttpHeader);
                }
            });
        }
    }
    /**
     * 页面载入时触发.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarded by name through invokeWebView so the page's timers and media pause with the
        // activity.
        invokeWebView("onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        invokeWebView("onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.webView != null){
            // The cache is cleared even though the WebView itself is not destroyed here.
            webView.clearCache(true);
        }
        // Receiver removal happens here so no broadcast reaches a destroyed screen; the method's
        // null guard makes a second call harmless.
        unregisterOrderReceiver();
        CookieSyncManager.createInstance(this);
        cookieManager.getCookie(".photoprint.example");
        // Leaves "isUpload=false" on the site's domain for the next session. The value is synced
        // to storage just after.
        cookieManager.setCookie(".photoprint.example", "isUpload=false;");
        CookieSyncManager.getInstance().sync();


    }
    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() * 6);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                // Pads the hex digits to four, so "22" becomes "0022"; chars are at most 0xFFFF,
                // so no value is longer.
                for (int p = hex.length(); p < 4; p++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }
    public void unregisterOrderReceiver() {
        if (orderReceiver != null) {
            unregisterReceiver(orderReceiver);
            // Set to null so later calls skip unregisterReceiver.
            orderReceiver = null;
        }
    }
    private void setLoginCookies(String url){
        try{
            // Cookies are written as "name = value" pairs for the host-and-path key from
            // normalizeUrl, and any exception is ignored.
            cookieManager.setCookie(url, "LOFTERYINBUYERID" + " = " +VisitorInfo.getUserId());
            cookieManager.setCookie(url, "LOFTERYININNERBROWSER" + " = " + "1");
            cookieManager.setCookie(url, "LOFTERYINAPPTYPE" + " = " + "0");
            CookieSyncManager.getInstance().sync();
        }catch(Exception e){

        }
    }
    private String normalizeUrl(String url){
        try{
            String tempUrl=url.trim();
            URL temp=new URL(tempUrl);
            // Drops scheme, port and query: a URL with host h, path /a and query ?q=1 becomes
            // "h/a/". One that is already "h/a/" stays as is, and a malformed URL is returned
            // unchanged.
            String normalUrl=temp.getHost()+temp.getPath().trim();
            return normalUrl.endsWith("/")?normalUrl:normalUrl+"/";
        }catch(MalformedURLException e){
            return url;
        }
    }
    @Override
    public void onBackPressed() {
        // Going back through page history comes first. The upload list page asks for confirmation,
        // because leaving clears uploaded content. Any other page leaves the screen.
        if (webView != null&&webView.canGoBack()) {
            webView.goBack();
        } else if(webView != null&&null!=webView.getUrl()&&webView.getUrl().startsWith("http://www.photoprint.example/yin/photo/list?productId=")){
            final ConfirmPopupWindow confirmPopup = new ConfirmPopupWindow(this, null,"返回后上传的内容将被清空，\n确认返回吗？", "取消","确定");
            confirmPopup.setAnimationStyle(R.style.lofterin_search_popup_animation_style_noexit);
            ActivityUtils.trackEvent("UploadPicReturnButtonPress",false);
            // "取消" only closes the popup; "确定" calls the Activity's own onBackPressed directly,
            // bypassing the checks in this override.
            confirmPopup.showWithListeners(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmPopup.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuarorixInBrowserActivity.super.onBackPressed();
                }
            });
        }else{
            // A press within 800 ms of creation, for example at 500 ms, is ignored, and so is any
            // press after the first successful one.
            if(System.currentTimeMillis()-startTime>800&&!backPressed){
                backPressed=true;
                super.onBackPressed();
            }


        }
    }
}
