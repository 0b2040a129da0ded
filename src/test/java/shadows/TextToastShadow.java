package shadows;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the device's text toasts under Robolectric (robolectric.properties names it):
 * Robolectric's ShadowToast gives makeText's toast no view, while Android gives an app that
 * targets an SDK below 30, as this app's manifest does, the toast's text view (getView()).
 */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // Built through ShadowToast first, so the shadow still records the text and duration that
        // tests read back.
        Toast toast = ShadowToast.makeText(context, text, duration);
        // Checked against the context's target SDK, so a test run with another targetSdk gets the
        // matching toast, with or without a view.
        if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.R) {
            toast.setView(ToastPresenter.getTextToastView(context, text));
        }
        return toast;
    }
}
