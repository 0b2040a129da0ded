/*
 * A RelativeLayout used inside a DragLayout, taking all touches while the drawer is not closed.
 * While the drawer is open or moving, touches are intercepted so children never get them, and a
 * finger lift closes the drawer. When the drawer is closed, it behaves as a plain RelativeLayout.
 * setDragLayout must be called before any touch arrives.
 */
package com.evvotec.zeroandroid.views.draglayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InDragRelativeLayout extends RelativeLayout {

	private DragLayout dl;

	public InDragRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public InDragRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InDragRelativeLayout(Context context) {
		super(context);
	}
	
	public void setDragLayout(DragLayout dl) {
		this.dl =dl;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if(dl.getStatus()!=DragLayout.Status.Close)
			return true;
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isOnTouch = true;
		// Returning true here consumes every event of the gesture, so the ACTION_UP that closes
		// the drawer is delivered.
		if(dl.getStatus() != DragLayout.Status.Close) {   //如果是打开
			if(event.getAction() == MotionEvent.ACTION_UP)
				dl.close();
		} else {
			isOnTouch = super.onTouchEvent(event);
		}
		return isOnTouch;
	}

}
