/*
 * Hosts a HomeProductListFragment in the content frame under a fixed tag, with a back icon and a
 * title taken from getDeviceId.
 */
package com.quarorix.in.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.quarorix.in.R;
import com.quarorix.in.fragment.HomeProductListFragment;

public class HomeProductListActivity extends QuarorixInBaseActivity {

	private HomeProductListFragment listFragment;
	private View backIcon;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lofterin_container);
		
		backIcon = findViewById(R.id.back_icon);
		titleView = (TextView) findViewById(R.id.nav_bar_title);
		titleView.setText(QuarorixInApplication.getInstance().getDeviceId());
		backIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The fragment is only created on a fresh start. After re-creation the fragment manager
		// has already restored it, so it is looked up by tag instead of being added a second time.
		if (savedInstanceState == null) {
			listFragment = new HomeProductListFragment();
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content_frame, listFragment,
							"HomeProductListFragment_tag").commit();
		} else {
			listFragment = (HomeProductListFragment) getSupportFragmentManager()
					.findFragmentByTag("HomeProductListFragment_tag");
		}
	}
}
