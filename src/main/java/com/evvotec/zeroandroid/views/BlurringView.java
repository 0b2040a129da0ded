/*
 * Draws a blurred, downscaled snapshot of the assigned view, shifted so that the part lying under
 * this view is shown, stretched back to full size and tinted with the overlay colour. Each onDraw
 * renders the other view into a bitmap an eighth of this view's size, blurs it with FastBlur at
 * the set radius, and recycles both bitmaps afterwards.
 */
package com.evvotec.zeroandroid.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.evvotec.zeroandroid.helper.FastBlur;

/**
 * Shows a blurred copy of another view (the one behind it) under an overlay colour.
 */
public class BlurringView extends View {

    private static final int DOWNSAMPLE = 8;

    private View blurredView;
    private int blurRadius = 1;
    private int overlayColor;
    private boolean capturing;

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(View view) {
        blurredView = view;
    }

    public void setBlurRadius(int radius) {
        blurRadius = radius;
    }

    public void setOverlayColor(int color) {
        overlayColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips work while a capture is running, before the other view has a width, or while this
        // view is fully transparent; the capturing flag stops recursion when this view is drawn as
        // part of the blurred view.
        if (capturing || blurredView == null || blurredView.getWidth() == 0 || getAlpha() == 0) {
            return;
        }
        // A 100x50 view gives a 12x6 bitmap; Math.max keeps it at least 1x1.
        int w = Math.max(1, getWidth() / DOWNSAMPLE);
        int h = Math.max(1, getHeight() / DOWNSAMPLE);
        Bitmap small = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas smallCanvas = new Canvas(small);
        smallCanvas.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
        smallCanvas.translate(blurredView.getX() - getX(), blurredView.getY() - getY());
        capturing = true;
        blurredView.draw(smallCanvas);
        capturing = false;
        Bitmap blurred = new FastBlur().fastblur(small, blurRadius, null);
        canvas.drawBitmap(blurred, null, new Rect(0, 0, getWidth(), getHeight()), null);
        canvas.drawColor(overlayColor);
        small.recycle();
        blurred.recycle();
    }
}
