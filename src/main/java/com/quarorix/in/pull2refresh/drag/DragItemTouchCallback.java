package com.quarorix.in.pull2refresh.drag;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Lets the rows of a list be dragged to another place (started by the adapter, e.g. on a long
 * press) and swiped away (unless the swipe flags are set to 0); the adapter is told of each step.
 */
public class DragItemTouchCallback extends ItemTouchHelper.Callback {

    /** An adapter whose rows can be dragged. */
    public interface DragAdapter {
        void onItemDragStart(RecyclerView.ViewHolder viewHolder);

        void onItemMoved(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target);

        void onItemDragEnd(RecyclerView.ViewHolder viewHolder);

        void onItemSwiped(RecyclerView.ViewHolder viewHolder);
    }

    private final DragAdapter adapter;
    private int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;

    public DragItemTouchCallback(DragAdapter adapter) {
        this.adapter = adapter;
    }

    public void setSwipeFlags(int swipeFlags) {
        this.swipeFlags = swipeFlags;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(drag, swipeFlags);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        adapter.onItemMoved(source, target);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemSwiped(viewHolder);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            adapter.onItemDragStart(viewHolder);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        adapter.onItemDragEnd(viewHolder);
    }
}
