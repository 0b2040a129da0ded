/*
 * A RelativeLayout that carries a checked flag, so list choice modes and state-list drawables can
 * mark it. setChecked stores the flag and refreshes the drawable state, so background selectors
 * see state_checked. It then pushes the same value to each direct child that implements Checkable.
 */
package com.evvotec.zeroandroid.activitys.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableLayout extends RelativeLayout implements Checkable {
	private boolean checked = false;
	/**
	 * Merged into the drawable state only while the layout is checked.
	 */
	private static final int[] CHECKED_STATE = { android.R.attr.state_checked };

	public CheckableLayout(Context context) {
		super(context);
		init();
	}

	public CheckableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public CheckableLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
	}

	@Override
	public boolean isChecked() {
		return checked;
	}
	@Override
	public void setChecked(boolean checked) {
		// Must be assigned before refreshDrawableState, because that call ends up in
		// onCreateDrawableState, which reads isChecked().
		this.checked = checked;
		refreshDrawableState();
		int count = getChildCount();
		for(int i = 0; i < count; i++){
			View child = getChildAt(i);
			if(child instanceof Checkable){
				((Checkable)child).setChecked(checked);
			}
		}
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Reserving one extra slot gives mergeDrawableStates room to append state_checked.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if(isChecked()){
			mergeDrawableStates(drawableState, CHECKED_STATE);
		}
		return drawableState;
	}

	@Override
	public void toggle() {
		// Only the flag flips here; the drawable refresh and the push to children happen only in
		// setChecked.
		checked = !checked;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
}
