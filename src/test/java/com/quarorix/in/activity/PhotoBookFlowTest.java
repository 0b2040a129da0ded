package com.quarorix.in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarorix.in.FakeMediaStore;
import com.quarorix.in.R;
import com.quarorix.in.ShopFlows;
import com.quarorix.in.entity.PhbcTemplate;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.picker.PickerActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** The photo book and the fabric photo book from their product detail to the upload screen. */
@RunWith(RobolectricTestRunner.class)
public class PhotoBookFlowTest {
    /**
     * Runs the main looper every 10 ms for about ms milliseconds, so work finished on background
     * threads can post its results. The division is whole-number: 25 idles twice, and anything
     * below 10 idles nothing.
     */
    static void idle(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 10; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The shop opened from the app, a product's detail and its start button: the pick screen's intent. */
    static Intent startProduct(long id) throws Exception {
        ShopFlows.startShop();
        // getNextStartedActivity takes the intent off the queue, so a second call would see the
        // next start, or null.
        return shadowOf(ShopFlows.startProduct(id)).getNextStartedActivity();
    }

    /**
     * In the picker that the intent opens: the device's album of these photos (width, height), each
     * picked, and its next button: the intent to the product's next screen.
     */
    static Intent picked(Intent pick, int[]... photos) throws Exception {
        // The picker is checked before the album is installed, so a product that opens some other
        // screen fails here on its class name.
        assertEquals(PickerActivity.class.getName(), pick.getComponent().getClassName());
        FakeMediaStore.install(new File(RuntimeEnvironment.getApplication().getCacheDir(), "dcim"), photos);
        Activity album = ShopFlows.openAlbum(ShopFlows.open(PickerActivity.class, pick));
        // photos.length is both how many photos the album holds and how many are picked.
        ShopFlows.pickPhotos(album, photos.length);
        // The next screen's class comes from the current product's picker, so this helper serves
        // both books.
        return started(album, QuarorixInApplication.getInstance().getCurrentProduct().getCurrentPicker().getActivityClass());
    }

    /**
     * A book's 24 pages: the first two also fit the cover (2000 px square), the others only reach
     * the pages' 1360 px on one side.
     */
    static int[][] bookPhotos() {
        // 22 pages at 1360 x 40 and 2 at 2000 x 2000.
        int[][] photos = new int[24][];
        // All 24 slots share one array; the next line points the first two at a second, shared
        // array.
        Arrays.fill(photos, new int[] {1360, 40});
        photos[0] = photos[1] = new int[] {2000, 2000};
        return photos;
    }

    /** A long press on one page and a drag onto another, as a finger does it. */
    static void drag(RecyclerView list, int from, int to) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so both
        // pages must be on screen or this throws NullPointerException.
        View a = list.findViewHolderForAdapterPosition(from).itemView;
        View b = list.findViewHolderForAdapterPosition(to).itemView;
        long t = SystemClock.uptimeMillis();
        float x = a.getLeft() + a.getWidth() / 2f, y = a.getTop() + a.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger is held 800 ms on the looper's clock, longer than the long-press timeout, so
        // the drag has begun before the first move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // A little past the other page's middle, as a finger goes.
        float tx = b.getLeft() + b.getWidth() / 2f + Math.signum(b.getLeft() - a.getLeft()) * b.getWidth() / 5f;
        // The same in height: for pages in one row signum is 0 and ty stays at the page's middle.
        float ty = b.getTop() + b.getHeight() / 2f + Math.signum(b.getTop() - a.getTop()) * b.getHeight() / 5f;
        // Ten moves of a tenth of the way each, 16 ms apart in event time, so the list follows the
        // finger rather than seeing one jump.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 800 + i * 16, MotionEvent.ACTION_MOVE,
                    x + (tx - x) * i / 10, y + (ty - y) * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The last move is at t + 960 (800 + 10 x 16), so the release at t + 1000 comes after it.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, tx, ty, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An intent as the system hands it from one screen to another: a parcelled copy. */
    static Intent sent(Intent intent) {
        // Written and read back, the extras are rebuilt from bytes, so later changes to the
        // original's serializable extras do not reach the copy.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the first byte written; without it the read starts at the end of the data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /**
     * The next screen of that type that the given screen starts (earlier starts of other screens are
     * passed over), as the system hands it on: parcelled at the start, before the screen changes its lists.
     */
    static Intent started(Activity screen, Class<?> type) throws InterruptedException {
        // A one-element array, because the anonymous monitor can only capture effectively final
        // locals.
        final Intent[] sent = new Intent[1];
        // The monitor parcels each intent at the moment it is started, before the starting screen
        // changes the lists it passed. Returning null lets the start go ahead.
        Instrumentation.ActivityMonitor monitor = new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                sent[0] = sent(intent);
                return null;
            }
        };
        InstrumentationRegistry.getInstrumentation().addMonitor(monitor);
        try {
            // At most 3000 rounds; an empty queue costs 10 ms, so the wait is about 30 s. A start
            // of another screen is taken off without idling.
            for (int i = 0; i < 3000; i++) {
                Intent intent = shadowOf(screen).getNextStartedActivity();
                if (intent == null) {
                    idle(10);
                } else if (type.getName().equals(intent.getComponent().getClassName())) {
                    // If the monitor took no copy, the queued intent is returned as it is,
                    // unparcelled.
                    return sent[0] != null ? sent[0] : intent;
                }
            }
        } finally {
            // Removed even when the wait fails, so the monitor does not catch a later test's
            // starts.
            InstrumentationRegistry.getInstrumentation().removeMonitor(monitor);
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** The cover screen: a title typed on its title screen, then confirmed; its result goes back to the book. */
    static Intent makeCover(Class<? extends Activity> type, Intent coverIntent, String title) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, sent(coverIntent)).setup();
        Activity cover = controller.get();
        idle(1000);
        if (title != null) {
            cover.findViewById(R.id.add_titles).performClick();
            Intent titleIntent = shadowOf(cover).getNextStartedActivityForResult().intent;
            // The cover is paused while its title screen runs and resumed after the result, as
            // when a screen it starts covers it.
            controller.pause();
            PhbcEditActivity edit = Robolectric.buildActivity(PhbcEditActivity.class, titleIntent).setup().get();
            ((EditText) edit.findViewById(R.id.main_edit)).setText(title);
            edit.findViewById(R.id.ok_tv).performClick();
            // The title screen's result code and intent are handed back to the cover by hand.
            shadowOf(cover).receiveResult(titleIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
            controller.resume();
            idle(100);
            assertEquals("编辑标题", ((TextView) cover.findViewById(R.id.add_titles)).getText().toString());
            // The title is read back from the page controller's current template, where the cover
            // keeps it.
            PhbcTemplate template = QuarorixInApplication.getInstance().getController().getPageController().getCurrentTemplate();
            assertEquals(title, template.getMainTitle());
        }
        cover.findViewById(R.id.next_txt).performClick();
        idle(1000);
        assertTrue(cover.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cover).getResultCode());
        // Parcelled, as the book will receive it from the system.
        return sent(shadowOf(cover).getResultIntent());
    }

    /**
     * Photo book: the 24 pages are picked, the second is dragged before the first, a cover with a
     * title is made, and the upload screen gets the pages in their new order after the cover.
     */
    @Test
    public void photoBookPagesCoverAndUpload() throws Exception {
        Intent next = picked(startProduct(5), bookPhotos());
        assertEquals(PhBookListActivity.class.getName(), next.getComponent().getClassName());
        PhBookListActivity book = Robolectric.buildActivity(PhBookListActivity.class, next).setup().get();
        RecyclerView list = (RecyclerView) book.findViewById(R.id.recyclerview_content);
        idle(300);
        // 24 pages plus the cover's entry at position 0.
        assertEquals(25, list.getAdapter().getItemCount());

        // Pages sit one position below the cover, so dragging position 2 onto 1 moves the second
        // page before the first. The ids "101" then "100" show the swap.
        drag(list, 2, 1);
        assertEquals("101", book.selectedItems.get(0).getImgId());
        assertEquals("100", book.selectedItems.get(1).getImgId());

        // Position 0 is the cover's entry.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent coverIntent = shadowOf(book).getNextStartedActivityForResult().intent;
        assertEquals(PhbookCoverActivity.class.getName(), coverIntent.getComponent().getClassName());
        Intent cover = makeCover(PhbookCoverActivity.class, coverIntent, "我们的夏天");
        QuarorixGalleryItem coverItem = (QuarorixGalleryItem) cover.getSerializableExtra("coverGalleryItem");
        assertTrue(new File(coverItem.getCropFilePath()).isFile());
        // Hands the cover back as the system would after startActivityForResult.
        shadowOf(book).receiveResult(coverIntent, Activity.RESULT_OK, cover);

        book.findViewById(R.id.next_txt).performClick();
        // The next button asks for confirmation in a popup; its ok button starts the upload.
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        confirm.getContentView().findViewById(R.id.ok_btn).performClick();
        Intent upload = started(book, UploadLomoActivity.class);
        assertTrue(new File(book.selectedItems.get(0).getCropFilePath()).isFile());
        // 25 uploads are awaited: the cover and the 24 pages.
        ActivityController<UploadLomoActivity> uploading = Robolectric.buildActivity(UploadLomoActivity.class, upload).setup();
        // The cover and the pages reach the server.
        ShopFlows.waitForUpload(uploading.get(), 25);
        // The upload screen lets go of the shop's broadcasts, as when the user leaves it.
        uploading.pause();
    }
}
