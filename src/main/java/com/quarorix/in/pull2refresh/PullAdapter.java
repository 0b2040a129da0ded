package com.quarorix.in.pull2refresh;

import com.quarorix.in.view.CalendarCellState;

import java.util.List;

/** A WrapperAdapter whose rows are registered by type (addItemType) and refreshed one by one. */
public abstract class PullAdapter<T extends WrapperAdapter.ItemWrapper> extends WrapperAdapter<T> {
    protected List<T> dataList;

    public PullAdapter(List<T> data) {
        super(data);
        dataList = getData();
    }

    public void addItemType(int type, int layoutId) {
        addType(type, layoutId);
    }

    @Override
    public void setNewData(List<T> newData) {
        super.setNewData(newData);
        dataList = getData();
    }

    public void setItems(List<T> items) {
        setNewData(items);
    }

    /** Shows a row's picture again. */
    public void refreshItem(CalendarCellState.CalendarCellStateItem holder) {
        holder.boundUrl = "";
        bindImage(holder);
    }

    public void bindItem(CalendarCellState.CalendarCellStateItem holder) {
        refreshItem(holder);
    }
}
