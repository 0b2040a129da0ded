/*
 * Works like FramedPictureEditor and saves the crop under ".pillow", but loads its background
 * asynchronously. loadBackground calls editView.onReady before the download and onSelected after
 * it, whether it succeeds or fails. When the download fails, it also finishes the hosting
 * activity. The photo is decoded at the current picker's minimum size. buildItems stores the crop
 * path and display matrix on the item and returns null.
 */
package com.quarorix.in.view.singleeditview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.net.QuarorixInImageLoader;
import com.quarorix.in.slideview.ImageViewTouch;
import com.quarorix.in.slideview.LomoTouchView;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.BitmapUtils;
import com.quarorix.in.util2.TaskRunner;

import java.util.ArrayList;

public class PillowEditor extends BaseEditor{
	
	/**
	 * These are static and rewritten by each constructor from the current picker, so all instances
	 * share the latest values.
	 */
	public static int minWidth;
	public static int minHeight;
	private EditConfig config;
	
	public PillowEditor(SingleEditView editView, EditConfig config, QuarorixGalleryItem item) {
		super(editView, item, EditType.FramedPicture);
		this.config=config;
		minWidth=QuarorixInApplication.getInstance().getCurrentProduct().getCurrentPicker().getMinWidth();
		minHeight=QuarorixInApplication.getInstance().getCurrentProduct().getCurrentPicker().getMinHeight();
		loadBackground();
	}
	
	/**
	 * Does nothing unless config is a PillowConfig with a non-empty URL; in that case onReady is
	 * not called either.
	 */
	public void loadBackground(){
		if (config instanceof PillowConfig) {
			String bgUrl = (String) config.getValue();
			if(!TextUtils.isEmpty(bgUrl)){
				editView.onReady();
				QuarorixInImageLoader.ImageListener imageListener=new QuarorixInImageLoader.ImageListener(){

					@Override
					public void onLoaded(Object object, String filePath) {
						// The background view is stretched to fill its parent before the bitmap is
						// set.
						// Before the edit view's first layout the background has no place yet; it gets
						// its size when it is added.
						if(editView.getBg_imageView()!=null && editView.getBg_imageView().getLayoutParams()!=null){
							ViewGroup.LayoutParams lp = editView.getBg_imageView().getLayoutParams();
							lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
							lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
							editView.getBg_imageView().setLayoutParams(lp);
						}
						// A null, non-bitmap or recycled result still reaches onSelected and
						// leaves the current background unchanged.
						if(null!=object&&object instanceof Bitmap){
							Bitmap bg = (Bitmap) object;
							if(!bg.isRecycled()){
								editView.setBgBitmap(bg);
							}
						}
						editView.onSelected();
					}

					@Override
					public boolean isStopped() {
						return false;
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						// onSelected is always called first; the activity is finished and the
						// error toast shown only when the context is an Activity.
						editView.onSelected();
						if(editView.getContext() instanceof Activity){
							((Activity)editView.getContext()).finish();
							ActivityUtils.showToastWithIcon(editView.getContext(), "资源下载失败，请检查网络连接！", false);
						}
					}
				};
				BitmapLoader.load(bgUrl, imageListener, 0, 0);
			}
		}
	} 

	@Override
	Bitmap decodeImage(String filePath) {
		Bitmap bitmap = BitmapUtils.decodeSampled(filePath, minWidth, minHeight);
		return bitmap;
	}

	@Override
	ImageViewTouch createTouchView(Context context) {
		return new LomoTouchView(context);
	}

	@Override
	void applyBitmap(Bitmap bitmap) {
		// The minimum crop size and the starting crop size are both set to the picker's minimum.
		editView.setMinLomoWidth(minWidth);
		editView.setMinLomoHeight(minHeight);
		editView.setLomoHeight(minHeight);
		editView.setLomoWidth(minWidth);
		editView.setEditDrawable(new BitmapDrawable(editView.getResources(),
				bitmap), false, true);
		if (item.getLastCropMatrix() != null) {
			editView.setLastCropMatrix(item.getLastCropMatrix());
		}
		editView.setBorderEnable(false);
		editView.setLineEnable(false);
		
	}

	@Override
	void prepareView() {
		this.editView.computeTshirtLayout();
		this.editView.addBgImage();
		this.editView.setBackgroundBmpVisible(false);
	}

	public Bitmap captureView() {
		try {
			return editView.getTouchView().getCropBitmap(false);
		}catch (Exception | Error o) {
			return null;
		}
	}

	@Override
	void startEdit(EditListener l, Object... arguments) {
		this.editTask = new EditTask(l);
		TaskRunner.execute(editTask, captureView());
	}

	@Override
	void renderResult(Bitmap paste, Bitmap canvas) {
		String suffix = ".pillow";
		// saveBitmap writes a JPEG and sets the item's MD5 from it; the crop is then recycled, as
		// nothing else uses it.
		saveBitmap(paste,item.getLomoPath()+ suffix, false);
		paste.recycle();
	}

	@Override
	ArrayList<QuarorixGalleryItem> buildItems(Object... arguments) {
		item.setCropFilePath(item.getLomoPath() + ".pillow");
		float[] lastTransformMatrix = new float[9];
		// applyBitmap reads this matrix back through getLastCropMatrix when the item is loaded
		// again.
		this.editView.getDisplayMatrix().getValues(lastTransformMatrix);
		item.setLastCropMatrix(lastTransformMatrix);
		return null;
	}

}
