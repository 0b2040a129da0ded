/*
 * Builds the seven weekday header cells of a calendar, Sunday first, each pairing a Calendar
 * DAY_OF_WEEK value with its label in list order.
 */
package com.quarorix.in.view;

import com.quarorix.in.view.CalendarView.CalendarAdapter;
import com.quarorix.in.view.CalendarView.CalendarCell;
import com.quarorix.in.view.CalendarView.WeekDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeekDayAdapter extends CalendarAdapter {
    private ArrayList<WeekDay> days = new ArrayList<WeekDay>();
    private List<String> weekNames = new ArrayList<String>();

    public WeekDayAdapter() {
        weekNames.add("日");
        weekNames.add("一");
        weekNames.add("二");
        weekNames.add("三");
        weekNames.add("四");
        weekNames.add("五");
        weekNames.add("六");

        Calendar calendar = Calendar.getInstance();
        // Value 1 is Calendar.SUNDAY. Each pass advances one day, so DAY_OF_WEEK runs from 1 to 7
        // in step with the labels.
        calendar.set(Calendar.DAY_OF_WEEK, 1);
        for (int i = 0; i < 7; i++) {
            WeekDay day = new WeekDay();
            day.setDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));
            day.setLabel(weekNames.get(i));
            days.add(day);

            calendar.add(Calendar.DAY_OF_WEEK, 1);
        }
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public CalendarCell getCell(int index) {
        return getDay(index);
    }

    public WeekDay getDay(int index) {
        return days.get(index);
    }
}
