/*
 * Draws a year-and-month label above each CalendarMonthView in the top gap that getItemOffsets
 * reserves: 32 dp for the month at index 0 and 29 dp for the others. onDraw paints beneath the
 * items and runs while the header is visible or the stored alpha is above zero.
 */
package com.quarorix.in.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quarorix.in.util2.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MonthHeaderDecoration extends RecyclerView.ItemDecoration {
	private Paint paint = new Paint();
	private SimpleDateFormat monthFormat;
	private boolean headerVisible;
	private int headerHeight;
	private int alpha;

	public MonthHeaderDecoration() {
		paint.setTextSize(DisplayUtils.dpToPx(14));
		paint.setAntiAlias(true);
		paint.setFilterBitmap(false);
		monthFormat = new SimpleDateFormat("yyyy年M月");
		headerVisible = true;
		headerHeight = DisplayUtils.dpToPx(29);
	}

	public void setTextColor(int color) {
		paint.setColor(color);
	}

	/**
	 * Paint.setColor also replaces alpha, so call this after setTextColor.
	 */
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		this.alpha = alpha;
	}

	public void setHeaderVisible(boolean visible) {
		headerVisible = visible;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (headerVisible || alpha > 0) drawHeaders(c, parent);
	}

	private void drawHeaders(Canvas c, RecyclerView parent) {
		// Labels are indented by the list padding plus headerHeight, then 5 dp more when drawn.
		int left = parent.getPaddingLeft() + headerHeight;
		for (int i = 0, count = parent.getChildCount(); i < count; i++) {
			View child = parent.getChildAt(i);
			if (child instanceof CalendarMonthView) {
				CalendarMonthView view = (CalendarMonthView) child;
				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
				Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
				// Puts the text's lowest point 1 dp above the child's top, less its bottom margin.
				int baseline = child.getTop() - params.bottomMargin - fontMetricsInt.bottom - DisplayUtils.dpToPx(1);
				String month = monthFormat.format(new Date(view.getCalendarDisplayMonth().getData().getMonthTime()));
				c.drawText(month, left + DisplayUtils.dpToPx(5), baseline, paint);
			}
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (view instanceof CalendarMonthView) {
			if (((CalendarMonthView) view).getIndex() == 0) {
				outRect.set(0, DisplayUtils.dpToPx(32), 0, 0);
			} else {
				outRect.set(0, DisplayUtils.dpToPx(29), 0, 0);
			}
		}
	}
}
