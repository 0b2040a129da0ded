/*
 * Overlay that draws dashed guide lines when a target rectangle is centred on the T-shirt
 * rectangle. It draws a vertical line through the target's centre when the horizontal centres
 * match within 1px, a horizontal line when the vertical centres match, and both when both match.
 * The rectangles come from setRects, and the lines appear only after setShowLine(true). Touches
 * are never consumed, so they reach the views underneath.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quarorix.in.util2.DisplayUtils;

public class TshirtCenterLineView extends View {
    private final static int MODE_BOTH = 0;
    private final static int MODE_VERTICAL = 1;
    private final static int MODE_HORIZONTAL = 2;
    private final static int MODE_NONE = 3;
    RectF tshirtRect;
    RectF targetRect;
    float lineX;
    float lineY;
    boolean showLine;

    public TshirtCenterLineView(Context context) {
        super(context);
    }

    public TshirtCenterLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.TRANSPARENT);
        if (showLine) {
            // Dashes are 1dp drawn and 1dp skipped, with a 1dp light grey stroke.
            PathEffect pathRgbEffect = new DashPathEffect(new float[]{DisplayUtils.dpToPx(1), DisplayUtils.dpToPx(1)}, 0);
            Paint paint = new Paint();
            paint.reset();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(DisplayUtils.dpToPx(1));
            paint.setColor(0xFFDDDDDD);
            paint.setAntiAlias(true);
            paint.setPathEffect(pathRgbEffect);
            switch (getMode()){
                case MODE_NONE:

                    break;
                case MODE_VERTICAL:
                    drawVerticalLine(canvas, paint);
                    break;
                case MODE_HORIZONTAL:
                    drawHorizontalLine(canvas, paint);
                    break;
                case MODE_BOTH:
                    drawHorizontalLine(canvas, paint);
                    drawVerticalLine(canvas, paint);
                    break;
            }
        } else {
            canvas.drawColor(Color.TRANSPARENT);
        }
    }

    /**
     * The line spans the full view height at the target's centre X, not just the T-shirt area.
     */
    private void drawVerticalLine(Canvas canvas, Paint paint) {
        float centerX = centerX(targetRect);
        Path path = new Path();
        path.moveTo(centerX, 0);
        path.lineTo(centerX, getHeight());
        canvas.drawPath(path, paint);
    }

    private void drawHorizontalLine(Canvas canvas, Paint paint) {
        float centerY = centerY(targetRect);
        Path path = new Path();
        path.moveTo(0, centerY);
        path.lineTo(getWidth(), centerY);
        canvas.drawPath(path, paint);
    }

    /**
     * Example: T-shirt centre (200.4, 300) and target centre (200, 305). X differs by 0.4, which
     * is under 1, and Y differs by 5, so the mode is MODE_VERTICAL. The combined check comes
     * first, because either single check would also pass when both centres match.
     */
    private int getMode() {
        int mode = MODE_NONE;
        // compare Tshirt with Target
        if (Math.abs(centerX(tshirtRect) - centerX(targetRect)) < 1.0f
                && Math.abs(centerY(tshirtRect) - centerY(targetRect)) < 1.0f) {
            // both
            mode = MODE_BOTH;
        } else if (Math.abs(centerX(tshirtRect) - centerX(targetRect)) < 1.0f) {
            mode = MODE_VERTICAL;
        } else if (Math.abs(centerY(tshirtRect) - centerY(targetRect)) < 1.0f){
            mode = MODE_HORIZONTAL;
        } else {
            mode = MODE_NONE;
        }

        return mode;
    }

    private float centerX(RectF rect) {
        return (rect.left + rect.right) / 2;
    }

    private float centerY(RectF rect) {
        return (rect.top + rect.bottom) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch to the views below.
        return false;
    }

    public void setShowLine(boolean showLine) {
        // Ignored until both rectangles are set, so showLine can only turn on once both rectangles
        // have been given.
        if (tshirtRect == null || targetRect == null) {
            return;
        }
        this.showLine = showLine;
        invalidate();
    }

    /**
     * The rectangles are kept by reference and read on each draw.
     */
    public void setRects(RectF tshirtRect, RectF targetRect) {
        this.tshirtRect = tshirtRect;
        this.targetRect = targetRect;
        invalidate();
    }
}
