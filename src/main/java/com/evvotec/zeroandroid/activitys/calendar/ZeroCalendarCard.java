/*
 * Lays out one month as a header row of weekday labels over six rows of seven day cells, Monday
 * first, with every row sharing the height equally. Each cell is a CheckableLayout whose look
 * comes from getCellState: today is checked, and days after today or outside the month are grayed.
 * Taps go to the listener set with setOnCellItemClick, which is read at tap time, so it may be set
 * after construction.
 */
package com.evvotec.zeroandroid.activitys.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvotec.zeroandroid.R;

import java.util.Calendar;

/**
 * One month as a grid of six weeks, Monday first. Each day is a CheckableLayout; today is
 * checked, and days that cannot be picked (outside the month, or after today) are dimmed.
 */
public class ZeroCalendarCard extends LinearLayout {
    public static final int STATE_DAY = 0;
    public static final int STATE_TODAY = 1;
    public static final int STATE_OFF = 2;
    private static final String[] WEEK = {"一", "二", "三", "四", "五", "六", "日"};

    private OnCellItemClickListener cellItemClickListener;

    public ZeroCalendarCard(Context context, Calendar month) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout header = row();
        for (String day : WEEK) {
            header.addView(label(day, Color.GRAY), cellParams());
        }
        Calendar day = (Calendar) month.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        // Back to the Monday of the first week.
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        // Six weeks always suffice: at most 6 leading days plus 31 days is 37, within the 42
        // cells.
        for (int week = 0; week < 6; week++) {
            LinearLayout row = row();
            for (int i = 0; i < 7; i++) {
                // Each cell gets its own clone because day keeps moving; inMonth compares only the
                // month field.
                row.addView(cell(new CalendarCell((Calendar) day.clone(),
                        day.get(Calendar.MONTH) == month.get(Calendar.MONTH))), cellParams());
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    /** STATE_OFF for a day outside its card's month or after today, STATE_TODAY for today. */
    public static int getCellState(CalendarCell cell) {
        Calendar today = Calendar.getInstance();
        Calendar date = cell.getDate();
        // Days outside the month are off even when they fall before today, and this check comes
        // first, so a leading day from the previous month is never marked as today.
        if (!cell.isInMonth() || date.after(today)) {
            return STATE_OFF;
        }
        boolean isToday = date.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && date.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
        return isToday ? STATE_TODAY : STATE_DAY;
    }

    public void setOnCellItemClick(OnCellItemClickListener listener) {
        cellItemClickListener = listener;
    }

    private View cell(final CalendarCell cell) {
        int state = getCellState(cell);
        CheckableLayout layout = new CheckableLayout(getContext());
        layout.setBackgroundResource(R.drawable.calendar_cell_bg);
        layout.addView(label(String.valueOf(cell.getDate().get(Calendar.DAY_OF_MONTH)),
                state == STATE_OFF ? Color.LTGRAY : Color.BLACK),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layout.setChecked(state == STATE_TODAY);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cellItemClickListener != null) {
                    cellItemClickListener.onCellClick(v, cell);
                }
            }
        });
        return layout;
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        // Height 0 with weight 1 shares the card's height among the header and the six week rows.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        return row;
    }

    private TextView label(String text, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private static LayoutParams cellParams() {
        return new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
    }
}
