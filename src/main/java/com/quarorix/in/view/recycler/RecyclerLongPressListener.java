/*
 * Turns a long press anywhere over a recycler view's items into a call to onLongPress with the
 * holder of the item under the finger. A gesture detector made in the constructor receives every
 * touch event that the recycler passes to this listener. Subclasses use the held touch helper, for
 * example to start a drag.
 */
package com.quarorix.in.view.recycler;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a long press on an item of a recycler view with the item's holder; the subclass decides
 * whether the press starts a drag through the given touch helper.
 */
public abstract class RecyclerLongPressListener implements RecyclerView.OnItemTouchListener {
    protected final RecyclerView recyclerView;
    protected final ItemTouchHelper touchHelper;
    private final GestureDetector detector;

    public RecyclerLongPressListener(final RecyclerView recyclerView, ItemTouchHelper touchHelper) {
        this.recyclerView = recyclerView;
        this.touchHelper = touchHelper;
        this.detector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // Finds the child at the press point; a press on empty space between or after the
                // items finds none and reports nothing.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    RecyclerLongPressListener.this.onLongPress(recyclerView.getChildViewHolder(child));
                }
            }
        });
    }

    public abstract void onLongPress(RecyclerView.ViewHolder holder);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        detector.onTouchEvent(e);
        // Returning false leaves the gesture to the recycler view and its children, so scrolling
        // and taps work as usual while the detector only watches.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        detector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
