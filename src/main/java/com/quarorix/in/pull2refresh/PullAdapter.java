/*
 * Backs a RecyclerView with any number of header views followed by the rows of dataList, with
 * every data position shifted by the header count. Each header gets its own view type, above
 * 0x10000, so it can be found again when holders are built. Items wrapped in
 * WrapperAdapter.ItemWrapper choose their own view type, and any other item uses type 0.
 * Subclasses bind rows in convert and fill in a holder's picture fields; attachItem turns those
 * into a load through bindImage. Drag wiring works as it does in MultiTypeAdapter, but header rows
 * can't be dragged.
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
import com.quarorix.in.view.CalendarCellState;
import com.quarorix.in.view.ImageLoadAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list of items of several view types (each with its layout) under optional header views; each
 * item's picture is loaded from its holder (imagePath, size, orientation), and items can be dragged
 * from a view of theirs.
 */
public abstract class PullAdapter<T> extends ImageLoadAdapter implements DragItemTouchCallback.DragAdapter {
    /**
     * Headers use types 0x10000 and up, one per index, so item types have to stay below that:
     * onCreateViewHolder treats any type from here up as a header.
     */
    private static final int TYPE_HEADER = 0x10000;
    protected List<T> dataList;
    private final SparseIntArray layouts = new SparseIntArray();
    /**
     * Any number of headers may be added; they come first, in the order they were added.
     */
    private final List<View> headers = new ArrayList<View>();
    private ItemTouchHelper dragHelper;
    private int dragViewId;
    private boolean dragOnLongPress;

    public PullAdapter(List<T> list) {
        dataList = list != null ? list : new ArrayList<T>();
    }

    protected abstract void convert(BaseViewHolder holder, T item);

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    public void addHeaderView(View header) {
        headers.add(header);
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public void setNewData(List<T> data) {
        dataList = data != null ? data : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        setNewData(items);
    }

    public T getItem(int index) {
        return dataList.get(index);
    }

    public int getDataPosition(RecyclerView.ViewHolder holder) {
        // Takes away the headers: with two headers, adapter position 5 is data index 3.
        return holder.getAdapterPosition() - getHeaderCount();
    }

    /** Lets an item be dragged from its view viewId, on a long press or at once on a touch. */
    public void enableDrag(ItemTouchHelper helper, int viewId, boolean onLongPress) {
        this.dragHelper = helper;
        this.dragViewId = viewId;
        this.dragOnLongPress = onLongPress;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            // The second header, for example, gets type 0x10001, which onCreateViewHolder turns
            // back into headers.get(1).
            return TYPE_HEADER + position;
        }
        T item = dataList.get(position - getHeaderCount());
        // Items that aren't wrapped all use type 0, so that type needs a layout registered through
        // addItemType.
        return item instanceof WrapperAdapter.ItemWrapper ? ((WrapperAdapter.ItemWrapper) item).getViewType() : 0;
    }

    @Override
    public CalendarCellState.CalendarCellStateItem onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_HEADER) {
            return new BaseViewHolder(headers.get(viewType - TYPE_HEADER));
        }
        // Every data type needs a layout from addItemType, because an unregistered type reads as 0
        // from the SparseIntArray.
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layouts.get(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(CalendarCellState.CalendarCellStateItem holder, int position) {
        if (position < getHeaderCount()) {
            // Header views are shown as they were given and are never bound.
            return;
        }
        final BaseViewHolder viewHolder = (BaseViewHolder) holder;
        convert(viewHolder, dataList.get(position - getHeaderCount()));
        if (dragHelper != null) {
            View handle = viewHolder.itemView.findViewById(dragViewId);
            if (handle != null) {
                handle.setOnLongClickListener(!dragOnLongPress ? null : new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        dragHelper.startDrag(viewHolder);
                        return true;
                    }
                });
                handle.setOnTouchListener(dragOnLongPress ? null : new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            dragHelper.startDrag(viewHolder);
                        }
                        return false;
                    }
                });
            }
        }
    }

    /** Loads the holder's picture: imagePath at imageWidth x imageHeight, turned by orientation. */
    public void attachItem(CalendarCellState.CalendarCellStateItem holder) {
        holder.url = holder.imagePath;
        holder.reqWidth = holder.imageWidth;
        holder.reqHeight = holder.imageHeight;
        holder.rotation = holder.orientation;
        // The scale type is taken from the ImageView only the first time; after that, whatever the
        // holder already has is kept.
        if (holder.imageView != null && holder.scaleType == null) {
            holder.scaleType = holder.imageView.getScaleType();
        }
        bindImage(holder);
    }

    /** Loads a bound holder's picture again, for a list that stopped scrolling. */
    public void bindItem(CalendarCellState.CalendarCellStateItem holder) {
        // Header holders and holders with no path are skipped, so only bound rows with a picture
        // load again.
        if (holder.getAdapterPosition() >= getHeaderCount() && holder.imagePath != null) {
            attachItem(holder);
        }
    }

    /** Loads the holder's picture anew, even when the same path is shown. */
    public void refreshItem(CalendarCellState.CalendarCellStateItem holder) {
        // Overwriting boundUrl drops the record of what is already shown before the load starts.
        holder.boundUrl = "";
        attachItem(holder);
    }

    @Override
    public boolean isDraggable(RecyclerView.ViewHolder viewHolder) {
        // Only data rows can be dragged; the headers stay where they are.
        return viewHolder.getAdapterPosition() >= getHeaderCount();
    }

    @Override
    public void onItemMoved(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The list is swapped at data indexes, but the view is told adapter positions. With one
        // header, dragging row 3 onto row 4 swaps data items 2 and 3, then moves row 3 to 4.
        Collections.swap(dataList, getDataPosition(source), getDataPosition(target));
        notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onItemDragStart(RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder) {
    }
}
