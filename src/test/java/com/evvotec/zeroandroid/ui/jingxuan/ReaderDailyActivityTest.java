/*
 * Checks the daily reader against the shared server, and the calendar screen it uses to pick a
 * day. firstCardText waits until the pager's text card changes from a given value. The first test
 * reads today's card, picks yesterday through a faked calendar result and sees different text. It
 * then catches the ShareGoActivity intent carrying that text and an image file. The second test
 * opens the calendar alone, collects the cells of the page showing today with the cells walker,
 * and checks which taps close it.
 */
package com.evvotec.zeroandroid.ui.jingxuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvotec.zeroandroid.R;

import com.evvotec.zeroandroid.activitys.calendar.CheckableLayout;
import com.evvotec.zeroandroid.activitys.calendar.ZeroCalendarActivity;
import com.evvotec.zeroandroid.ui.share.ShareGoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ReaderDailyActivityTest {
    static {
        try {
            LocalServer.startShared();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each pass idles the main looper and reads the first tv_text view in the pager. It stops once
     * the text is non-null and differs from before, or after 200 passes, returning whatever it
     * last read.
     */
    private static String firstCardText(ReaderDailyActivity reader, String before) throws Exception {
        ViewPager pager = (ViewPager) reader.findViewById(R.id.pager_panel);
        String text = before;
        for (int i = 0; i < 200 && (text == null || text.equals(before)); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            View card = pager.getAdapter() == null ? null : pager.findViewById(R.id.tv_text);
            text = card == null ? null : ((TextView) card).getText().toString();
        }
        return text;
    }

    /**
     * The reader shows the server's reading of today; a day picked in the calendar brings that
     * day's reading; the day's card is shared as a picture through ShareGoActivity.
     */
    @Test
    public void readsTodayThenAPickedDayAndSharesTheCard() throws Exception {
        ReaderDailyActivity reader = Robolectric.buildActivity(ReaderDailyActivity.class).setup().get();
        String today = firstCardText(reader, null);
        assertEquals(View.GONE, reader.findViewById(R.id.load_failed).getVisibility());
        assertEquals(3, ((ViewPager) reader.findViewById(R.id.pager_panel)).getAdapter().getCount());

        reader.findViewById(R.id.iv_rili).performClick();
        Intent pick = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(ZeroCalendarActivity.class.getName(), pick.getComponent().getClassName());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The chosen day goes back as a Calendar under the date extra, the same shape the calendar
        // screen's own result has.
        shadowOf(reader).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("date", yesterday));
        String picked = firstCardText(reader, today);
        assertFalse(today.equals(picked));

        reader.findViewById(R.id.iv_share).performClick();
        Intent share = null;
        // Other activities may start first. Intents not for ShareGoActivity are dropped and the
        // loop keeps waiting, for about five seconds at most.
        for (int i = 0; i < 200 && share == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            share = shadowOf(reader).getNextStartedActivity();
            share = share == null || share.getComponent().getClassName().equals(ShareGoActivity.class.getName()) ? share : null;
        }
        assertEquals(picked, share.getStringExtra("shareText"));
        assertTrue(new java.io.File(share.getStringExtra("saveOrShareFilePath")).length() > 0);
    }

    /**
     * A depth-first walk that collects every CheckableLayout; it does not look inside a cell it
     * has collected.
     */
    private static void cells(View view, List<CheckableLayout> into) {
        if (view instanceof CheckableLayout) {
            into.add((CheckableLayout) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cells(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** In this month's card a day outside the month is refused and today is handed back. */
    @Test
    public void calendarPicksOnlyALitDay() {
        ZeroCalendarActivity calendar = Robolectric.buildActivity(ZeroCalendarActivity.class).setup().get();
        ViewPager pager = (ViewPager) calendar.findViewById(R.id.calendarCard1);
        // The starting page is derived from the current month: in June, MONTH is 5, giving page (5
        // + 10) % 12 = 3.
        pager.setCurrentItem((Calendar.getInstance().get(Calendar.MONTH) + 10) % 12);
        shadowOf(Looper.getMainLooper()).idle();
        List<CheckableLayout> cells = new ArrayList<>();
        CheckableLayout today = null;
        // Scans the pager's attached pages from index 0 until one holds a checked cell, which is
        // taken as today. cells then holds that page's cells.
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

        // Index 41 is the page's last cell, which the method comment treats as outside the month,
        // so the tap must not close the screen.
        cells.get(41).performClick();
        assertFalse(calendar.isFinishing());

        today.performClick();
        assertTrue(calendar.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(calendar).getResultCode());
        Calendar date = (Calendar) shadowOf(calendar).getResultIntent().getSerializableExtra("date");
        // Only the day of year is compared, so the time fields of the returned Calendar do not
        // matter.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), date.get(Calendar.DAY_OF_YEAR));
    }
}
