package com.quarorix.in.view.recycler;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Lets the pages of a photo book be dragged in any direction within the draggable range; the drag
 * itself is started by a long press (RecyclerLongPressListener), not by the helper.
 */
public class DragItemCallback extends ItemTouchHelper.Callback {
    private final PhotoBookAdapter adapter;

    public DragItemCallback(PhotoBookAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The range leaves out the cover row, so only pages can move.
     */
    private boolean isDraggable(int position) {
        return position >= adapter.getFirstDraggablePosition() && position <= adapter.getLastDraggablePosition();
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The cover gets no flags and cannot be dragged. NO_POSITION (-1) also falls outside the
        // range.
        if (!isDraggable(viewHolder.getAdapterPosition())) {
            return 0;
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder target) {
        // Refusing a cover target keeps pages from being dropped onto or before the cover.
        if (!isDraggable(target.getAdapterPosition())) {
            return false;
        }
        adapter.moveItem(from.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Page numbers follow the new order once the drop is done.
        adapter.notifyItemRangeChanged(adapter.getFirstDraggablePosition(),
                adapter.getLastDraggablePosition() - adapter.getFirstDraggablePosition() + 1);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Disabled so the drag starts only from the long-press listener.
        return false;
    }

    /**
     * No swipe flags are given, so this is never called.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
