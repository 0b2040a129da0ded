/*
 * Base activity for the screens in this package. It caches the shared singleton in app and ties
 * the analytics tracker to the activity lifecycle: enabled with the host app key on create, closed
 * on pause and resumed on resume. The paging, loading and list fields are defaults that subclasses
 * use.
 */
package com.quarorix.in.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.quarorix.in.net.HttpUtils;
import com.netease.mobidroid.DATracker;

public class QuarorixInBaseActivity extends FragmentActivity {

    protected QuarorixInApplication app;
    protected boolean loading = false;
    protected boolean refreshing = false;
    protected int page = 0;
    protected int pageSize = 20;
    protected RecyclerView recyclerView;
    public static final String TAG = "QuarorixInBaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = QuarorixInApplication.getInstance();
        DATracker.enableTracker(this, "<DATRACKER_APP_KEY>", HttpUtils.platformTag, app.getAppKey());
    }

    @Override
    protected void onPause() {
        super.onPause();
        DATracker.getInstance().close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DATracker.getInstance().resume();
    }
}
