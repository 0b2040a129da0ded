/*
 * Month grid built from two CalendarAdapters. The week adapter gives a title row of its first
 * seven cells, and the calendar adapter gives rows of seven. Each adapter setter rebuilds the
 * whole grid, and the renders and heights are read only during that rebuild, so they must be set
 * before the adapters. Only calendar cells are collected in items and get click handling.
 */
package com.quarorix.in.view.CalendarView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quarorix.in.entity.CalendarDayRender;
import com.quarorix.in.entity.CalendarWeekRender;

import java.util.ArrayList;
import java.util.List;

/**
 * A month grid: its only child holds the week title row and then one row of seven cells per week
 * of the calendar adapter.
 */
public class CalendarView extends LinearLayout {
    /**
     * Every row lives in this inner container, so rebuild can clear it without touching the view's
     * other children.
     */
    private final LinearLayout container;
    private final List<CalendarItemView> items = new ArrayList<CalendarItemView>();
    private CalendarAdapter weekAdapter;
    private CalendarAdapter calendarAdapter;
    private CalendarDayRender itemRender;
    private CalendarWeekRender titleRender;
    private OnCellItemClickListener cellItemClickListener;
    /**
     * WRAP_CONTENT until set. A new value applies only at the next rebuild.
     */
    private int titleHeight = LayoutParams.WRAP_CONTENT;
    private int itemHeight = LayoutParams.WRAP_CONTENT;
    private boolean swipeEnabled = true;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        container = new LinearLayout(context);
        container.setOrientation(VERTICAL);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitleHeight(int titleHeight) {
        this.titleHeight = titleHeight;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    /**
     * Each item view captures the render when it is built, so a later change reaches existing
     * cells only after an adapter setter rebuilds.
     */
    public void setItemRender(CalendarDayRender itemRender) {
        this.itemRender = itemRender;
    }

    public void setTitleRender(CalendarWeekRender titleRender) {
        this.titleRender = titleRender;
    }

    public void setWeekAdapter(CalendarAdapter weekAdapter) {
        this.weekAdapter = weekAdapter;
        rebuild();
    }

    public void setCalendarAdapter(CalendarAdapter calendarAdapter) {
        this.calendarAdapter = calendarAdapter;
        rebuild();
    }

    /** Whether a swipe may leave this month; a view that edits one month turns it off. */
    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void setOnCellItemClick(OnCellItemClickListener listener) {
        this.cellItemClickListener = listener;
    }

    /** The day cells, in grid order. */
    public List<CalendarItemView> getItems() {
        return items;
    }

    /**
     * Works because items holds only calendar rows, seven per row from index 0. E.g. position 15
     * gives row 2, the third week row, with the title row not counted.
     */
    public int getRowIndex(int position) {
        return position / 7;
    }

    private void rebuild() {
        // Clears the old rows and cells first, otherwise a second adapter call would append a
        // duplicate grid.
        container.removeAllViews();
        items.clear();
        if (weekAdapter != null) {
            // Only the first seven cells of the week adapter are used.
            container.addView(buildRow(weekAdapter, 0, titleHeight, null));
        }
        if (calendarAdapter != null) {
            // Rows start every seven cells. E.g. 3 leading blanks plus 31 days gives 34 cells, so
            // rows start at 0, 7, 14, 21 and 28, which makes five rows.
            for (int start = 0; start < calendarAdapter.getCount(); start += 7) {
                container.addView(buildRow(calendarAdapter, start, itemHeight, items));
            }
        }
    }

    private LinearLayout buildRow(CalendarAdapter adapter, int start, int height, List<CalendarItemView> out) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        for (int i = start; i < start + 7; i++) {
            // Slots past the count get a null cell. That cell draws empty, but it still takes a
            // slot, lands in items and is clickable. E.g. with 34 cells, items holds 35 views.
            CalendarCell cell = i < adapter.getCount() ? adapter.getCell(i) : null;
            final CalendarItemView itemView = new CalendarItemView(getContext(), cell, itemRender, titleRender);
            row.addView(itemView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            // The title row passes no list, so week cells are neither collected nor clickable.
            if (out != null) {
                out.add(itemView);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so setting it after the grid is
                        // built still works.
                        if (cellItemClickListener != null) {
                            cellItemClickListener.onCellItemClick(itemView, itemView.getCell());
                        }
                    }
                });
            }
        }
        return row;
    }
}
