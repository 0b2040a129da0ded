/*
 * Draws one bitmap through a transform matrix, clipped to the shape named by the layer config's
 * panel type. The matrix is reset to cover the view on the first draw after a new bitmap or a size
 * change. After that, one-finger drags translate it and the scale detector's pinches scale it
 * about the fingers. A touch sequence that neither passes the touch slop nor uses a second finger
 * ends in performClick.
 */
package com.talberen.layerpanel.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.evvotec.zeroandroid.ui.samplepanel.LayerImageConfigModel;

/**
 * One image layer of a panel: it shows a bitmap clipped to the layer's shape (the panel types of
 * LayerImageConfigModel), lets one finger drag it and two fingers zoom it, and reports a tap as a
 * click.
 */
public class LayerTouchImageView extends View {
    private Bitmap sourceImage;
    private LayerImageConfigModel imageConfig;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Path clipPath = new Path();
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    /**
     * Stays false until the matrix suits the current bitmap and size; fitting waits for onDraw
     * because the view may have no size yet when a bitmap is set.
     */
    private boolean fitted;
    private float lastX, lastY, downX, downY;
    /**
     * Records whether the current touch sequence has panned or zoomed; only a sequence that leaves
     * it false counts as a click.
     */
    private boolean moved;

    public LayerTouchImageView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                moved = true;
                invalidate();
                return true;
            }
        });
    }

    public void setImageConfig(LayerImageConfigModel imageConfig) {
        this.imageConfig = imageConfig;
        invalidate();
    }

    /** Shows a new bitmap, scaled to cover the layer and centred. */
    public void setSourceImage(Bitmap bitmap) {
        sourceImage = bitmap;
        fitted = false;
        invalidate();
    }

    private void fit(int w, int h) {
        matrix.reset();
        // The larger ratio makes the bitmap cover the view and crops the overflow: a 400x200
        // bitmap in a 300x300 view scales by max(0.75, 1.5) = 1.5 to 600x300, then shifts by (300
        // - 600) / 2 = -150 on x.
        float scale = Math.max(w / (float) sourceImage.getWidth(), h / (float) sourceImage.getHeight());
        matrix.postScale(scale, scale);
        matrix.postTranslate((w - sourceImage.getWidth() * scale) / 2f, (h - sourceImage.getHeight() * scale) / 2f);
        fitted = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size discards the user's pan and zoom, and the next draw fits the bitmap again.
        fitted = false;
    }

    /** The layer's shape in view coordinates, as OverlapView cuts it. */
    private Path shape(int w, int h) {
        clipPath.reset();
        RectF bounds = new RectF(0, 0, w, h);
        int type = imageConfig == null ? LayerImageConfigModel.SQUARENESS : imageConfig.getPanelType();
        switch (type) {
            case LayerImageConfigModel.CIRCLE:
                // The radius is half the width, so on a view taller or shorter than it is wide the
                // circle does not meet the top and bottom edges.
                clipPath.addCircle(w / 2f, h / 2f, w / 2f, Path.Direction.CW);
                break;
            case LayerImageConfigModel.Arc:
                // An arc from 200 degrees, sweeping 135 degrees to 335, closed through the centre
                // into a wedge.
                clipPath.arcTo(bounds, 200, 135);
                clipPath.lineTo(w / 2f, h / 2f);
                clipPath.close();
                break;
            case LayerImageConfigModel.triangle:
                clipPath.moveTo(0, 0);
                clipPath.lineTo(w, 0);
                clipPath.lineTo(0, h);
                clipPath.close();
                break;
            case LayerImageConfigModel.ROUNDSQUARE:
                float lt = imageConfig.getRadiusLeftTop(), rt = imageConfig.getRadiusRightTop();
                float rb = imageConfig.getRadiusRightBottom(), lb = imageConfig.getRadiusLeftBottom();
                // Each corner uses the same radius for x and y, in the order Path expects:
                // left-top, right-top, right-bottom, left-bottom.
                clipPath.addRoundRect(bounds, new float[]{lt, lt, rt, rt, rb, rb, lb, lb}, Path.Direction.CW);
                break;
            case LayerImageConfigModel.ROUNDSQUARE2:
                clipPath.addRoundRect(bounds, 12, 12, Path.Direction.CW);
                break;
            case 6:
                clipPath.addOval(bounds, Path.Direction.CW);
                break;
            default:
                clipPath.addRect(bounds, Path.Direction.CW);
                break;
        }
        return clipPath;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceImage == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (!fitted) {
            fit(getWidth(), getHeight());
        }
        canvas.save();
        canvas.clipPath(shape(getWidth(), getHeight()));
        canvas.drawBitmap(sourceImage, matrix, paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                moved = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    // Past the slop, panning starts with the step since the last event, not with
                    // the whole distance from the down point: with a slop of 8, reaching 10 px
                    // moves the image only by that last step.
                    if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                        moved = true;
                    }
                    if (moved) {
                        matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                        invalidate();
                    }
                }
                // Updated on every move, even while pinching, so a pan that resumes afterwards
                // starts from the latest point without a jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When the first pointer lifts, the other one (index 1) becomes the pan's
                // reference point; otherwise index 0 does.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    performClick();
                }
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
