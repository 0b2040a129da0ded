package com.quarorix.in.view.CalendarView;

/**
 * The cells that a CalendarView lays out, seven to a row.
 */
public abstract class CalendarAdapter {
    public abstract int getCount();

    /**
     * CalendarView asks only for positions below getCount and leaves the rest of a row empty.
     */
    public abstract CalendarCell getCell(int position);
}
