/*
 * Draws a bitmap clipped to a rounded rectangle or an oval by filling that shape with a
 * BitmapShader, plus an optional stroked border. onBoundsChange stretches the shader to the
 * bounds, so setBounds must run before draw. The corner, border and oval setters take effect on
 * the next draw and do not invalidate on their own.
 */
package com.quarorix.in.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/** A bitmap drawn with round corners or as an oval, with an optional border. */
public class RoundedImageDrawable extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float cornerRadius;
    private float borderWidth;
    private boolean oval;

    public RoundedImageDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The paint fills every shape with the bitmap, so the outline that is drawn becomes the
        // image's mask.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    public void setOval(boolean oval) {
        this.oval = oval;
    }

    @Override
    public void setDither(boolean dither) {
        paint.setDither(dither);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // FILL stretches the bitmap to the bounds without keeping its aspect ratio; for example,
        // 100x50 into 200x200 scales x2 across and x4 down.
        rect.set(bounds);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect,
                android.graphics.Matrix.ScaleToFit.FILL);
        paint.getShader().setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        // In oval mode, cornerRadius is ignored.
        if (oval) {
            canvas.drawOval(rect, paint);
        } else {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
        if (borderWidth > 0) {
            RectF inner = new RectF(rect);
            // The border is inset by half its width because a stroke is centred on its path; this
            // keeps the whole border inside the bounds, so a width of 4 moves the path in by 2.
            inner.inset(borderWidth / 2, borderWidth / 2);
            if (oval) {
                canvas.drawOval(inner, borderPaint);
            } else {
                canvas.drawRoundRect(inner, cornerRadius, cornerRadius, borderPaint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the colour filter change only the image paint, not the border.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the area outside the shape is left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
