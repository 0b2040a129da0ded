package com.quarorix.in;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvotec.zeroandroid.App;
import com.evvotec.zeroandroid.datas.DataUtils;
import com.evvotec.zeroandroid.datas.model.User;
import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.entity.QuarorixGalleryItem;

import com.quarorix.in.entity.YinHomeProduct;
import com.quarorix.in.sdk.QuarorixInSDK;
import com.quarorix.in.view.singleeditview.SingleEditView;

import localserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the print shop's flows in tests: the product detail, the next screen, waits and popups. */
public final class ShopFlows {
    /** The screens that a test opened; the next test pauses them, so that they let go of the shop's broadcasts. */
    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();

    private ShopFlows() {
    }

    /** The local server, and the shop as the app opens it for its signed-in reader (DataUtils.openInpin). */
    public static void startShop() throws Exception {
        // Only screens that still have a window and are not finishing are paused; pausing the
        // others is skipped.
        for (ActivityController<?> screen : SCREENS) {
            if (screen.get().getWindow() != null && !screen.get().isFinishing()) {
                screen.pause();
            }
        }
        SCREENS.clear();
        LocalServer.startShared();
        // The SDK's singleton is cleared by reflection, so openInpin below sets the shop up afresh
        // for this reader.
        Field sdk = QuarorixInSDK.class.getDeclaredField("instance");
        sdk.setAccessible(true);
        sdk.set(null, null);
        App.getInstance().setUser(new User("wx-42", "读者", null, null, null, null, null, null, null));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DataUtils.getInstance().openInpin(host, true);
        // Only openInpin's setup is needed; the screen it started is taken off the queue and not
        // opened.
        shadowOf(host).getNextStartedActivity();
    }

    /** Runs the main looper (its clock too) until the condition holds, for at most 60 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 60 s deadline runs on the wall clock. If the condition already holds, this returns
        // without running the looper.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each round moves the looper clock on 100 ms, so delayed posts fire; the sleep gives
            // background threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The product detail of a catalogue entry, loaded, with its start button clicked. */
    public static Activity startProduct(long homeProductId) throws Exception {
        YinHomeProduct product = new YinHomeProduct();
        product.setId(homeProductId);
        Intent intent = new Intent().putExtra("YinHomeProduct", product);
        final Activity detail = open(com.quarorix.in.activity.HomeProductActivity.class, intent);
        // The start button gets its listener only once the product has loaded; a click before that
        // does nothing.
        waitFor(() -> detail.findViewById(R.id.start_diy_btn).hasOnClickListeners());
        detail.findViewById(R.id.start_diy_btn).performClick();
        return detail;
    }

    /** The screen that the activity started last (for a result or not), created and resumed. */
    public static Activity next(final Activity from) throws Exception {
        // Peek rather than get, so waiting does not consume the intent.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The started class must be an Activity on the test classpath; asSubclass throws
        // otherwise.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return open(type, intent);
    }

    /** In the picker: the device's album, its first photo, and on. */
    public static Activity pickFirstPhoto(Activity picker) throws Exception {
        Activity album = openAlbum(picker);
        pickPhotos(album, 1);
        return next(album);
    }

    /** In the album: its first count photos, row by row (three a row), then its next button. */
    public static void pickPhotos(Activity album, int count) throws Exception {
        final RecyclerView grid = (RecyclerView) album.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getChildCount() > 0);
        for (int i = 0; i < count; i++) {
            // Three photos a row: photo i sits in row i / 3, cell i % 3, so i = 4 is row 1,
            // img_wrapper1.
            grid.scrollToPosition(i / 3);
            // The scroll must be laid out before the row's holder can be found.
            shadowOf(Looper.getMainLooper()).idle();
            grid.findViewHolderForAdapterPosition(i / 3).itemView
                    .findViewById(new int[] {R.id.img_wrapper0, R.id.img_wrapper1, R.id.img_wrapper2}[i % 3]).performClick();
        }
        click(album, R.id.btn_next);
    }

    public static Activity openAlbum(Activity picker) throws Exception {
        final RecyclerView albums = (RecyclerView) picker.findViewById(R.id.recycler_view);
        waitFor(() -> albums.getChildCount() > 0);
        // FakeMediaStore answers one album, so the first child is it.
        albums.getChildAt(0).performClick();
        return next(picker);
    }

    public static View firstRow(Activity album) throws Exception {
        final RecyclerView grid = (RecyclerView) album.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getChildCount() > 0);
        return grid.getChildAt(0);
    }

    /** Waits for the upload screen's "done" and checks that the server holds each picture as sent. */
    public static void waitForUpload(Activity upload, int pictures) throws Exception {
        final TextView done = (TextView) upload.findViewById(R.id.retry_all_btn);
        waitFor(() -> done.getVisibility() == View.VISIBLE && "完成".equals(done.getText().toString()));
        List<QuarorixGalleryItem> items = QuarorixInApplication.getInstance().getController().getInputController()
                .getGalleryData().getGalleryItems();
        // One gallery item per picture sent; each is then fetched from the server and compared
        // byte for byte with its frame file.
        assertEquals(pictures, items.size());
        for (QuarorixGalleryItem item : items) {
            ByteArrayOutputStream stored = new ByteArrayOutputStream();
            try (InputStream in = new URL(item.getNosUrl()).openStream()) {
                byte[] buf = new byte[8192];
                // read returns -1 at the end; 0 cannot come with an 8 KB buffer.
                for (int n; (n = in.read(buf)) > 0; ) {
                    stored.write(buf, 0, n);
                }
            }
            assertArrayEquals(Files.readAllBytes(new File(item.getFrameFilePath()).toPath()), stored.toByteArray());
        }
    }

    /** Waits until the edit screen's photo is shown. */
    public static void waitForPhoto(final Activity edit) throws Exception {
        waitFor(() -> {
            SingleEditView view = findEditView(edit.getWindow().getDecorView());
            return view != null && view.getTouchView() != null && view.getTouchView().getDrawable() != null;
        });
    }

    /**
     * Depth first; the first SingleEditView found wins.
     */
    private static SingleEditView findEditView(View view) {
        if (view instanceof SingleEditView) {
            return (SingleEditView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                SingleEditView found = findEditView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screen created and resumed; the next test pauses it. */
    public static Activity open(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent);
        // Registered before setup, so a screen whose setup throws is still seen by the next
        // startShop; its null window skips the pause.
        SCREENS.add(screen);
        return screen.setup().get();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /** Clicks the button of the popup shown last. */
    public static void clickPopup(int id) {
        // This takes the latest popup of the whole application, not of one screen.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
    }
}
