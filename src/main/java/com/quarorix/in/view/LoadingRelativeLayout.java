/*
 * RelativeLayout that adds a loading view to itself at construction and keeps that child's
 * visibility in step with its own: VISIBLE while the layout is visible, INVISIBLE otherwise. A
 * pre-draw listener rechecks this on each frame, and the setVisibility override applies it
 * immediately.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.quarorix.in.R;

public class LoadingRelativeLayout extends RelativeLayout {

    View loadingView;

    public LoadingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingRelativeLayout(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        //添加LodingView
        loadingView = LayoutInflater.from(context).inflate(R.layout.lofterin_loadingview, null);
        addView(loadingView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        //根据自身可见性同步loading的可见性
        getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // getVisibility reads only this layout's own flag, not whether an ancestor
                        // hides it.
                        if (getVisibility() == View.VISIBLE) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else {
                            loadingView.setVisibility(View.INVISIBLE);
                        }
                        // Returning true lets every draw pass go ahead.
                        return true;
                    }
                });
    }

    @Override
    public void setVisibility(int visibility) {
        // super is called only on a real change, but the child is updated even when the value is
        // the same.
        if(getVisibility() != visibility)
            super.setVisibility(visibility);

        if (visibility == GONE || visibility == INVISIBLE) {
            loadingView.setVisibility(View.INVISIBLE);
        } else if (visibility == VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }
}
