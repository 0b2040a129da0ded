package com.quarorix.in.view.CalendarView;

/**
 * Told of a tap on a cell of a CalendarView.
 */
public interface OnCellItemClickListener {
    /**
     * The cell is null for the empty slots that fill a short last row.
     */
    void onCellItemClick(CalendarItemView itemView, CalendarCell cell);
}
