/*
 * Contract for a target whose text size, colour, gravity, typeface and content can be set one
 * property at a time.
 */
package com.evvotec.zeroandroid.views.ctrlpanel;

import android.graphics.Typeface;

public interface TextToolsInterface {
	
	/**
	 * 设置文字大小
	 */
	public void setTextSize(float size);
	/**
	 * 设置文字颜色
	 */
	public void setTextColor(int color);
	/**
	 * 设置文字gravity
	 */
	public void setTextGravity(int gravity);
	/**
	 * 设置字体
	 */
	public void setTypeface(Typeface typeface);
	/**
	 * 设置文字内容
	 */
	public void setText(String text);
}
