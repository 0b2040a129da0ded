/*
 * Draws a seek bar with a label showing how far the progress is from 10, marked "-", " " or "+".
 * The bar also draws a short line from the thumb to the bar's centre, a dot at the centre, and
 * optionally one dot per step. init runs after the superclass constructor, sets large fixed
 * paddings and reads the thumb width. It relies on mThumb, which only the setThumb override
 * assigns. onDraw then uses those paddings and maginW to place the line and the label.
 */
package com.evvotec.zeroandroid.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

public class ZeroSeekBar extends android.widget.SeekBar {
	
	//滑块宽度的一半
	private int maginW;
	
	private Paint mPaint;
	
	private OnSeekBarChangeListener mListener;
	/**
	 * Image size reserved above the bar: the whole height goes into top padding, half the width on
	 * each side, and it also positions the label.
	 */
	private int mImgWidth = 180;
	private int mImgHei = 180;
	/**
	 * Radius of the centre dot; also lifts the progress line by this amount above the bar's
	 * vertical centre.
	 */
	private int radius = 10;
	
	
	public ZeroSeekBar(Context context) {
		super(context, null);
		init();
	}
	
	public ZeroSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ZeroSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	
	private void init() {
		isDrawCustomBackground = false;
		
		mBackgroundLittleRoundDotPaint = new Paint();
		mBackgroundLittleRoundDotPaint.setAntiAlias(true);
		mBackgroundLittleRoundDotPaint.setColor(Color.WHITE);
		mBackgroundLittleRoundDotPaint.setStyle(Paint.Style.FILL);
		
		getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				post(new Runnable() {
					@Override
					public void run() {
						int h = getMeasuredHeight();
					}
				});
			}
		});
		// With the default 180x180 size and zero existing padding, this sets padding to left 90,
		// top 180, right 90, bottom 20.
		setPadding();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTypeface(Typeface.DEFAULT);
		mPaint.setTextSize(30);
		mPaint.setColor(0xff23fc4f);
		mPaint.setStyle(Style.FILL);
		
		// Needs a thumb already set, since the getter returns mThumb unchanged.
		maginW = getSeekBarThumb().getMinimumWidth()/2;
	}
	
	@Override
	public void setThumb(Drawable thumb) {
		super.setThumb(thumb);
		// Kept so getSeekBarThumb can return the drawable that init and the width calculation use.
		mThumb = thumb;
	}
	
	public Drawable getSeekBarThumb() {
		return mThumb;
	}
	
	
	private boolean isDrawCustomBackground;
	private Paint mBackgroundLittleRoundDotPaint;
	
	public void setDrawCustomBackground(boolean bool) {
		isDrawCustomBackground = bool;
	}
	
	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
	}
	
	/**
	 * Also reports onStopTrackingTouch, so a listener that acts on release reacts to code-driven
	 * changes as if the user let go of the thumb.
	 */
	public void setProgressAndDisplay(int progress) {
		setProgress(progress);
		if(mListener!=null) {
			mListener.onStopTrackingTouch(ZeroSeekBar.this);
		}
	}
	
	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		super.setOnSeekBarChangeListener(l);
		// Saved so setProgressAndDisplay can call the listener directly.
		mListener = l;
	}
	
	Drawable mThumb;
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int barWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		// Whole pixels per progress unit; for example, a width of 600 and a max of 20 give 30.
		int barSec = barWidth / getMax();
		// Vertical middle of the area below the top padding; for example, a height of 300 with a
		// top padding of 180 gives 180 + 60 = 240.
		int cavasY = getPaddingTop() + ((getMeasuredHeight() - getPaddingTop()) / 2);
		
		if(isDrawCustomBackground) {
			canvas.save();
			canvas.translate(getPaddingLeft(), cavasY);
			// The float step keeps dot spacing from drifting through integer rounding; restore
			// undoes all the translations.
			for(int i=0; i<getMax(); i++) {
				canvas.drawCircle(0, 0, 10, mBackgroundLittleRoundDotPaint);
				canvas.translate((float)barWidth/getMax(), 0);
			}
			canvas.drawCircle(getMeasuredWidth()/2, 0, radius, mBackgroundLittleRoundDotPaint);
			canvas.restore();
		}
		
		canvas.save();
		//画圆
		canvas.translate(barWidth/2+getPaddingLeft(), cavasY-radius);
		mPaint.setColor(0xffffffff);
		canvas.drawCircle(0, 0, radius, mPaint);
		canvas.restore();
		
		//绘制文字
		canvas.save();
		canvas.translate(0, 0);
		mPaint.setStrokeWidth(5);
		String text;
		// With a max of 20, a progress of 7 gives "3-" with a line from the thumb to the centre,
		// 10 gives "0 ", and 14 gives "4+".
		if(getProgress()<getMax()/2) {
			text = Math.abs(getProgress()-10)+"-";
			canvas.drawLine(getProgress()*barSec+getPaddingLeft()+maginW, cavasY-radius, 
					getMeasuredWidth()/2, cavasY-radius, mPaint);
		} else if(getProgress() == getMax()/2) {
			text = Math.abs(getProgress()-10)+" ";
		} else {
			text = Math.abs(getProgress()-10)+"+";
			canvas.drawLine(getMeasuredWidth()/2, cavasY-radius,
					getProgress()*barSec+getPaddingLeft()-maginW+radius*1.5f, cavasY-radius, mPaint);
		}
		float mTextWidth= mPaint.measureText(text);
		Rect r = getProgressDrawable().getBounds();
		
		// Moves across the progress drawable in proportion to progress, centred on the reserved
		// image width; y sits inside the top padding band, at 90 plus a quarter of the text height
		// for the default size.
		float x = r.width()*getProgress()/getMax()+mImgWidth/2-mTextWidth/2+getPaddingLeft()/2;
		float y = mImgHei/2+getTextHei()/4;
		canvas.drawText(text, x, y, mPaint);
		canvas.restore()	;
	}
	
	
	private float getTextHei() {
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Height from the font top to the descent, rounded up, plus 2 pixels.
		return  (float) Math.ceil(fm.descent - fm.top) + 2;
	}
	
	private void setPadding() {
		int top = getBitmapHeigh();
		int bottom = 20;
		int left = getBitmapWidth() / 2 + getPaddingLeft();
		int right = getBitmapWidth() / 2 + getPaddingRight();
		setPadding(left, top, right, bottom);
	}
	
	private int getBitmapWidth() {
		return (int) Math.ceil(mImgWidth);
	}

	private int getBitmapHeigh() {
		return (int) Math.ceil(mImgHei);
	}
}
