/*
 * Draws a crop overlay: the whole view is covered with half-transparent black except for a centred
 * hole, rectangular or circular, which gets a light outline. The overlay is rendered once into
 * mRectBitmap by refreshRectBitmap, which runs on every size change and also from onDraw when no
 * bitmap exists; onDraw then only copies that bitmap to the screen. The hole geometry comes from
 * getClipRect, which centres the size given to setSize. setSize and setClipStyle only store
 * values, so they show up only at the next rebuild: call them before layout, or before the view is
 * next resized or reattached.
 */
package com.evvotec.zeroandroid.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.utils.UiUtils;
import com.socks.library.KLog;

public class ClipView extends View {

    /**
     * the shadow color.
     */
    private final int SHADOW_COLOR = 0x7F000000;

    /**
     * the bitmap of the shadow region.
     */
    private Bitmap mRectBitmap;

    /**
     * clip area wdith.
     */
    private int mClipWidth = 0;

    /**
     * clip area height.
     */
    private int mClipHeight = 0;

    /**
     * a empty paint for draw bitmap.
     */
    private Paint mEmptyPaint = new Paint();

    /**
     * Whether the clip form is a circle
     */
    boolean isCircle = false;

    public ClipView(Context context) {
        super(context);
    }

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // At this point getWidth and getHeight already report the new size, so the overlay is
        // rebuilt at the new dimensions.
        refreshRectBitmap();
    }


    /**
     * Stores the flag and nothing more; the overlay keeps its current shape until
     * refreshRectBitmap runs again.
     */
    public void setClipStyle(boolean isCircle) {
        this.isCircle = isCircle;
        KLog.e("this clip style is :" + isCircle);
    }

    // 画背景
    private void refreshRectBitmap() {
        // One dp in pixels (for example 3 px at density 3). It sets the border thickness in
        // drawGuidlines, so it must be set before that call below.
        paintW = UiUtils.dip2px(getContext(), 1);
        // 半透明蒙层
        Bitmap recBitmap = mRectBitmap;
        // The previous bitmap is kept in recBitmap and recycled only after the new one is
        // assigned, so mRectBitmap never points at a recycled bitmap while this runs.
        mRectBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas temp = new Canvas(mRectBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(SHADOW_COLOR);
        temp.drawRect(0, 0, temp.getWidth(), temp.getHeight(), paint);

        // 裁边框
        Paint transparentPaint = new Paint();
        transparentPaint.setAntiAlias(true);
        transparentPaint.setColor(getResources().getColor(
                android.R.color.white));
        // CLEAR zeroes the destination pixels whatever the paint colour is, so drawing with this
        // paint cuts a fully transparent hole in the shadow.
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        RectF clipRect = getClipRect();
        if (isCircle) {
            // The hole's radius is half the rect's width; the outline in drawCirclelines uses half
            // of the smaller side, so the two match only when the rect is square.
            temp.drawCircle((clipRect.left + clipRect.right) / 2,
                    (clipRect.top + clipRect.bottom) / 2,
                    (clipRect.right - clipRect.left) / 2, transparentPaint);
            drawCirclelines(temp, clipRect);
        } else {
            temp.drawRect(clipRect, transparentPaint);
            drawGuidlines(temp, clipRect);
        }

        if (recBitmap != null) {
            recBitmap.recycle();
        }
    }

    private void drawCirclelines(Canvas canvas, RectF clipRect) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3.0f);
        paint.setColor(getResources().getColor(R.color.grey_100));
        float r1 = (clipRect.right - clipRect.left) / 2;
        float r2 = (clipRect.bottom - clipRect.top) / 2;
        float r = Math.min(r1, r2);
        float centreX = (clipRect.right + clipRect.left) / 2;
        float centerY = (clipRect.bottom + clipRect.top) / 2;
        canvas.drawCircle(centreX, centerY, r, paint);

    }

    private float paintW;

    /**
     * Paints four filled strips, each paintW thick, along the inside edges of clipRect, so the
     * border sits inside the cleared hole rather than on the shadow.
     */
    private void drawGuidlines(Canvas canvas, RectF clipRect) {

        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.grey_100));
        // 顶部
        canvas.drawRect(clipRect.left, clipRect.top, clipRect.right, clipRect.top + paintW, paint);
        // 左部
        canvas.drawRect(clipRect.left, clipRect.top, clipRect.left + paintW, clipRect.bottom, paint);
        // 底部
        canvas.drawRect(clipRect.left, clipRect.bottom - paintW, clipRect.right, clipRect.bottom, paint);
        // 右部
        canvas.drawRect(clipRect.right - paintW, clipRect.top, clipRect.right, clipRect.bottom, paint);

    }

    /**
     * get the clip view area.
     */
    public RectF getClipRect() {
        // Centres an mClipWidth by mClipHeight box. Example: view 1080x1920 and size 800x800 give
        // left 140, top 560, rect (140, 560, 940, 1360). If the size is unset, or the box leaves
        // no positive margin on either axis, an empty rect (0,0,0,0) is returned.
        RectF ret = new RectF();
        int width = getWidth();
        int height = getHeight();
        // 此处，我先按照宽度，将裁剪框定在正中间，然后再次计算左右空余间隙，设定高度
        if (mClipWidth != 0 && mClipHeight != 0) {
            // radius holds the horizontal margin on each side, not a circle radius.
            int radius = (width - mClipWidth) / 2;
            int top = (height - mClipHeight) / 2;
            if (radius > 0 && top > 0) {
                ret.set(radius, top, radius + mClipWidth, top + mClipHeight);
            } else {
                Log.e("ClipView", "Clip cal err");
            }
        }
        return ret;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This rebuild covers reattaching after onDetachedFromWindow with no resize; the size
        // check keeps createBitmap from being given a zero dimension.
        if (mRectBitmap == null && getWidth() > 0 && getHeight() > 0) {
            refreshRectBitmap();
        }
        if (mRectBitmap != null) {
            canvas.drawBitmap(mRectBitmap, 0, 0, mEmptyPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mRectBitmap != null) {
            // The field is cleared, so onDraw after reattaching without a resize rebuilds the
            // overlay instead of drawing a recycled bitmap.
            mRectBitmap.recycle();
            mRectBitmap = null;
        }
    }

    /**
     * set the clip view size.
     */
    public void setSize(int clipViewWidth, int clipViewHeight) {
        // Neither value is validated here; getClipRect later falls back to an empty rect when the
        // box does not fit inside the view.
        mClipWidth = clipViewWidth;
        mClipHeight = clipViewHeight;
    }
}
