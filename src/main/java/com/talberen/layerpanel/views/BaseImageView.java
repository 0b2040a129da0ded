package com.talberen.layerpanel.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture shows only where the mask of {@link #getBitmap()} is opaque: the
 * drawable is drawn into a layer and the mask is applied over it with DST_IN.
 */
public abstract class BaseImageView extends ImageView {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseImageView(Context context) {
        super(context);
        init();
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /** The mask, the size of the view: opaque where the picture shows. */
    public abstract Bitmap getBitmap();

    @Override
    protected void onDraw(Canvas canvas) {
        // Before layout there is no area to draw and no view-sized mask, so nothing is drawn.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The offscreen layer makes DST_IN cut only this view's own drawing, not what the canvas
        // already holds beneath it.
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        // getBitmap must not return null. The mask is drawn at 0,0 unscaled, so it has to match
        // the view's size.
        canvas.drawBitmap(getBitmap(), 0, 0, maskPaint);
        // Restoring composites the masked layer onto the canvas.
        canvas.restoreToCount(save);
    }
}
