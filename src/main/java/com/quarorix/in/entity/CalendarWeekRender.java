/*
 * Draws one week title label centred in a cell, choosing the weekend or workday colour on each
 * call. A single Paint is reused for every draw, so its colour is reset before each text draw. The
 * text size starts at 24 pixels until setTextSize changes it.
 */
package com.quarorix.in.entity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.quarorix.in.view.CalendarView.WeekDay;

/**
 * Draws a cell of the week title row, weekends in their own colour.
 */
public class CalendarWeekRender {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int weekendColor = Color.RED;
    private int workdayColor = Color.BLACK;

    public CalendarWeekRender() {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(24);
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
    }

    public void setWeekendColor(int color) {
        weekendColor = color;
    }

    public void setWorkdayColor(int color) {
        workdayColor = color;
    }

    public void draw(Canvas canvas, Rect r, WeekDay day) {
        paint.setColor(day.isWeekend() ? weekendColor : workdayColor);
        // drawText places the baseline at y, so a third of the text size is added to bring the
        // glyphs down to about the cell's middle; at size 24 the baseline sits 8 px below the
        // centre.
        canvas.drawText(day.getLabel(), r.exactCenterX(), r.exactCenterY() + paint.getTextSize() / 3, paint);
    }
}
