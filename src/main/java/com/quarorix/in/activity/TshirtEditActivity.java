/*
 * Lets the user place one image on a T-shirt mockup with two tabs, 0 for the man background and 1
 * for the woman one, then sends the composed items to UploadLomoActivity. onCreate reads the item
 * list from saved state or the intent and builds the UI in a fixed order: views, listeners, tab
 * tags, the edit view, then the first tab. The next button runs the edit action and keeps clones
 * of its results, so a later tap with an unchanged crop reopens the upload screen without
 * composing again. A gesture tip shows once per user id, stored in preferences, and a
 * "com.quarorix.in.pay" broadcast closes the screen.
 */
package com.quarorix.in.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarorix.in.R;
import com.quarorix.in.util.BlogPreferences;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.VisitorInfo;
import com.quarorix.in.net.HttpUtils;
import com.quarorix.in.widget.ConfirmPopupWindow;
import com.quarorix.in.widget.ProgressDialog;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.DisplayUtils;
import com.quarorix.in.view.TshirtGestureTipPopup;
import com.quarorix.in.view.singleeditview.BaseEditor;
import com.quarorix.in.view.singleeditview.SingleEditView;
import com.netease.mobidroid.DATracker;

import java.util.ArrayList;

public class TshirtEditActivity extends Activity {
	private static final String TAG = "TshirtEditActivity";
	private static final int CANVAS_WIDTH = 1240;
	private static final int CANVAS_HEIGHT = 1840;

	/**
	 * Passed together with the crop sizes into the Tshirt edit view when it is built.
	 */
	private static final int TSHIRT_WIDTH = 1065;
	private static final int TSHIRT_HEIGHT = 1140;

	/**
	 * The two crop sizes share a width and differ only in height; all four values reach the edit
	 * view as one array, with the first pair first.
	 */
	private static final int CROP_WIDTH = 312;
	private static final int CROP_HEIGHT = 225;

	private static final int CROP_WIDTH_2 = 312;
	private static final int CROP_HEIGHT_2 = 255;

	/**
	 * First child of the content frame, which is the root of the inflated layout; the edit view is
	 * added to it.
	 */
	private ViewGroup rootLayout;
	private View backIcon;
	private View nextButton;
	private Button revertButton;
	private TextView titleView;

	private SingleEditView editView;
	private ArrayList<QuarorixGalleryItem> selectedItems;
	private QuarorixGalleryItem currentItem;
	private View noticeView;
	private View[] tabButtons = new View[2];
	private View.OnClickListener tabClickListener;
	private ProgressDialog loadingDialog;

	/**
	 * Clones of the last composed items; the next button reads indexes 0, 1 and 2, so reuse
	 * expects at least three entries.
	 */
	private ArrayList<QuarorixGalleryItem> processedItems = new ArrayList<QuarorixGalleryItem>();

	// 当前正展示的标签
	private int currentTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DATracker.enableTracker(this, "YOUR_DATRACKER_APP_KEY",
				HttpUtils.platformTag, QuarorixInApplication.getInstance()
						.getAppKey());
		ActivityUtils.trackEvent("inpin_imgreview_uv_tee", false);

		setContentView(R.layout.lofterin_edit_tshirt_layout);
		rootLayout = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content))
				.getChildAt(0);

		// A saved list takes precedence over the intent; onSaveInstanceState writes it under the
		// same key.
		if (savedInstanceState != null) {
			selectedItems = (ArrayList<QuarorixGalleryItem>) savedInstanceState
					.getSerializable("selGalleryItems");
		} else {
			selectedItems = (ArrayList<QuarorixGalleryItem>) getIntent()
					.getSerializableExtra("selGalleryItems");
		}

		// Only the first item is edited, and a null or empty list throws here.
		currentItem = selectedItems.get(0);

		// 先创建View
		initUi();

		IntentFilter filter = new IntentFilter(
				"com.quarorix.in.pay");
		registerReceiver(payReceiver, filter);
	}

	private void initUi() {
		findViews();
		setListeners();
		setupTabs();
		// The edit view is built before selectTab runs; the first selectTab only highlights the
		// tab, because the man background is already passed in at construction.
		createEditView();
		selectTab(currentTab);

		titleView.setText("定制预览");
		nextButton.setVisibility(View.VISIBLE);

		loadingDialog = new ProgressDialog(this, null);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// A back press while the dialog is up is routed to onBackPressed; returning false
				// also leaves the key to the dialog's own handling.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					onBackPressed();
				}
				return false;
			}
		});

		// A missing preference reads as "0", so the tip shows once per user id and is then stored
		// as "1". The popup is posted to the edit view so it runs after layout, once the window
		// can host it. In this branch the loading dialog is not shown.
		if (shouldShowTip()) {
			markTipShown();
			editView.post(new Runnable() {
				@Override
				public void run() {
					TshirtGestureTipPopup popup = new TshirtGestureTipPopup(
							TshirtEditActivity.this);
					popup.showAtLocation(getWindow().getDecorView(),
							Gravity.CENTER, 0, 0);
				}
			});
		} else {
			loadingDialog.show();
		}
	}

	private void createEditView() {
		int[] cropSoucres = { CROP_WIDTH, CROP_HEIGHT, CROP_WIDTH_2,
				CROP_HEIGHT_2 };
		Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.lofterin_tshirt_background_man);

		editView = new SingleEditView(this, BaseEditor.EditType.Tshirt,
				currentItem, bgBitmap, TSHIRT_WIDTH, TSHIRT_HEIGHT,
				cropSoucres, 0, 1, 1) {

			@Override
			protected void onSelected() {
				// Selection means the image is in place, so the loading dialog opened in initUi
				// closes.
				loadingDialog.cancel();
			}

			@Override
			protected void onBgBitmapChanged(Bitmap bitmap) {
				// A null background means the image could not be loaded; the dialog closes and the
				// user is asked to pick again.
				if (bitmap == null) {
					loadingDialog.cancel();
					ActivityUtils.showToast(TshirtEditActivity.this,
							"图片获取失败, 请重新选图");
				}
			}

			@Override
			protected void onFingerDown() {
				// Any touch reveals the revert button, and reverting hides it again.
				revertButton.setVisibility(View.VISIBLE);
			}

		};

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.BELOW, R.id.ll_top);
		layoutParams.addRule(RelativeLayout.ABOVE, R.id.tv_notice);
		// Places the edit view between the top bar and the notice, with 30 dp above it and 70 dp
		// below.
		layoutParams.setMargins(0, DisplayUtils.dpToPx(30), 0, DisplayUtils.dpToPx(70));
		rootLayout.addView(editView, layoutParams);
	}

	private void findViews() {
		titleView = (TextView) findViewById(R.id.nav_bar_title);
		backIcon = findViewById(R.id.back_icon);
		nextButton = findViewById(R.id.next_txt);
		revertButton = (Button) findViewById(R.id.btn_revert);
		noticeView = findViewById(R.id.tv_notice);

		tabButtons[0] = findViewById(R.id.tab_btn_0);
		tabButtons[1] = findViewById(R.id.tab_btn_1);

		findViewById(R.id.nav_divide_line).setVisibility(View.GONE);
	}

	private void setListeners() {
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		revertButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editView.resetTouchView();
				revertButton.setVisibility(View.INVISIBLE);
				ActivityUtils.trackEvent("inpin_imgreview_tee_revertclick");
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 记录一下当前的图片矩阵
				float[] values = new float[9];
				editView.getDisplayMatrix().getValues(values);
				// Set before isSameCrop runs, so the check is made on the item as it is currently
				// positioned.
				currentItem.setLastCropMatrix(values);

				if (processedItems.size() > 0) {
					QuarorixGalleryItem oldItem = processedItems.get(0);
					// On a match, the first cached item's thumbnail becomes the crop file of item
					// 1 for tab 0 or item 2 for tab 1, and the cached list is reopened without
					// composing.
					if (QuarorixGalleryItem.isSameCrop(currentItem, oldItem)) {
						oldItem.setThumbFilePath(currentTab == 0 ?
								processedItems.get(1).getCropFilePath() : processedItems.get(2).getCropFilePath());
						openUploadActivity(processedItems);
						return;
					}
				}

				startUpload();
				// 记录一下用户点击了哪个？
				ActivityUtils.trackEvent("inpin_imgreview_uploadclick_tee", null, currentTab == 0 ? "man" : "woman");
			}
		});
	}

	private void setupTabs() {
		for (int i = 0; i < tabButtons.length; i++) {
			// The index stored as the tag tells the listener which tab was tapped; tapping the tab
			// already shown does nothing.
			tabButtons[i].setTag(i);
			// A new listener is made on each pass and the field keeps only the last one; all of
			// them behave the same.
			this.tabClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					int selTabIndex = Integer.valueOf((Integer) view.getTag());
					if (currentTab == selTabIndex) {
						
					} else {
						selectTab(selTabIndex);
					}
				}
			};
			tabButtons[i].setOnClickListener(this.tabClickListener);
		}
	}

	private void selectTab(int tab) {
		// The first call, from initUi, only highlights the tab; later calls also swap the
		// background and the T-shirt parameters.
		if (isFirstSelect) {
			isFirstSelect = false;
			updateTabSelection(tab);
		} else {
			switchTab(tab);
		}
		currentTab = tab;

		ActivityUtils.trackEvent("inpin_imgreview_uv_tee", null, currentTab == 0 ? "man" : "woman", false);
	}

	/**
	 * True until the first selectTab call.
	 */
	boolean isFirstSelect = true;

	private void switchTab(int tab) {
		updateTabSelection(tab);

		 
		// Tab 0 uses the man background and tab 1 the woman background, and setTshirtParams
		// receives the same index.
		if (editView != null) {
			if (tab == 0) {
				editView.setBgResource(R.drawable.lofterin_tshirt_background_man);
			} else {
				editView.setBgResource(R.drawable.lofterin_tshirt_background_woman);
			}
			editView.setTshirtParams(tab);
		}
	}

	private void updateTabSelection(int tab) {
		for (int i = 0; i < tabButtons.length; i++) {
			if (tab == i) {
				tabButtons[i].setSelected(true);
			} else {
				tabButtons[i].setSelected(false);
			}
		}
	}

	private void startUpload() {
		loadingDialog.show();
		editView.runEditAction(new BaseEditor.EditListener() {
			@Override
			public void onCancel() {
				loadingDialog.cancel();
			}

			@Override
			public void onComplete(ArrayList<QuarorixGalleryItem> items) {
				// The cache is rebuilt from clones of the new results, so it holds only the latest
				// composition, kept apart from the list handed to the upload screen.
				processedItems.clear();
				for (int i = 0; i < items.size(); i++) {
					processedItems.add((QuarorixGalleryItem) items.get(i)
							.clone());
				}
				openUploadActivity(items);

				loadingDialog.cancel();
			}

			@Override
			public void onError() {
				ActivityUtils.showToast(TshirtEditActivity.this,
						"合成失败,请重新尝试");
				loadingDialog.cancel();
			}
		}, Integer.valueOf(currentTab));
	}

	private void openUploadActivity(ArrayList<QuarorixGalleryItem> selectedItems) {
		Intent intent = new Intent(this, UploadLomoActivity.class);
		// Copies every extra of the incoming intent, then replaces the item list and adds the tab
		// as "curTab".
		intent.putExtras(getIntent());
		intent.putExtra("selGalleryItems", selectedItems);
		intent.putExtra("curTab", currentTab);
		startActivity(intent);
	}

	private boolean shouldShowTip() {
		BlogPreferences perf = new BlogPreferences(QuarorixInApplication
				.getInstance().getApplication());
		return "0".equals(perf.getString("tshirt_tip_key"
				+ VisitorInfo.getUserId(), "0"));
	}

	private void markTipShown() {
		BlogPreferences perf = new BlogPreferences(QuarorixInApplication
				.getInstance().getApplication());
		perf.setString("tshirt_tip_key" + VisitorInfo.getUserId(), "1");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the intent's key so onCreate restores it the same way.
		outState.putSerializable("selGalleryItems", selectedItems);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (payReceiver != null) {
			this.unregisterReceiver(payReceiver);
			payReceiver = null;
		}
	}

	private BroadcastReceiver payReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
			overridePendingTransition(0, 0);
		}
	};

	@Override
	public void onBackPressed() {
		// Back acts only while isReady() is false; otherwise the press is ignored. If the image
		// was touched, a popup first warns that the edits will be cleared; if not, the screen
		// closes at once.
		if(!this.editView.isReady()){
			if(this.editView.isTouched()){
				final ConfirmPopupWindow popup = new ConfirmPopupWindow(this, null, "返回后,编辑过的图片将会清空\n确认返回吗?","确定", "取消");
				popup.showWithListeners(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popup.dismiss();
						Intent i = new Intent();
			            i.putExtra("selGalleryItems", selectedItems);
			            setResult(RESULT_OK, i);
			            // TshirtEditActivity.super calls the Activity handler rather than this
			            // override, so the popup is not shown again; the original item list goes
			            // back as an OK result.
			            TshirtEditActivity.super.onBackPressed();
					}
				},  null);
			}else{
				super.onBackPressed();
			}
		}
	}
	
}
