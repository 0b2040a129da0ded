/*
 * Fills the view with the border colour and draws the background rectangle inside the border.
 * Inside that it draws a grid of rowCount by columnCount cells, each a filled rectangle, a filled
 * circle or a scaled bitmap depending on the FrameShape. Colours, grid size, border, padding and
 * margin come from XML attributes, defaulting to white, a 1x1 grid and zero sizes. setContentUrl
 * starts a load through the image loader, and the result is resized to 200x200 and stored. Each
 * IMG cell then draws that bitmap stretched to the cell.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.quarorix.in.R;
import com.quarorix.in.net.QuarorixInImageLoader;

public class FramedPictureView extends View {
    /**
     * Defaults to RECT; IMG draws no cells until a bitmap has loaded.
     */
    FrameShape viewType = FrameShape.RECT;
    private int backgroundColor;
    private int borderColor;
    private int contentColor;
    private int rowCount;
    private int columnCount;
    private int borderWidth;
    /**
     * contentPadding insets the whole grid from the border, and contentMargin is the gap between
     * neighbouring cells.
     */
    private int contentPadding;
    private int contentMargin;

    Paint backgroundPaint;
    Paint contentPaint;

    Bitmap bitmap;
    String contentUrl;
    QuarorixInImageLoader imageLoader;

    public FramedPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FramedPictureView);
        if(array!=null){
            this.backgroundColor = array.getColor(R.styleable.FramedPictureView_lofterin_backgroundColor, Color.WHITE);
            this.borderColor = array.getColor(R.styleable.FramedPictureView_lofterin_borderColor, Color.WHITE);
            this.contentColor = array.getColor(R.styleable.FramedPictureView_lofterin_contentColor, Color.WHITE);
            this.rowCount = array.getInt(R.styleable.FramedPictureView_lofterin_row_count, 1);
            this.columnCount = array.getInt(R.styleable.FramedPictureView_lofterin_column_count, 1);
            this.borderWidth = array.getDimensionPixelSize(R.styleable.FramedPictureView_lofterin_borderWidth, 0);
            this.contentPadding = array.getDimensionPixelSize(R.styleable.FramedPictureView_lofterin_content_padding, 0);
            this.contentMargin = array.getDimensionPixelSize(R.styleable.FramedPictureView_lofterin_content_margin, 0);
            array.recycle();
        }

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);

        contentPaint = new Paint();
        contentPaint.setColor(contentColor);
        // The loader is obtained once per view and reused by every setContentUrl call.
        imageLoader = QuarorixInImageLoader.getInstance(context);
    }

    public void setViewType(FrameShape viewType) {
        this.viewType = viewType;
        FramedPictureView.this.invalidate();
    }

    //对外接口-加载图片并显示出来
    public void setContentUrl(final String url) {
        this.contentUrl = url;
        imageLoader.loadImage(url, new QuarorixInImageLoader.ImageListener() {
            @Override
            public void onLoaded(Object result, String requestUrl) {
                // Ignores results for an earlier URL, by comparing the URL the listener was
                // created for with the current content URL.
                if(requestUrl.equals(url) && url.equals(FramedPictureView.this.contentUrl)) {
                    Bitmap bitmap = (Bitmap) result;
                    // Resized to 200x200 whatever its shape, then stretched again to the cell size
                    // in drawContent.
                    FramedPictureView.this.bitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, false);
                    FramedPictureView.this.invalidate();
                }
            }

            @Override
            public void onError(int errorCode, String requestUrl) {

            }

            @Override
            public boolean isStopped() {
                // Returning false means the listener never reports itself as stopped.
                return false;
            }
        },0,0);
    }

    /**
     * Redraws so the new grid takes effect.
     */
    public void setGridSize(int rowCount, int columnCount){
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Turns on anti-aliasing and bitmap filtering for everything drawn in this pass.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));

        //绘制外边框
        canvas.drawColor(borderColor);
        //绘制背景
        canvas.drawRect(borderWidth, borderWidth, getWidth() - borderWidth, getHeight() - borderWidth, backgroundPaint);

        //绘制内容
        drawContent(canvas, viewType);
    }

    private void drawContent(Canvas canvas, FrameShape viewType) {
        //每个格子的宽高
        int width = (int)((getWidth() - 2*borderWidth - 2*contentPadding - contentMargin*(columnCount - 1)) / (float)columnCount);
        int height = (int)((getHeight() - 2*borderWidth - 2*contentPadding - contentMargin*(rowCount - 1)) / (float)rowCount);
        for(int i=0; i<rowCount; i++){
            for(int j=0; j<columnCount; j++){
                int move_y = borderWidth + i * (contentMargin + height) + contentPadding;
                int move_x = borderWidth + j * (contentMargin + width) + contentPadding;

                switch (viewType){
                    case RECT:
                        canvas.drawRect(move_x, move_y, move_x + width, move_y + height, contentPaint);
                        break;

                    case CIRCLE:
                        // The radius comes from the width alone, so a cell that is not square
                        // still gets a circle half the cell width across.
                        canvas.drawCircle(move_x + width/2, move_y + height/2, width/2, contentPaint);
                        break;

                    default:
                        if (bitmap == null) {
                            // Without a bitmap the method returns at the first IMG cell, so no
                            // cell gets its background rectangle either.
                            return;
                        }
                        canvas.drawRect(move_x,  move_y, move_x + width, move_y + height, contentPaint);

                        //缩放图片填满格子
                        float tempW = (float)width / bitmap.getWidth();
                        float tempH = (float)height / bitmap.getHeight();
                        Matrix mMatrix = new Matrix();
                        mMatrix.postScale(tempW, tempH);

                        mMatrix.postTranslate(move_x, move_y);
                        canvas.drawBitmap(bitmap, mMatrix, null);
                }
            }
        }


    }

    /**
     * The padding, margin and border setters do not redraw; the change shows on the next draw.
     */
    public void setContent_padding(int content_padding) {
        this.contentPadding = content_padding;
    }

    public void setContent_margin(int content_margin) {
        this.contentMargin = content_margin;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public int getContent_padding() {
        return contentPadding;
    }

    public enum FrameShape {
        RECT, CIRCLE, IMG
    }

    /**
     * Unlike the size setters, this one redraws at once.
     */
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }
    

    public int getBorderColor() {
        return borderColor;
    }
}
