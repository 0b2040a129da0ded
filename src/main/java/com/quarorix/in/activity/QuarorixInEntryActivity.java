/*
 * Entry screen that reads the app id from the application config and closes at once if it is
 * negative. Otherwise it reads an optional quit flag from the launching Intent and enables
 * DATracker with the config's market. It then either forwards the Intent's data to the home
 * product list and closes, or simply finishes.
 */
package com.quarorix.in.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quarorix.in.net.HttpUtils;
import com.netease.mobidroid.DATracker;

public class QuarorixInEntryActivity extends Activity {

    /**
     * 调试日志功能.
     */
    private static final String TAG = "QuarorixInEntryActivity";

    /**
     * 是否请求的退出应用.
     */
    private boolean quitRequested = false;

    /**
     * 应用id.
     */
    private int appId = -1;

    /**
     * 应用对象.
     */
    private QuarorixInApplication appInstance;

    /**
     * 页面创建时触发.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appInstance = QuarorixInApplication.getInstance();
        appId = appInstance.getConfig().getAppId();
        // A negative id leaves through onBackPressed and returns early, so the Intent is not read
        // and the tracker is not enabled.
        if (!isValidApp()) {
            onBackPressed();
            setResult(Activity.RESULT_CANCELED);
            Log.e(QuarorixInEntryActivity.TAG, "invalid app");
            return;
        }
        // 处理Intent
        handleIntent(getIntent());
        DATracker.enableTracker(this, "YOUR_DATRACKER_APP_KEY", HttpUtils.platformTag, appInstance.getConfig().getMarket());
        if (!quitRequested) {
            // 打开首页列表
            openHomeList();
        } else {
            // 退出
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DATracker.getInstance().resume();
    }

    /**
     * 处理Intent.
     */
    private void handleIntent(Intent intent) {
        // The isQuit extra is read only when the app id is exactly 0; any other id keeps
        // quitRequested false.
        if (appId == 0) {
            // 判断是否需要结束应用
            if (intent.hasExtra("isQuit")) {
                quitRequested = intent.getBooleanExtra("isQuit", false);
            }
        }
    }

    /**
     * 判断是否是有效应用.
     */
    private boolean isValidApp() {
        return appId >= 0;
    }

    /**
     * 打开首页列表.
     */
    private void openHomeList() {
        Intent intent = new Intent(this, HomeProductListActivity.class);
        // The launching Intent's data URI is passed on, so the list screen receives the same link.
        intent.setData(getIntent().getData());
        startActivity(intent);
        // Back handling runs right after the list starts, so this entry screen does not stay open
        // beneath it.
        onBackPressed();
    }
}
