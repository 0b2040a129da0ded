/*
 * Backs a RecyclerView with items whose getItemType picks a layout that was registered with
 * registerItemType, and has subclasses bind each row in the abstract onBindViewHolder. When a drag
 * helper is set, binding also wires the row's handle view to start a drag. The drag callbacks then
 * swap items in the list and call hooks that subclasses may override. A holder's picture is loaded
 * with loadImage and let go of when the view recycles it.
 */
package com.quarorix.in.pull2refresh;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quarorix.in.pull2refresh.drag.DragItemTouchCallback;
import com.quarorix.in.pull2refresh.entity.BaseItem;
import com.quarorix.in.view.CalendarCellState;
import com.quarorix.in.view.ImageLoadAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list of items of several types, each shown with the layout registered for its type; items can
 * be dragged from one of their views, and the adapter is told when a drag picks, moves and drops
 * an item.
 */
public abstract class MultiTypeAdapter<T extends BaseItem> extends ImageLoadAdapter implements DragItemTouchCallback.DragAdapter {
    /**
     * Kept as given, not copied; adapter positions match its indexes one to one, since there is no
     * header.
     */
    protected List<T> items;
    /**
     * Maps an item type to its layout; every type that the items return has to be registered,
     * because an unknown type reads as 0 here.
     */
    private final SparseIntArray layouts = new SparseIntArray();
    private ItemTouchHelper dragHelper;
    private int dragViewId;
    private boolean dragOnLongPress;

    public MultiTypeAdapter(List<T> items) {
        this.items = items != null ? items : new ArrayList<T>();
    }

    protected abstract void onBindViewHolder(BaseViewHolder holder, T item);

    protected void registerItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    public void setItems(List<T> items) {
        this.items = items != null ? items : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void addItems(List<T> more) {
        int start = items.size();
        // Positions need no offset here because there is no header, so the new rows start at the
        // old size.
        items.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /** Lets an item be dragged from its view viewId, on a long press or at once on a touch. */
    public void setDragHelper(ItemTouchHelper helper, int viewId, boolean onLongPress) {
        this.dragHelper = helper;
        this.dragViewId = viewId;
        this.dragOnLongPress = onLongPress;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }

    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layouts.get(viewType), parent, false));
    }

    @Override
    public CalendarCellState.CalendarCellStateItem onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateDefViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CalendarCellState.CalendarCellStateItem holder, int position) {
        // Every holder is a BaseViewHolder, because onCreateDefViewHolder builds only those.
        final BaseViewHolder viewHolder = (BaseViewHolder) holder;
        onBindViewHolder(viewHolder, items.get(position));
        if (dragHelper != null) {
            View handle = viewHolder.itemView.findViewById(dragViewId);
            if (handle != null) {
                // Each bind sets one listener and clears the other, so a reused handle doesn't
                // keep the listener for the other drag mode.
                handle.setOnLongClickListener(!dragOnLongPress ? null : new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true consumes the long press, so it starts only the drag.
                        dragHelper.startDrag(viewHolder);
                        return true;
                    }
                });
                handle.setOnTouchListener(dragOnLongPress ? null : new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            // On a touch the drag starts at once on finger down; returning false
                            // still lets the handle handle the touch itself.
                            dragHelper.startDrag(viewHolder);
                        }
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public void onViewRecycled(CalendarCellState.CalendarCellStateItem holder) {
        // Runs each time the view recycles a holder, so it lets go of the old picture before the
        // holder is reused.
        releaseItem(holder);
    }

    /** Loads the holder's picture (url) at its size (width x height). */
    public void loadImage(CalendarCellState.CalendarCellStateItem holder) {
        // A zero requested size means none has been set yet, so the holder's own width and height
        // are used; a size that was set stays in place.
        if (holder.reqWidth == 0) {
            holder.reqWidth = holder.width;
            holder.reqHeight = holder.height;
        }
        bindImage(holder);
    }

    /** Lets go of the holder's picture. */
    public void releaseItem(CalendarCellState.CalendarCellStateItem holder) {
        // Clearing boundUrl and the drawable keeps a reused holder from still showing or naming
        // its old picture.
        holder.boundUrl = null;
        if (holder.imageView != null) {
            holder.imageView.setImageDrawable(null);
        }
    }

    @Override
    public boolean isDraggable(RecyclerView.ViewHolder viewHolder) {
        return true;
    }

    @Override
    public void onItemDragStart(RecyclerView.ViewHolder viewHolder) {
        // Picking up an item calls the two hooks in this order: onItemSelected, then onItemReset.
        onItemSelected(viewHolder);
        onItemReset(viewHolder);
    }

    @Override
    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder) {
        onItemReleased(viewHolder);
    }

    /** A drag picked the item up. */
    public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
    }

    /** The picked item left its place. */
    protected void onItemReset(RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public void onItemMoved(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Swapping doesn't move the holders, so both lines read the same pair of positions.
        // Dragging row 2 onto row 3 swaps items 2 and 3, then moves row 2 to 3.
        Collections.swap(items, source.getAdapterPosition(), target.getAdapterPosition());
        notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
    }

    /** A drag dropped the item. */
    public void onItemReleased(RecyclerView.ViewHolder viewHolder) {
    }
}
