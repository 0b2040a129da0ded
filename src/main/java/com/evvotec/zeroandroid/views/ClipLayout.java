/*
 * Stacks an ImageView drawn through a shared Matrix under a ClipView, both filling the layout.
 * Setting a bitmap, or a size change, scales it to cover a square four fifths of the shorter side
 * and centres it. One-finger moves then translate and two-finger moves scale that same matrix, and
 * clip() redraws the source through it into a bitmap the size of the ClipView's clip rectangle.
 * The matrix is thus the one record of both what the user sees and what gets cut out.
 */
package com.evvotec.zeroandroid.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Crop area of the cropper screen: the source image, moved with one finger and zoomed with two,
 * under a ClipView whose hole (square, or a circle with setClipStyle(true)) is what clip() returns.
 */
public class ClipLayout extends FrameLayout {

    private ImageView imageView;
    private ClipView clipView;
    private Bitmap source;
    private Matrix matrix = new Matrix();
    private float lastX, lastY, lastDistance;

    public ClipLayout(Context context) {
        this(context, null);
    }

    public ClipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        clipView = new ClipView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(clipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Square side for the clip view, e.g. 864 for a 1080x1920 layout; fitImage uses the same
        // formula, so the image covers a square of exactly this size.
        int side = Math.min(w, h) * 4 / 5;
        clipView.setSize(side, side);
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    public void setClipStyle(boolean isCircle) {
        clipView.setClipStyle(isCircle);
    }

    /** Shows the bitmap scaled to cover the clip area, centred on it. */
    public void setSourceImage(Bitmap bitmap, Window window) {
        source = bitmap;
        imageView.setImageBitmap(bitmap);
        fitImage();
    }

    private void fitImage() {
        int side = Math.min(getWidth(), getHeight()) * 4 / 5;
        if (source == null || side == 0) {
            return;
        }
        // The larger ratio makes the shorter image side fill the square: a 2000x1000 bitmap and
        // side 864 give max(0.432, 0.864) = 0.864, so 1728x864.
        float scale = Math.max((float) side / source.getWidth(), (float) side / source.getHeight());
        matrix.setScale(scale, scale);
        // Centres the scaled image in the layout: (1080 - 1728) / 2 = -324 px horizontally in the
        // example above.
        matrix.postTranslate((getWidth() - source.getWidth() * scale) / 2,
                (getHeight() - source.getHeight() * scale) / 2);
        imageView.setImageMatrix(matrix);
    }

    /** Turns the source image by the given degrees and fits it again. */
    public void rotate(int degrees) {
        if (source == null) {
            return;
        }
        Matrix turn = new Matrix();
        turn.postRotate(degrees);
        // Builds a new, turned bitmap and passes it through setSourceImage, which replaces the
        // source and refits it, so earlier panning and zooming are dropped.
        setSourceImage(Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), turn, true), null);
    }

    /** The part of the image that the clip area shows. */
    public Bitmap clip() {
        RectF rect = clipView.getClipRect();
        Bitmap clipped = Bitmap.createBitmap(Math.max(1, (int) rect.width()), Math.max(1, (int) rect.height()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(clipped);
        // Shifting by the rectangle's top-left corner puts that corner at the new bitmap's origin,
        // so drawing the source through the on-screen matrix copies just the covered part; without
        // a source the result stays transparent.
        canvas.translate(-rect.left, -rect.top);
        if (source != null) {
            canvas.drawBitmap(source, matrix, null);
        }
        return clipped;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = distance(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, the other finger's position becomes the pan
                // origin, so the image does not jump on the next move.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float distance = distance(event);
                    // Scaling waits until a start distance exists, then scales by the ratio of
                    // distances about the fingers' midpoint: 200 px growing to 300 px gives 1.5.
                    if (lastDistance > 0) {
                        float scale = distance / lastDistance;
                        matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2,
                                (event.getY(0) + event.getY(1)) / 2);
                    }
                    lastDistance = distance;
                } else {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                imageView.setImageMatrix(matrix);
                break;
        }
        return true;
    }

    private float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
