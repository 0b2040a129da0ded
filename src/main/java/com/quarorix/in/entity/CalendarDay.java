package com.quarorix.in.entity;

import com.quarorix.in.util2.CalendarUtil;
import com.quarorix.in.view.CalendarView.CalendarDayCell;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * One day of a calendar month as the user edits it: its place in the grid, the holiday on it, and
 * the event text and icon the user gave it.
 */
public class CalendarDay implements Serializable {
    private int position;
    private long time;
    private int dayOfMonth;
    private int dayOfWeek;
    private boolean editable;
    private String holiday;
    private String event;
    private int drawableId;

    /** The day of a grid cell, with the name of the product's holiday on that date, if any. */
    public static CalendarDay newInstance(CalendarDayCell cell, List<CalendarUtil.Holiday> holidays) {
        CalendarDay day = new CalendarDay();
        day.position = cell.getPosition();
        day.time = cell.getTime();
        day.dayOfMonth = cell.getDayOfMonth();
        day.dayOfWeek = cell.getDayOfWeek();
        day.editable = cell.isEditable();
        // Holidays are looked up only for editable cells. A null list leaves no holiday. When
        // several holidays match, the last one is kept.
        if (cell.isEditable() && holidays != null) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(cell.getTime());
            for (CalendarUtil.Holiday h : holidays) {
                // Calendar.MONTH counts from 0, so 1 is added to give 1-12.
                if (h.isOn(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))) {
                    day.holiday = h.getName();
                }
            }
        }
        return day;
    }

    /**
     * This is a field-by-field copy, so edits to the copy leave this day unchanged.
     */
    public CalendarDay copy() {
        CalendarDay day = new CalendarDay();
        day.position = position;
        day.time = time;
        day.dayOfMonth = dayOfMonth;
        day.dayOfWeek = dayOfWeek;
        day.editable = editable;
        day.holiday = holiday;
        day.event = event;
        day.drawableId = drawableId;
        return day;
    }

    /** The grid cell that shows this day. */
    public CalendarDayCell toDayRenderData() {
        // The cell carries this day as its data, and CalendarDayRender casts it back.
        CalendarDayCell cell = new CalendarDayCell(position, time, dayOfMonth, dayOfWeek, editable);
        cell.setData(this);
        return cell;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public String getHoliday() {
        return holiday;
    }

    /** What the cell shows under the day number: the user's event, else the holiday. */
    public String getSummary() {
        // An empty event falls back to the holiday, which may be null.
        return event != null && event.length() > 0 ? event : holiday;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }
}
