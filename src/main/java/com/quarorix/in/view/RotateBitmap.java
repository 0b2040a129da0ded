/*
 * Wraps a Drawable with a rotation angle and the Bitmap taken from it, so a view can build the
 * transform and on-screen size of the rotated image. The constructors and setDrawable take the
 * bitmap straight from a BitmapDrawable, or from the first frame of an AnimationDrawable, and
 * leave it unchanged for other drawable kinds. getMatrix, isSwapped and the display-size getters
 * all read the current degrees and bitmap. recycle3 recycles the bitmaps behind the drawable and
 * drops the drawable reference.
 */
package com.quarorix.in.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * This is a wrapper class for a Bitmap. It holds rotation info to do the
 * rotation easier.
 * 
 */

public class RotateBitmap {
    public static final String TAG = "RotateBitmap";

    public Bitmap bitmap;

    public Bitmap getBitmap3() {
        return bitmap;
    }

    private int degrees;
    private Drawable drawable;

    public RotateBitmap(Drawable d) {
        drawable = d;
        degrees = 0;
        if (d instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) d).getBitmap();
        } else if (d instanceof AnimationDrawable) {
            AnimationDrawable ad = (AnimationDrawable) d;
            // Only runs when the animation has at least one frame; frame 0 is cast to
            // BitmapDrawable.
            if (ad.getNumberOfFrames() > 0)
            bitmap = ((BitmapDrawable)ad.getFrame(0)).getBitmap();
        }	
    }

    public RotateBitmap(Drawable d, int degrees) {
        drawable = d;
        // The remainder keeps the angle between -359 and 359 and keeps its sign, so 450 becomes 90
        // and -450 becomes -90; setDegrees stores its value as given.
        this.degrees = degrees % 360;
        if (d instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) d).getBitmap();
        } else if (d instanceof AnimationDrawable) {
            AnimationDrawable ad = (AnimationDrawable) d;
            if (ad.getNumberOfFrames() > 0)
            bitmap = ((BitmapDrawable)ad.getFrame(0)).getBitmap();
        }

    }

    public void setDegrees(int degrees) {
        this.degrees = degrees;
    }


    public int getDegrees() {
        return degrees;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable d) {
        drawable = d;

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof AnimationDrawable) {
            AnimationDrawable ad = (AnimationDrawable) drawable;
            // Unlike the constructors, setDrawable starts the animation before it reads frame 0.
            ad.start();
            if (ad.getNumberOfFrames() > 0)
            bitmap = ((BitmapDrawable)ad.getFrame(0)).getBitmap();
        }
    }




    /**
     * 生成仿射变换matrix
     * @return 返回matrix
     */
    public Matrix getMatrix() {
        Matrix m=new Matrix();
        // The identity matrix is returned when there is no rotation or no bitmap.
        if (degrees != 0 && bitmap != null) {
            // Moves the bitmap centre to the origin, rotates, then moves it to the centre of the
            // rotated box. For a 200x100 bitmap at 90 degrees this translates by (-100,-50),
            // rotates, then translates by (50,100), so the image fills a 100x200 box starting at
            // (0,0).
            m.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));
            m.postRotate(degrees);
            m.postTranslate(getDisplayWidth() / 2, getDisplayHeight() / 2);
        }
        return m;
    }

    /**
     * 旋转角度是否平行坐标轴(是否水平方向，还是竖直方向)
     * @return
     */
    public boolean isSwapped() {
        // True for an odd number of whole quarter turns, such as 90, 270 or -90, and false for 0,
        // 180 or 45. Width and height are then exchanged.
        return ((degrees / 90) % 2 != 0); //degrees/90为偶数则平行坐标轴
    }

    /**
     * 获取显示高度
     * @return
     */
    public int getDisplayHeight() {
        // A value of -1 means there is no bitmap yet.
        if(bitmap==null){
            return -1;
        }else{
            if (isSwapped()) {
                return bitmap.getWidth();
            } else {
                return bitmap.getHeight();
            }
        }
    }

    /**
     * 获取实际显示宽度
     * @return
     */
    public int getDisplayWidth() {
        if(bitmap==null){
            return -1;
        }else{
            if (isSwapped()) {
                return bitmap.getHeight();
            } else {
                return bitmap.getWidth();
            }
        }
    }

    public void recycle3() {
        // Does nothing once the drawable has been cleared, so a repeated call has no effect.
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                ((BitmapDrawable)drawable).getBitmap().recycle();
            } else if (drawable instanceof AnimationDrawable) {
                AnimationDrawable ad = (AnimationDrawable)drawable;
                ad.stop();
                for (int i = 0; i < ad.getNumberOfFrames(); i++) {
                    ((BitmapDrawable)ad.getFrame(i)).getBitmap().recycle();
                }
            }
            drawable = null;
        }
    }
}
