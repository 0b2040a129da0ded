package com.quarorix.in.view.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Builds the grid of one month: blank cells up to the weekday of the 1st (weeks start on Sunday),
 * then one cell per day.
 */
public class CalendarDayBuilder {
    private final Calendar month;

    public CalendarDayBuilder(Calendar month) {
        // Cloned so that later changes to the caller's Calendar do not move this month.
        this.month = (Calendar) month.clone();
    }

    public ArrayList<CalendarDayCell> buildDays() {
        ArrayList<CalendarDayCell> cells = new ArrayList<CalendarDayCell>();
        Calendar day = (Calendar) month.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        // These are the days before the 1st in a Sunday-first week. A month starting on Wednesday
        // (4) gives 4 - 1 = 3 blank cells.
        int lead = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        for (int i = 0; i < lead; i++) {
            // Blank cells have time 0 and day 0 and cannot be edited. Their weekday still counts
            // on from Sunday.
            cells.add(new CalendarDayCell(cells.size(), 0, 0, Calendar.SUNDAY + i, false));
        }
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            cells.add(new CalendarDayCell(cells.size(), day.getTimeInMillis(), d, day.get(Calendar.DAY_OF_WEEK), true));
        }
        return cells;
    }
}
