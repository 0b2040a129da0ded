/*
 * Runs a self-reposting runnable on the main looper that advances the pager one page per interval,
 * wrapping from the last page to the first. The constructor uses reflection to swap the pager's
 * scroller for one that scales every scroll duration. If that swap fails, the duration factor is
 * ignored. startAutoScroll and stopAutoScroll switch the loop on and off, and detaching from the
 * window stops it.
 */
package com.quarorix.in.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A banner pager that turns to the next page every interval and from the last page back to the
 * first; scrollDurationFactor slows its page turns down.
 */
public class AutoScrollLoopViewPager extends ViewPager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 3000L;
    private boolean autoScrolling;
    private FactorScroller scroller;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                // With 4 pages and page 3 showing, next is (3 + 1) % 4 = 0, and that turn back to
                // the first page jumps without animation.
                int next = (getCurrentItem() + 1) % getAdapter().getCount();
                setCurrentItem(next, next != 0);
            }
            // It reposts even when there is no adapter or only one page, so the loop keeps
            // checking until stopAutoScroll.
            handler.postDelayed(this, interval);
        }
    };

    private static class FactorScroller extends Scroller {
        double factor = 1.0;

        FactorScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // With factor 2.0, a requested 250 ms scroll runs for 500 ms.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }

    public AutoScrollLoopViewPager(Context context) {
        this(context, null);
    }

    public AutoScrollLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            scroller = new FactorScroller(context, (Interpolator) interpolator.get(null));
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, scroller);
        } catch (Exception e) {
            // Without the scroller, setScrollDurationFactor does nothing.
            scroller = null;
        }
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setScrollDurationFactor(double factor) {
        if (scroller != null) {
            scroller.factor = factor;
        }
    }

    /** Keeps the pages beside the current one, so the turn from the last page back to the first has its page ready. */
    public void setBoundaryCaching(boolean boundaryCaching) {
        setOffscreenPageLimit(boundaryCaching && getAdapter() != null ? Math.max(1, getAdapter().getCount()) : 1);
    }

    public void startAutoScroll() {
        // The flag keeps a second call from posting the runnable twice and doubling the pace.
        if (!autoScrolling) {
            autoScrolling = true;
            handler.postDelayed(turn, interval);
        }
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeCallbacks(turn);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
