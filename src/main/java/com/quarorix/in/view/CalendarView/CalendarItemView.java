/*
 * Draws one CalendarCell by handing the canvas to a render chosen by the cell's runtime type. Day
 * cells go to the day render together with the checked flag, and WeekDay cells go to the week
 * render. A null cell, another cell type or a missing render draws nothing.
 */
package com.quarorix.in.view.CalendarView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.quarorix.in.entity.CalendarDayRender;
import com.quarorix.in.entity.CalendarWeekRender;

/**
 * A cell of a CalendarView, drawn by the view's day or week render; a day cell can be checked.
 */
public class CalendarItemView extends View {
    private final CalendarCell cell;
    private final CalendarDayRender dayRender;
    private final CalendarWeekRender weekRender;
    private final Rect bounds = new Rect();
    private boolean checked;

    public CalendarItemView(Context context, CalendarCell cell, CalendarDayRender dayRender, CalendarWeekRender weekRender) {
        super(context);
        this.cell = cell;
        this.dayRender = dayRender;
        this.weekRender = weekRender;
    }

    public CalendarCell getCell() {
        return cell;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // Invalidating makes the render run again, so the checked mark shows at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The same Rect is reused on every frame. It spans the whole view in local coordinates,
        // and padding is ignored.
        bounds.set(0, 0, getWidth(), getHeight());
        if (cell instanceof CalendarDayCell && dayRender != null) {
            dayRender.draw(canvas, bounds, (CalendarDayCell) cell, checked);
        } else if (cell instanceof WeekDay && weekRender != null) {
            weekRender.draw(canvas, bounds, (WeekDay) cell);
        }
    }
}
