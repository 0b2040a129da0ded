/*
 * Lists the user's shipping addresses in a RecyclerView with paged loading. loadConsigns fetches
 * one page with the consigns method, using the page counter as offset. A fresh load replaces the
 * adapter data, while the adapter's onRefresh callback appends the next page. Results returned
 * under REQUEST_EDIT or REQUEST_ADD with a consign are merged into the adapter in
 * onActivityResult.
 */
package com.quarorix.in.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarorix.in.R;
import com.quarorix.in.entity.YinConsign;
import com.quarorix.in.pull2refresh.BaseRecyclerAdapter;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.TaskRunner;
import com.quarorix.in.view.AddressAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddressManageActivity extends QuarorixInBaseActivity implements
		BaseRecyclerAdapter.OnRefreshListener {

	public static final String TAG = AddressManageActivity.class
			.getSimpleName();
	public static final int REQUEST_EDIT = 100;
	public static final int REQUEST_ADD = 101;
	/**
	 * Intent key for passing a YinConsign; AddressAddActivity reads the address to edit and writes
	 * the saved one under it.
	 */
	public static final String EXTRA_CONSIGN = "YinConsigh";

	RecyclerView addressList;
	TextView titleView;
	View backIcon;

	AddressAdapter adapter;
	View loadingView;

	public static void start(Context context) {
		Intent intent = new Intent(context, AddressManageActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.trackEvent("inpin_shippingaddress_uv", false);
		setContentView(R.layout.lofterin_address_manage_layout);
		initViews();

		loadConsigns(false);
	}

	/**
	 * withRefresh false restarts from offset 0 and replaces the list, while true appends. page
	 * counts items received, not pages: after a first reply of 10 items the next request asks for
	 * offset 10. Network or parse errors are only logged and deliver an empty list, so a failed
	 * first load clears the list and a failed append turns load-more off.
	 */
	private void loadConsigns(final boolean withRefresh) {
		if (!withRefresh) {
			page = 0;
		}
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				final List<YinConsign> consignList = new ArrayList<YinConsign>();
				Map<String, String> params = new HashMap<String, String>();
				params.put("method", "consigns");
				params.put("offset", "" + page);
				params.put("limit", "" + pageSize);
				String result = ActivityUtils.postDataToServerRefreshToken(AddressManageActivity.this,
						"show.api?", params);
				try {
					JSONObject resultJsonObject = new JSONObject(result);
					int status = resultJsonObject.getJSONObject("meta").getInt(
							"status");
					if (status == 200) {
						JSONObject responseJsonObject = resultJsonObject
								.getJSONObject("response");
						Gson gson = new Gson();
						consignList
								.addAll((List<YinConsign>) gson.fromJson(
										responseJsonObject.getJSONArray(
												"consigns").toString(),
										new TypeToken<List<YinConsign>>() {
										}.getType()));
					}
				} catch (Exception e) {
					Log.e(TAG, "error: " + e);
				}
				AddressManageActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Runs on the UI thread; the offset advances here by however many items
						// arrived.
						loadingView.setVisibility(View.GONE);
						page += consignList.size();
						if (withRefresh) {
							adapter.addData(consignList);
							// An empty page sets refreshing, which disables load-more on the
							// adapter.
							if (consignList.size() == 0) {
								AddressManageActivity.this.refreshing = true;
							}
							adapter.setLoadMoreEnabled(!refreshing);
						} else {
							adapter.setData(consignList);
						}
					}
				});
			}
		});

	}

	private void initViews() {
		findViews();
		bindListeners();

		titleView.setText("收货信息");

		// The adapter starts with null data and receives the page size; its refresh callback is
		// this activity's onRefresh, which appends the next page.
		adapter = new AddressAdapter(this,
				R.layout.lofterin_address_manage_item, null);
		adapter.setPageSize(pageSize, true);
		adapter.setOnRefreshListener(this);

		// use a linear layout manager
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		addressList.setLayoutManager(layoutManager);

		// specify an adapter
		addressList.setHasFixedSize(true);
		addressList.setAdapter(adapter);

	}

	private void bindListeners() {
		backIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back returns RESULT_OK with no data.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}

	private void findViews() {
		addressList = (RecyclerView) findViewById(R.id.recycler_address);
		titleView = (TextView) findViewById(R.id.nav_bar_title);
		backIcon = findViewById(R.id.back_icon);
		loadingView = findViewById(R.id.address_loadingview);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results with a consign attached change the list.
		if (resultCode == Activity.RESULT_OK) {
			// This key string is the value of EXTRA_CONSIGN. REQUEST_EDIT inserts the returned
			// address at position 0, REQUEST_ADD passes it to updateConsign, and other request
			// codes are ignored.
			YinConsign consignBack = (YinConsign) data.getSerializableExtra("YinConsigh");
			if (consignBack != null) {
				switch (requestCode) {
				case REQUEST_EDIT:
					adapter.addItem(0, consignBack);
					break;
				case REQUEST_ADD:
					adapter.updateConsign(consignBack);
					break;
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		// Called by the adapter for more data; it appends the next page rather than reloading.
		loadConsigns(true);
	}

}
