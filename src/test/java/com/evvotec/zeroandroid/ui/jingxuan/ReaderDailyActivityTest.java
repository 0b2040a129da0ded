package com.evvotec.zeroandroid.ui.jingxuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.evvotec.zeroandroid.activitys.calendar.CheckableLayout;
import com.evvotec.zeroandroid.activitys.calendar.ZeroCalendarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReaderDailyActivityTest {

    private static void cells(View view, List<CheckableLayout> into) {
        if (view instanceof CheckableLayout) {
            into.add((CheckableLayout) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cells(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** The calendar opens on this month: a day after the month is refused, today is handed back. */
    @Test
    public void calendarPicksOnlyALitDay() {
        ZeroCalendarActivity calendar = Robolectric.buildActivity(ZeroCalendarActivity.class).setup().get();
        ViewGroup pager = calendar.findViewById(com.evvotec.zeroandroid.R.id.calendarCard1);
        List<CheckableLayout> cells = new ArrayList<>();
        CheckableLayout today = null;
        for (int page = 0; today == null; page++) {
            cells.clear();
            cells(pager.getChildAt(page), cells);
            for (CheckableLayout cell : cells) {
                if (cell.isChecked()) {
                    today = cell;
                }
            }
        }
        assertEquals(42, cells.size());

        cells.get(41).performClick();
        assertFalse(calendar.isFinishing());

        today.performClick();
        assertTrue(calendar.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(calendar).getResultCode());
        Calendar date = (Calendar) shadowOf(calendar).getResultIntent().getSerializableExtra("date");
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), date.get(Calendar.DAY_OF_YEAR));
    }
}
