/*
 * Forwards measure and size callbacks to a listener and infers from height changes whether the
 * keyboard was shown or hidden. A drop of more than 40dp means the keyboard appeared, and a rise
 * of more than 40dp means it went away.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.quarorix.in.util2.DisplayUtils;

public class SizeChangeRelativeLayout extends RelativeLayout {
    private int keyboardThreshold;
    private OnMeasureListener measureListener;
    public OnImeListener imeListener;

    public void setOnMeasureListener(OnMeasureListener measureListener){
        this.measureListener = measureListener;
    }

    public void setOnIMEListener(OnImeListener imeListener){
        this.imeListener = imeListener;
    }

    public SizeChangeRelativeLayout(Context context) {
        super(context);
    }

    public SizeChangeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(this.measureListener != null){
            measureListener.onMeasureBefore();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(this.measureListener != null){
            measureListener.onMeasureAfter();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(this.measureListener != null){
            measureListener.onSizeChanged2(w, h, oldw, oldh);
        }

        // Computed on the first size change, since it needs display metrics; 0 means it is not yet
        // set.
        if(keyboardThreshold == 0){
            keyboardThreshold = DisplayUtils.dpToPx(40);
        }

        // oldh is 0 on the first layout, which is skipped. Example: with a 120px threshold, a
        // change from 1800 to 1100 reports visible, 1100 to 1800 reports hidden, and a 60px change
        // reports nothing.
        if (oldh != 0 && this.imeListener != null) {
            if (oldh - h > keyboardThreshold) {
                imeListener.onImeVisibilityChanged(true);
            } else if (h - oldh > keyboardThreshold) {
                imeListener.onImeVisibilityChanged(false);
            }
        }
    }

    public interface OnMeasureListener{
        void onMeasureBefore();
        void onMeasureAfter();
        void onSizeChanged2(int w, int h, int oldw, int oldh);
    }

    public interface OnImeListener {
        void onImeVisibilityChanged(boolean isVisible);
    }


}
