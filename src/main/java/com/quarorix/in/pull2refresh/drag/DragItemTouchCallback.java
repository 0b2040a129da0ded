/*
 * Connects ItemTouchHelper to a DragAdapter. Each gesture first asks the adapter whether the
 * touched holder may move, and the adapter then hears of each reorder, each drag start and the end
 * of every interaction. Long-press drag is off, so drags begin only when the adapter calls
 * ItemTouchHelper.startDrag.
 */
package com.quarorix.in.pull2refresh.drag;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drag (and, when swipe flags are set, swipe) of a list's items, told to the adapter: which items
 * may move, each move, and the start and end of a drag. The adapter starts drags itself.
 */
public class DragItemTouchCallback extends ItemTouchHelper.Callback {

    /** An adapter whose items can be dragged. */
    public interface DragAdapter {
        boolean isDraggable(RecyclerView.ViewHolder viewHolder);

        void onItemMoved(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target);

        void onItemDragStart(RecyclerView.ViewHolder viewHolder);

        void onItemDragEnd(RecyclerView.ViewHolder viewHolder);
    }

    private final DragAdapter adapter;
    /**
     * Swipe directions given to every draggable item. They are START|END by default, and
     * setSwipeFlags(0) turns swiping off.
     */
    private int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;

    public DragItemTouchCallback(DragAdapter adapter) {
        this.adapter = adapter;
    }

    public void setSwipeFlags(int swipeFlags) {
        this.swipeFlags = swipeFlags;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // A non-draggable holder gets no flags at all, so it can be neither dragged nor swiped.
        if (!adapter.isDraggable(viewHolder)) {
            return 0;
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Refusing a non-draggable target keeps fixed items in place. The adapter reorders its own
        // data in onItemMoved.
        if (!adapter.isDraggable(target)) {
            return false;
        }
        adapter.onItemMoved(source, target);
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // On release the helper passes a null holder with the idle state, and swipes are not
        // drags, so only a real drag start is reported.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            adapter.onItemDragStart(viewHolder);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Runs after a finished drag or swipe, so the adapter hears of an end after a swipe too.
        adapter.onItemDragEnd(viewHolder);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
