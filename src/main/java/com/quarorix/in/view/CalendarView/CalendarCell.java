package com.quarorix.in.view.CalendarView;

/**
 * One cell of a calendar grid; its data is what the cell shows.
 */
public interface CalendarCell {
    /**
     * This may be null. A CalendarDayCell holds nothing until setData.
     */
    Object getData();
}
