/*
 * Lets the user place one chosen image on a pillow cover, then hands a composed snapshot and the
 * image itself to UploadLomoActivity. The image comes from saved state, or else from the
 * "selGalleryItems" extra. The cover URL comes from the current PillowConfig product, and each of
 * these lookups calls finish() when it finds nothing. Tapping the upload button either reuses the
 * earlier crop file or runs the edit action first, and both paths end in finishWithResult. That
 * method draws the crop and the background overlay onto a larger canvas, saves it, and links both
 * items through one upload group id.
 */
package com.quarorix.in.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarorix.in.R;
import com.quarorix.in.b.PillowConfig;
import com.quarorix.in.b.ProductConfig;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.slideview.ImageViewTouch;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.BitmapUtils;
import com.quarorix.in.util2.DisplayUtils;
import com.quarorix.in.util2.LomoFileUtil;
import com.quarorix.in.view.singleeditview.BaseEditor;
import com.quarorix.in.view.singleeditview.EditConfig;
import com.quarorix.in.view.singleeditview.SingleEditView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 抱枕封面裁切
 */
public class PillowCropActivity extends EditActivity {
	/**
	 * Snapshot item that goes first in the upload list; it is created on the first
	 * finishWithResult call and reused on later ones.
	 */
	private QuarorixGalleryItem cropItem;
	/**
	 * Caches the cover URL from getProductCoverUrl so the product is read only once; it is handed
	 * to the edit config as its cover URL.
	 */
	private String groupId = null;
	/**
	 * Count of onReady calls minus onSelected calls from the edit view; the loading dialog closes
	 * only when it returns to zero.
	 */
	private int loadingCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// A restored item takes precedence, because addEditView and createEditView read the
			// intent only while galleryItem is still null.
			galleryItem = (QuarorixGalleryItem) savedInstanceState.getSerializable("galleryItem");
		}

		setupLayout();

		IntentFilter filter = new IntentFilter("com.quarorix.in.pay");
		// Any "com.quarorix.in.pay" broadcast closes this screen; the receiver is unregistered in
		// onDestroy.
		registerReceiver(payReceiver, filter);
	}

	private void setupLayout() {
		findViewById(R.id.complete_crop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The edit action is skipped only when all four checks hold: no crop change is
				// flagged, the current matrix equals the one last saved on the item, and a crop
				// file path is set and that file exists on disk. If any check fails, the image is
				// composed again.
				if (cropChanged == false && Arrays.equals(galleryItem.getLastCropMatrix(), editView.getMatrixValue())
						&& galleryItem.getCropFilePath() != null && new File(galleryItem.getCropFilePath()).exists()) {
					finishWithResult();
				} else {
					// Adds one to the first value of the snapshot item's stored matrix, so it no
					// longer equals the value it held before this upload.
					if (cropItem != null)
						cropItem.getLastCropMatrix()[0] += 1;
					loadingDialog.show();
					// On success the dialog closes and the result is sent; on error a toast shows
					// and the screen stays open for another try; on cancel the dialog simply
					// closes.
					editView.runEditAction(new BaseEditor.EditListener() {
						@Override
						public void onCancel() {
							loadingDialog.cancel();
						}

						@Override
						public void onComplete(ArrayList<QuarorixGalleryItem> items) {
							loadingDialog.cancel();
							finishWithResult();
						}

						@Override
						public void onError() {
							ActivityUtils.showToast(PillowCropActivity.this, "合成失败,请缩小放大比例或更换图片重试");
							loadingDialog.cancel();
						}
					});
				}
			}
		});
		findViewById(R.id.tv_phbook_replace).setVisibility(View.GONE);

		TextView noticeView = (TextView) findViewById(R.id.tv_notice);
		// Clears any drawables the layout gave the notice, so only the centered text remains.
		noticeView.setCompoundDrawables(null, null, null, null);
		noticeView.setText("抱枕正反面以相同图片印制");
		noticeView.setVisibility(View.VISIBLE);
		noticeView.setBackgroundColor(Color.TRANSPARENT);
		noticeView.setGravity(Gravity.CENTER);
		noticeView.setPadding(0, 0, 0, 0);
		noticeView.setTextColor(getResources().getColor(R.color.lofterin_color_content_gray));
		noticeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		int mHeight = DisplayUtils.getScreenHeight();
		RelativeLayout.LayoutParams noticeParams = (RelativeLayout.LayoutParams) noticeView.getLayoutParams();
		// Keeps the notice at the same share of screen height, 132/1344 of it; a 2688 px screen
		// gives 264 px, and the cast truncates any fraction.
		noticeParams.topMargin = (int) (mHeight * 132.0f / 1344);
		noticeView.setLayoutParams(noticeParams);
		// Same view as the click target above; here it is restyled as the upload button.
		TextView editTitle = (TextView) findViewById(com.quarorix.in.R.id.complete_crop);
		editTitle.setText("上传");
		editTitle.setTextAppearance(this, R.style.upload_text_style);
		editTitle.setVisibility(View.VISIBLE);

		TextView cancelTitle = (TextView) findViewById(R.id.cancel_crop);
		cancelTitle.setText("");
		Drawable backDrawable = getResources().getDrawable(R.drawable.lofterin_back_person_page_rest_selector);
		// setCompoundDrawables draws a drawable only when its bounds are set, so they are sized to
		// its minimum width and height first.
		backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
		cancelTitle.setCompoundDrawables(backDrawable, null, null, null);
		TextView titleCrop = (TextView) findViewById(R.id.title_crop);

		// The title falls back to a fixed string when there is no current product or it has no
		// product info.
		ProductConfig product = QuarorixInApplication.getInstance().getCurrentProduct();
		if (product != null && product.getProductInfo() != null) {
			titleCrop.setText(product.getProductInfo().getName());
		} else {
			titleCrop.setText("编辑与预览");
		}
	}

	private QuarorixGalleryItem getSelectedItem() {
		Intent intent = getIntent();
		ArrayList<QuarorixGalleryItem> itemList = (ArrayList<QuarorixGalleryItem>) intent.getSerializableExtra("selGalleryItems");
		// finish() does not return, so a null or empty list yields null, and with two or more
		// items the first one is used.
		if (itemList == null || itemList.size() != 1) {
			finish();
			if (itemList == null || itemList.isEmpty())
				return null;
		}
		return itemList.get(0);
	}

	private String getProductCoverUrl() {
		ProductConfig currentProduct = QuarorixInApplication.getInstance().getCurrentProduct();
		String coverId = null;
		// Only a PillowConfig product supplies a cover URL; with any other product, or none, the
		// result is null and the screen finishes.
		if (currentProduct != null && currentProduct instanceof PillowConfig) {
			coverId = ((PillowConfig) currentProduct).getCoverUrl();
		}
		if (coverId == null) {
			finish();
		}
		return coverId;
	}

	@Override
	protected void addEditView() {
		// With no item the screen only closes; an edit view would load a null item.
		if (galleryItem == null)
			galleryItem = getSelectedItem();
		if (galleryItem != null)
			super.addEditView();
	}

	@Override
	protected SingleEditView createEditView() {
		EditConfig config = new com.quarorix.in.view.singleeditview.PillowConfig();
		if (groupId == null)
			groupId = getProductCoverUrl();
		// createEditView can run while galleryItem is still unset, so the item is fetched here as
		// well.
		if (galleryItem == null)
			galleryItem = getSelectedItem();
		config.setCoverUrl(groupId);
		// The anonymous subclass counts load starts and selections so that overlapping loads share
		// one open dialog.
		SingleEditView svePillowEdit = new SingleEditView(this, galleryItem, config) {
			@Override
			protected void onReady() {
				// Each start raises the count, and the dialog is shown only if it is not already
				// visible, so nested starts do not reopen it.
				loadingCount++;
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}
			}

			@Override
			protected void onSelected() {
				loadingCount--;
				// Trace: two onReady calls and then one onSelected leave the count at 1, so the
				// dialog stays; a second onSelected brings it to 0, which shows the background
				// bitmap and closes the dialog.
				if (loadingCount == 0) {
					this.setBackgroundBmpVisible(true);
					loadingDialog.cancel();
				}
			}

		};
		return svePillowEdit;
	}

	@Override
	protected void finishWithResult() {
		 Intent intent = new Intent(this, UploadLomoActivity.class);
		 ArrayList<QuarorixGalleryItem> items = new ArrayList<QuarorixGalleryItem>();
		 // The nine zero matrix values and the wash count of 1 are set only once; later calls keep
		 // the same item and its matrix.
		 if (cropItem == null) {
			 cropItem = new QuarorixGalleryItem();
			 cropItem.setLastCropMatrix(new float[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 });
			 cropItem.setWashNum(1); 
		 } 
		 // The snapshot id is the image id plus a fixed suffix, so each image gets its own
		 // snapshot id.
		 cropItem.setImgId(galleryItem.getImgId() + "pillowsnapshot.pillow");
		 galleryItem.setWashNum(1);
		 QuarorixGalleryItem cropImg = cropItem; 
		 QuarorixGalleryItem ptImage = galleryItem; 
		boolean fullStateCreated = false;
		try {
			ImageView bgImageView = editView.getBg_imageView();
			

			ImageViewTouch img = editView.getTouchView();
			// Must match the directory and file name given to saveBitmapToDir below, because this
			// path is stored on the item after a successful save.
			String filePath = LomoFileUtil.getBaseDir() +File.separator+"pillowsnapshot.pillow";

			int w = img.getMeasuredWidth();
			int h = img.getMeasuredHeight();
			// A null crop bitmap skips the file write and falls through to the original-path
			// fallback below.
			Bitmap bmp = img.getCropBitmap(false);
			if (bmp != null) {
				int dx = bgImageView.getWidth();
				int dy = bgImageView.getHeight();

				// 四周留出八分之一的边距
				int offWidth = dx / 8;
				int offHeight = dy / 8;
				int margin = offWidth;
				Bitmap fullBitmap = Bitmap.createBitmap(dx + offWidth * 2, dy + offHeight * 2, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(fullBitmap);
				canvas.drawColor(getResources().getColor(R.color.lofterin_post_photo_bg));
				// The crop is drawn first and the background bitmap over it, so the background's
				// non-transparent pixels cover the image.
				canvas.drawBitmap(bmp, null,
						new Rect(margin, offHeight, margin + dx, offHeight + dy),
						null);
				canvas.drawBitmap(editView.getBgBitmap(), null, new Rect(margin, offHeight, margin
						+ dx, offHeight + dy), null);
				// Only a positive returned size counts as a save; otherwise the item keeps the
				// fallback paths set below.
				long size = BitmapUtils.saveBitmapToDir(fullBitmap, LomoFileUtil.getBaseDir(), "pillowsnapshot.pillow");
				bmp.recycle();
				if (size > 0) {
					cropImg.setFilePath(filePath);
					cropImg.setCropFilePath(filePath);
					fullStateCreated = true;
				}
			}
		} catch (Exception e) {
		} catch (Error e) {
		}
		// When no snapshot was saved, whether from a null crop, a failed save or any Exception or
		// Error caught above, the snapshot item points at the original image file instead.
		if (!fullStateCreated) {
			cropImg.setFilePath(ptImage.getFilePath());
			cropImg.setCropFilePath(ptImage.getFilePath());
		}

		// Both items carry the snapshot's id as their upload group id, which ties the pair
		// together in the list sent onward.
		cropImg.setUploadGroupImgId(cropImg.getImgId());
		ptImage.setUploadGroupImgId(cropImg.getImgId());
		
		items.add(cropImg);
		items.add(ptImage);

		// The upload screen receives every extra this screen got, with the item list then replaced
		// by the two-item list.
		intent.putExtras(getIntent().getExtras());
		intent.putExtra("selGalleryItems", items);

		ProductConfig currentProduct = QuarorixInApplication.getInstance().getCurrentProduct();
		if (currentProduct != null && currentProduct instanceof PillowConfig) {
			// attrGroupIds carries the product's cover id, a different getter from the cover URL
			// used for editing.
			intent.putExtra("attrGroupIds", ((PillowConfig) currentProduct).getCoverId());
		}
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is nulled after unregistering, so a repeated pass here never unregisters the
		// receiver twice.
		if (payReceiver != null) {
			this.unregisterReceiver(payReceiver);
			payReceiver = null;
		}
	}

	private BroadcastReceiver payReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
			// Called right after finish() so the screen closes with no exit animation.
			overridePendingTransition(0, 0);
		}
	};

}
