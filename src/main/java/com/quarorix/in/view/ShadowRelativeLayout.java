/*
 * Draws a white rectangle with a soft shadow behind the layout's children, inset by the padding,
 * then lets the children draw on top. The shadow's look comes from attributes read in the
 * two-argument constructor and is applied to the paint by initShadowPaint. The setters only store
 * values, so initShadowPaint must run again, and the view must be redrawn, for a change to show.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.quarorix.in.R;
import com.quarorix.in.util2.DisplayUtils;

public class ShadowRelativeLayout extends RelativeLayout {
    private boolean shadowEnable = true;
    private int shadowColor;
    private float shadowX;
    private float shadowY;
    private float shadowRadius;
    private float cornerRadius;
    private Paint shadowPaint = new Paint();
    private int backgroundColor;

    public ShadowRelativeLayout(Context context) {
        super(context);
    }

    public ShadowRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Defaults when an attribute is absent: a light grey shadow, a 10dp blur, no offset and
        // square corners.
        final TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.Shadow);

        shadowColor = styles.getColor(R.styleable.Shadow_lofterin_shadowColor, 0xFFDDDDDD);
        backgroundColor = styles.getColor(R.styleable.Shadow_lofterin_bgColor, 0xF2FFFFFF);
        shadowRadius = styles.getDimension(R.styleable.Shadow_lofterin_shadowRadius, DisplayUtils.dpToPx(10));
        cornerRadius = styles.getDimension(R.styleable.Shadow_lofterin_cornerRadius, 0);
        shadowX = styles.getDimension(R.styleable.Shadow_lofterin_shadowX, 0);
        shadowY = styles.getDimension(R.styleable.Shadow_lofterin_shadowY, 0);

        initShadowPaint();
    }

    public ShadowRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShadowEnable(boolean enable) {
        shadowEnable = enable;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setShadowX(float shadowX) {
        this.shadowX = shadowX;
    }

    public void setShadowY(float shadowY) {
        this.shadowY = shadowY;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void initShadowPaint() {
        shadowPaint.setColor(Color.WHITE);
        shadowPaint.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
        shadowPaint.setAntiAlias(true);
        // On older API levels a paint's shadow layer is drawn on shapes only with software
        // rendering, so the view is switched to a software layer.
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, shadowPaint);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The shadow is drawn before super.dispatchDraw so the children paint over it. Disabling
        // it takes effect on the next redraw, which setShadowEnable does not request.
        if (shadowEnable){
            int x = getPaddingLeft();
            int y = getPaddingTop();
            int x2 = getPaddingRight();
            int y2 = getPaddingBottom();
            RectF rectF = new RectF();
            rectF.left = x;
            // The rounded shape starts 1dp below the top padding; the square branch below uses the
            // plain padding edges.
            rectF.top = y + DisplayUtils.dpToPx(1);
            rectF.right = getWidth() - x2;
            rectF.bottom = getHeight() - y2;
            // Radii under 0.01 are treated as no rounding, and the plain rectangle is drawn
            // instead.
            if (cornerRadius < 0.01) {
                canvas.drawRect(x, y, getWidth() - x2,
                        getHeight() - y2, shadowPaint);
            } else {
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius,
                        shadowPaint);
            }
        }
        super.dispatchDraw(canvas);
    }
}
