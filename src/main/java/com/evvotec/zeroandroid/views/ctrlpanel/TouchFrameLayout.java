/*
 * A FrameLayout that draws edge handles around its content and lets the user drag one edge at a
 * time to resize itself by rewriting its own FrameLayout.LayoutParams. onLayout records the view's
 * bounds in the parent, updateZones turns them into four local hit rectangles, and onTouchEvent
 * chooses a zone on press and resizes on each move within size limits. The handle paints change
 * colour with the preview and touching flags. The view registers with EventBusHelper, and an
 * optional delete button posts an event through it.
 */
package com.evvotec.zeroandroid.views.ctrlpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.datas.eventbus.EventBusHelper;
import com.evvotec.zeroandroid.datas.eventbus.EventBusModel;
import com.evvotec.zeroandroid.utils.DensityUtils;
import com.evvotec.zeroandroid.utils.Logger;
import com.evvotec.zeroandroid.utils.PreferenceUtils;

/**
 * 可以拖动的framelayout
 */
public class TouchFrameLayout extends FrameLayout implements EventBusHelper.EventBusListener {

    private static final String TAG = "TouchImageFrameLayout";

    /**
     * Results of hitTestZone; ZONE_NONE means the press missed every band, so later moves change
     * nothing.
     */
    private static final int ZONE_NONE = 0;
    private static final int ZONE_LEFT = 1;
    private static final int ZONE_TOP = 2;
    private static final int ZONE_RIGHT = 3;
    private static final int ZONE_BOTTOM = 4;

    private Paint fillPaint;
    private Paint strokePaint;
    private Paint accentPaint;

    private Paint backgroundPaint;

    /**
     * Hit rectangles in the view's own coordinates, rebuilt by updateZones; they stay null until
     * updateZones first runs.
     */
    private Rect leftZone;
    private Rect topZone;
    private Rect rightZone;
    private Rect bottomZone;

    /**
     * Replaced in initView by the touch_handle dimension; handleHalfSize, handleStroke and
     * handleMinGap are all derived from it.
     */
    private int handleSize = 60;
    int handleStroke;
    private int handleHalfSize;
    int handleMinGap;
    /**
     * Given in dp and converted to px in initView; every resize branch keeps the dragged dimension
     * strictly above it.
     */
    private int minSize = 120;

    /**
     * Zone chosen on ACTION_DOWN and kept for the rest of the gesture, so a drag stays on one edge
     * even if the finger leaves its band.
     */
    private int hitZone = 0;
    /**
     * Size at the start of a drag, used by the right and bottom resize branches; onMeasure
     * refreshes it only while no drag is in progress, and ACTION_UP resets it to the real size.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;

    /**
     * True from the first move until release; it blocks onMeasure from overwriting viewWidth and
     * viewHeight while requestLayout runs during a drag.
     */
    private boolean moved = false;
    float rawDownX, rawDownY;

    private boolean isPreview = false;
    private boolean isTouching = false;

    /**
     * Bounds relative to the parent, copied in onLayout; right - left and bottom - top are the
     * current width and height.
     */
    int left, top, bottom, right;
    /**
     * Upper limits for the right and bottom edges, read from preferences with defaults of 1200 and
     * 1800.
     */
    int panelWidth, panelHeight;

    int spareI, spareJ, spareK, spareL;

    private float currentX;
    private float currentY;
    /**
     * Press position in view coordinates; each move's delta is measured from here, not from the
     * previous move.
     */
    private float downX;
    private float downY;

    /**
     * Offset of the current move from the press, truncated to whole pixels and zeroed on release.
     */
    int deltaX, deltaY;

    private View shadowView;

    private DragGestureImageView dragGestureImageView;

    public boolean isPreview() {
        return isPreview;
    }

    /**
     * Preview makes all three handle paints transparent and hides the delete button; leaving
     * preview restores the grey and amber colours.
     */
    public void setIsPreview(boolean isPreview) {
        this.isPreview = isPreview;
        if (isPreview) {
            if (deleteButton != null) deleteButton.setVisibility(View.GONE);
            accentPaint.setColor(Color.TRANSPARENT);
            strokePaint.setColor(Color.TRANSPARENT);
            fillPaint.setColor(Color.TRANSPARENT);
        } else {
            if (deleteButton != null) deleteButton.setVisibility(View.VISIBLE);
            fillPaint.setColor(getResources().getColor(R.color.grey_500));
            strokePaint.setColor(getResources().getColor(R.color.grey_300));
            accentPaint.setColor(getResources().getColor(R.color.amber_300));
        }
        invalidate();
    }

    public boolean isTouching() {
        return isTouching;
    }

    /**
     * Only a change of state repaints; in preview the paints stay transparent, otherwise a touch
     * turns the handles cyan and a release brings back grey.
     */
    public void setIsTouch(boolean isTouch) {
        Logger.log("是否长按" + isTouch);
        if (isTouch != isTouching) {
            isTouching = isTouch;
            if (isPreview) {
                // Preview keeps the transparent paints so the handles stay hidden.
            } else if (!isTouch) {
                fillPaint.setColor(getResources().getColor(R.color.grey_500));
                strokePaint.setColor(getResources().getColor(R.color.grey_300));
                accentPaint.setColor(getResources().getColor(R.color.amber_300));
            } else {
                fillPaint.setColor(getResources().getColor(R.color.cyan_100));
                strokePaint.setColor(getResources().getColor(R.color.cyan_a100));
                accentPaint.setColor(getResources().getColor(R.color.amber_300));
            }
            invalidate();
        }
    }

    public TouchFrameLayout(Context context) {
        super(context);
        initView(context);
    }

    public TouchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TouchFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * The paints must exist before setIsPreview(false) at the end, since that call sets their
     * colours.
     */
    private void initView(Context context) {
        EventBusHelper.getInstance().addListener(this);
        EventBusHelper.getInstance().register((Object) this);

        panelWidth = PreferenceUtils.getInt("PanelW", 1200);
        panelHeight = PreferenceUtils.getInt("PanelH", 1800);

        // 120 dp becomes px here, so the limit scales with screen density.
        minSize = DensityUtils.dp2px(context, (float) minSize);
        handleSize = getResources().getDimensionPixelOffset(R.dimen.touch_handle);
        handleHalfSize = handleSize / 2;
        // For a 60 px handle: handleHalfSize 30, handleStroke 12, handleMinGap 4.
        handleStroke = handleSize / 5;
        handleMinGap = handleStroke / 3;

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.TRANSPARENT);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(handleStroke);

        accentPaint = new Paint();
        accentPaint.setStyle(Paint.Style.FILL);

        setIsPreview(false);
    }

    public void reset() {


    }

    Button deleteButton;

    /**
     * 添加删除按钮
     */
    public void addDeleteButton() {

        // Adds a square button sized by del_action_size at the top-right of this layout and keeps
        // it so the preview setting can hide or show it.
        int size = getResources().getDimensionPixelOffset(R.dimen.del_action_size);
        deleteButton = new Button(getContext());
        LayoutParams params = new LayoutParams
                (size, size);
        params.gravity = Gravity.RIGHT;
        deleteButton.setGravity(Gravity.RIGHT);
        deleteButton.setBackgroundResource(R.drawable.ic_view_del);
        deleteButton.setPadding(size / 8, 0, 0, size / 8);
        addView(deleteButton, params);

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts event code 4128 with this view's tag as the payload.
                EventBusHelper.getInstance().post(4128, getTag(), null);
            }
        });

    }


    @Override
    public void onEventAsync(EventBusModel event) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBusHelper.getInstance().register((Object) this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBusHelper.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logger.log("===============================onDraw");

        drawHandles(canvas);
    }

    /**
     * Builds four bands one handleSize thick in local coordinates from the stored bounds. Top and
     * bottom span the full width, while left and right cover only the height between them, so the
     * bands do not overlap and the corners belong to top or bottom.
     */
    public void updateZones() {

        topZone = new Rect(0, 0,
                right - left, handleSize);

        leftZone = new Rect(0, handleSize,
                handleSize, bottom - top - handleSize);

        rightZone = new Rect(right - left - handleSize, handleSize,
                right - left, bottom - top - handleSize);

        bottomZone = new Rect(0, bottom - top - handleSize,
                right - left, bottom - top);

        Logger.log("父控件区域:   left" + left + "  top:" + top + "   right:" + right + "    bottom" + bottom);

    }

    /**
     * Recomputes the zones on every draw, so a resize is picked up on the next frame. The
     * transparent bands are drawn first, then the outline, then two short bars per side across the
     * middle third of that side.
     */
    private void drawHandles(Canvas canvas) {

        updateZones();

        canvas.drawRect(topZone, backgroundPaint);
        canvas.drawRect(bottomZone, backgroundPaint);
        canvas.drawRect(leftZone, backgroundPaint);
        canvas.drawRect(rightZone, backgroundPaint);

        // Stroke centred handleHalfSize inside the edges. With a 12 px stroke at inset 30, the
        // line covers 24 to 36 px from each edge.
        canvas.drawRect(new RectF(handleHalfSize, handleHalfSize,
                        (right - left) - handleHalfSize,
                        (bottom - top) - handleHalfSize),
                strokePaint);


        int colW = (right - left) / 3;
        int rowH = (bottom - top) / 3;
        // With handleStroke 12, gap is 8, so the left bars span x 20 to 24 and 36 to 40 and flank
        // the 24 to 36 outline. The other sides mirror this.
        int gap = (int) (handleStroke / 1.5);

        // Left border
        canvas.drawRect(handleStroke + gap, rowH,
                handleStroke * 2, rowH * 2, fillPaint);

        // Left border
        canvas.drawRect(handleStroke * 3, rowH,
                (handleStroke * 4) - gap, rowH * 2, fillPaint);

        // Top border
        canvas.drawRect(colW, handleStroke + gap,
                colW * 2, handleStroke * 2, fillPaint);

        // Top border
        canvas.drawRect(colW, handleStroke * 3,
                colW * 2, (handleStroke * 4) - gap, fillPaint);

        // Right border
        canvas.drawRect((right - left) - (handleStroke * 4) + gap, rowH,
                (right - left) - handleStroke * 3, rowH * 2, fillPaint);

        // Right border
        canvas.drawRect((right - left) - (handleStroke * 2), rowH,
                (right - left) - handleStroke - gap, rowH * 2, fillPaint);

        // Bottom border
        canvas.drawRect(colW, (bottom - top) - (handleStroke * 4) + gap,
                colW * 2, (bottom - top) - handleStroke * 3, fillPaint);

        // Bottom border
        canvas.drawRect(colW, (bottom - top) - handleStroke * 2,
                colW * 2, (bottom - top) - handleStroke - gap, fillPaint);
        Logger.log("drawBackground");

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Logger.log("===================onMeasure");

        // A resize calls requestLayout, so this runs during drags; skipping it then keeps the
        // baseline size fixed for the whole gesture.
        if (!moved) {
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        }

    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // These values feed updateZones and the resize limits, so they must be current before the
        // next touch.
        left = l;
        top = t;
        right = r;
        bottom = b;

        Logger.log("================================changed:" + changed + "left :" + l + "top :" + t + "right :" + r + "bottom :" + b);

    }

    /**
     * Checks the zones in order left, top, right, bottom. It needs updateZones to have run
     * already, since the rectangles start out null.
     */
    public int hitTestZone(PointF point) {
        if (containsPoint(leftZone, point)) {
            return ZONE_LEFT;
        } else if (containsPoint(topZone, point)) {
            return ZONE_TOP;
        } else if (containsPoint(rightZone, point)) {
            return ZONE_RIGHT;
        } else if (containsPoint(bottomZone, point)) {
            return ZONE_BOTTOM;
        }

        return ZONE_NONE;
    }

    public boolean containsPoint(Rect r, PointF point) {

        Logger.log("矩形区：" + r.toString() + "pointF:" + point.toString());

        // Half-open test: a point on the right or bottom edge of a rectangle is outside it, so
        // points on a shared border go to only one zone.
        return (r.left <= point.x && point.x < r.right)
                && (r.top <= point.y && point.y < r.bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The zone test uses getX/getY in view coordinates, matching the local rectangles.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setIsTouch(true);

            // Save initial touch coords
            rawDownX = event.getRawX();
            rawDownY = event.getRawY();

            downX = event.getX(0);

            downY = event.getY(0);

            // For example, with a 60 px handle on a 300 × 400 view, a press at (10, 200) falls in
            // leftZone and selects ZONE_LEFT.
            hitZone = hitTestZone(new PointF(downX, downY));

        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {

            moved = true;

            currentX = event.getX(0);

            currentY = event.getY(0);

            //拖动移动距离
            deltaX = (int) (currentX - downX);
            deltaY = (int) (currentY - downY);


            Logger.log("moveYDistance:" + deltaY + "moveXDistance:" + deltaX + "移动后：" + (bottom + deltaY) + "left :" + left + "top :" + top + "right :" + right + "bottom :" + bottom);

            // This cast needs the parent to supply FrameLayout.LayoutParams.
            switch (hitZone) {
                case ZONE_LEFT:
                    // Moving the left edge changes both margin and width so the right edge stays
                    // put. With left 100, right 400 and deltaX -20: width 320 > minSize and 80 >
                    // handleMinGap, so leftMargin becomes 80 and width 320.
                    if ((right - left) - deltaX > minSize && (left + deltaX > handleMinGap)) {
                        ((LayoutParams) getLayoutParams()).leftMargin = left + deltaX;
                        ((LayoutParams) getLayoutParams()).width = (right - left) - deltaX;
                        requestLayout();
                    }
                    break;
                case ZONE_TOP:

                    if ((bottom - top) - deltaY > minSize && (top + deltaY) > handleMinGap) {
                        ((LayoutParams) getLayoutParams()).topMargin = top + deltaY;
                        ((LayoutParams) getLayoutParams()).height = bottom - top - deltaY;
                        requestLayout();
                    }


                    break;
                case ZONE_RIGHT:

                    // The right edge grows from the start size. With viewWidth 300, deltaX 50,
                    // left 100 and panelWidth 1200: 350 > minSize and 450 < 1200, so width becomes
                    // 350.
                    if (viewWidth + (deltaX) > minSize && (viewWidth + (deltaX) + left < panelWidth)) {
                        Logger.log("控件宽度：" + viewWidth);
                        ((LayoutParams) getLayoutParams()).width = deltaX + viewWidth;
                        requestLayout();
                    }

                    break;
                case ZONE_BOTTOM:

                    // Same as the right edge, vertically: the new height is viewHeight + deltaY,
                    // and the bottom edge must stay under panelHeight.
                    if (viewHeight + deltaY > minSize && (viewHeight + deltaY + top < panelHeight)) {
                        Logger.log("控件高度：" + viewHeight
                        );

                        ((LayoutParams) getLayoutParams()).height = deltaY + viewHeight;
                        requestLayout();
                    }


                    break;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {

            setIsTouch(false);

            // Clearing this lets onMeasure update the baseline size again.
            moved = false;

            deltaX = 0;
            deltaY = 0;

            updateZones();

            // Takes the size that the drag produced as the baseline for the next right or bottom
            // drag.
            viewWidth = getWidth();
            viewHeight = getHeight();

        }

        // Returning true on the press is what makes the later MOVE and UP events of the gesture
        // reach this view.
        return true;//如果返回false 就会走父控件的onTouch方法

    }

    public View getShadowView() {
        return shadowView;
    }

    /**
     * Adds the view as a child with the given params and keeps a reference for the getter; the
     * DragGestureImageView setters below work the same way.
     */
    public void setShadowView(View shadowView, LayoutParams params) {
        this.shadowView = shadowView;
        addView(shadowView, params);
    }

    public DragGestureImageView getDragGestureImageView() {
        return dragGestureImageView;
    }

    public void setDragGestureImageView(DragGestureImageView dragGestureImageView, LayoutParams params) {
        this.dragGestureImageView = dragGestureImageView;
        addView(dragGestureImageView, params);
    }

    public void setDragGestureImageView(DragGestureImageView dragGestureImageView) {
        this.dragGestureImageView = dragGestureImageView;
        addView(dragGestureImageView);
    }
}
