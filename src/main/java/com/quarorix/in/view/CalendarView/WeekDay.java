package com.quarorix.in.view.CalendarView;

import java.util.Calendar;

/**
 * A cell of the week title row: its day of week and label.
 */
public class WeekDay implements CalendarCell {
    private int dayOfWeek;
    private String label;

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public boolean isWeekend() {
        // This uses Calendar's day numbers, Sunday 1 and Saturday 7. An unset day of week (0) is
        // not a weekend.
        return dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY;
    }

    @Override
    public Object getData() {
        return label;
    }
}
