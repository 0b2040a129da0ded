/*
 * Activity whose hooks add nothing to the base class: onCreate only calls super, it supplies
 * activity_updata_image as its layout, and initPresenter and init are empty.
 */
package com.evvotec.zeroandroid.activitys.user;

import android.os.Bundle;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.base.BaseActivity;

/**
 * Extends BaseActivity rather than MainBaseActivity; its layout is empty.
 */
public class UpDataImageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int provideViewLayoutId() {
        return R.layout.activity_updata_image;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {
    }

    @Override
    protected void init() {
    }
}
