package com.evvotec.zeroandroid.activitys.calendar;

import java.util.Calendar;

/**
 * One day of a calendar card; inMonth tells a day of the card's month from the days of the weeks
 * around it.
 */
public class CalendarCell {
    private final Calendar date;
    private final boolean inMonth;

    public CalendarCell(Calendar date, boolean inMonth) {
        // Kept as given, not copied; ZeroCalendarCard hands each cell its own clone.
        this.date = date;
        this.inMonth = inMonth;
    }

    public Calendar getDate() {
        return date;
    }

    public boolean isInMonth() {
        return inMonth;
    }
}
