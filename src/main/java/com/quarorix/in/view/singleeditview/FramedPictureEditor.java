/*
 * Decodes the photo at the current picker's minimum size and shows it in a LomoTouchView over a
 * frame loaded from the config URL. On edit, the view's crop is saved as a JPEG at the item's lomo
 * path plus ".framedpicture". buildItems stores that path and the current display matrix on the
 * item itself and returns null. applyBitmap restores that matrix when the item is loaded again.
 */
package com.quarorix.in.view.singleeditview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.slideview.ImageViewTouch;
import com.quarorix.in.slideview.LomoTouchView;
import com.quarorix.in.util2.BitmapUtils;
import com.quarorix.in.util2.TaskRunner;

import java.util.ArrayList;

public class FramedPictureEditor extends BaseEditor{
	
	/**
	 * These are static and overwritten by each constructor call from the current product's picker,
	 * so all instances share the latest values.
	 */
	public static int minWidth;
	public static int minHeight;
	
	public FramedPictureEditor(SingleEditView editView, EditConfig config, QuarorixGalleryItem item) {
		super(editView, item, EditType.FramedPicture);
		minWidth=QuarorixInApplication.getInstance().getCurrentProduct().getCurrentPicker().getMinWidth();
		minHeight=QuarorixInApplication.getInstance().getCurrentProduct().getCurrentPicker().getMinHeight();
		if (config instanceof FramedPictureConfig) {
			String bgUrl = (String) config.getValue();
			// The frame is loaded synchronously, and only when config is a FramedPictureConfig,
			// whose value is the URL.
			Bitmap bg = BitmapLoader.load(bgUrl, 0, 0);
			editView.setBgBitmap(bg);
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
	
	/**
	 * Any Exception or Error, including running out of memory, yields null instead of propagating.
	 */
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
		// Only the crop is passed, so renderResult's canvas argument is always null here.
		TaskRunner.execute(editTask, captureView());
	}

	@Override
	void renderResult(Bitmap paste, Bitmap canvas) {
		String suffix = ".framedpicture";
		saveBitmap(paste,item.getLomoPath()+ suffix, false);
		paste.recycle();
	}

	@Override
	ArrayList<QuarorixGalleryItem> buildItems(Object... arguments) {
		item.setCropFilePath(item.getLomoPath() + ".framedpicture");
		float[] lastTransformMatrix = new float[9];
		this.editView.getDisplayMatrix().getValues(lastTransformMatrix);
		item.setLastCropMatrix(lastTransformMatrix);
		return null;
	}


}
