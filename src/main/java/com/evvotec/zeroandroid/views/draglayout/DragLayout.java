/*
 * Slides the second child horizontally between 0 and 70 percent of the layout width, either by
 * ViewDragHelper gestures or by a 200 ms ValueAnimator from open() and close(). A closed drawer is
 * grabbed only from the left edge; once it is not closed, the content can be dragged directly.
 * Both paths store the left offset in mainLeft and call dispatchDrag, which derives the Close,
 * Drag or Open status from it and reports the fraction and the open and close changes to the
 * listener. onLayout applies mainLeft again, so a relayout does not snap the content back.
 */
package com.evvotec.zeroandroid.views.draglayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A side drawer: the first child is the menu, the second the main content, which slides to the
 * right (by drag or by open()) to show the menu, and back by close().
 */
public class DragLayout extends FrameLayout {

    public enum Status {
        Drag, Open, Close
    }

    public interface DragListener {
        void onOpen();

        void onClose();

        void onDrag(float percent);
    }

    private final ViewDragHelper dragHelper;
    private DragListener dragListener;
    private View mainView;
    private int range;
    private int mainLeft;
    private Status status = Status.Close;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // A closed drawer opens only from the left edge, so the content keeps its own swipes.
                return child == mainView && status != Status.Close;
            }

            @Override
            public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                // An edge swipe captures the content even while closed, which tryCaptureView alone
                // refuses.
                dragHelper.captureChildView(mainView, pointerId);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return range;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(0, Math.min(range, left));
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // Any rightward speed opens and any leftward speed closes; with no speed the
                // halfway point decides, e.g. range 700 and left 400 opens.
                boolean open = xvel > 0 || (xvel == 0 && mainLeft > range / 2);
                if (dragHelper.settleCapturedViewAt(open ? range : 0, 0)) {
                    ViewCompat.postInvalidateOnAnimation(DragLayout.this);
                }
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                mainLeft = left;
                dispatchDrag();
            }
        });
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public Status getStatus() {
        return status;
    }

    public void open() {
        slideTo(range);
    }

    public void close() {
        slideTo(0);
    }

    /**
     * Animates from the current offset and moves the content with offsetLeftAndRight rather than
     * the drag helper, so computeScroll plays no part; it does nothing before inflation has found
     * the content.
     */
    private void slideTo(int left) {
        if (mainView == null) {
            return;
        }
        ValueAnimator slide = ValueAnimator.ofInt(mainLeft, left).setDuration(200);
        slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mainLeft = (Integer) animation.getAnimatedValue();
                mainView.offsetLeftAndRight(mainLeft - mainView.getLeft());
                dispatchDrag();
            }
        });
        slide.start();
    }

    private void dispatchDrag() {
        Status last = status;
        // The status comes only from the offset: exactly 0 is Close, exactly range is Open,
        // anything else is Drag.
        status = mainLeft == 0 ? Status.Close : mainLeft == range ? Status.Open : Status.Drag;
        if (dragListener == null) {
            return;
        }
        // Reports progress from 0 to 1, e.g. 350 of 700 is 0.5; a range of zero before sizing
        // reports 0.
        dragListener.onDrag(range == 0 ? 0 : (float) mainLeft / range);
        // onOpen and onClose fire only on entering that status, not on every frame spent in it.
        if (status != last && status == Status.Open) {
            dragListener.onOpen();
        } else if (status != last && status == Status.Close) {
            dragListener.onClose();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content is the second child by position; the first child is left where FrameLayout
        // puts it.
        mainView = getChildAt(1);
        if (mainView instanceof InDragRelativeLayout) {
            ((InDragRelativeLayout) mainView).setDragLayout(this);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A 1000 px wide layout gives a 700 px range.
        range = (int) (w * 0.7f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mainView != null) {
            // FrameLayout lays the content back at 0, so the stored offset must be applied again.
            mainView.offsetLeftAndRight(mainLeft - mainView.getLeft());
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        dragHelper.processTouchEvent(e);
        return true;
    }
}
