package com.quarorix.in.pull2refresh;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.quarorix.in.pull2refresh.entity.BaseItem;
import com.quarorix.in.view.CalendarCellState;

import java.util.List;

/**
 * A list of several kinds of rows (BaseItem types, registerItemType) whose rows can be dragged:
 * a dragged row is selected, moved, released and then reset.
 */
public abstract class MultiTypeAdapter<T extends BaseItem> extends BaseRecyclerAdapter<T> {
    protected List<T> items;

    public MultiTypeAdapter(List<T> items) {
        super(0, items);
        this.items = getData();
    }

    public void registerItemType(int type, int layoutId) {
        addType(type, layoutId);
    }

    @Override
    protected int getDataItemType(int dataPosition) {
        return getItem(dataPosition).getItemType();
    }

    @Override
    public void setNewData(List<T> newData) {
        super.setNewData(newData);
        items = getData();
    }

    public void setItems(List<T> items) {
        setNewData(items);
    }

    protected abstract void onBindViewHolder(BaseViewHolder holder, T item);

    @Override
    protected void convert(BaseViewHolder holder, T item) {
        onBindViewHolder(holder, item);
    }

    public void setDragHelper(ItemTouchHelper helper, int dragViewId, boolean onLongPress) {
        enableDrag(helper, dragViewId, onLongPress);
    }

    public void loadImage(CalendarCellState.CalendarCellStateItem holder) {
        bindImage(holder);
    }

    /** A row leaves the screen: its picture is let go. */
    public void releaseItem(CalendarCellState.CalendarCellStateItem holder) {
        if (holder.imageView != null) {
            holder.imageView.setImageDrawable(null);
        }
        holder.boundUrl = null;
    }

    public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
    }

    public void onItemReleased(RecyclerView.ViewHolder viewHolder) {
    }

    protected void onItemReset(RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public void onItemDragStart(RecyclerView.ViewHolder viewHolder) {
        onItemSelected(viewHolder);
    }

    @Override
    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder) {
        onItemReleased(viewHolder);
        onItemReset(viewHolder);
    }
}
