/*
 * Hosts a TextView and lets a long press drag the enclosing TouchFrameLayout around the panel,
 * with the same timing, click test and bounds clamping as the image view but a fixed 10 px slop.
 * On ACTION_DOWN a runnable is posted to run 500 ms later; it enters drag mode if the finger has
 * stayed within the slop. Move events then reposition the frame through zero-length animations,
 * and an up event clears every position. onTouchEvent returns true for all events, so the layout
 * consumes the whole gesture itself. frameLayout comes from the two-argument constructor and
 * parentSize from setPerentWH; up events read the first, move events both.
 */
package com.evvotec.zeroandroid.views.ctrlpanel;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvotec.zeroandroid.utils.Logger;

public class DragTextLayout extends LinearLayout {
    private TouchFrameLayout frameLayout;

    public TextView getTextView() {
        return textView;
    }

    /**
     * Adds the view as a child filling this layout; a second call adds another child, while
     * getTextView returns only the latest one.
     */
    public void setTextView(TextView textView) {
        this.textView = textView;
        textView.setHint("点击我输入文字");
        addView(textView,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
    }

    private TextView textView;
    private int touchSlop;
    /**
     * True from the long-press runnable until the next up or down; only then do move events move
     * the frame.
     */
    private boolean longPressed = false;
    float targetY;
    float targetX;
    float deltaX;
    float deltaY;
    private int[] parentSize;
    private long pressTime;
    private long lastEventTime;
    private Vibrator vibrator;
    final Handler handler = new Handler();
    private float downX;
    private float downY;
    private View.OnClickListener clickListener;
    /**
     * Runs 500 ms after a press unless cancelled by an up event; drag mode starts only if the
     * latest travel is under the slop on both axes.
     */
    Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (Math.abs(deltaX) < touchSlop && Math.abs(deltaY) < touchSlop) {
                longPressed = true;
                frameLayout.setIsTouch(true);
            }
            Logger.log("Long press!=========");
        }
    };

    /**
     * The only constructor that sets frameLayout, which up and long-press handling call into.
     */
    public DragTextLayout(Context context, TouchFrameLayout frameLayout) {
        super(context);
        this.frameLayout=frameLayout;
        initialize(context);

    }

    public DragTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);

    }

    public DragTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);

    }

    /**
     * The slop is a fixed 10 pixels rather than the system scaled value.
     */
    private void initialize(Context context) {
        touchSlop = 10;
        super.setClickable(true);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // The masked action lets ACTION_POINTER_UP match whichever finger is lifted.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Logger.log("按下===================");
                longPressed = false;
                downX = ev.getRawX();
                downY = ev.getRawY();
                pressTime = ev.getEventTime();
                handler.postDelayed(longPressRunnable, 500);
                break;
            // Any finger lifted ends the gesture: the timer is cancelled, drag mode and the
            // touched state are cleared, and positions are zeroed.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                Logger.log("抬起===================");
                handler.removeCallbacks(longPressRunnable);

                float xAmount = downX - ev.getRawX();
                float yAmount = downY - ev.getRawY();
                // Example: down at (100,100), up at (104,97) after 120 ms gives travel 4 and 3,
                // both under 10, so the listener fires; 95 ms would not.
                if (!longPressed
                        && isHeldAtLeast(pressTime, ev.getEventTime(), 100)
                        && Math.abs(xAmount) < touchSlop && Math.abs(yAmount) < touchSlop
                        && clickListener != null) {//是否是个点击的手势,时间和位移
                    clickListener.onClick(this);
                }
                longPressed = false;
                frameLayout.setIsTouch(false);
                targetY = 0;
                targetX = 0;
                downX = 0;
                downY = 0;
                deltaX = 0;
                deltaY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive deltas mean the finger moved left or up from the reference point.
                deltaX = downX - ev.getRawX();
                deltaY = downY - ev.getRawY();
                // Example: frame at x=50, finger 80 px to the left gives targetX=-30, clamped to
                // 0; the upper bound is the panel width minus the frame width.
                targetY = frameLayout.getY() - deltaY;
                targetX = frameLayout.getX() - deltaX;
                if (targetY < 0) {
                    targetY = 0;
                } else if (targetY > parentSize[1] - frameLayout.getHeight()) {
                    targetY = parentSize[1] - frameLayout.getHeight();
                }              //Y轴边界处理
                if (targetX < 0) {
                    targetX = 0;
                } else if (targetX > parentSize[0] - frameLayout.getWidth()) {
                    targetX = parentSize[0] - frameLayout.getWidth();
                }    //x轴边界处理
                if (longPressed && frameLayout != null) {//开始拖拽后
                    Logger.log("移动的位移：" + targetX + ",   " + targetY);
                    //拖拽视图跟随手指位移
                    ObjectAnimator yAnimator = ObjectAnimator.ofFloat(frameLayout, "y", frameLayout.getY(), targetY);
                    ObjectAnimator xAnimator = ObjectAnimator.ofFloat(frameLayout, "x", frameLayout.getX(), targetX);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(xAnimator, yAnimator);
                    // Zero duration applies the new x and y at once.
                    set.setDuration(0);
                    set.start();
                    // Moving the reference point makes the next delta the distance since this
                    // move.
                    downX = ev.getRawX();
                    downY = ev.getRawY();
                }
                break;
        }
        // Returning true for every action keeps later events of the gesture coming here, whether
        // or not a click or drag results.
        return true;
    }

    /**
     * Inclusive: exactly timeAmount ms apart counts as held.
     */
    private boolean isHeldAtLeast(long pressTime, long eventTime, long timeAmount) {
        return eventTime - pressTime >= timeAmount;
    }

    /**
     * The array is kept by reference, so the caller's later changes to it also change the drag
     * bounds.
     */
    public void setPerentWH(int[] panelSize) {
        this.parentSize = panelSize;
    }

    public void setTouchClickListener(OnClickListener listener) {
        this.clickListener = listener;

    }


}
