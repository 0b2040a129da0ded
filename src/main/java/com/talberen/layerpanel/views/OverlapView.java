/*
 * Draws a mask over a layer panel. The background bitmap is tiled across the configured container
 * size, and a transparent hole is cut for each layer in the shape its panel type selects.
 * setConfig must come before setBackground, because building the mask reads the container size and
 * the layer list from the config. onDraw copies the finished mask to the canvas at the origin.
 * Detaching recycles the mask, and the next onDraw rebuilds it from the stored background.
 */
package com.talberen.layerpanel.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.evvotec.zeroandroid.ui.samplepanel.LayerImageConfigModel;
import com.evvotec.zeroandroid.ui.samplepanel.LayerPanelConfigModel;

public class OverlapView extends View {

    private final int SHADOW_COLOR = 0xffff0000;
    /**
     * Tiled background with transparent holes, sized to the config's container rather than to the
     * view.
     */
    private Bitmap mRectBitmap;
    /**
     * Kept so onDraw can rebuild mRectBitmap after a detach has recycled it.
     */
    private Bitmap mBackground;
    private Paint mEmptyPaint = new Paint();
    private LayerPanelConfigModel mConfig;
    private Paint paint = new Paint();
    private Path path;
    /**
     * CLEAR mode makes every covered pixel fully transparent whatever the paint colour, so the
     * white colour has no visible effect.
     */
    private Paint transparentPaint;

    public OverlapView(Context context) {
        super(context);
        init(context);
    }

    public OverlapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OverlapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        path = new Path();
        transparentPaint = new Paint();
        transparentPaint.setAntiAlias(true);
        transparentPaint.setColor(getResources().getColor(android.R.color.white));
        transparentPaint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.CLEAR));
        paint.setAntiAlias(true);
        paint.setColor(SHADOW_COLOR);
    }

    public void setConfig(LayerPanelConfigModel config) {
        this.mConfig = config;
    }

    /**
     * Builds the mask immediately and keeps the bitmap for later rebuilds.
     */
    public void setBackground(Bitmap bitmap) {
        mBackground = bitmap;
        setOverlap(bitmap);
    }

    private void setOverlap(Bitmap bitmap) {

        mRectBitmap = Bitmap.createBitmap(mConfig.getContainerW(), mConfig.getContainerH(), Bitmap.Config.ARGB_8888);
        BitmapDrawable mBgDrawable = new BitmapDrawable(bitmap);
        mBgDrawable.setBounds(new Rect(0, 0, mConfig.getContainerW(), mConfig.getContainerH()));
        // REPEAT repeats the bitmap rather than stretching it. For example, a 100x100 tile fills a
        // 300x200 container with 3x2 copies.
        mBgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Canvas temp = new Canvas(mRectBitmap);
        mBgDrawable.draw(temp);
        for (int i = 0; i < mConfig.getLayerConfigModels().size(); i++) {
            // Each element is cast to LayerImageConfigModel, so any other element type throws
            // ClassCastException.
            LayerImageConfigModel imageConfig = (LayerImageConfigModel) mConfig.getLayerConfigModels().get(i);
            switch (imageConfig.getPanelType()) {
                // Circle centred in the layer box, with a radius of half the width. For example, a
                // 100x60 box at margins (10,20) gives centre (60,50) and radius 50, overflowing
                // the box vertically.
                case 0:
                    temp.drawCircle(imageConfig.getLeftMargin() + imageConfig.getParamsW() / 2, imageConfig.getTopMargin() + imageConfig.getParamsH() / 2, imageConfig.getParamsW() / 2, transparentPaint);
                    break;
                case 1:
                    // Cuts out the full layer box.
                    temp.drawRect(getBoundRect(imageConfig), transparentPaint);
                    break;
                case 2:
                    // Pie slice of the box's ellipse from 200 degrees clockwise to 335, an upper
                    // wedge; useCenter joins both ends to the centre.
                    temp.drawArc(getBoundRect(imageConfig), 200, 135, true, transparentPaint);
                    break;
                case 3:
                    // Triangle through the box's top-left, top-right and bottom-left corners,
                    // which is the upper-left half cut by the diagonal.
                    path.reset();
                    path.moveTo(imageConfig.getLeftMargin(), imageConfig.getTopMargin()); // 此点为多边形的起点
                    path.lineTo(imageConfig.getLeftMargin() + imageConfig.getParamsW(), imageConfig.getTopMargin());
                    path.lineTo(imageConfig.getLeftMargin(), imageConfig.getTopMargin() + imageConfig.getParamsH());
                    path.lineTo(imageConfig.getLeftMargin(), imageConfig.getTopMargin());
                    path.close(); // 使这些点构成封闭的多边形
                    temp.drawPath(path, transparentPaint);
                    break;
                case 4:
                    // Four circles, each touching the two box edges at its corner, with each
                    // corner using its own radius.
                    temp.drawCircle(imageConfig.getLeftMargin() + imageConfig.getRadiusLeftTop(), imageConfig.getTopMargin() + imageConfig.getRadiusLeftTop(), imageConfig.getRadiusLeftTop(), transparentPaint);
                    temp.drawCircle(imageConfig.getLeftMargin() + imageConfig.getParamsW() - imageConfig.getRadiusRightTop(), imageConfig.getTopMargin() + imageConfig.getRadiusRightTop(), imageConfig.getRadiusRightTop(), transparentPaint);
                    temp.drawCircle(imageConfig.getLeftMargin() + imageConfig.getRadiusLeftBottom(), imageConfig.getTopMargin() + imageConfig.getParamsH() - imageConfig.getRadiusLeftBottom(), imageConfig.getRadiusLeftBottom(), transparentPaint);
                    temp.drawCircle(imageConfig.getLeftMargin() + imageConfig.getParamsW() - imageConfig.getRadiusRightBottom(), imageConfig.getTopMargin() + imageConfig.getParamsH() - imageConfig.getRadiusRightBottom(), imageConfig.getRadiusRightBottom(), transparentPaint);

                    // Octagon through the points where each corner circle meets the box edges.
                    // Together with the circles, it forms a rounded rectangle with independent
                    // corner radii.
                    path.reset();
                    path.moveTo(imageConfig.getLeftMargin(), imageConfig.getTopMargin() + imageConfig.getRadiusLeftTop()); // 此点为多边形的起点
                    path.lineTo(imageConfig.getLeftMargin() + imageConfig.getRadiusLeftTop(), imageConfig.getTopMargin());
                    path.lineTo(imageConfig.getLeftMargin() + imageConfig.getParamsW() - imageConfig.getRadiusRightTop(), imageConfig.getTopMargin());
                    path.lineTo(imageConfig.getLeftMargin() + imageConfig.getParamsW(), imageConfig.getTopMargin() + imageConfig.getRadiusRightTop());

                    path.lineTo(imageConfig.getLeftMargin() + imageConfig.getParamsW(), imageConfig.getTopMargin() + imageConfig.getParamsH() - imageConfig.getRadiusRightBottom());
                    path.lineTo(imageConfig.getLeftMargin() + imageConfig.getParamsW() - imageConfig.getRadiusRightBottom(), imageConfig.getTopMargin() + imageConfig.getParamsH());
                    path.lineTo(imageConfig.getLeftMargin() + imageConfig.getRadiusLeftBottom(), imageConfig.getTopMargin() + imageConfig.getParamsH());
                    path.lineTo(imageConfig.getLeftMargin(), imageConfig.getTopMargin() + imageConfig.getParamsH() - imageConfig.getRadiusLeftBottom());

                    path.lineTo(imageConfig.getLeftMargin(), imageConfig.getTopMargin() + imageConfig.getRadiusLeftTop());
                    path.close(); // 使这些点构成封闭的多边形
                    temp.drawPath(path, transparentPaint);
                    break;
                case 5:
                    // Rounded rectangle with fixed 12-pixel corner radii.
                    temp.drawRoundRect(getBoundRect(imageConfig), 12, 12, transparentPaint);
                    break;
                case 6:
                    // Ellipse inscribed in the layer box. Panel types outside 0 to 6 cut nothing.
                    temp.drawOval(getOvalBoundRect(imageConfig), transparentPaint);
                    break;
                default:
                    break;
            }

        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebuilds the mask after a detach has recycled it, provided a background was set.
        if (mRectBitmap == null && mBackground != null) {
            setOverlap(mBackground);
        }
        if (mRectBitmap != null) {
            canvas.drawBitmap(mRectBitmap, 0, 0, mEmptyPaint);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycled on detach; onDraw rebuilds it from the last background after reattaching.
        if (mRectBitmap != null) {
            mRectBitmap.recycle();
            mRectBitmap = null;
        }
    }

    private RectF getLeftTopRect(LayerImageConfigModel imageConfig) {
        return new RectF(imageConfig.getLeftMargin(), imageConfig.getTopMargin(), imageConfig.getLeftMargin() + imageConfig.getRadiusLeftTop(), imageConfig.getTopMargin() + imageConfig.getRadiusLeftTop());
    }

    private RectF getLeftBottomArcRect(LayerImageConfigModel imageConfig) {
        return new RectF(imageConfig.getLeftMargin(), imageConfig.getTopMargin() + imageConfig.getParamsH() - imageConfig.getRadiusLeftBottom(), imageConfig.getLeftMargin() + imageConfig.getRadiusLeftBottom(), imageConfig.getTopMargin() + imageConfig.getParamsH());
    }

    private RectF getOvalBoundRect(LayerImageConfigModel imageConfig) {
        return new RectF(imageConfig.getLeftMargin(), imageConfig.getTopMargin(), imageConfig.getLeftMargin() + imageConfig.getParamsW(), imageConfig.getTopMargin() + imageConfig.getParamsH());
    }

    /**
     * Layer box in container coordinates, spanning from the margins to the margins plus width and
     * height. For example, margins (10,20) and size 100x60 give (10,20)-(110,80).
     */
    public RectF getBoundRect(LayerImageConfigModel imageConfig) {
        return new RectF(imageConfig.getLeftMargin(), imageConfig.getTopMargin(), imageConfig.getLeftMargin() + imageConfig.getParamsW(), imageConfig.getTopMargin() + imageConfig.getParamsH());
    }
}
