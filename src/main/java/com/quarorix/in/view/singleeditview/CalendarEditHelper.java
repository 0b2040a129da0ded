/*
 * Edits a calendar cover: decodes the source image sampled toward 2092×1225 and lets the user
 * frame it in a LomoTouchView with a crop frame of that size, no smaller than 1800×1054. startEdit
 * captures the crop and hands it to an EditTask. renderResult writes the crop next to the item's
 * lomo path with a ".calendarcover" suffix. buildItems points the item at that file and stores the
 * current display matrix so the framing can be restored later.
 */
package com.quarorix.in.view.singleeditview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.slideview.ImageViewTouch;
import com.quarorix.in.slideview.LomoTouchView;
import com.quarorix.in.util2.BitmapUtils;
import com.quarorix.in.util2.TaskRunner;

import java.util.ArrayList;

/**
 * 日历EditHelper
 *
 */
public class CalendarEditHelper extends BaseEditor {
	
	
	public static final int CALENDAR_WIDTH = 2092;
	public static final int CALENDAR_HEIGHT = 1225;
	public int minWidth=1800;
	public int minHeight=1054;

	public CalendarEditHelper(SingleEditView editView, QuarorixGalleryItem item){
		super(editView, item,EditType.Calendar);
	}
	
	@Override
	Bitmap decodeImage(String path) {
		return	BitmapUtils.decodeSampled(path, CALENDAR_WIDTH, CALENDAR_HEIGHT);
	}
	@Override
	ImageViewTouch createTouchView(Context context) {
		LomoTouchView touchView = new LomoTouchView(context);
		return touchView;
	}
	@Override
	void applyBitmap(Bitmap bmp) {
		// The minimum sizes are set before the full frame size and before the drawable is applied.
		editView.setMinLomoWidth(minWidth);
		editView.setMinLomoHeight(minHeight);
		editView.setLomoHeight(CALENDAR_HEIGHT);
		editView.setLomoWidth(CALENDAR_WIDTH);
		editView.setEditDrawable(new BitmapDrawable(editView.getResources(), bmp), false,true);
		// Restores the framing saved by buildItems, so reopening the item shows the earlier crop.
		if(item.getLastCropMatrix() != null){
			editView.setLastCropMatrix(item.getLastCropMatrix());
		}
		editView.setBorderEnable(false);
		editView.setLineEnable(false);
	}
	@Override
	void prepareView() {
		editView.computeTshirtLayout();
		editView.addBgImage();
		editView.setBackgroundBmpVisible(false);
	}
	
	/**
	 * Returns null if cropping throws any Exception or Error, including out-of-memory.
	 */
	public Bitmap captureBitmap() {
		Bitmap ret = null;
		try {
			ret = editView.getTouchView().getCropBitmap(false);
		} catch (Exception e) {
		} catch (Error e) {
		}
		return ret;
	}
	
	@Override
	void startEdit(EditListener editListener, Object... args) {
		editTask = new EditTask(editListener);
		// The crop is captured on the calling thread before the task is handed to TaskRunner.
		TaskRunner.execute(editTask, captureBitmap());
	}
	
	@Override
	void renderResult(Bitmap ret, Bitmap bmp) {
		// Uses the same suffix that buildItems stores as the crop file path.
		saveBitmap(ret, item.getLomoPath() + ".calendarcover",
				false);
		ret.recycle();
	}

	@Override
	ArrayList<QuarorixGalleryItem> buildItems(Object... actionArgs) {
		item.setCropFilePath(item.getLomoPath() + ".calendarcover");
		// Holds the nine values of the 3×3 display matrix in row order, as Matrix.getValues fills
		// them.
		float[] f = new float[9];
		editView.getDisplayMatrix().getValues(f);
		item.setLastCropMatrix(f);
		// Returns null; the result is recorded on the item itself.
		return null;
	}

}
