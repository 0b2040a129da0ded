/*
 * Covers the view with layerColor and cuts a centred rectangle or circle out of it, then may draw
 * a bitmap stretched over the whole view on top. The cut-out size is a fraction of the view width
 * set by setHollowShape. That setter only takes effect while enableHollow is true, so
 * setEnableHollow(true) must come first. With hollowing off, onDraw only sets a transparent
 * background.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

public class HollowView extends View {

	public static final int TYPE_RECT = 0x01;
	public static final int TYPE_CIRCLE = 0x02;
	/**
	 * Stays 0 until setHollowShape succeeds, and onDraw has no case for 0, so no hole is cut then.
	 */
	private int hollowType;
	private float widthScale;
	private float heightScale;
	private Bitmap hollowBitmap;
	private int layerColor = Color.WHITE;
	/**
	 * A positive resId takes priority over hollowBitmap in onDraw.
	 */
	private int resId;
	private boolean enableHollow;
	
	public HollowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HollowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HollowView(Context context) {
		super(context);
	}

	public void setEnableHollow(boolean value) {
		enableHollow = value;
	}
	
	public boolean getEnableHollow() {
		return enableHollow;
	}
	
	public void setHollowShape(int type, float widthScale, float heightScale) {
		if (enableHollow) {
			// Through the product, a zero type or either zero scale is rejected. A circle also
			// needs its two scales within 0.01 of each other. With hollowing off the call is
			// ignored without any checks.
			if (type * widthScale * heightScale == 0) {
				throw new IllegalArgumentException("param should be non-zero");
			}
			if (TYPE_CIRCLE == type && Math.abs(widthScale - heightScale) > 0.01) {
				throw new IllegalArgumentException("widthScale not equals heightScale for circle type");
			}
			hollowType = type;
			this.widthScale = widthScale;
			this.heightScale = heightScale;
		}
	}

	public int getHollowType() {
		return hollowType;
	}
	
	public void setHollowLayerColor(int color) {
		layerColor = color;
	}
	
	public void setHollowResId(int resId) {
		this.resId = resId;
	}
	
	public void setHollowBitmap(Bitmap hollowBitmap) {
		this.hollowBitmap = hollowBitmap;
	}
	
	public float getHollowHeightScale() {
		return heightScale;
	}

	public float getHollowWidthScale() {
		return widthScale;
	}

	private void drawLayer(Canvas canvas, int width, int height) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(layerColor);
		p.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, width, height, p);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		if (!enableHollow) {		
			setBackgroundColor(Color.TRANSPARENT);
		} else {
			// The offscreen layer keeps SRC_OUT to the fill drawn here. Drawing the shape with
			// SRC_OUT over the opaque fill leaves its pixels transparent, without touching what
			// lies under the view.
			int saveCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
			int hollowWidth = (int)(width * widthScale);
			// Both sizes scale the width. Example: a 400x600 view with scales 0.5 and 0.5 gets a
			// 200x200 hole at left 100, top 200.
			int hollowHeight = (int)(width * heightScale);
			drawLayer(canvas, width, height);
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(layerColor);
			p.setStyle(Paint.Style.FILL);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
			int left = (width - hollowWidth) / 2;
			int top = (height - hollowHeight) / 2;
			switch (hollowType) {
			case TYPE_RECT:
				canvas.drawRect(left, top, left + hollowWidth, top + hollowHeight, p);
				break;
			case TYPE_CIRCLE:
				// The radius comes from the width only, which matches because a circle requires
				// equal scales.
				int radius = hollowWidth / 2;
				canvas.drawCircle(left + radius, top + radius, radius, p);
				break;
			}
	
			canvas.restoreToCount(saveCount);
			// Drawn after restore, so the bitmap sits above the cut layer, stretched to the full
			// view. A resource id is decoded again on every draw.
			if (resId > 0 || (hollowBitmap != null && !hollowBitmap.isRecycled())) {
				Bitmap temp = null;
				if (resId > 0) {
					temp = BitmapFactory.decodeResource(getResources(), resId);
				} else {
					temp = hollowBitmap;
				}
				Matrix m = new Matrix();
				m.postScale(width * 1.0f / temp.getWidth(), height * 1.0f / temp.getHeight());
				canvas.drawBitmap(temp, m, null);
			}
		}
	}

}
