/*
 * Lets the first child be dragged straight down with a ViewDragHelper, and finishes the hosting
 * Activity once the child reaches the layout's full height. Touches are taken only while the child
 * cannot scroll further up. On release the child settles either back to the top or down to the
 * bottom, and computeScroll drives that settle frame by frame. Each position change reaches the
 * listener as a fraction of the finish anchor, capped at 1, and as a fraction of the height.
 */
package com.evvotec.zeroandroid.utils.swpieback;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the screen's content; pulling the content down past the finish anchor closes the activity,
 * a shorter pull lets it spring back. The listener hears each position as fractions of the anchor
 * and of the height; with fling-back enabled a fast downward fling closes it too.
 */
public class SwipeBackLayout extends FrameLayout {

    public interface SwipeBackListener {
        void onViewPositionChanged(float fractionAnchor, float fractionScreen);
    }

    private final ViewDragHelper dragHelper;
    private SwipeBackListener listener;
    private boolean enableFlingBack = true;
    private float finishAnchor;
    private int dragged;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    public void setEnableFlingBack(boolean enableFlingBack) {
        this.enableFlingBack = enableFlingBack;
    }

    public void setFinishAnchor(float finishAnchor) {
        this.finishAnchor = finishAnchor;
    }

    public void setOnPullToBackListener(SwipeBackListener listener) {
        this.listener = listener;
    }

    /**
     * Finish distance in pixels: the set anchor when it is positive, otherwise a quarter of the
     * height, e.g. 400 px for a 1600 px tall layout.
     */
    private float anchor() {
        return finishAnchor > 0 ? finishAnchor : getHeight() / 4f;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        // Intercepts only when a first child exists and is already at its top, so a list inside
        // keeps its own scrolling until then; the drag helper then judges the gesture.
        return content != null && !content.canScrollVertically(-1) && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getChildAt(0);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getHeight();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return Math.max(0, Math.min(top, getHeight()));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            dragged = top;
            if (listener != null) {
                // With a 400 px anchor and a 1600 px height, top 200 reports 0.5 and 0.125;
                // Math.max(1, ...) avoids dividing by a zero height.
                listener.onViewPositionChanged(Math.min(1f, top / anchor()), (float) top / Math.max(1, getHeight()));
            }
            // The child can arrive at the full height by the drag itself or by the settle that
            // onViewReleased starts.
            if (top >= getHeight() && getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Closes when the drag got past the anchor or, with fling-back on, the downward speed
            // is above eight times the helper's minimum fling velocity; anything else springs back
            // to 0.
            boolean back = dragged >= anchor() || (enableFlingBack && yvel > dragHelper.getMinVelocity() * 8);
            dragHelper.settleCapturedViewAt(0, back ? getHeight() : 0);
            invalidate();
        }
    }
}
