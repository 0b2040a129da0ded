/*
 * Transparent overlay that can draw a white rule-of-thirds grid: two horizontal and two vertical
 * 1dp lines. A touch-down turns the grid on, and only setIsShowGrid(false) turns it off. The view
 * returns false, so touches still go to the views beneath.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quarorix.in.util2.DisplayUtils;

public class LomoBorderView extends View {
	private boolean showGrid;
	/**
	 * While false, setIsShowGrid is ignored and the grid keeps its current state.
	 */
	private boolean gridEnabled = true;
	public LomoBorderView(Context context) {
		super(context);
	}
	public LomoBorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public LomoBorderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public void setIsShowGrid(boolean isShow) {
		if (!gridEnabled) {
			return;
		}
		showGrid = isShow;
		invalidate();
	}
	
	public void setIsEnableShowGrid(boolean isEnable) {
		gridEnabled = isEnable;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		setBackgroundColor(Color.TRANSPARENT);
		if (showGrid) {
			int w = getWidth();
			int h = getHeight();
			Paint p = new Paint();		//新建画笔类
			p.setDither(true);			//防抖动
			p.setColor(Color.WHITE);	//画笔颜色  
	        p.setStrokeWidth(DisplayUtils.dpToPx(1));//画笔宽度
	         
			// Integer division places lines at 333 and 666 on a 1000px height.
			canvas.drawLine(0, h / 3, w, h / 3, p);
			canvas.drawLine(0, h * 2 / 3, w, h * 2 / 3, p);
			canvas.drawLine(w / 3, 0, w / 3, h, p);
			canvas.drawLine(w * 2 / 3, 0, w * 2 / 3, h, p);
		}
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Because false is returned for the down event, later events of the gesture are not
		// delivered here.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setIsShowGrid(true);
		}
		return false;
	}
}
