/*
 * Compares dates through java.util.Calendar in the device's default time zone.
 */
package com.quarorix.in.view.CalendarView;

import java.util.Calendar;

/**
 * Date arithmetic of the calendar views.
 */
public class CalendarMathUtils {

    public static boolean isSameMonth(long time1, long time2) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(time1);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(time2);
        // The year must match too, so January of two different years is not the same month.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }
}
