package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evvotec.zeroandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): with the local server running, starts the launcher activity that the
 * manifest names, follows the screens it starts to the main screen and writes a PNG of each screen
 * to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Relative to the test run's working directory, so the screens land in the project's target
     * folder when run from the project root.
     */
    private final File dir = new File("target/screens");

    @Test
    public void start() throws Exception {
        // The server must be up before the launcher activity starts, since the screens it opens
        // make requests at once.
        localserver.LocalServer.startShared();
        // Gives false without an error when the folder already exists, so a rerun overwrites the
        // earlier PNGs.
        dir.mkdirs();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());

        // First start of this version: the welcome pages, whose start button opens the main screen.
        Activity welcome = open(launcher);
        shoot(welcome, "1-welcome");
        ((ViewPager) welcome.findViewById(R.id.pager_welcome)).setCurrentItem(1, false);
        shoot(welcome, "2-welcome-last");
        welcome.findViewById(R.id.v_start).performClick();
        Activity main = open(shadowOf(welcome).getNextStartedActivity());
        shoot(main, "3-main");
        main.findViewById(R.id.ic_action_iknow).performClick();
        // Runs what the click posted before the drawer click, so the two do not overlap.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.iv_top_left_action).performClick();
        shoot(main, "4-main-drawer");

        // A later start: the splash, then the main screen after its delay.
        Activity splash = open(launcher);
        shoot(splash, "5-splash");
        // Two seconds of simulated time must cover the splash's delay; a longer delay leaves
        // getNextStartedActivity null and open fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shoot(open(shadowOf(splash).getNextStartedActivity()), "6-main");
        System.out.println("screens written to " + dir.getAbsolutePath());
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // Needs an intent that names its component; one without makes getComponent() null and
        // fails here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so the window has
        // a laid-out decor view to draw.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void shoot(Activity activity, String name) throws Exception {
        // One simulated second lets posted and delayed UI work settle before the drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        // The size comes from the qualifiers: 360x640 dp at xhdpi is 720x1280 px. A zero width or
        // height, from a view not laid out, makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
