/*
 * Walks a calendar order from product 6's detail to the upload through Robolectric. The month
 * wheel is turned with synthesized touch events, and twelve photos are picked with
 * PhotoBookFlowTest's helpers. CalendarListActivity then builds the months held in the current
 * product's CalendarConfig, and that list is the shared state the assertions read after each step.
 * The day-text and photo editors are started for a result, and their result intents go back
 * through receiveResult. day finds a day within a month's data, and month scrolls a month view
 * into the list before returning it.
 */
package com.quarorix.in.activity;

import static com.quarorix.in.activity.PhotoBookFlowTest.idle;
import static com.quarorix.in.activity.PhotoBookFlowTest.sent;
import static com.quarorix.in.activity.PhotoBookFlowTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.EditText;

import com.quarorix.in.R;
import com.quarorix.in.ShopFlows;
import com.quarorix.in.b.CalendarConfig;
import com.quarorix.in.entity.CalendarDay;
import com.quarorix.in.entity.CalendarMonth;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.picker.PickerActivity;
import com.quarorix.in.view.CalendarView.CalendarItemView;
import com.quarorix.in.view.CalendarView.CalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The calendar from its product detail to the upload screen. */
@RunWith(RobolectricTestRunner.class)
public class CalendarFlowTest {
    /**
     * Searches the month's days by day of month. A missing day throws AssertionError with the
     * number, so the test fails at once instead of on a null later.
     */
    static CalendarDay day(CalendarMonth month, int dayOfMonth) {
        for (CalendarDay day : month.getCalendarDays()) {
            if (day.getDayOfMonth() == dayOfMonth) {
                return day;
            }
        }
        throw new AssertionError("no day " + dayOfMonth);
    }

    /** The month view at that adapter position (the list has a header first), scrolled into view. */
    static View month(RecyclerView list, int position) {
        // scrollToPosition only asks for a layout. Idling the main looper for 100 ms lets that
        // layout run so the view holder exists. Because the header takes position 0, month i of
        // the list sits at position i+1.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The month wheel offers the product's ext months (at its current month) and is turned on to
     * February; twelve photos of the calendar's least size are picked; the months from February
     * carry the ext's holidays; February gets a day text, March's photo is cropped again; each
     * month's photo and page reach the server.
     */
    @Test
    public void calendarMonthsDayTextPhotoAndUpload() throws Exception {
        // startProduct(6) gives the intent the detail starts, and it must lead to the month
        // picker.
        Intent pickMonth = PhotoBookFlowTest.startProduct(6);
        assertEquals(CalendarPickActivity.class.getName(), pickMonth.getComponent().getClassName());
        Activity monthPick = Robolectric.buildActivity(CalendarPickActivity.class, pickMonth).setup().get();
        // The month wheel is the pick view's second child.
        NumberPicker monthWheel = (NumberPicker) ((ViewGroup) monthPick.findViewById(R.id.calendar_pick_view)).getChildAt(1);
        assertEquals("1月", monthWheel.getDisplayedValues()[monthWheel.getValue()]);
        // A finger turns the month wheel on by one month.
        long t = SystemClock.uptimeMillis();
        float x = monthWheel.getWidth() / 2f, y = monthWheel.getHeight() / 2f;
        monthWheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            monthWheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - i * 9, 0));
        }
        monthWheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, y - 90, 0));
        // One second of looper time lets the wheel settle on its new value before next reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        monthPick.findViewById(R.id.btn_next).performClick();
        int[][] photos = new int[12][];
        // All twelve slots hold the same size array, one photo per month. Sharing one array is
        // harmless because the sizes are only read.
        Arrays.fill(photos, new int[] {1800, 1054});
        Intent next = PhotoBookFlowTest.picked(started(monthPick, PickerActivity.class), photos);
        assertEquals(CalendarListActivity.class.getName(), next.getComponent().getClassName());
        CalendarListActivity calendar = Robolectric.buildActivity(CalendarListActivity.class, next).setup().get();
        idle(300);
        // The months are read from the product config, not from the views. February 2027 first
        // shows that the wheel turn was applied, and index 8 counted from February is October,
        // whose first day carries the ext's holiday.
        List<CalendarMonth> months = ((CalendarConfig) QuarorixInApplication.getInstance().getCurrentProduct()).getMonths();
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(months.get(0).getMonthTime());
        assertEquals(2027, first.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, first.get(Calendar.MONTH));
        assertEquals("国庆节", day(months.get(8), 1).getHoliday());

        RecyclerView list = (RecyclerView) calendar.findViewById(R.id.recycler_view);
        // Position 1 is the first month, February, and its event layer opens the day-text editor
        // for a result.
        month(list, 1).findViewById(R.id.event_layer).performClick();
        Intent editIntent = shadowOf(calendar).getNextStartedActivityForResult().intent;
        assertEquals(CalendarEditActivity.class.getName(), editIntent.getComponent().getClassName());
        CalendarEditActivity edit = Robolectric.buildActivity(CalendarEditActivity.class, sent(editIntent)).setup().get();
        // Cells with no cell or no data are skipped, and the first cell whose day is the 14th is
        // tapped.
        for (CalendarItemView cell : ((CalendarView) edit.findViewById(R.id.calendar_month)).getItems()) {
            if (cell.getCell() != null && cell.getCell().getData() != null
                    && ((CalendarDay) cell.getCell().getData()).getDayOfMonth() == 14) {
                cell.performClick();
                break;
            }
        }
        ((EditText) edit.findViewById(R.id.et_input)).setText("生日");
        edit.findViewById(R.id.next_txt).performClick();
        // Handing the editor's result back writes the text into months.get(0) day 14, and that
        // month's identification becomes 2.
        shadowOf(calendar).receiveResult(editIntent, shadowOf(edit).getResultCode(), sent(shadowOf(edit).getResultIntent()));
        assertEquals("生日", day(months.get(0), 14).getEvent());
        assertEquals(2, months.get(0).getIdentification());

        // Position 2 is March, which is months.get(1), and tapping its image opens the photo
        // editor.
        month(list, 2).findViewById(R.id.calendar_image).performClick();
        Intent photoIntent = shadowOf(calendar).getNextStartedActivityForResult().intent;
        assertEquals(CalendarPhotoEditActivity.class.getName(), photoIntent.getComponent().getClassName());
        Activity photo = Robolectric.buildActivity(CalendarPhotoEditActivity.class, sent(photoIntent)).setup().get();
        // The crop is confirmed only after the photo has loaded. The new cover's crop file then
        // ends in .calendarcover.
        ShopFlows.waitForPhoto(photo);
        photo.findViewById(R.id.complete_crop).performClick();
        ShopFlows.waitFor(() -> photo.isFinishing());
        shadowOf(calendar).receiveResult(photoIntent, shadowOf(photo).getResultCode(), sent(shadowOf(photo).getResultIntent()));
        QuarorixGalleryItem cropped = months.get(1).getCoverImage();
        assertTrue(cropped.getCropFilePath().endsWith(".calendarcover"));

        calendar.findViewById(R.id.next_txt).performClick();
        ShopFlows.clickPopup(R.id.cancel_btn); // its "确定上传"
        // 24 uploads are expected: twelve months, each with a photo and a page.
        Intent upload = started(calendar, UploadLomoActivity.class);
        ActivityController<UploadLomoActivity> uploading = Robolectric.buildActivity(UploadLomoActivity.class, upload).setup();
        ShopFlows.waitForUpload(uploading.get(), 24);
        uploading.pause();
    }
}
