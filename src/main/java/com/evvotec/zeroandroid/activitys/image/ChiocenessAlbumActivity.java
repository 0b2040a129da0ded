/*
 * Shows the pages of a ChoicenessPagerAdapter in a ScrollerViewPager tied to a SpringIndicator,
 * reusing the category screen's layout, with the back icon closing the screen. Setup follows the
 * same order as CategoryImageActivity: adapter first, then fixScrollSpeed, then binding the
 * indicator to the pager.
 */
package com.evvotec.zeroandroid.activitys.image;

import android.os.Bundle;
import android.view.View;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.adapters.ChoicenessPagerAdapter;
import com.evvotec.zeroandroid.base.BaseActivity;

import github.chenupt.springindicator.SpringIndicator;
import github.chenupt.springindicator.viewpager.ScrollerViewPager;

public class ChiocenessAlbumActivity extends BaseActivity {
    private ScrollerViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categoryimage);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ChoicenessPagerAdapter adapter = new ChoicenessPagerAdapter(currentActivity, getSupportFragmentManager());
        pager = (ScrollerViewPager) findView(R.id.view_pager);
        SpringIndicator indicator = (SpringIndicator) findView(R.id.indicator);
        pager.setAdapter(adapter);
        pager.fixScrollSpeed();
        indicator.setViewPager(pager);
    }
}
