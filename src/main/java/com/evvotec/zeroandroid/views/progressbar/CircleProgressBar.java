/*
 * Draws a circular progress ring: a light gray full circle as the track, with a white arc over it
 * whose sweep is progress/max of 360 degrees, starting at twelve o'clock and running clockwise.
 * setProgress clamps the value and calls invalidate, so the next onDraw picks it up.
 */
package com.evvotec.zeroandroid.views.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring that fills clockwise from the top with the progress (0 to getMax()). */
public class CircleProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        // Clamps to [0, max] so the sweep in onDraw stays within 0..360 degrees; for example 150
        // becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is an eighth of the shorter side, and the oval is inset by a full stroke on
        // each side, so the half of the stroke that lies outside the oval stays inside the view.
        // For example, an 80x80 view gets a stroke of 10 and an oval from 10 to 70.
        float stroke = Math.min(getWidth(), getHeight()) / 8f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.WHITE);
        // -90 degrees starts the arc at the top; 25 of 100 gives a 90 degree sweep, a clockwise
        // quarter.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
    }
}
