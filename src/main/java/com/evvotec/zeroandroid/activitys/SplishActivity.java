/*
 * Chooses at launch between welcome pages and a plain splash screen by comparing the installed
 * version name with the one stored in preferences. When they differ, the stored value is updated
 * right away, so the welcome pages appear only on the first launch after the stored version stops
 * matching. Otherwise the splash layout is shown and a delayed runnable opens MainActivity and
 * closes this screen. onResume posts that jump and onPause cancels it, so leaving the screen
 * before the delay ends stops the jump.
 */
package com.evvotec.zeroandroid.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.adapter.WelcomePagerAdapter2;
import com.evvotec.zeroandroid.activitys.main.MainActivity;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.utils.Utils;
import com.evvotec.zeroandroid.utils.PreferenceUtils;
import com.evvotec.zeroandroid.views.jazzyviewpager.JazzyViewPager;

public class SplishActivity extends BaseActivity {

	private JazzyViewPager viewPager;
	private WelcomePagerAdapter2 adapter;
	/**
	 * Set once in onCreate and read by onResume to decide whether the timed jump is scheduled.
	 */
	private boolean showWelcome;
	private final Handler jumpHandler = new Handler();
	/**
	 * A single shared instance, so removeCallbacks can match and cancel exactly this pending jump.
	 */
	private final Runnable jumpToMain = new Runnable() {
		@Override
		public void run() {
			startActivity(new Intent(SplishActivity.this, MainActivity.class));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Show the welcome pages only when the stored version differs from the installed one
		showWelcome = !Utils.getInstance().getVersionName(currentActivity).equals(PreferenceUtils.getString("version_str", "0.0"));

		if (showWelcome) {
			// The version is saved before the pages are shown, so the next launch takes the splash
			// path even if the user leaves the welcome pages early.
			PreferenceUtils.putString("version_str",Utils.getInstance().getVersionName(currentActivity));
			setContentView(R.layout.activity_welcome);
			viewPager = (JazzyViewPager) findView(R.id.pager_welcome);
			adapter = new WelcomePagerAdapter2(viewPager, currentActivity);
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(0);
			viewPager.setOffscreenPageLimit(2);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
		} else {
			setContentView(R.layout.activity_splish);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only the splash path jumps on its own. Each resume posts the delayed jump again.
		if (!showWelcome)
			jumpToMainDelayed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		jumpHandler.removeCallbacks(jumpToMain);
	}

	private void jumpToMainDelayed() {
		// Clearing first keeps at most one pending jump, so repeated resumes never open
		// MainActivity twice.
		jumpHandler.removeCallbacks(jumpToMain);
		// The splash screen stays visible for 1600 ms before switching.
		jumpHandler.postDelayed(jumpToMain, 1600);

	}

}
