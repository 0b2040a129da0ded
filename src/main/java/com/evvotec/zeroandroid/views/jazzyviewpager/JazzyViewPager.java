/*
 * Changes the two pages involved in a scroll as the offset runs from 0 to 1. Tablet turns them
 * around their vertical centre by up to 30 degrees, RotateDown spins them by up to 15 degrees
 * about a point twice their height down, and with no effect set they shrink to as little as half
 * size. Pages are looked up by position in a map that the adapter fills, and a page not found is
 * left untouched.
 */
package com.evvotec.zeroandroid.views.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * ViewPager whose pages zoom while they are swiped, with the Tablet effect turn about their
 * vertical axis, or with the RotateDown effect swing about a point below their bottom edge. The
 * adapter hands each page's view in with setObjectForPosition, so the pager can find the two pages
 * of a scroll.
 */
public class JazzyViewPager extends ViewPager {
    private static final float ZOOM_MAX = 0.5f;
    private static final float TABLET_ANGLE = 30f;
    private static final float ROTATE_ANGLE = 15f;
    /**
     * Maps a position to its page object, filled by setObjectForPosition; entries are overwritten
     * but never removed here.
     */
    private final HashMap<Integer, Object> mObjs = new HashMap<>();
    private TransitionEffect mEffect;

    public enum TransitionEffect {
        Tablet, RotateDown
    }

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        mEffect = effect;
    }

    public void setObjectForPosition(Object obj, int position) {
        mObjs.put(position, obj);
    }

    public View findViewFromObject(int position) {
        Object o = mObjs.get(position);
        return o instanceof View ? (View) o : null;
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        if (mEffect == TransitionEffect.Tablet) {
            // At offset 0.5 the left page stands at 15 degrees and the right page at -15; at
            // offset 0 the current page is flat.
            turn(findViewFromObject(position), TABLET_ANGLE * offset);
            turn(findViewFromObject(position + 1), -TABLET_ANGLE * (1 - offset));
        } else if (mEffect == TransitionEffect.RotateDown) {
            swing(findViewFromObject(position), -ROTATE_ANGLE * offset);
            swing(findViewFromObject(position + 1), ROTATE_ANGLE * (1 - offset));
        } else {
            // The leaving page shrinks while the arriving one grows back: at offset 0.4 the left
            // page is at 0.8 and the right page at 0.7.
            zoom(findViewFromObject(position), 1 - ZOOM_MAX * offset);
            zoom(findViewFromObject(position + 1), 1 - ZOOM_MAX * (1 - offset));
        }
        super.onPageScrolled(position, offset, offsetPixels);
    }

    private void turn(View view, float angle) {
        if (view != null) {
            view.setPivotX(view.getWidth() * 0.5f);
            view.setPivotY(view.getHeight() * 0.5f);
            view.setRotationY(angle);
        }
    }

    private void swing(View view, float angle) {
        if (view != null) {
            view.setPivotX(view.getWidth() * 0.5f);
            // The pivot lies below the view, twice its height down from its top, so the page
            // swings along a wide arc.
            view.setPivotY(view.getHeight() * 2f);
            view.setRotation(angle);
        }
    }

    private void zoom(View view, float scale) {
        if (view != null) {
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }
}
