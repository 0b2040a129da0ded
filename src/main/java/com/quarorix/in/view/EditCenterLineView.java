/*
 * Transparent overlay that draws dashed guide lines through the centre of targetRect when that
 * centre lines up, within one pixel, with the centre of sourceRect on one or both axes. setRects
 * stores the two rects and setShowLine switches drawing; both trigger a redraw. Touches are never
 * consumed, so events pass to the views beneath.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quarorix.in.util2.DisplayUtils;

public class EditCenterLineView extends View {
	private static final int DEFAULT_COLOR = 0xffdddddd;
	private static final int MODE_BOTH = 0;
	private static final int MODE_VERTICAL = 1;
	private static final int MODE_HORIZONTAL = 2;
	private static final int MODE_NONE = 3;
	/**
	 * Can only be turned on while both rects are set; see setShowLine.
	 */
	boolean showLine;
	RectF sourceRect;
	RectF targetRect;
	float centerX;
	float centerY;
	public EditCenterLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditCenterLineView(Context context) {
		super(context);
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		// Lines are only drawn when showLine is set and both rects are present.
		if (showLine && sourceRect != null && targetRect != null) {
			// Dashes of 1dp with 1dp gaps; the paint is rebuilt on every draw.
			DashPathEffect effect = new DashPathEffect(new float[] { DisplayUtils.dpToPx(1), DisplayUtils.dpToPx(1) }, 0);
			Paint paint = new Paint();
			paint.reset();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(DisplayUtils.dpToPx(1));
			paint.setColor(DEFAULT_COLOR);
			paint.setAntiAlias(true);
			paint.setPathEffect(effect);
			//目前只根据中点位置决定对齐项基准  还有待优化
			switch(getMode()) {
			case MODE_BOTH:
				drawHorizontalLine(canvas, paint);
				drawVerticalLine(canvas, paint);
				break;
			case MODE_VERTICAL:
				drawVerticalLine(canvas, paint);
				break;
			case MODE_HORIZONTAL:
				drawHorizontalLine(canvas, paint);
				break;
			}
		} else {
			canvas.drawColor(Color.TRANSPARENT);
		}
	}

	/**
	 * The line spans the full view height at the x centre of targetRect.
	 */
	private void drawVerticalLine(Canvas canvas, Paint paint) {
		float c = centerX(targetRect);
		Path path = new Path();
		path.moveTo(c, 0);
		path.lineTo(c, getHeight());
		canvas.drawPath(path, paint);
	}

	private void drawHorizontalLine(Canvas canvas, Paint paint) {
		float c = centerY(targetRect);
		Path path = new Path();
		path.moveTo(0, c);
		path.lineTo(getWidth(), c);
		canvas.drawPath(path, paint);
	}
	
	/**
	 * Each axis matches when the centres differ by less than 1px. Example: source centre (100.4,
	 * 50) against target (100, 80) differs by 0.4 in x and 30 in y, giving MODE_VERTICAL. onDraw
	 * has no case for MODE_NONE, so nothing is drawn then.
	 */
	private int getMode() {
		if (Math.abs(centerX(sourceRect) - centerX(targetRect)) < 1
				&& Math.abs(centerY(sourceRect) - centerY(targetRect)) < 1) {
			return MODE_BOTH;
		} else if (Math.abs(centerX(sourceRect) - centerX(targetRect)) < 1) {
			return MODE_VERTICAL;
		} else if (Math.abs(centerY(sourceRect) - centerY(targetRect)) < 1) {
			return MODE_HORIZONTAL;
		}
		return MODE_NONE;
	}
	
	private float centerX(RectF rect) {
		return (rect.left + rect.right) / 2;
	}

	private float centerY(RectF rect) {
		return (rect.top + rect.bottom) / 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	/**
	 * Turning on is ignored until both rects are set, while turning off always applies.
	 */
	public void setShowLine(boolean show) {
		if (show && (sourceRect == null || targetRect == null)) {
			return;
		}
		showLine = show;
		invalidate();
	}

	/**
	 * Passing null for either rect stops the lines on the next draw even if showLine stays true.
	 */
	public void setRects(RectF sourceRect, RectF targetRect) {
		this.sourceRect = sourceRect;
		this.targetRect = targetRect;
		invalidate();
	}
}
