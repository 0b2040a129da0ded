/*
 * Shows the photos of a photo book in a two-column grid with a full-width cover and lets the user
 * reorder inner pages by long-press dragging. On upload, it crops each image that still needs it
 * into a 1360-pixel white square on a background task, then starts UploadLomoActivity. On first
 * creation the pages come from the launch intent and the cover from slot 1 of the album
 * controller's selection; after recreation both come from the saved bundle. The selectedItems list
 * is passed to the adapter and read by CropTask. onActivityResult applies item and cover edits,
 * and onBackPressed either cancels a crop task or writes the selection back.
 */
package com.quarorix.in.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quarorix.in.R;
import com.quarorix.in.controller.AlbumController;
import com.quarorix.in.widget.ConfirmPopupWindow;
import com.quarorix.in.widget.ProgressDialog;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.BitmapUtils;
import com.quarorix.in.util2.LomoFileUtil;
import com.quarorix.in.util2.TaskRunner;
import com.quarorix.in.view.recycler.DragItemCallback;
import com.quarorix.in.view.recycler.PhotoBookAdapter;
import com.quarorix.in.view.recycler.PhotoItemDecoration;
import com.quarorix.in.view.recycler.RecyclerLongPressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhBookListActivity extends QuarorixInBaseActivity {
	private TextView titleView;
	private TextView nextButton;
	private View backIcon;
	private ProgressDialog loadingDialog;
	/**
	 * Pages in order. The cover entries are put at its front only while the upload intent is
	 * built, and are removed right afterwards.
	 */
	public ArrayList<QuarorixGalleryItem> selectedItems = new ArrayList<QuarorixGalleryItem>();
	private CropTask uploadTask;
	/**
	 * Cleared after the user confirms the upload popup, or by updateUploadFlag, so later upload
	 * taps skip the popup.
	 */
	private boolean showUploadConfirm = true;
	QuarorixGalleryItem coverItem;
	/**
	 * When non-null, this entry is inserted ahead of coverItem during upload and shares its
	 * original id with a "cover_thumb" suffix.
	 */
	QuarorixGalleryItem coverThumbItem;
	
	private RecyclerView contentRecycler;
	/**
	 * Set when a long-press starts a drag and never reset in this class; updateUploadFlag reads
	 * it.
	 */
	public boolean isDragging;
	protected PhotoBookAdapter adapter;
	private Vibrator vibrator;

	public static final int REQUEST_COVER = 102;

	
	/**
	 * onActivityResult treats any OK result whose request code is not this one as the cover
	 * editor's result.
	 */
	public static final int REQUEST_EDIT_ITEM = 101;

	public boolean hasCover;

	/**
	 * Must hold the edited index before the edit result arrives, because onActivityResult writes
	 * the returned item at exactly this position.
	 */
	public int editPosition;

	public boolean isEditing;
	
	/**
	 * A missing or empty "selGalleryItems" extra yields a new empty list, so the caller never
	 * receives null.
	 */
	private ArrayList<QuarorixGalleryItem> loadSelectedItems(){
		ArrayList<QuarorixGalleryItem> res;
		res = (ArrayList<QuarorixGalleryItem>) getIntent().getSerializableExtra("selGalleryItems");
		if (res == null || res.size() == 0){
			res = new ArrayList<QuarorixGalleryItem>();
		}
		return res;
	}
	
	/**
	 * Uses the same keys onCreate restores from; hasCover is not saved because onCreate recomputes
	 * it from coverItem.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("coverItem", coverItem);
		outState.putSerializable("selGalleryItems", selectedItems);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Setup order matters: setupListeners needs the views found by initViews, and initRecycler
	 * hands the restored cover to the adapter.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState == null){
			selectedItems = loadSelectedItems();
			AlbumController ctl = AppManager.getInstance()
					.getControllers().getAlbumController();
			// Slot 1 of the selection holds the cover, and only its first entry is used;
			// onBackPressed writes the cover back there as a list of at most one item.
			List<QuarorixGalleryItem> list = ctl.getSelection().getSelItemsAt(1);
			if(list.size()>0){
				coverItem = list.get(0);
			}
			if(null != coverItem){
				hasCover = true;
			}
			
		}else{
			selectedItems = (ArrayList<QuarorixGalleryItem>) savedInstanceState.getSerializable("selGalleryItems");
			coverItem = (QuarorixGalleryItem) savedInstanceState.getSerializable("coverItem");
			if(null != coverItem){
				hasCover = true;
			}
		}
		initViews();
		setupListeners();
		initRecycler();
		
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		loadingDialog = new ProgressDialog(PhBookListActivity.this, "正在处理图片，请稍候");
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			// Back pressed while the dialog is showing goes to onBackPressed, which cancels a
			// running crop task. Returning false still lets the dialog handle the key itself.
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					PhBookListActivity.this.onBackPressed();
				}
				return false;
			}
		});
		
		// Pairs with unregisterReceiver in onDestroy; the receiver closes this screen without an
		// animation when the broadcast arrives.
		IntentFilter filter = new IntentFilter("com.quarorix.in.pay");
		registerReceiver(finishReceiver, filter);
		ActivityUtils.trackEvent("inpin_imgreview_uv_photobook",false);
	}
	
	private BroadcastReceiver finishReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
			overridePendingTransition(0,0);
		}		
	};
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}
	
	
	private void setupListeners() {
		backIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhBookListActivity.this.onBackPressed();
			}
		});
		
		// With no cover, the user is first asked to add one. Otherwise the confirmation popup is
		// shown until it has been confirmed once, and after that each tap uploads directly.
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityUtils.trackEvent("inpin_imgreview_uploadclick_photobook",null,hasLowResItems()?"LowRes":"Standard");
				updateUploadFlag();
				if (!hasCover){
					showAddTitleDialog();
				}else if (showUploadConfirm) {
					final ConfirmPopupWindow confirmPopup = new ConfirmPopupWindow(
							PhBookListActivity.this, "确认上传吗",
							"你的照片书将会按照预览样式印刷，\n点按图片可以进行编辑,长按图片后可以\n拖动调整内页顺序",
							"确认上传", "返回编辑");
					confirmPopup.showWithListeners(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startUpload();
							showUploadConfirm = false;
							confirmPopup.dismiss();
							ActivityUtils.trackEvent("inpin_imgreview_uploadDialogConfirmclick");
						}

					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							confirmPopup.dismiss();
						}

					});
				} else {
					startUpload();
				}
			}
		});
	}
	
	
	/**
	 * True as soon as one item has both sides under 1360 pixels. For example, 1200x1000 counts as
	 * low resolution, but 1200x1500 does not, because only one side is short.
	 */
	private boolean hasLowResItems() {
		for(QuarorixGalleryItem item:selectedItems){
			if(item.getHeight() < 1360 && item.getWidth() < 1360){
				return true;
			}
		}
		return false;
	}

	/**
	 * The popup has a single button, which opens the adapter's title editor for the cover.
	 * onCropFinished also calls this method when a crop ends without a cover.
	 */
	private void showAddTitleDialog() {

		final ConfirmPopupWindow confirmPopup = new ConfirmPopupWindow(
				 PhBookListActivity.this,
				 "",
				 "请添加照片书封面",
				 "确定", null);
		confirmPopup.showWithListeners(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adapter.openTitleEditor(PhBookListActivity.this);
				confirmPopup.dismiss();
				ActivityUtils.trackEvent("inpin_imgreview_addbooktitleDialogConfirmclick");
			}
		}, null);
	}
	
	/**
	 * Both flags must be set to skip the confirmation; either one alone leaves it in place.
	 */
	private void updateUploadFlag() {
		if(isEditing && isDragging){
			showUploadConfirm = false;
		}
	}

	private void initViews() {
		setContentView(R.layout.lofterin_photobook_list_layout);
		backIcon = findViewById(R.id.back_icon);
		titleView = (TextView) findViewById(R.id.nav_bar_title);
		nextButton = (TextView) findViewById(R.id.next_txt);
		titleView.setText("预览和编辑");
		nextButton.setText("上传");
		nextButton.setTextAppearance(this, R.style.upload_text_style);
		nextButton.setVisibility(View.VISIBLE);
		contentRecycler = (RecyclerView) findViewById(R.id.recyclerview_content);

	}
	

	/**
	 * The first adapter.getCoverCount() positions span both columns and every other position spans
	 * one. The lookup reads the adapter field at layout time, so that field must be assigned
	 * before the first layout.
	 */
	private void initRecycler() {
		GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			
			@Override
			public int getSpanSize(int position) {
				if(position < adapter.getCoverCount()){
					return 2;
				}else{
					return 1;
				}
			}
		});
		contentRecycler.setLayoutManager(layoutManager);

		adapter = createAdapter();
		contentRecycler.setAdapter(adapter);
		adapter.attachTo(contentRecycler);
		
		
		final ItemTouchHelper touchHelper = new ItemTouchHelper(new DragItemCallback(
				adapter));
		touchHelper.attachToRecyclerView(contentRecycler);
		contentRecycler.addOnItemTouchListener(new RecyclerLongPressListener(
				contentRecycler, touchHelper) {

			@Override
			public void onLongPress(RecyclerView.ViewHolder p) {
				Log.d("tag", "onLongClick");
				// only inner pages can be reordered
				if (p.getLayoutPosition() < adapter
						.getFirstDraggablePosition()
						|| p.getLayoutPosition() > adapter
								.getLastDraggablePosition()) {
					return;
				}
				// A drag also sets isDragging. Any exception from the vibrator or from startDrag
				// is only printed, and the drag is dropped.
				try {
					vibrator.vibrate(50);
					touchHelper.startDrag(p);
					isDragging = true;
					ActivityUtils.trackEvent("inpin_imgreview_photobook_longpress");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		PhotoItemDecoration dec = new PhotoItemDecoration(this);
		dec.setAdapter(adapter);
		contentRecycler.addItemDecoration(dec);
		// Applies a cover known at creation; covers made later arrive through onActivityResult.
		if(coverItem != null ){
			adapter.setCover(coverItem);
		}

	}

	/**
	 * Subclasses can override this factory; the adapter receives the same selectedItems list.
	 */
	protected PhotoBookAdapter createAdapter() {
		return new PhotoBookAdapter(this, selectedItems);
	}

	/**
	 * A new task is created each time because an AsyncTask instance can run only once.
	 * onBackPressed checks the stored reference to choose between cancelling and leaving.
	 */
	private void startUpload() {
		uploadTask = new CropTask();
		TaskRunner.execute(uploadTask);

	}

	/**
	 * onPreExecute shows the loading dialog, the crop work runs on a background thread, and
	 * onCropFinished handles the result on the UI thread.
	 */
	private class CropTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			return cropAllItems(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onCropFinished(result);
		}

		/**
		 * Value 1 marks an id that needs a crop and value 2 an id whose ".crop" file exists. Only
		 * ids left at 1 that match a selected item are cropped. Example: local items a and b, a
		 * remote item c, and the files a, a.crop, b and c. The map ends as a=2, b=1, c=1, so b and
		 * c are cropped.
		 */
		protected Boolean cropAllItems(Object... params) {
			boolean success = false;
			try {
				File[] list = LomoFileUtil
						.listFiles(LomoFileUtil.getBaseDir());
				// imgId -> 1: source only, 2: crop file already exists
				Map<String, Integer> map = new HashMap<String, Integer>();
				Map<String, Integer> needToCrop = new HashMap<String, Integer>();
				for(QuarorixGalleryItem item:selectedItems){
					// Remote items are not added here; they enter the map only when a file named
					// after their id is found in the base directory.
					if(!item.getFilePath().startsWith("http")){
						map.put(item.getImgId(), 1);
					}
				}
				
				for (int i = 0; i < list.length; i++) {
					Matcher normal = namePattern.matcher(list[i].getName());
					Matcher hasCrop = cropPattern.matcher(list[i].getName());

					String imgId = "";
					boolean isCrop =false;
					
					// The crop pattern is tested first because namePattern would also match the id
					// prefix of a ".crop" name.
					if(hasCrop.find()){
						isCrop = true;
						imgId = hasCrop.group(1);
					}else if(normal.find()){
						imgId = normal.group(1);
					}
					
					if(isCrop){
						map.put(imgId, 2);
					}else if(!map.containsKey(imgId)){
						map.put(imgId,1);
					}
				}
				for(Map.Entry<String,Integer> entry : map.entrySet()){
					if (entry.getValue().intValue() < 2){
						if(findItemByImgId(entry.getKey()) != null){
							needToCrop.put(entry.getKey(), 1);
						}
					}
				}
				int index = 0;
				boolean failed = false;
				// An empty work list counts as success. Otherwise success stays false once any
				// cropItem call has failed.
				success = needToCrop.size() == 0;
				for(Map.Entry<String,Integer> entry : needToCrop.entrySet()){
					QuarorixGalleryItem item = (findItemByImgId(entry.getKey()));
					
					// Cancellation from onBackPressed is checked before each item. A cancelled
					// AsyncTask does not call onPostExecute, so the dialog is closed here instead.
					if(isCancelled()){
						loadingDialog.cancel();
						return false;
					}
					if(item != null){
						success = cropItem(item) && !failed;
						failed = !success;
					}else{
						Log.e(TAG, "item may be removed after return from upload page");
					}
				}
				
				// Only after every crop succeeds does each item, local or remote, get a crop path
				// equal to its getLomoPath() with ".crop" appended.
				if(success){
					for(;index < selectedItems.size();index++){
						QuarorixGalleryItem item= selectedItems.get(index);
						item.setCropFilePath(item.getLomoPath()+".crop");
						
					}
				}
			} catch(Exception e){
				Log.d("PhBookListActivity", e.toString());
				success = false;
			}catch(Error err){
				Log.d("PhBookListActivity", err.toString());
				success = false;
			}
			return success;
		}

		/**
		 * Remote items are decoded from the local copy that LomoFileUtil.resolvePath returns for
		 * their id. The bitmap is rotated by the item's orientation, scaled to fit 1360x1360, and
		 * drawn centered on white. The result is saved in the base directory as "<imgId>.crop". A
		 * failed decode, a save result of zero or less, or a cancelled task returns false.
		 */
		private boolean cropItem(QuarorixGalleryItem item) {
			if (!isCancelled()) {
				String path;
				if(item.getFilePath().startsWith("http")){
					path = LomoFileUtil.resolvePath(item.getImgId());
				}else{
					path = item.getFilePath();
				}
				int orientation;
				if (item == null) {
					orientation = 0;
				} else {
					orientation = item.getOrientation();
				}
				Bitmap bm = BitmapUtils.decodeFile(path);
				if (bm != null) {
					if (orientation != 0) {
						Matrix mat = new Matrix();
						mat.postRotate(orientation);
						Bitmap tmp = Bitmap.createBitmap(bm, 0, 0,
								bm.getWidth(), bm.getHeight(), mat, true);
						bm.recycle();
						bm = tmp;
					}
					// Scale examples: 2720x2040 uses min(0.5, 0.667) = 0.5 and becomes 1360x1020.
					// 2000x1000 has only its width over the limit, so it uses 0.68 and becomes
					// 1360x680. Sizes up to 1360 on both sides keep scale 1 and get a white
					// border.
					float scale = 1;
					float width = bm.getWidth();
					float height = bm.getHeight();
					if (width > 1360f
							&& height > 1360f) {
						scale = Math.min(1360f / width,
								1360f / height);
					} else if (width > 1360f
							|| height > 1360f) {

						if ((1360f / width) < 1) {
							scale = 1360f / width;
						} else {
							scale = 1360f / height;
						}
					}
					// fit into a white square, centered
					Bitmap dest = Bitmap.createBitmap(1360,
							1360, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(dest);
					canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
							Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
					canvas.drawColor(Color.WHITE);
					// The translation is minus half the overflow, which centers the image. For a
					// drawn size of 1360x680 it is (0, 340), because -(int)((680-1360)/2) = 340.
					Matrix m1 = new Matrix();
					m1.postScale(scale, scale);
					m1.postTranslate(
							-(int) ((scale * width - 1360f) / 2),
							-(int) ((scale * height - 1360f) / 2));

					canvas.drawBitmap(bm, m1, null);
					bm.recycle();
					long res = BitmapUtils.saveBitmapToDir(dest, LomoFileUtil.getBaseDir(),
							item.getImgId()+".crop");
					if (res <= 0) {
						return false;
					}

					return true;
				}
			}
			return false;
		}
		/**
		 * With a cover id "abc", the list sent to the upload screen starts with "abccover_thumb"
		 * and then "abccover", or with "abccover" alone. After the activity starts, these entries
		 * are removed and the original id is restored, so the preview and a later upload start
		 * from the same list. Without a cover, the user is asked to add one instead.
		 */
		protected void onCropFinished(Boolean result) {
			loadingDialog.cancel();
			Log.d(TAG, "crop success: " + result);
			if (result) {
				if (!hasCover || coverItem == null){
					showAddTitleDialog();
					return;
				}
				String imgId = coverItem.getImgId();
				coverItem.setImgId(imgId +"cover");
				if(coverThumbItem != null){
					coverThumbItem.setImgId(imgId +"cover_thumb");
					coverThumbItem.setUploadGroupImgId(coverThumbItem.getImgId());
					
					selectedItems.add(0, coverThumbItem);
					
					// Both cover entries carry the thumbnail's id as their upload group id.
					coverItem.setUploadGroupImgId(coverThumbItem.getImgId());
					selectedItems.add(1, coverItem);
				}else{
					selectedItems.add(0, coverItem);
				}
				if(result){
					// Every item gets a thumbnail path when it has none (remote items use their
					// local lomo path), a thumbnail orientation equal to its orientation, and a
					// wash count of at least 1.
					for(int i=0; i < selectedItems.size();i++){
						QuarorixGalleryItem item= selectedItems.get(i);
						String path;
						if(item.getFilePath().startsWith("http")){
							path = item.getLomoPath();
						}else{
							path = item.getFilePath();
						}
						if(TextUtils.isEmpty(item.getThumbFilePath())){
							item.setThumbFilePath(path);
						}
						item.setThumbOrientation(item.getOrientation());
						if (item.getWashNum() < 1) {
							item.setWashNum(1);
						}
					}
				}
				Intent intent = new Intent(PhBookListActivity.this,
						UploadLomoActivity.class);
				// The launch intent's extras are copied first, so the list with the cover entries
				// replaces the launch intent's "selGalleryItems"; it is placed in the intent before
				// the cover entries are removed below.
				intent.putExtras(getIntent());
				intent.putExtra("selGalleryItems", selectedItems);
				
				startActivity(intent);
				selectedItems.remove(coverItem);
				coverItem.setImgId(imgId);
				if(coverThumbItem != null){
					selectedItems.remove(coverThumbItem);
					coverThumbItem.setImgId(imgId);
				}
			}else{
				// A false result, including any single crop failure, leaves the list unchanged and
				// only shows a toast.
				ActivityUtils.showToastWithIcon(PhBookListActivity.this, "图片自动裁剪出错，请手动编辑", false);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * namePattern takes the leading word characters of any file name, so "x.jpg" gives "x".
	 * cropPattern only matches names made of an id followed exactly by ".crop".
	 */
	private Pattern namePattern = Pattern.compile("^(\\w+)");
	private Pattern cropPattern = Pattern.compile("^(\\w+)\\.crop$");

	/**
	 * A linear, case-insensitive search that returns the first match, or null when there is none.
	 */
	private QuarorixGalleryItem findItemByImgId(String imgId) {
		for (QuarorixGalleryItem item : selectedItems) {
			if (item.getImgId().equalsIgnoreCase(imgId)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Non-OK results are ignored. An edit result replaces the item at editPosition. A cover result
	 * without a cover shows a toast and leaves both coverItem as null and hasCover unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_EDIT_ITEM){
				System.gc();
				QuarorixGalleryItem item = (QuarorixGalleryItem) data.getSerializableExtra("galleryItem");
				selectedItems.set(editPosition, item);
				adapter.refreshItem(editPosition);
			}else {
				coverItem = (QuarorixGalleryItem) data.getSerializableExtra("coverGalleryItem");
				if (coverItem == null) {
					ActivityUtils.showToastWithIcon(this, "封面制作出错，请重试", false);
					return;
				} else {
					adapter.setCover(coverItem);
					adapter.notifyItemChanged(0);
					hasCover = true;
				}
			}
		}
	}
	/**
	 * While a task reference exists, back only cancels the task and stays on screen. The reference
	 * is kept after a finished crop, so the first back press after any upload only clears it.
	 * Otherwise the cover goes to slot 1 (an empty list when there is none) and the pages to slot
	 * 0, and both are returned under the keys onCreate reads.
	 */
	@Override
	public void onBackPressed() {
		if(uploadTask != null){
			uploadTask.cancel(true);
			uploadTask = null;
		}else{
			AlbumController ctl = AppManager.getInstance()
					.getControllers().getAlbumController();
			ArrayList<QuarorixGalleryItem> tempList = new ArrayList<QuarorixGalleryItem>();
			if(null != coverItem){
				tempList.add(coverItem);
			}
			ctl.getSelection().setSelItemsAt(1,tempList);
			ctl.getSelection().setSelItemsAt(0,selectedItems);
			Intent data = new Intent();
			data.putExtra("coverItem", coverItem);
			data.putExtra("selGalleryItems", selectedItems);
			setResult(RESULT_OK,data);
			super.onBackPressed();
		}
	}
}
