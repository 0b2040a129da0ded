/*
 * Shows the user's selected gallery items for review and, on confirmation, crops each image to a
 * fixed print size before moving on to UploadLomoActivity. Wash products get one item per row and
 * can change print counts or remove items; other products show two items per row. selectedItems is
 * the shared state: adapter callbacks, onActivityResult (at currentIndex), the background CropTask
 * and onBackPressed all read or change it. CropTask saves each cropped bitmap as "<imgId>.crop" in
 * the LomoFileUtil base directory. A "com.quarorix.in.pay" broadcast closes the page.
 */
package com.quarorix.in.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarorix.in.R;
import com.quarorix.in.util.BlogPreferences;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.VisitorInfo;
import com.quarorix.in.widget.ConfirmPopupWindow;
import com.quarorix.in.widget.ProgressDialog;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.BitmapUtils;
import com.quarorix.in.util2.DisplayUtils;
import com.quarorix.in.util2.LomoFileUtil;
import com.quarorix.in.util2.ProductTypeUtils;
import com.quarorix.in.util2.TaskRunner;
import com.quarorix.in.view.BaseCardAdapter;
import com.quarorix.in.view.BaseCardAdapter.ItemRow;
import com.quarorix.in.view.BaseCardAdapter.OnItemActionListener;
import com.quarorix.in.view.CalendarCellState.CalendarCellStateItem;
import com.quarorix.in.view.CalendarCellState.OnSelectionListener;
import com.quarorix.in.view.GestureTipPopup;
import com.quarorix.in.view.LomoCardListAdapter;
import com.quarorix.in.view.WashListAdapter;
import com.netease.mobidroid.DATracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LomoCardListActivity extends QuarorixInBaseActivity {

	private static final String TAG = "LomoCardListActivity";
	private View backIcon;
	private TextView titleView;
	private Button nextButton;
	private ListView listView;
	private ProgressDialog loadingDialog;
	/**
	 * Starts true, so the first press of the next button asks for confirmation. Confirming, or
	 * returning from any activity through onActivityResult, sets it false, and later presses start
	 * cropping directly.
	 */
	private boolean needConfirm = true;
	/**
	 * Target crop size and minimum decoded size. onCreate and cropItem overwrite them for each
	 * product type and each item's orientation, and isBitmapLargeEnough reads the minimums.
	 */
	public int cropWidth = 862;
	public int cropHeight = 862;
	public int minWidth = 500;
	public int minHeight = 500;
	private BaseCardAdapter adapter;
	/**
	 * For wash products each adapter row holds one item, so the index in an adapter callback is
	 * also the index into this list.
	 */
	public ArrayList<QuarorixGalleryItem> selectedItems = new ArrayList<QuarorixGalleryItem>();
	public int productType;
	public static final int THUMB_SIZE = 150;
	private CropTask cropTask;
	/**
	 * namePattern takes the leading run of word characters from a file name, so for "abc.crop" it
	 * already yields "abc".
	 */
	private Pattern namePattern = Pattern.compile("^(\\w+)");
	private Pattern cropNamePattern = Pattern.compile("^(\\w+)\\.crop$");
	/**
	 * onActivityResult writes the returned item at this position in both selectedItems and the
	 * adapter.
	 */
	public int currentIndex;

	/**
	 * Never returns null: when the intent extra is absent or empty, it returns a new empty list.
	 */
	private ArrayList<QuarorixGalleryItem> loadSelectedItems() {
		ArrayList<QuarorixGalleryItem> result = new ArrayList<QuarorixGalleryItem>();
		result = (ArrayList<QuarorixGalleryItem>) this.getIntent()
				.getSerializableExtra("selGalleryItems");
		if (result == null || result.size() == 0)
			result = new ArrayList<QuarorixGalleryItem>();
		return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same key as the intent extra, so onCreate can restore the selection after the
		// activity is recreated.
		outState.putSerializable("selGalleryItems", selectedItems);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DATracker.getInstance().close();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lofterin_lomo_card_list);

		// Defaults to 0 when the intent has no productType. Every later branch between wash and
		// non-wash depends on this value.
		this.productType = this.getIntent().getIntExtra("productType", 0);
		ActivityUtils.trackEvent("inpin_imgreview_uv", null,
				ProductTypeUtils.getTrackLabel(productType), false);

		backIcon = this.findViewById(R.id.back_icon);
		titleView = (TextView) this.findViewById(R.id.title);
		nextButton = (Button) this.findViewById(R.id.next_txt);
		listView = (ListView) this.findViewById(R.id.listview);

		listView.addHeaderView(createHeaderView());

		loadingDialog = new ProgressDialog(this, "正在处理图片，请稍候");
		loadingDialog.setCanceledOnTouchOutside(false);
		// The back key in the dialog goes through onBackPressed, which cancels the running crop
		// task and finishes the page. Returning false still lets the dialog handle the key itself.
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					onBackPressed();
				}
				return false;
			}
		});

		// Wash products start with landscape sizes, 1800x1200 with a 900x600 minimum. The non-wash
		// branch sets only the widths, so the heights keep their initial 862 and 500.
		if (ProductTypeUtils.isWashProduct(productType)) {
			nextButton.setText("上传");
			nextButton.setTextAppearance(this, R.style.upload_text_style);
			cropWidth = 1800;
			cropHeight = 1200;
			minWidth = 900;
			minHeight = 600;
		} else {
			cropWidth = 862;
			minWidth = 500;
		}

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});

		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.trackEvent("inpin_imgreview_uploadclick", null,
						ProductTypeUtils.getTrackLabel(productType));

				// Confirming starts the crop and clears needConfirm, so the popup is not shown
				// again. Cancelling only closes the popup and leaves needConfirm true.
				if (needConfirm) {
					final ConfirmPopupWindow confirmPopup = new ConfirmPopupWindow(
							LomoCardListActivity.this,
							"确认上传吗",
							(ProductTypeUtils.isWashProduct(productType) ? "照片" : "LOMO卡")
									+ "将会按照预览样式进行裁切，\n点按图片可调整印制区域。",
							"确认上传", "返回编辑");
					confirmPopup
							.showWithListeners(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startCrop();
									needConfirm = false;
									confirmPopup.dismiss();
									ActivityUtils
											.trackEvent(
													"inpin_imgreview_uploadconfirmclick",
													null,
													ProductTypeUtils
															.getTrackLabel(productType));
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									confirmPopup.dismiss();
									ActivityUtils
											.trackEvent(
													"inpin_imgreview_uploadcancelclick",
													null,
													ProductTypeUtils
															.getTrackLabel(productType));
								}
							});
				} else {
					startCrop();
				}
			}
		});
		// A fresh start reads the selection from the launching intent. A recreation reads it from
		// the bundle saved in onSaveInstanceState.
		if (savedInstanceState == null) {
			selectedItems = loadSelectedItems();
		} else {
			selectedItems = (ArrayList<QuarorixGalleryItem>) savedInstanceState
					.getSerializable("selGalleryItems");
		}

		// A washNum of 0 is treated as unset and raised to 1. onActivityResult applies the same
		// rule to returned items.
		for (QuarorixGalleryItem item : selectedItems) {
			if (item.getWashNum() == 0) {
				item.setWashNum(1);
			}
		}

		adapter = createAdapter(ProductTypeUtils.isWashProduct(productType));
		adapter.setRows(buildRows());
		adapter.setSelectable(false);
		adapter.setOnSelectionListener(new OnSelectionListener() {
			@Override
			public void onSelected(CalendarCellStateItem cellState) {
				// A selection can affect several linked cells, and each one is redrawn.
				for (CalendarCellStateItem cell : cellState.linkedCells)
					adapter.updateCell(cell);
			}
		});
		listView.setAdapter(adapter);

		if (ProductTypeUtils.isWashProduct(productType)) {
			// These callbacks exist only for wash products and keep selectedItems in step with the
			// adapter. Removing the last item leaves the page through onBackPressed, which returns
			// an empty list.
			adapter.setOnItemActionListener(new OnItemActionListener() {
				@Override
				public void onItemRemoved(int index) {
					selectedItems.remove(index);
					if (selectedItems.size() == 0) {
						onBackPressed();
					}
				}

				@Override
				public void onWashNumChanged(int index, int status) {
					selectedItems.get(index).setWashNum(status);
				}
			});
		}

		IntentFilter filter = new IntentFilter("com.quarorix.in.pay");
		// Registered here and unregistered in onDestroy.
		this.registerReceiver(finishReceiver, filter);

		// The tip appears once per user id. It is marked as shown before it is displayed, and it
		// is posted so the list view is laid out before the popup is anchored to it.
		if (ProductTypeUtils.isWashProduct(productType) && shouldShowTip()) {
			markTipShown();
			listView.post(new Runnable() {
				@Override
				public void run() {
					GestureTipPopup popup = new GestureTipPopup(
							LomoCardListActivity.this, false, false);
					popup.showAtLocation(listView, Gravity.CENTER, 0, 0);
				}
			});
		}
	}

	private void startCrop() {
		// Each call creates a new task. The field keeps only the latest one, which is the task
		// onBackPressed cancels.
		cropTask = new CropTask();
		TaskRunner.execute(cropTask);
	}

	private BaseCardAdapter createAdapter(boolean wash) {
		BaseCardAdapter adapter;
		if (wash) {
			adapter = new WashListAdapter(this);
		} else {
			adapter = new LomoCardListAdapter(this);
		}
		return adapter;
	}

	private List<ItemRow> buildRows() {
		List<ItemRow> rows = new ArrayList<ItemRow>();
		if (ProductTypeUtils.isWashProduct(productType)) {
			for (int i = 0; i < selectedItems.size(); i++) {
				List<QuarorixGalleryItem> innerItems = new ArrayList<QuarorixGalleryItem>();
				innerItems.add(selectedItems.get(i));
				rows.add(new ItemRow(innerItems));
			}
		} else {
			// Pairs items into rows. For example, 5 items give the rows [0,1], [2,3] and [4], with
			// the last row holding a single item.
			for (int i = 0; i < selectedItems.size(); i = i + 2) {
				List<QuarorixGalleryItem> innerItems = new ArrayList<QuarorixGalleryItem>();
				if (i < selectedItems.size() - 1) {
					innerItems.add(selectedItems.get(i));
					innerItems.add(selectedItems.get(i + 1));
				} else if (i == selectedItems.size() - 1) {
					innerItems.add(selectedItems.get(i));
				}

				rows.add(new ItemRow(innerItems));
			}
		}
		return rows;
	}

	private View createHeaderView() {
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Adds 20dp of space above the hint text and 15dp below it.
		linearLayout.setPadding(0, DisplayUtils.dpToPx(20.0F), 0, DisplayUtils.dpToPx(15.0F));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		TextView tv = new TextView(this);
		LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(llparams);
		if (ProductTypeUtils.isWashProduct(productType)) {
			tv.setText("可增减图片冲印数量，建议在WIFI环境下上传");
		} else {
			tv.setText("点按图片可查看预览并可调整图片的显示区域，\n点按‘下一步’后图片开始上传，建议在WIFI环境下进行。");
		}
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(this.getResources().getColor(R.color.lofterin_item_music_bg));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		
		linearLayout.addView(tv);
		return linearLayout;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning activity clears the confirmation, whatever its result code.
		needConfirm = false;
		if (resultCode == RESULT_OK) {
			int state = data.getIntExtra("state", 0);
			QuarorixGalleryItem item = (QuarorixGalleryItem) data.getSerializableExtra("galleryItem");
			// Only a returned item with a non-empty imgId replaces the entry at currentIndex.
			// State 2 clears its crop path and matrix and refreshes. States 1 and 3 only log the
			// matrix and refresh. Any other state replaces the item without a refresh.
			if (item != null && !TextUtils.isEmpty(item.getImgId())) {
				if (item.getWashNum() == 0) {
					item.setWashNum(1);
				}
				selectedItems.set(currentIndex, item);
				adapter.setItem(currentIndex, item);
				
				float[] matrix = item.getLastCropMatrix();
				
				Log.d(TAG, "onActivityResult state: " + state);
				switch (state) {
				case 1:
					Log.d(TAG, "onActivityResult matrix: "	+ Arrays.toString(matrix));
					adapter.refresh();
					break;
				case 2:
					item.setCropFilePath(null);
					item.setLastCropMatrix(null);
					adapter.refresh();
					break;
				case 3:
					Log.d(TAG, "onActivityResult matrix: "	+ Arrays.toString(matrix));
					adapter.refresh();
					break;
				}
			}
		}
	}

	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes this page without animation when a "com.quarorix.in.pay" broadcast arrives.
			LomoCardListActivity.this.finish();
			LomoCardListActivity.this.overridePendingTransition(0, 0);
		}
	};
	
	/**
	 * Compares ids without regard to case and returns the first match, or null when no item
	 * matches.
	 */
	private QuarorixGalleryItem findItemById(String imgId) {
		for (QuarorixGalleryItem item : selectedItems) {
			if (item.getImgId().equalsIgnoreCase(imgId)) {
				return item;
			}
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (finishReceiver != null) {
			this.unregisterReceiver(finishReceiver);
			// Set to null so a second onDestroy call does not unregister the receiver again.
			finishReceiver = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Cancels any crop in progress, allowing interruption, then always returns the current
		// selection with RESULT_OK, so the caller sees removals and count changes.
		if (cropTask != null) {
			cropTask.cancel(true);
		}
		Intent data = new Intent();
		data.putExtra("selGalleryItems", this.selectedItems);
		setResult(RESULT_OK, data);
		this.finish();
	}
	
	public boolean isBitmapLargeEnough(Bitmap bmp) {
		// The bitmap must exist, must not be recycled and must meet both minimums. For a wash
		// landscape item the minimum is 900x600.
		return bmp != null && !bmp.isRecycled()
				&& bmp.getWidth() >= minWidth && bmp.getHeight() >= minHeight;
	}
	
	private boolean shouldShowTip() {
		BlogPreferences pref = new BlogPreferences(this);
		// The key is per user, and a missing value reads as "0", which means the tip has not been
		// shown yet.
		String key = "lomo_cardlist_tip_key" + VisitorInfo.getUserId();
		String value = pref.getString(key, "0");
		return "0".equals(value);
	}
	
	private void markTipShown() {
		BlogPreferences pref = new BlogPreferences(QuarorixInApplication.getInstance().getApplication());
		String key = "lomo_cardlist_tip_key" + VisitorInfo.getUserId();
		pref.setString(key, "1");
	}

	/**
	 * onPreExecute shows the loading dialog on the UI thread, doInBackground runs runCrop away
	 * from it, and onPostExecute passes the Boolean result to onCropFinished.
	 */
	private class CropTask extends AsyncTask<Object, Void, Boolean> {
		protected void onPreExecute() {
			loadingDialog.show();
			super.onPreExecute();
		}

		protected void onPostExecute(Boolean result) {
			onCropFinished(result);
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			return runCrop(params);
		}

		protected Boolean runCrop(Object... params) {
			LomoFileUtil.ensureBaseDir();
			String dir = LomoFileUtil.getBaseDir();
			File[] files = LomoFileUtil.listFiles(dir);
			
			// map1 counts how often each id appears. A local item contributes 1. Each file in the
			// base directory then sets its id to 1 on first sight and to 2 if the id is already
			// present. For example, a local item "a" plus a file "a.jpg" gives 2, so "a" is
			// skipped. A remote item "b" with only the file "b.jpg" gives 1, so "b" is cropped.
			Map<String, Integer> map1 = new HashMap<String, Integer>();
			Map<String, Integer> map2 = new HashMap<String, Integer>();
			
			for (QuarorixGalleryItem item : selectedItems) {
				if (!item.getFilePath().startsWith("http")) {
					map1.put(item.getImgId(), 1);
				}
			}
			
			for (int i=0; i<files.length; i++) {
				Matcher matcher = namePattern.matcher(files[i].getName());
				Matcher cropMatcher = cropNamePattern.matcher(files[i].getName());
				String id = "";
				if (matcher.find()) {
					id = matcher.group(1);
				} else if (cropMatcher.find()) {
					id = cropMatcher.group(1);
				}
				// A name with no word-character prefix yields the empty id, which is counted like
				// any other id.
				if (!map1.containsKey(id)) {
					map1.put(id, 1);
				} else {
					map1.put(id, 2);
				}
			}
			
			// an id counted only once still needs a crop file
			for (Map.Entry<String, Integer> entry : map1.entrySet()) {
				String id = entry.getKey();
				if (map1.get(id) < 2) {
					// Ids that come only from stray files match no selected item and are not
					// queued for cropping.
					if (findItemById(id) != null) {
						map2.put(id, 1);
					}
				}
			}
			
			// Nothing to crop counts as success. Otherwise any item that fails to crop makes the
			// whole result a failure.
			boolean result = true;
			for (Map.Entry<String, Integer> entry : map2.entrySet()) {
				String id = entry.getKey();
				QuarorixGalleryItem item = findItemById(id);
				// Cancellation is checked before each item. On cancel the task closes the dialog
				// and reports failure.
				if (isCancelled()) {
					loadingDialog.cancel();
					result = false;
					break;
				}
				if (item != null) {
					// A failure does not stop the loop, so the remaining items are still cropped.
					if (!cropItem(item)) {
						result = false;
					}
				} else {
					Log.e(TAG, "item may be removed after return from upload page");
				}
			}
			if (result) {
				// Every item gets a crop path, including items skipped because their id was
				// already counted twice.
				for (int i=0; i<selectedItems.size(); i++) {
					QuarorixGalleryItem item = selectedItems.get(i);
					item.setCropFilePath(item.getLomoPath() + ".crop");
				}
			}
			return result;
		}
		
		private boolean cropItem(QuarorixGalleryItem item) {		
			// Wash items use 1800x1200 when landscape and 1200x1800 otherwise. All other products
			// use a square 862x862 with a 500x500 minimum.
			if (ProductTypeUtils.isWashProduct(productType)) {
				if (isCancelled()) {
					return false;
				}
				if (QuarorixGalleryItem.isLandscape(item.getWidth(),
						item.getHeight(), item.getOrientation())) {
					cropWidth = 1800;
					cropHeight = 1200;
					minWidth = 900;
					minHeight = 600;
				} else {
					cropWidth = 1200;
					cropHeight = 1800;
					minWidth = 600;
					minHeight = 900;
				}
			} else {
				cropWidth = 862;
				cropHeight = 862;
				minWidth = 500;
				minHeight = 500;
			}
			
			if (isCancelled()) {
				return false;
			}
			
			String sourceFilePath;
			// Remote items are read from the local copy resolved from their imgId, and local items
			// are read from their own file path.
			if (item.getFilePath().startsWith("http")) {
				sourceFilePath = LomoFileUtil.resolvePath(item.getImgId());
			} else {
				sourceFilePath = item.getFilePath();
			}
			int orientation = item == null ? 0 : item.getOrientation();

			// decode bitmap
			int maxImageSize = ProductTypeUtils.isWashProduct(productType) ? 4000 : 2400;
			Bitmap bmp = BitmapUtils.decodeFit(sourceFilePath, maxImageSize);
			if (!isBitmapLargeEnough(bmp)) {
				Log.e(TAG, "invalid crop lomo file: " + sourceFilePath);
				return false;
			}

			// check orientation
			if (orientation != 0) {
				Matrix rotateMatrix = new Matrix();
				rotateMatrix.postRotate(orientation);
				Bitmap newBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
						bmp.getHeight(), rotateMatrix, true);
				bmp.recycle();
				bmp = newBmp;
			}
			// resize
			int[] oldSize = new int[] { bmp.getWidth(), bmp.getHeight() };
			float widthScale = (cropWidth * 1.0f) / oldSize[0];
			float heightScale = (cropHeight * 1.0f) / oldSize[1];
			// Taking the larger scale makes the image cover the whole target, and the overflow is
			// cut off equally on both sides. For example, 2000x2000 to 1800x1200 gives scales of
			// 0.9 and 0.6, so 0.9 is used, the image becomes 1800x1800, and it shifts by x 0 and y
			// -(1800-1200)/2 = -300.
			float scaleRatio = Math.max(widthScale, heightScale);
			Bitmap newBmp = Bitmap.createBitmap(cropWidth, cropHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(newBmp);
			// Adds anti-aliasing and bitmap filtering to the scaled draw.
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			Matrix matrix = new Matrix();
			matrix.postScale(scaleRatio, scaleRatio);
			matrix.postTranslate(
					-(((int) (oldSize[0] * scaleRatio) - cropWidth)) / 2,
					-(((int) (oldSize[1] * scaleRatio) - cropHeight)) / 2);
			canvas.drawBitmap(bmp, matrix, null);
			bmp.recycle();
			long n = BitmapUtils.saveBitmapToDir(newBmp,
					LomoFileUtil.getBaseDir(), item.getImgId() + ".crop");
			// saveBitmapToDir returns a long, and only a positive value counts as a successful
			// save.
			return n > 0;
		}

		protected void onCropFinished(Boolean success) {
			// The dialog is closed on both success and failure.
			loadingDialog.cancel();
			Log.d(TAG, "crop success: " + success);
			if (success) {
				// On success, the upload page receives all of this activity's intent extras plus
				// the updated selection under the same key. On failure, a toast asks the user to
				// edit the images by hand.
				Intent intent = new Intent(LomoCardListActivity.this,
						UploadLomoActivity.class);
				intent.putExtras(LomoCardListActivity.this.getIntent());
				intent.putExtra("selGalleryItems", selectedItems);
				startActivity(intent);
			} else {
				ActivityUtils.showToastWithIcon(LomoCardListActivity.this,
						"图片自动裁剪出错，请手动编辑", false);
			}
			super.onPostExecute(success);
		}
	}
}
