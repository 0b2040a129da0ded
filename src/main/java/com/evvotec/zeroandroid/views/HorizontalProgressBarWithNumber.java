/*
 * Draws a horizontal progress bar itself, without the platform's drawing: a 2 dp line split by a
 * percentage label, the reached part in one colour, then the text, then the rest in a second
 * colour. The maximum starts at 100.
 */
package com.evvotec.zeroandroid.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar with its percentage written at the end of the reached part.
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mBarHeight;
    private final int mTextGap;

    public HorizontalProgressBarWithNumber(Context context) {
        this(context, null);
    }

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        float density = getResources().getDisplayMetrics().density;
        mBarHeight = (int) (2 * density);
        mTextGap = (int) (4 * density);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        setMax(100);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int textHeight = (int) (mPaint.descent() - mPaint.ascent());
        // The height is the taller of text and bar plus vertical padding, fitted to the parent's
        // spec; the width is whatever the spec gives.
        int height = getPaddingTop() + getPaddingBottom() + Math.max(textHeight, mBarHeight);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // The percentage uses integer division: progress 37 of max 200 shows 18%; Math.max(1, ...)
        // guards a zero max.
        String text = getProgress() * 100 / Math.max(1, getMax()) + "%";
        float textWidth = mPaint.measureText(text);
        // The reached length comes from the width left after the label and gap, so the label still
        // fits at 100%: width 500, text 40, gap 8 and 50% give 226.
        float reached = (width - textWidth - mTextGap) * getProgress() / Math.max(1, getMax());
        float left = getPaddingLeft();
        mPaint.setStrokeWidth(mBarHeight);
        mPaint.setColor(Color.rgb(0xFF, 0x57, 0x22));
        canvas.drawLine(left, centerY, left + reached, centerY, mPaint);
        canvas.drawText(text, left + reached + mTextGap / 2f,
                centerY - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        mPaint.setColor(Color.rgb(0xD0, 0xD0, 0xD0));
        canvas.drawLine(left + reached + textWidth + mTextGap, centerY, left + width, centerY, mPaint);
    }
}
