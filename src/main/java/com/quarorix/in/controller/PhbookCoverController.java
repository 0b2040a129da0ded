/*
 * Drives a photo book cover editor in which the user picks a cover template, replaces the cover
 * photo, edits the titles and confirms a rendered cover. onNewIntent must run first: it fills the
 * CoverTemplateStore from the intent and restores templateIndex and the saved crop matrix.
 * setupCover then records the attached view's hash in selectedIndex and loads the selected photo
 * on a background task. The click listeners look that view up again, start the picker or title
 * editor, or swap templates. Results from those screens come back through handleActivityResult
 * when the view refreshes. Confirming renders the current template to a JPEG and returns it on the
 * selected gallery item.
 */
package com.quarorix.in.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.activity.PhbcEditActivity;
import com.quarorix.in.b.ProductConfig;
import com.quarorix.in.widget.ConfirmPopupWindow;
import com.quarorix.in.widget.ProgressDialog;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.PhbcTemplate;
import com.quarorix.in.store.CoverTemplateStore;
import com.quarorix.in.picker.PickerActivity;
import com.quarorix.in.slideview.ImageViewTouch;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.BitmapUtils;
import com.quarorix.in.util2.DisplayUtils;
import com.quarorix.in.util2.LomoFileUtil;
import com.quarorix.in.util2.Md5Utils;
import com.quarorix.in.view.CalendarCellState;
import com.quarorix.in.view.PhBookCoverView;

import java.io.File;

public class PhbookCoverController extends MultiViewController<PhbookCoverController.CoverEditorView, PhbookCoverController.CoverCallback> implements CoverContract {
	public static final String TAG = "PhbookCoverController";
	public static final int COVER_WIDTH = 2007;
	public static final int COVER_HEIGHT = 2058;

	public static boolean enabled = false;

	private Handler handler;
	/**
	 * Position of the current template in the store; getCurrentTemplate reads it, cropListener
	 * changes it, and confirm saves it into the item's extraNum.
	 */
	private int templateIndex;

	/**
	 * Smallest accepted photo size, read from the current product config in setupCover; it stays 0
	 * until a config is found.
	 */
	private int minCoverWidth;
	private int minCoverHeight;


	/**
	 * Hash of the attached editor view from hashOf; each listener finds the view through it and
	 * skips its work when no view is found, for example after resetSelection sets it to 0.
	 */
	private int selectedIndex;

	private CoverTemplateStore templateManager = new CoverTemplateStore();

	public interface CoverEditorView extends ViewCallback<CoverCallback> {
		void setCoverBitmap(Bitmap coverBitmap, QuarorixGalleryItem currentGalleryItem);

		void showTemplate(PhbcTemplate template);

		void refreshPreview(PhbcTemplate template);

		void setButtonText(String label);

		Activity getActivity();

		int getRequestType();

		String getButtonLabel();

		Intent takePendingResult();

		ImageViewTouch getImageView();

		void updatePreview();

		ProgressDialog getProgressDialog();

		float[] getCropMatrix();

		int[] getViewSize();

		RecyclerView getRecyclerView();

		void notifyTitleTruncated();
	}

	/**
	 * Opens the picker for a replacement photo and passes the current item as "removeGalleryItem";
	 * the picked item returns through handleActivityResult as "changeGalleryItem".
	 */
	private View.OnClickListener chooseImageListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			CoverEditorView ev = findViewByHash(selectedIndex);
			if(ev != null){
				ActivityUtils.trackEvent("inpin_imgreview_photobookcoveredit_replaceimgclick");

				//pickfromgallery
				QuarorixInApplication.getInstance().getCurrentProduct().setPickIndex(1);
				Intent intent = new Intent(ev.getActivity(), PickerActivity.class);
				intent.putExtra("mode", 1);
				intent.putExtra("removeGalleryItem", getTemplateManager().getSelectedItem());
				ev.getActivity().startActivityForResult(intent, 0);
			}
		}
	};

	/**
	 * Opens the title editor with request code 77, which handleActivityResult checks. The
	 * template's widths and text sizes are scaled from PhBookCoverView.DEFAULT_WIDTH to the view's
	 * real width. For example, a view half that width turns a maximum title width of 600 into 300.
	 * Multiplying before the integer division keeps precision; only the final division truncates.
	 */
	private View.OnClickListener addTitleListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			CoverEditorView ev = findViewByHash(selectedIndex);
			if(ev != null){
				ActivityUtils.trackEvent("inpin_imgreview_photobookcoveredit_addtitleclick");
				//addtitle
				Intent intent = new Intent(ev.getActivity(), PhbcEditActivity.class);
				PhbcTemplate template = getCurrentTemplate();
				intent.putExtra("mainTitle", template.getMainTitle());
				intent.putExtra("subTitle", template.getSubTitle());
				intent.putExtra("template", template);
				int[] size = ev.getViewSize();
				intent.putExtra("maxMainTitleWidth", template.getMaxMainTitleWidth() * size[0] / PhBookCoverView.DEFAULT_WIDTH); //根据view当前的宽度修正最大宽度
				intent.putExtra("maxSubTitleWidth", template.getMaxSubTitleWidth() * size[0] / PhBookCoverView.DEFAULT_WIDTH);
				intent.putExtra("mainTitleTextSize", template.getMainTitleTextSize() * size[0] / PhBookCoverView.DEFAULT_WIDTH);
				intent.putExtra("subTitleTextSize", template.getSubTitleTextSize() * size[0] / PhBookCoverView.DEFAULT_WIDTH);
				ev.getActivity().startActivityForResult(intent, 77);
			}
		}
	};

	/**
	 * Switches to the tapped template. It saves the outgoing template's crop, moves the current
	 * titles onto the new template and trims them to its scaled widths, then refreshes the preview
	 * and button. Last, it scrolls the template strip so the tapped item and its neighbour are
	 * visible.
	 */
	private View.OnClickListener cropListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			CalendarCellState.CalendarCellStateItem tag = (CalendarCellState.CalendarCellStateItem)view.getTag();
			CoverEditorView ev = findViewByHash(selectedIndex);
			if(ev != null){
				PhbcTemplate curTemplate = getCurrentTemplate();  //保存图片裁剪参数
				curTemplate.setLastCropMatrix(ev.getCropMatrix());

				templateIndex = tag.position;

				PhbcTemplate nextTemplate = getCurrentTemplate();   //把上一版标题用新模板重画后显示在编辑框

				int[] size = ev.getViewSize();
				nextTemplate.setMainTitle(fitTextToWidth(curTemplate.getMainTitle(),
						nextTemplate.getMainTitleTextSize() * size[0] / PhBookCoverView.DEFAULT_WIDTH,
						nextTemplate.getMaxMainTitleWidth() * size[0] / PhBookCoverView.DEFAULT_WIDTH));
				nextTemplate.setSubTitle(fitTextToWidth(curTemplate.getSubTitle(),
						nextTemplate.getSubTitleTextSize() * size[0] / PhBookCoverView.DEFAULT_WIDTH,
						nextTemplate.getMaxSubTitleWidth() * size[0] / PhBookCoverView.DEFAULT_WIDTH));

				// fitTextToWidth returns empty or null text unchanged, so a non-empty new title
				// means the old title was non-null and its length can be read. A shorter result
				// means characters were cut.
				if((!TextUtils.isEmpty(nextTemplate.getMainTitle()) && nextTemplate.getMainTitle().length() < curTemplate.getMainTitle().length())
						|| (!TextUtils.isEmpty(nextTemplate.getSubTitle()) && nextTemplate.getSubTitle().length() < curTemplate.getSubTitle().length())){
					ev.notifyTitleTruncated();
				}

				ev.updatePreview();
				ev.showTemplate(nextTemplate);
				updateTitleButton(ev);

				View itemView = tag.itemView;
				Rect hitRect = new Rect();
				itemView.getHitRect(hitRect);
				// If the item sticks out past the right screen edge, scroll to the next position,
				// or to the item itself when it is last. The left-edge branch mirrors this.
				if(hitRect.right > DisplayUtils.getScreenWidth()){
					int pos = tag.position;
					if(tag.position < getTemplateManager().getTemplates().size() - 1){
						pos = pos + 1;
					}
					ev.getRecyclerView().scrollToPosition(pos);
				} else if(hitRect.left < 0){
					int pos = tag.position;
					if(tag.position > 0){
						pos = pos - 1;
					}
					ev.getRecyclerView().scrollToPosition(pos);
				}
			}
		}
	};

	/**
	 * Confirms the cover. A template that requires titles shows a hint instead. Otherwise the crop
	 * is saved, the template is rendered at COVER_WIDTH x COVER_HEIGHT and written to the item's
	 * lomo path plus ".phbookcover". Then the item is returned as "coverGalleryItem" together with
	 * all extras of the incoming intent.
	 */
	private View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			CoverEditorView coverEditorView = findViewByHash(selectedIndex);
			if(coverEditorView != null){
				PhbcTemplate template = getCurrentTemplate();
				ActivityUtils.trackEvent("inpin_imgreview_photobookcoveredit_confirmclick", null, "" + template.getIndex());
				if(needsTitleInput(template)){
					showTitleHint(coverEditorView.getActivity());
				} else{
					template.setLastCropMatrix(coverEditorView.getCropMatrix());
					QuarorixGalleryItem item = getTemplateManager().getSelectedItem();

					Bitmap coverBitmap = null;
					boolean success = true;
					try{
						coverBitmap = template.makeCover(COVER_WIDTH, COVER_HEIGHT, coverEditorView.getImageView());
					} catch(Exception e){
						Log.e(TAG, "make cover error!");
						success = false;
					}
					Intent intent = new Intent();
					// A rendering exception sets success to false, so a partly made bitmap is not
					// saved.
					if(coverBitmap != null && !coverBitmap.isRecycled() && success){
						//保存到文件
						String filePath = item.getLomoPath() + ".phbookcover";
						LomoFileUtil.ensureBaseDir();
						BitmapUtils.saveJpeg(coverBitmap, filePath);
						File coverFile = new File(filePath);
						// The item is updated and the screen closed only when the JPEG actually
						// exists on disk. Otherwise an empty RESULT_OK intent is set and the
						// screen stays open.
						if(coverFile.exists()){
							// Stores the zero-based templateIndex, which onNewIntent reads back to
							// select the template and restore this crop matrix.
							item.setExtraNum(templateIndex);
							item.setCropFilePath(filePath);
							item.setLastCropMatrix(template.getLastCropMatrix());
							item.setMd5(Md5Utils.fileMd5(coverFile));

							//add extra
							intent.putExtras(coverEditorView.getActivity().getIntent());
							intent.putExtra("coverGalleryItem", item);
							coverEditorView.getActivity().setResult(Activity.RESULT_OK, intent);
							coverEditorView.getActivity().onBackPressed();
							return;
						}
					}
					coverEditorView.getActivity().setResult(Activity.RESULT_OK, intent);
				}
			}
		}
	};

	/**
	 * Only the template whose getIndex() is 2 requires both a main title and a subtitle before it
	 * can be confirmed.
	 */
	private boolean needsTitleInput(PhbcTemplate template) {
		return template.getIndex() == 2 && !template.hasMainAndSubTitle();
	}

	/**
	 * 获取更换图片点击事件
	 */
	public View.OnClickListener getChooseImageListener() {
		return chooseImageListener;
	}

	/**
	 * 获取添加标题点击事件
	 */
	public View.OnClickListener getAddTitleListener() {
		return addTitleListener;
	}


	/**
	 * 获取切换版本点击事件
	 */
	public View.OnClickListener getCropListener() {
		return cropListener;
	}

	/**
	 * 点击确定
	 */
	public View.OnClickListener getConfirmListener() {
		return confirmListener;
	}

	/**
	 * 更新主副标题
	 */
	public void updateTitles(String mainTitle, String subTitle) {
		// The chained setters are used on one template object, so the preview shows the same
		// instance the confirm step later renders.
		PhbcTemplate template = getCurrentTemplate();
		template.setMainTitle(mainTitle).setSubTitle(subTitle);
		CoverEditorView ev = findViewByHash(selectedIndex);
		if(ev != null){
			ev.refreshPreview(template);
		}
	}

	public int getTemplateIndex() {
		return templateIndex;
	}

	@Override
	protected void onViewAttached(CoverEditorView coverEditorView) {
		setupCover(coverEditorView);
	}

	/**
	 * Returns a callback with no members; buildState uses it as the per-view state.
	 */
	protected CoverCallback createCallback(CoverEditorView coverEditorView) {
		return new CoverCallback() {

		};
	}

	@Override
	protected CoverCallback buildState(CoverEditorView coverEditorView) {
		return createCallback(coverEditorView);
	}


	@Override
	protected void onViewRefresh(CoverEditorView coverEditorView) {
		handleActivityResult(coverEditorView);
	}

	@Override
	protected void onViewDetached(CoverEditorView coverEditorView) {
		resetSelection(coverEditorView);

	}

	@Override
	protected void onResume() {
		super.onResume();
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * The photo is loaded only when the view is not already active, so reattaching an active view
	 * does not reload and reset it. If no product config exists, the minimum sizes keep their
	 * previous values.
	 */
	protected void setupCover(CoverEditorView coverEditorView) {
		this.selectedIndex = hashOf(coverEditorView);
		ProductConfig config = QuarorixInApplication.getInstance().getCurrentProduct();
		if(config != null){
			minCoverWidth = config.getWidth();
			minCoverHeight = config.getHeight();
		}

		if(!coverEditorView.isActive()) {
			new LoadImageTask(this, coverEditorView).execute(getTemplateManager().getSelectedItem());
		}
	}


	protected void resetSelection(CoverEditorView coverEditorView) {
		this.selectedIndex = 0;
	}

	/**
	 * The view hands over a stored result whose extras carry "requestCode" and "resultCode".
	 * Results other than RESULT_OK are ignored. Code 77 applies the edited titles; any other
	 * result with "changeGalleryItem" replaces the selected photo and reloads it. A null item
	 * shows an error toast.
	 */
	protected void handleActivityResult(CoverEditorView coverEditorView) {
		Intent intent = coverEditorView.takePendingResult();
		if(intent != null){
			int requestCode = intent.getIntExtra("requestCode", 0);
			int resultCode = intent.getIntExtra("resultCode", 0);
			if(resultCode != Activity.RESULT_OK){
				return;
			}
			if(requestCode == 77) {
				updateTitles(intent.getStringExtra("mainTitle"),
						intent.getStringExtra("subTitle"));
				updateTitleButton(coverEditorView);
			} else if(intent.hasExtra("changeGalleryItem")){
				QuarorixGalleryItem item = (QuarorixGalleryItem)intent.getSerializableExtra("changeGalleryItem");
				if(item == null) {
					ActivityUtils.showToastWithIcon(coverEditorView.getActivity(), "替换封面图片出错，请重试", false);
				} else {
					this.getTemplateManager().setSelectedItem(item);
					new LoadImageTask(this, coverEditorView).execute(item);
				}
			}
		}
	}

	/**
	 * Template indices are one greater than templateIndex: with extraNum 0, the template whose
	 * getIndex() is 1 gets the item's saved crop matrix. Every other template's matrix is cleared,
	 * so stale crops from earlier sessions are not reused.
	 */
	@Override
	public boolean onNewIntent(Intent intent) {
		getTemplateManager().init(intent);//初始化data

		templateIndex = getTemplateManager().getSelectedItem().getExtraNum();
		for(PhbcTemplate template: getTemplateManager().getTemplates()){
			if(templateIndex + 1 == template.getIndex()){
				template.setLastCropMatrix(getTemplateManager().getSelectedItem().getLastCropMatrix());
				continue;
			}
			template.setLastCropMatrix(null);
		}
		return true;
	}

	public int getMinCoverHeight() {
		return minCoverHeight;
	}

	public int getMinCoverWidth() {
		return minCoverWidth;
	}

	public void clearCropState(){
		getTemplateManager().clearTemplates();
	}

	public CoverTemplateStore getTemplateManager() {
		return templateManager;
	}

	/**
	 * Raw AsyncTask that decodes the item given to execute in the background, showing the view's
	 * progress dialog during the work. On the main thread it either hands the bitmap to the view
	 * or shows a toast.
	 */
	private static class LoadImageTask extends AsyncTask {
		private PhbookCoverController controller;
		private CoverEditorView editor;

		public LoadImageTask(PhbookCoverController controller, CoverEditorView coverEditorView) {
			if(controller == null || coverEditorView == null) {
				throw new IllegalArgumentException("GetImgTask init");
			}
			this.editor = coverEditorView;
			this.controller = controller;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			editor.getProgressDialog().show();
		}

		@Override
		protected Object doInBackground(Object[] args) {
			return loadBitmap(args);
		}

		@Override
		protected void onPostExecute(Object o) {
			Bitmap bitmap = (Bitmap)o;
			showLoadedBitmap(bitmap);
		}

		/**
		 * An "http" file path means the photo is remote, so the local file at getLomoPath is
		 * decoded instead. A null item throws. A failed or recycled decode returns null, which
		 * showLoadedBitmap reports as a load failure.
		 */
		protected Bitmap loadBitmap(Object[] args) {
			Bitmap bitmap = null;
			QuarorixGalleryItem item = (QuarorixGalleryItem)args[0];
			if(item == null)
				throw new IllegalArgumentException("GetImgTask dIB");
			final String filePath = item.getFilePath();
			String finalPath = filePath.startsWith("http") ? item.getLomoPath() : filePath;

			bitmap = BitmapUtils.decodeFile(finalPath);

			if(bitmap == null || bitmap.isRecycled()){
				return null;
			}

			// A non-zero orientation produces a rotated copy, and the source bitmap is recycled to
			// free its memory. At 90 degrees, a 4000x3000 photo becomes 3000x4000 before the size
			// check.
			if(item.getOrientation() != 0){
				Matrix matrix = new Matrix();
				matrix.postRotate(item.getOrientation());
				Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				bitmap.recycle();
				return rotated;
			}
			return bitmap;
		}

		/**
		 * The dialog is cancelled before the result is checked, so it closes on every path. A
		 * bitmap smaller than the product minimum in either dimension is recycled with a toast and
		 * never reaches the view.
		 */
		protected void showLoadedBitmap(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			editor.getProgressDialog().cancel();
			if(bitmap != null && !bitmap.isRecycled()){
				if(controller.isCoverSizeValid(bitmap)) {
					editor.setCoverBitmap(bitmap, controller.getTemplateManager().getSelectedItem());
					Log.d(TAG, "load bitmap: " + bitmap.getWidth() + "x" + bitmap.getHeight());
				} else {
					ActivityUtils.showToastWithIcon(editor.getActivity(), "封面图片尺寸不能小于" + controller.getMinCoverWidth() + "x" + controller.getMinCoverHeight(), false);
					if(bitmap != null){
						bitmap.recycle();
					}
				}
			} else{
				ActivityUtils.showToastWithIcon(editor.getActivity(), "图片加载失败", false);
			}
		}
	}

	/**
	 * Uses templateIndex directly as the store position; it must be within the template list.
	 */
	public PhbcTemplate getCurrentTemplate() {
		return getTemplateManager().getTemplate(templateIndex);
	}

	/**
	 * When the template shows a subtitle, either title counts as existing; otherwise only the main
	 * title does. The label then switches between editing and adding.
	 */
	private void updateTitleButton(CoverEditorView coverEditorView) {
		PhbcTemplate template = getTemplateManager().getTemplate(templateIndex);
		if(template.getIsShowSubTitle()) {
			coverEditorView.setButtonText(template.hasMainOrSubTitle() ? "编辑标题" : "添加标题");
		} else {
			coverEditorView.setButtonText(template.hasMainTitle() ? "编辑标题" : "添加标题");
		}
	}

	/**
	 * The dialog only dismisses itself on OK; confirmation does not continue, so the user has to
	 * add titles first.
	 */
	private void showTitleHint(Context context) {
		final ConfirmPopupWindow confirmDialog = new ConfirmPopupWindow(context, null,
				"该封面需要添加主标题和副标题", "知道了", null);
		confirmDialog.showWithOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmDialog.dismiss();
				ActivityUtils.trackEvent("inpin_imgreview_photobookcoveredit_confirmclick_addtitleneeded");
			}
		});
	}

	// Removes trailing characters until the text fits into the given width
	private String fitTextToWidth(String text, int textSize, int width) {
		// A zero text size or width, or empty text, returns the text unchanged. Otherwise the last
		// character is removed until the measured width is strictly below the limit. The loop
		// stops at i = 1 and never deletes the first character, so "ABCDE" too wide even as "A"
		// still returns "A". A width exactly equal to the limit keeps trimming.
		if(textSize != 0 && width != 0 && !TextUtils.isEmpty(text)){
			int originWidth = PhbcTemplate.measureTextWidth(text, textSize);
			if(originWidth > width){
				SpannableStringBuilder ssb = new SpannableStringBuilder(text);
				for(int i = ssb.length() - 1; i > 0; i--){
					ssb.delete(i, i + 1);
					if(PhbcTemplate.measureTextWidth(ssb.toString(), textSize) < width){
						break;
					}
				}
				return ssb.toString();
			}
		}
		return text;
	}

	/**
	 * Both dimensions must reach the minimum: with a 1000x1000 minimum, a 1200x900 bitmap fails on
	 * height.
	 */
	private boolean isCoverSizeValid(Bitmap bitmap) {
		return bitmap != null && !bitmap.isRecycled()
				&& bitmap.getWidth() >= minCoverWidth && bitmap.getHeight() >= minCoverHeight;
	}

}
