/*
 * Overrides getBitmap to return a black mask shaped as a quadrilateral. The right edge spans the
 * full height, while the left edge is inset by one seventh of the height at both top and bottom.
 * The instance method sizes the mask to the view's current width and height.
 */
package com.talberen.layerpanel.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

public class TiImageView extends BaseImageView {


    public TiImageView(Context context) {
        super(context);
    }

    public TiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TiImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static Bitmap getBitmap(int width, int height) {
        Path path = new Path();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        path.reset();
        // Integer division applies. Height 700 puts the left points at y=100 and y=600, while
        // height 10 gives y=1 and y=6 because height/7 is computed before multiplying by 6.
        path.moveTo(0, height / 7); // 此点为多边形的起点
        path.lineTo(width, 0);
        path.lineTo(width,height);
        path.lineTo(0, height/7 * 6);
        path.lineTo(0,height / 7);
        path.close(); // 使这些点构成封闭的多边形
        canvas.drawPath(path, paint);
        return bitmap;
    }

    @Override
    public Bitmap getBitmap() {
        return getBitmap(getWidth(),getHeight());
    }
}
