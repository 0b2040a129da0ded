/*
 * Shows an image whose matrix is driven by a pager-aware gesture controller, and lets a long press
 * turn touches into dragging of the enclosing TouchFrameLayout inside the panel bounds. On
 * ACTION_DOWN, onTouchEvent posts a runnable to run 500 ms later. If the finger is still within
 * the touch slop when it runs, longPressed is set and the frame is marked as touched. From then
 * on, move events reposition the frame instead of feeding the controller. Controller state flows
 * back through applyTransform into the image matrix, while setImageDrawable and onSizeChanged push
 * image and viewport sizes into the controller settings. A short, still press without a long press
 * fires the registered click listener.
 */
package com.evvotec.zeroandroid.views.ctrlpanel;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.GestureControllerForPager;
import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.State;
import com.alexvasilkov.gestures.animation.ViewPositionAnimator;
import com.alexvasilkov.gestures.internal.Snapshot;
import com.alexvasilkov.gestures.views.interfaces.ClipView;
import com.alexvasilkov.gestures.views.interfaces.GestureView;
import com.alexvasilkov.gestures.views.utils.ViewClipHelper;
import com.evvotec.zeroandroid.utils.Logger;

public class DragGestureImageView extends ImageView implements GestureView,
        ClipView {
    /**
     * Created in the three-argument constructor, which every other constructor chains to; it is
     * final but still null while the ImageView superclass constructor runs, which setImageDrawable
     * checks for.
     */
    private final GestureControllerForPager gestureController;
    /**
     * Wraps draw() with pre and post hooks so clipView can restrict drawing to a given area.
     */
    private final ViewClipHelper overlayDrawer = new ViewClipHelper(this);
    /**
     * Reused for every transform so applyTransform allocates no new matrix per gesture frame.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Posted 500 ms after ACTION_DOWN and cancelled on up; deltaX and deltaY hold the latest move
     * distance, so a finger that has moved a full touch slop or more before it runs never enters
     * drag mode.
     */
    Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (Math.abs(deltaX) < touchSlop && Math.abs(deltaY) < touchSlop) {
                longPressed = true;
                // Relies on frameLayout, which only the TouchFrameLayout constructor sets.
                frameLayout.setIsTouch(true);
            }
            Logger.log("Long press!=========");
        }
    };
    /**
     * True from the long-press runnable until the next up or down; while true, touches move the
     * frame and bypass the gesture controller.
     */
    private boolean longPressed = false;
    private ViewPositionAnimator transformHelper;
    private BitmapCallback bitmapCallback;
    private TouchFrameLayout frameLayout;
    private long lastEventTime;
    /**
     * System scaled touch slop in pixels, the movement limit for both clicks and long presses.
     */
    private int touchSlop;
    private boolean canDrag = false;
    /**
     * targetX and targetY hold the clamped new frame position; deltaX and deltaY hold the raw
     * finger travel since the reference point, positive when the finger moves left or up.
     */
    float targetY;
    float targetX;
    float deltaX;
    float deltaY;
    private View.OnClickListener clickListener;
    /**
     * Panel width and height in pixels, index 0 and 1, kept by reference from setPerentWH; the
     * move branch reads it, so it must be set before dragging.
     */
    private int[] parentSize;
    private long pressTime;
    private Vibrator vibrator;
    /**
     * Created without a looper argument, so it uses the creating thread's looper and the
     * long-press runnable runs on that thread.
     */
    final Handler handler = new Handler();
    private float downX;
    private float downY;


    @Override
    public GestureController getController() {
        return getGestureController();
    }


    /**
     * Both the change and the reset callbacks go to applyTransform, so the image matrix always
     * mirrors the controller state. MATRIX scale type is needed for setImageMatrix to take effect.
     * Setting the current drawable again pushes its size into the controller, which did not exist
     * yet when the superclass constructor set the image.
     */
    public DragGestureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureController = new GestureControllerForPager(this);
        gestureController.addOnStateChangeListener(new GestureController.OnStateChangeListener() {
            @Override
            public void onStateChanged(State transform) {
                applyTransform(transform);
            }

            @Override
            public void onStateReset(State oldTransform, State newTransform) {
                applyTransform(newTransform);
            }
        });
        setScaleType(ImageView.ScaleType.MATRIX);
        setImageDrawable(getDrawable());
    }

    public boolean isCanDrag() {
        return canDrag;
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    /**
     * Ties the view to the frame it drags; the long-press and up handling call into this frame.
     */
    public DragGestureImageView(Context context, TouchFrameLayout layout) {
        this(context, null, 0);
        this.frameLayout = layout;
    }

    public DragGestureImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * After the normal clipped draw, a pending bitmapCallback gets a second render of the view
     * onto a Snapshot canvas built from the controller settings, without the clip hooks.
     */
    @Override
    public void draw(@NonNull Canvas canvas) {
        overlayDrawer.onPreDraw(canvas);
        super.draw(canvas);
        overlayDrawer.onPostDraw(canvas);
        // Generating clean bitmap if callback is set
        if (bitmapCallback != null) {
            final Snapshot snapshot = new Snapshot(gestureController.getSettings());
            super.draw(snapshot.getCanvas());
            bitmapCallback.onBitmap(snapshot.getBitmap());
            // Cleared so each setBitmapCallback call delivers exactly one bitmap.
            bitmapCallback = null;
        }
    }

    /**
     * @return Gesture controller that handles image touches and applies transformations to this view
     */
    public GestureControllerForPager getGestureController() {
        return gestureController;
    }

    /**
     * Created lazily on first request and reused afterwards.
     */
    public ViewPositionAnimator getTransformHelper() {
        if (transformHelper == null) {
            transformHelper = new ViewPositionAnimator(this);
        }
        return transformHelper;
    }

    @Override
    public void clipView(@Nullable RectF area) {
        overlayDrawer.clipView(area);
    }

    public void setBitmapCallback(BitmapCallback callback) {
        this.bitmapCallback = callback;
        invalidate();// Redraw so the next draw() delivers the bitmap
    }


    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        // Masking strips the pointer index bits so ACTION_POINTER_UP matches whichever finger is
        // lifted.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                longPressed = false;
                downX = ev.getRawX();
                downY = ev.getRawY();
                pressTime = ev.getEventTime();
                Logger.log("按下======");
                handler.postDelayed(longPressRunnable, 500);
                break;
            // Lifting any finger, not only the last one, ends the gesture: the timer is cancelled,
            // drag mode and the touched state are cleared and every position is zeroed.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPressRunnable);

                float xAmount = downX - ev.getRawX();
                float yAmount = downY - ev.getRawY();
                // A click needs no long press, at least 100 ms between down and up, less than
                // touchSlop travel on each axis, and a listener. Example: down at (200,300), up at
                // (205,298) after 150 ms, with a slop of 16, counts as a click.
                if (!longPressed
                        && isHeldAtLeast(pressTime, ev.getEventTime(), 100) && Math.abs(xAmount) < touchSlop && Math.abs(yAmount) < touchSlop && clickListener != null) {//是否是个点击的手势,时间和位移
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
                Logger.log("移动======");
                // Travel is measured from downX/downY, which stay at the press point until
                // dragging starts and then follow the finger.
                deltaX = downX - ev.getRawX();
                deltaY = downY - ev.getRawY();
                // Example: with the frame at y=100 and the finger 20 px higher, deltaY=20 and
                // targetY=80. For a 1000 px panel and a 300 px frame, targetY is clamped to the
                // range 0..700.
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
                // Targets are computed on every move but applied only in drag mode.
                if (longPressed && frameLayout != null) {//开始拖拽后
                    Logger.log("移动的位移：" + targetX + ",   " + targetY);
                    //拖拽视图跟随手指位移
                    ObjectAnimator yAnimator = ObjectAnimator.ofFloat(frameLayout, "y", frameLayout.getY(), targetY);
                    ObjectAnimator xAnimator = ObjectAnimator.ofFloat(frameLayout, "x", frameLayout.getX(), targetX);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(xAnimator, yAnimator);
                    // Zero duration sets the x and y properties at once, so the frame tracks the
                    // finger without lag.
                    set.setDuration(0);
                    set.start();
                    // Moving the reference point makes the next delta incremental, the distance
                    // since this move, rather than cumulative.
                    downX = ev.getRawX();
                    downY = ev.getRawY();
                }
                break;
        }
        // Outside drag mode every event also reaches the gesture controller for pan, zoom and
        // rotation; in drag mode the event is consumed here, so the image itself does not move.
        return !longPressed ? gestureController.onTouch(this, ev) : true;

    }


    /**
     * Inclusive: events exactly timeAmount ms apart count as held.
     */
    private boolean isHeldAtLeast(long pressTime, long eventTime, long timeAmount) {
        return eventTime - pressTime >= timeAmount;
    }


    public void setPerentWH(int[] panelSize) {
        this.parentSize = panelSize;
    }

    /**
     * Separate from setOnClickListener; this listener is fired only by the click test in
     * onTouchEvent.
     */
    public void setTouchClickListener(OnClickListener listener) {
        this.clickListener = listener;

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The viewport excludes padding; updateState then recomputes the controller state against
        // the new viewport.
        gestureController.getSettings().setViewport(

                w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());

        gestureController.updateState();

    }

    @Override
    public void setImageResource(int resId) {
        // Routed through setImageDrawable so the controller learns the new image size.
        setImageDrawable(getDrawableCompat(getContext(), resId));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (gestureController == null) {
            return; // Called from the superclass constructor; the image is applied again later
        }

        Settings state = gestureController.getSettings();
        final int oldImageW = state.getImageW();
        final int oldImageH = state.getImageH();

        // A null drawable sets the image size to 0x0. A drawable reporting -1 for either intrinsic
        // dimension, such as a ColorDrawable, is sized to the viewport. Any other drawable uses
        // its intrinsic size.
        if (drawable == null) {
            state.setImage(0, 0);
        } else if (drawable.getIntrinsicWidth() == -1 || drawable.getIntrinsicHeight() == -1) {
            // Drawable size is undefined
            state.setImage(state.getViewportW(), state.getViewportH());
        } else {
            state.setImage(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        }

        // Only a changed image size resets the controller, so an image of the same size keeps the
        // current zoom and rotation.
        if (oldImageW != state.getImageW() || oldImageH != state.getImageH()) {
            gestureController.resetState();
        }
    }


    /**
     * Copies the controller state into the shared matrix and applies it to the image.
     */
    protected void applyTransform(State transform) {
        transform.get(matrix);
        setImageMatrix(matrix);
    }

    /**
     * Context.getDrawable exists from API 21; older releases fall back to the Resources method.
     */
    private static Drawable getDrawableCompat(Context context, @DrawableRes int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(resId);
        } else {
            return context.getResources().getDrawable(resId);
        }

    }

    /**
     * Receives one render of the view made during the draw after setBitmapCallback.
     */
    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }

}
