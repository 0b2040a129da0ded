/*
 * Draws one day cell into a given rectangle of a canvas. The setters fix the colours, the text
 * sizes, the top gap as a fraction of cell height, the longest summary, and the icon's inset
 * fractions. draw paints an optional highlight, then the day's icon, the centred day number and
 * the shortened summary below it. A cell that is not editable or carries no CalendarDay gets only
 * the highlight.
 */
package com.quarorix.in.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.quarorix.in.view.CalendarView.CalendarDayCell;

/**
 * Draws a day cell: the day number, the summary (event or holiday) under it, and the day's icon in
 * the part of the cell that the icon factors mark out (left, top, right, bottom fractions).
 */
public class CalendarDayRender {
    private final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int titleTextColor = Color.BLACK;
    private int summaryTextColor = Color.DKGRAY;
    private float textSize = 24;
    private float summaryTextSize = 12;
    private float spaceFactor;
    private int maxSummaryLength = 4;
    /**
     * Fractions of the cell's width and height cut from each side. For example, 0.6, 0.05, 0.05,
     * 0.6 on a 100x100 cell gives an icon from x 60 to 95 and y 5 to 40, the upper right corner.
     */
    private float iconLeft, iconTop, iconRight, iconBottom;

    public CalendarDayRender(Context context) {
        this.context = context;
        // Centre alignment makes drawText's x the midpoint, so exactCenterX centres both lines of
        // text.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTitleTextColor(int color) {
        titleTextColor = color;
    }

    public void setSummaryTextColor(int color) {
        summaryTextColor = color;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setSummaryTextSize(float size) {
        summaryTextSize = size;
    }

    public void setSpaceFactor(float factor) {
        spaceFactor = factor;
    }

    public void setMaxSummaryLength(int length) {
        maxSummaryLength = length;
    }

    public void setIconFactor(float left, float top, float right, float bottom) {
        iconLeft = left;
        iconTop = top;
        iconRight = right;
        iconBottom = bottom;
    }

    public void draw(Canvas canvas, Rect r, CalendarDayCell cell, boolean checked) {
        if (checked) {
            // A translucent fill over the whole cell, drawn first so that the icon and text lie on
            // top of it.
            paint.setColor(0x33E8504C);
            canvas.drawRect(r, paint);
        }
        // The cell's data must be a CalendarDay, as CalendarDay.toDayRenderData sets it; any other
        // type throws ClassCastException.
        CalendarDay day = (CalendarDay) cell.getData();
        if (!cell.isEditable() || day == null) {
            return;
        }
        if (day.getDrawableId() != 0) {
            // A drawableId of 0 means the day has no icon; otherwise the icon is loaded from
            // resources on each draw.
            Drawable icon = context.getResources().getDrawable(day.getDrawableId());
            icon.setBounds(r.left + (int) (r.width() * iconLeft), r.top + (int) (r.height() * iconTop),
                    r.right - (int) (r.width() * iconRight), r.bottom - (int) (r.height() * iconBottom));
            icon.draw(canvas);
        }
        // The number's baseline is the top gap plus one text size. For example, a 176-high cell
        // with factor 0.1 and size 58.7 puts it about 76 below the top.
        float y = r.top + r.height() * spaceFactor + textSize;
        paint.setColor(titleTextColor);
        paint.setTextSize(textSize);
        canvas.drawText(String.valueOf(day.getDayOfMonth()), r.exactCenterX(), y, paint);
        String summary = day.getSummary();
        if (summary != null && summary.length() > 0) {
            // Cut to maxSummaryLength characters, 4 by default, so a six-character event shows its
            // first four.
            if (summary.length() > maxSummaryLength) {
                summary = summary.substring(0, maxSummaryLength);
            }
            paint.setColor(summaryTextColor);
            paint.setTextSize(summaryTextSize);
            // The summary's baseline sits 1.5 summary text sizes below the number's baseline.
            canvas.drawText(summary, r.exactCenterX(), y + summaryTextSize * 1.5f, paint);
        }
    }
}
