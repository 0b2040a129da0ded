/*
 * Renders one month of a calendar onto a new ARGB bitmap of the given size. renderBitmap splits
 * the height into a title band (a sixth), a week row (a tenth) and the day grid. It draws the
 * year-month title, then seven weekday labels starting on Sunday through CalendarWeekRender. It
 * then draws each CalendarDay through CalendarDayRender at the grid cell given by its position.
 * getBitmap returns null until renderBitmap has run, and each run makes a new bitmap.
 */
package com.quarorix.in.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.quarorix.in.R;
import com.quarorix.in.view.CalendarView.CalendarDayCell;
import com.quarorix.in.view.CalendarView.WeekDay;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Draws the printed page of a calendar month at the product's size: the month title, the week row
 * and the grid of days with their events and icons.
 */
public class CalendarBitmapRender {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private final Context context;
    private final CalendarMonth month;
    private final int width;
    private final int height;
    private Bitmap bitmap;

    public CalendarBitmapRender(Context context, CalendarMonth month, int width, int height) {
        this.context = context;
        this.month = month;
        this.width = width;
        this.height = height;
    }

    public void renderBitmap() {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // Rounds the row count up: 31 days give (31+6)/7 = 5 rows, and 36 give 6.
        int rows = (month.getCalendarDays().size() + 6) / 7;
        int titleHeight = height / 6;
        int weekHeight = height / 10;
        int cellWidth = width / 7;
        // Math.max avoids dividing by zero for a month with no days. For 700x1200 with 5 rows:
        // title 200, week row 120, cells 100 wide and (1200-320)/5 = 176 high.
        int cellHeight = (height - titleHeight - weekHeight) / Math.max(rows, 1);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(titleHeight / 2f);
        // Formatted with the default locale and time zone; the baseline is half a cell in from the
        // left and 70% down the title band.
        canvas.drawText(new SimpleDateFormat("yyyy年M月").format(new Date(month.getMonthTime())),
                cellWidth / 2f, titleHeight * 0.7f, paint);

        CalendarWeekRender weekRender = new CalendarWeekRender();
        weekRender.setTextSize(weekHeight / 2f);
        weekRender.setWeekendColor(context.getResources().getColor(R.color.lofterin_calendar_color_red));
        Rect r = new Rect();
        for (int i = 0; i < 7; i++) {
            WeekDay day = new WeekDay();
            // SUNDAY + i runs from Sunday to Saturday, in the same order as WEEK.
            day.setDayOfWeek(Calendar.SUNDAY + i);
            day.setLabel(WEEK[i]);
            r.set(i * cellWidth, titleHeight, (i + 1) * cellWidth, titleHeight + weekHeight);
            weekRender.draw(canvas, r, day);
        }

        CalendarDayRender dayRender = new CalendarDayRender(context);
        dayRender.setTextSize(cellHeight / 3f);
        dayRender.setSummaryTextSize(cellHeight / 6f);
        dayRender.setSpaceFactor(0.1f);
        dayRender.setIconFactor(0.6f, 0.05f, 0.05f, 0.6f);
        int top = titleHeight + weekHeight;
        for (CalendarDay day : month.getCalendarDays()) {
            CalendarDayCell cell = day.toDayRenderData();
            // The position is a flat index into the seven-column grid; for example, 10 is row 1,
            // column 3.
            int col = cell.getPosition() % 7;
            int row = cell.getPosition() / 7;
            r.set(col * cellWidth, top + row * cellHeight, (col + 1) * cellWidth, top + (row + 1) * cellHeight);
            // false means no selection highlight is drawn on the page.
            dayRender.draw(canvas, r, cell, false);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
