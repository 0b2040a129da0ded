package com.quarorix.in.view.CalendarView;

/**
 * A day cell of a month grid: its position in the grid, its time, day of month and day of week,
 * whether it belongs to the shown month (only those can be edited) and the day it shows.
 */
public class CalendarDayCell implements CalendarCell {
    /**
     * The position includes the blank leading cells. With 3 blanks, day d sits at position d + 2.
     */
    private final int position;
    private final long time;
    private final int dayOfMonth;
    private final int dayOfWeek;
    private final boolean editable;
    /**
     * This is the only field that changes: what the cell shows, null until setData.
     */
    private Object data;

    public CalendarDayCell(int position, long time, int dayOfMonth, int dayOfWeek, boolean editable) {
        this.position = position;
        this.time = time;
        this.dayOfMonth = dayOfMonth;
        this.dayOfWeek = dayOfWeek;
        this.editable = editable;
    }

    public int getPosition() {
        return position;
    }

    public long getTime() {
        return time;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public Object getData() {
        return data;
    }
}
