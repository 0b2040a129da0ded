package com.evvotec.zeroandroid.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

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
        if (capturing || blurredView == null || blurredView.getWidth() == 0 || getAlpha() == 0) {
            return;
        }
        int w = Math.max(1, blurredView.getWidth() / DOWNSAMPLE);
        int h = Math.max(1, blurredView.getHeight() / DOWNSAMPLE);
        Bitmap small = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas smallCanvas = new Canvas(small);
        smallCanvas.scale(1f / DOWNSAMPLE, 1f / DOWNSAMPLE);
        smallCanvas.translate(blurredView.getX() - getX(), blurredView.getY() - getY());
        capturing = true;
        blurredView.draw(smallCanvas);
        capturing = false;
        boxBlur(small, blurRadius);
        canvas.drawBitmap(small, null, new Rect(0, 0, getWidth(), getHeight()), null);
        canvas.drawColor(overlayColor);
        small.recycle();
    }

    /** Averages each pixel with its neighbours within the radius, in rows then in columns. */
    private static void boxBlur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        pixels = pass(pass(pixels, w, h, radius, 1, w), w, h, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private static int[] pass(int[] in, int w, int h, int radius, int step, int lineStep) {
        int[] out = new int[in.length];
        int lines = step == 1 ? h : w;
        int length = step == 1 ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, n++) {
                    int p = in[line * lineStep + k * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                }
                out[line * lineStep + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        }
        return out;
    }
}
