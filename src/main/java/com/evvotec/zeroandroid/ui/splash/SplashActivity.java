/*
 * Chooses between a two-page welcome pager and a plain splash that moves on to MainActivity after
 * a short delay. provideViewLayoutId compares the app's current version string with the one saved
 * under "version_str", sets isFirstStart and picks the layout from it. init and onResume both read
 * that flag, so provideViewLayoutId must have run before them. After a version change, init saves
 * the new version and fills the pager; otherwise each onResume schedules the start of
 * MainActivity.
 */
package com.evvotec.zeroandroid.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.ui.main.MainActivity;
import com.evvotec.zeroandroid.utils.CommonUtils;
import com.evvotec.zeroandroid.utils.Remember;

/**
 * app欢迎-启动页面
 */
public class SplashActivity extends BaseActivity {

    //判断是否第一次打开app
    private boolean isFirstStart;

    private final Handler mHandler = new Handler();

    private final Runnable mStartMain = new Runnable() {
        @Override
        public void run() {
            // Finishing removes the splash, so Back from MainActivity does not return to it.
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }
    };

    @Override
    protected int provideViewLayoutId() {
        /**
         *判断当前版本号是否和上一版本号不一样
         * */
        isFirstStart = !CommonUtils.getInstance().getVersion(mActivity).equals(Remember.getString("version_str", "0.0"));
        return isFirstStart ? R.layout.activity_splash_welcome : R.layout.activity_splash;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {

    }

    @Override
    protected void init() {
        if (isFirstStart) {
            ViewPager viewPager = (ViewPager) getViewById(R.id.pager_welcome);
            // Saving the version here means the welcome pages show once per version: the next
            // launch compares equal and gets the plain splash.
            Remember.putString("version_str", CommonUtils.getInstance().getVersion(mActivity));
            WelcomeAdapter mAdapter = new WelcomeAdapter(mActivity);
            viewPager.setAdapter(mAdapter);
            viewPager.setCurrentItem(0);
            viewPager.setOffscreenPageLimit(2);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // On the welcome path nothing is scheduled; leaving the screen goes through the start
        // control in WelcomeAdapter.
        if (!isFirstStart) {
            initAnim();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mStartMain);
    }


    /**
     * Opens MainActivity after 1600 ms and finishes this screen. It is posted again on every
     * onResume and removed in onPause, so only one start is ever pending.
     */
    private void initAnim() {
        mHandler.removeCallbacks(mStartMain);
        mHandler.postDelayed(mStartMain, 1600);

    }


}
