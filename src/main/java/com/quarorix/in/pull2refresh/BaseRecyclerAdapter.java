package com.quarorix.in.pull2refresh;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarorix.in.view.CalendarCellState;
import com.quarorix.in.view.ImageLoadAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items, each row from one layout bound by convert(); rows load their pictures as
 * ImageLoadAdapter does.
 */
public abstract class BaseRecyclerAdapter<T> extends ImageLoadAdapter {

    /** Told of clicks on a row's child views. */
    public interface OnItemChildClickListener {
        void onItemChildClick(BaseRecyclerAdapter adapter, View view, int position);
    }

    /** Told when the list is to load again. */
    public interface OnRefreshListener {
        void onRefresh();
    }

    protected final int layoutResId;
    protected List<T> data;
    protected OnItemChildClickListener onItemChildClickListener;
    protected OnRefreshListener onRefreshListener;

    public BaseRecyclerAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(BaseViewHolder holder, T item);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(CalendarCellState.CalendarCellStateItem holder, int position) {
        holder.adapterPosition = position;
        holder.position = position;
        convert((BaseViewHolder) holder, getItem(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public int getHolderPosition(BaseViewHolder holder) {
        return holder.getAdapterPosition();
    }

    public void setNewData(List<T> newData) {
        data = newData == null ? new ArrayList<T>() : newData;
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
    }

    public void appendData(List<T> more) {
        int start = data.size();
        data.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    /** Rows were added to getData() in place. */
    public void notifyItemsAdded(boolean smooth) {
        notifyDataSetChanged();
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.onItemChildClickListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }
}
