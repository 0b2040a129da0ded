/*
 * Holds gallery items grouped into rows of columnCount items and exposes one list entry per row,
 * all with a single view type. Callers address a single item by its flat position, which setItem
 * maps to a row and a column.
 */
package com.quarorix.in.view;

import android.content.Context;

import com.quarorix.in.entity.QuarorixGalleryItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCardAdapter extends CalendarCellState {

    public interface OnItemActionListener {
        void onItemRemoved(int index);
        void onWashNumChanged(int index, int num);
    }

    public static class ItemRow {
        public List<QuarorixGalleryItem> items = new ArrayList<QuarorixGalleryItem>();

        public ItemRow(List<QuarorixGalleryItem> items) {
            this.items = items;
        }

        public void setItem(int index, QuarorixGalleryItem item) {
            items.set(index, item);
        }
    }

    protected Context context;
    protected OnItemActionListener listener;
    protected int columnCount = 1;
    /**
     * Each entry is one displayed row; setRows stores the caller's list itself, so later changes
     * to that list show here.
     */
    protected List<ItemRow> rows = new ArrayList<>();

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void refresh() {
        super.notifyDataSetChanged();
    }

    /** Shows the rows again for a change of their print counts. */
    public void enterWashMode() {
        notifyDataSetChanged();
    }

    /**
     * Example: with columnCount 3, position 7 maps to row 7/3 = 2 and column 7%3 = 1. The row must
     * already exist; nothing is added.
     */
    public void setItem(int position, QuarorixGalleryItem item) {
        int row = position / columnCount;
        int index = position % columnCount;
        rows.get(row).setItem(index, item);
    }

    public void setRows(List<ItemRow> rows) {
        this.rows = rows;
    }

    /**
     * Appends without redrawing; call refresh or notifyDataSetChanged afterwards.
     */
    public void addRows(List<ItemRow> newRows) {
        rows.addAll(newRows);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids shift when rows are added or removed before it.
        return position;
    }
}
