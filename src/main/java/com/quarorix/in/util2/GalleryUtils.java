/*
 * Composes square collage bitmaps from gallery items. createLayout chooses a layout by item count
 * (1, 4 or 9), sets the output size and the margin, cell and spacing ratios, and attaches the
 * items; render then paints a white square with a black border and draws each item's image into
 * its cell. An image comes from its crop file if one exists, otherwise from the original file
 * rotated by the item's orientation and center-cropped to a square. All setters, including
 * setItems, must run before render, which validates them and throws IllegalArgumentException when
 * they do not fit the layout.
 */
package com.quarorix.in.util2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.quarorix.in.entity.QuarorixGalleryItem;

import java.util.ArrayList;

public abstract class GalleryUtils {

	protected int columns;
	protected int rows;
	protected int size;
	/**
	 * marginRatio, cellRatio and spacingRatio are fractions of size giving the first cell's
	 * offset, a cell's side and the gap between cells.
	 */
	protected float marginRatio;
	protected float cellRatio;
	protected float spacingRatio;
	protected float borderWidth = 3;
	protected ArrayList<QuarorixGalleryItem> items;

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setMarginRatio(float marginRatio) {
		this.marginRatio = marginRatio;
	}

	public void setCellRatio(float cellRatio) {
		this.cellRatio = cellRatio;
	}

	public void setSpacingRatio(float spacingRatio) {
		this.spacingRatio = spacingRatio;
	}

	public void setItems(ArrayList<QuarorixGalleryItem> items) {
		this.items = items;
	}

	public int getSize() {
		return size;
	}

	public void setBorderWidth(float borderWidth) {
		this.borderWidth = borderWidth;
	}

	public ArrayList<QuarorixGalleryItem> getItems() {
		return items;
	}

	public GalleryUtils() {
		this.columns = 2;
		this.rows = 2;
	}

	public abstract Bitmap render();

	/**
	 * Returns null when the item has no crop path, which makes callers fall back to
	 * loadOriginalBitmap.
	 */
	protected Bitmap loadCroppedBitmap(QuarorixGalleryItem item) {
		Bitmap bmp = null;
		if (!TextUtils.isEmpty(item.getCropFilePath())) {
			bmp = BitmapUtils.decodeFile(item.getCropFilePath());
		}
		return bmp;
	}

	protected Bitmap loadOriginalBitmap(QuarorixGalleryItem item) {
		String filePath = item.getFilePath();
		// Remote paths are swapped for a local path that LomoFileUtil resolves from the image id.
		if (filePath.startsWith("http")) {
			filePath = LomoFileUtil.resolvePath(item.getImgId());
		}
		int rotateBy = (item == null ? 0 : item.getOrientation());
		Bitmap bmp = BitmapUtils.decodeFile(filePath);
		if (rotateBy != 0 && bmp != null) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotateBy);
			Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
					bmp.getHeight(), matrix, true);

			// The rotated copy replaces the decoded bitmap, and the unrotated one is recycled at
			// once to free its pixels.
			bmp.recycle();
			bmp = rotated;
		}
		return bmp;
	}

	public static class SingleLayout extends GalleryUtils {

		@Override
		public Bitmap render() {
			// Requires exactly one item and a positive size.
			if (items == null || items.size() != 1 || size <= 0) {
				throw new IllegalArgumentException("参数错误");
			}

			QuarorixGalleryItem item = items.get(0);

			Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.drawColor(0xFFFFFFFF);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);
			paint.setStrokeWidth(borderWidth);
			paint.setStyle(Style.STROKE);
			canvas.drawRect(new Rect(0, 0, size, size), paint);

			Bitmap src = loadCroppedBitmap(item);
			boolean precroped = true;
			if (src == null) {
				src = loadOriginalBitmap(item);
				precroped = false;
			}
			// If neither the crop nor the original file decodes, the canvas bitmap is discarded
			// and null returned.
			if (src == null)
				return null;
			// A null source rect makes drawBitmap use the whole pre-cropped image.
			Rect srcRect = null;
			if (!precroped) {
				// 未裁剪的图片取中间的正方形区域
				srcRect = new Rect();
				int srcW = src.getWidth();
				int srcH = src.getHeight();
				// Example: a 4000x3000 image gives left = 500 and source rect (500, 0, 3500,
				// 3000), the centered 3000x3000 square.
				if (srcW > srcH) {
					int left = (srcW - srcH) / 2;
					srcRect.set(left, 0, left + srcH > srcW ? srcW : left
							+ srcH, srcH);
				} else {
					int top = (srcH - srcW) / 2;
					srcRect.set(0, top, srcW, top + srcW > srcH ? srcH : top
							+ srcW);
				}
			}
			RectF dstRect = new RectF();
			float top = marginRatio * getSize();
			float cellSize = cellRatio * getSize();
			// With the single-item settings, size 2268 gives a margin of 177 and a cell of 1914,
			// so 177 + 1914 + 177 fills the square and the image is centered.
			dstRect.set(top, top, top + cellSize, top + cellSize);
			canvas.drawBitmap(src, srcRect, dstRect, paint);
			// Each source bitmap is recycled right after drawing; only the composed bitmap leaves
			// the method.
			src.recycle();
			return bmp;
		}
	}

	public static class GridLayout extends SingleLayout {

		@Override
		public Bitmap render() {
			// Requires exactly rows * columns items, e.g. 9 for 3x3.
			if (items == null || items.size() != rows * columns || size <= 0) {
				throw new IllegalArgumentException("参数错误");
			}

			Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.drawColor(0xFFFFFFFF);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);
			paint.setStrokeWidth(borderWidth);
			paint.setStyle(Style.STROKE);
			canvas.drawRect(new Rect(0, 0, size, size), paint);

			float cellSize = cellRatio * getSize();
			float spacingSize = spacingRatio * getSize();
			float top = marginRatio * getSize();

			for (int row = 0; row < rows; row++) {
				for (int col = 0; col < columns; col++) {
					// createLayout sets rows equal to columns, so idx walks items row by row; in a
					// 3x3 grid, row 1, column 2 is item 5.
					int idx = row * rows + col;
					QuarorixGalleryItem item = getItems().get(idx);
					Bitmap src = loadCroppedBitmap(item);
					boolean precroped = true;
					if (src == null) {
						src = loadOriginalBitmap(item);
						precroped = false;
					}
					// One undecodable item aborts the whole collage with null.
					if (src == null)
						return null;
					Rect srcRect = null;
					if (!precroped) {
						srcRect = new Rect();
						int srcW = src.getWidth();
						int srcH = src.getHeight();
						if (srcW > srcH) {
							int left = (srcW - srcH) / 2;
							srcRect.set(left, 0, left + srcH > srcW ? srcW
									: left + srcH, srcH);
						} else {
							int top2 = (srcH - srcW) / 2;
							srcRect.set(0, top2, srcW, top2 + srcW > srcH ? srcH
									: top2 + srcW);
						}
					}
					// For the 4-item settings, size 2976 gives margin 177, cell 1205 and spacing
					// 212; column 1 starts at 177 + 1417 = 1594 and ends at 2799, leaving a 177
					// right margin.
					float left2 = top + (cellSize + spacingSize) * col;
					float top2 = top + (cellSize + spacingSize) * row;
					RectF dstRect = new RectF();
					dstRect.set(left2, top2, left2 + cellSize, top2 + cellSize);
					canvas.drawBitmap(src, srcRect, dstRect, paint);
					src.recycle();
				}
			}
			return bmp;
		}
	}

	/**
	 * Item counts 1, 4 and 9 map to a single cell, a 2x2 grid and a 3x3 grid; any other count
	 * matches no case.
	 */
	public static GalleryUtils createLayout(ArrayList<QuarorixGalleryItem> items) {
		GalleryUtils utils = null;
		switch (items.size()) {
		case 1:
			utils = new SingleLayout();
			utils.setMarginRatio(0.07804233F);
			utils.setCellRatio(0.84391534F);
			utils.setSize(2268);
			break;
		case 4:
			utils = new GridLayout();
			utils.setMarginRatio(0.059475806F);
			utils.setCellRatio(0.40490592F);
			utils.setSpacingRatio(0.07123656F);
			utils.setSize(2976);
			utils.setColumns(2);
			utils.setRows(2);
			break;
		case 9:
			utils = new GridLayout();
			utils.setMarginRatio(0.059475806F);
			utils.setCellRatio(0.2701613F);
			utils.setSpacingRatio(0.03561828F);
			utils.setSize(2976);
			utils.setColumns(3);
			utils.setRows(3);
			break;
		}
		utils.setItems(items);
		return utils;
	}
}
