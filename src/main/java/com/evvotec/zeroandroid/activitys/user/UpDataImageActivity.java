package com.evvotec.zeroandroid.activitys.user;

import android.os.Bundle;

import com.evvotec.zeroandroid.base.BaseActivity;

/**
 * Extends BaseActivity rather than MainBaseActivity, so no layout id or view binding hooks apply
 * here.
 */
public class UpDataImageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
