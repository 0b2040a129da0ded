package com.evvotec.zeroandroid;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import com.evvotec.zeroandroid.datas.Constants;
import com.evvotec.zeroandroid.datas.model.User;
import com.evvotec.zeroandroid.utils.FileUtils;
import com.evvotec.zeroandroid.utils.Remember;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.socks.library.KLog;
import com.umeng.socialize.PlatformConfig;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: sets up the libraries the screens rely on, keeps the logged-in user across
 * restarts and the list of open activities.
 */
public class App extends Application {

    /**
     * Set only in onCreate, so getInstance returns null until the application object has been
     * created.
     */
    private static App instance;

    private final List<Activity> activities = new ArrayList<>();

    private User user;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the libraries are set up, so code they run during onCreate can already
        // reach getInstance.
        instance = this;
        // Remember is set up first because getUser_2 and setUser read and write the user through
        // it.
        Remember.init(this, getPackageName());
        LitePal.initialize(this);
        OkGo.init(this);
        KLog.init(BuildConfig.LOG_DEBUG);
        // Disk cache is capped at 100 * 1024 * 1024 = 104,857,600 bytes and 300 files. LIFO loads
        // the most recently requested image first. Loader threads run at priority 3 (5 - 2).
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024)
                .diskCacheFileCount(300)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build());
        PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // Xiaomi devices take their push through MiPush (MainActivity turns umeng push off there).
        if (Build.MANUFACTURER.startsWith("Xiaomi")) {
            MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        }
        // The returned paths are unused; each directory name is passed to FileUtils.getFilePath
        // once at start-up.
        for (String dir : new String[]{Constants.IMAGES_DIR_NAME, Constants.NOTES_DIR_NAME,
                Constants.OTHER_DIR_NAME, Constants.TEMP_DIR_NAME, Constants.FONT_TEMP_DIR_NAME}) {
            FileUtils.getFilePath(dir);
        }
    }

    /**
     * The logged-in user, or null; read back from storage after a restart. (The name getUser is
     * taken by ContextWrapper in the SDK, which returns a UserHandle.)
     */
    public User getUser_2() {
        // Reads storage only while nothing is cached. With no stored user, Gson gets null and
        // returns null, so the next call reads storage again.
        if (user == null) {
            user = new Gson().fromJson(Remember.getString("user", null), User.class);
        }
        return user;
    }

    /** Keeps the user (null logs out) in memory and in storage. */
    public void setUser(User user) {
        this.user = user;
        Remember.putString("user", user == null ? null : new Gson().toJson(user));
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every open activity except the given one. */
    public void finishAllActivity(Activity keep) {
        // Loops over a copy, so removeActivity called during the loop cannot break the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            // Compared by identity; a null keep finishes every activity.
            if (activity != keep) {
                activity.finish();
            }
        }
    }
}
