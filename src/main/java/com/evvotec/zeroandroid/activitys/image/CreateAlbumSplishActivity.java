/*
 * Shows two pages built from the drawables album_create01 and album_create02 in a JazzyViewPager,
 * using a WelcomePagerAdapter that is also passed the User read from the "user" extra.
 */
package com.evvotec.zeroandroid.activitys.image;

import android.os.Bundle;
import android.view.View;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.adapters.WelcomePagerAdapter;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.model.User;
import com.evvotec.zeroandroid.views.jazzyviewpager.JazzyViewPager;

import java.util.ArrayList;

public class CreateAlbumSplishActivity extends BaseActivity implements View.OnClickListener {
    User user;



    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_album);
		user = (User) getIntent().getSerializableExtra("user");

        setContentView(R.layout.activity_welcome);
        JazzyViewPager pager = findView(R.id.pager_welcome);
        ArrayList<Integer> data = new ArrayList<Integer>();
        data.add(R.drawable.album_create01);
        data.add(R.drawable.album_create02);
        WelcomePagerAdapter pagerAdapter = new WelcomePagerAdapter(pager, this, data,user);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        // A limit of 2 keeps both pages built while either one is shown.
        pager.setOffscreenPageLimit(2);
	}

	@Override
	public void onClick(View v) {
	}
}
