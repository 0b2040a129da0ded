package com.quarorix.in;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evvotec.zeroandroid.App;
import com.evvotec.zeroandroid.datas.DataUtils;
import com.evvotec.zeroandroid.datas.model.User;
import com.quarorix.in.sdk.QuarorixInSDK;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Steps of the shop's order screens in tests: the shop opened for a user of its own, rows, toasts. */
public final class ShopOrders {
    private ShopOrders() {
    }

    /**
     * The shop as the app opens it (DataUtils.openInpin) for a signed-in reader with this token, after
     * the earlier tests' screens are paused (ShopFlows.startShop).
     */
    public static void enterShop(String user) throws Exception {
        // startShop pauses earlier screens and opens the shop for "wx-42"; leaveShop then clears
        // the SDK so it is set up again for this reader.
        ShopFlows.startShop();
        leaveShop();
        App.getInstance().setUser(new User(user, "读者", null, null, null, null, null, null, null));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DataUtils.getInstance().openInpin(host, true);
        // The screen openInpin started is taken off the queue unopened.
        shadowOf(host).getNextStartedActivity();
    }

    /** The shop is set up afresh the next time it is opened (for the next test's reader). */
    public static void leaveShop() throws Exception {
        Field sdk = QuarorixInSDK.class.getDeclaredField("instance");
        sdk.setAccessible(true);
        sdk.set(null, null);
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass points the intent at the type, so intents with no component, or another one,
        // open this screen.
        return Robolectric.buildActivity(type, intent.setClass(App.getInstance(), type)).setup().get();
    }

    /** The list's row (adapter position) once shown. */
    public static View row(final RecyclerView list, final int position) throws Exception {
        ShopFlows.waitFor(() -> {
            // measure(0, 0) is an unspecified measure; the fixed 1080 x 6000 layout gives the rows
            // room so their holders are bound.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 6000);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the last toast (the shop's own toasts carry it in their view). */
    public static String lastToast() {
        // Null when no toast has been shown yet.
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // The shop's toasts carry their text in R.id.toast_text; plain toasts fall back to their
        // makeText text.
        TextView text = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.toast_text);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with this text. */
    public static void waitForToast(final String text) throws Exception {
        // equals on the expected text also handles a null last toast.
        ShopFlows.waitFor(() -> text.equals(lastToast()));
    }
}
