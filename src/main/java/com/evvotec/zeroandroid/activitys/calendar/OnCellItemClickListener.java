/*
 * Callback a calendar card fires with the tapped view and its day.
 */
package com.evvotec.zeroandroid.activitys.calendar;

import android.view.View;

public interface OnCellItemClickListener {
    void onCellClick(View v, CalendarCell cell);
}
