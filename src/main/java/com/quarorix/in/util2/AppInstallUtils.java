package com.quarorix.in.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.quarorix.in.entity.QuarorixGalleryItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

/** Versions, build settings and installed apps of the host that the shop checks. */
public class AppInstallUtils {
    private static final String WEIXIN_PACKAGE = "com.tencent.mm";
    /**
     * Set by getMetaData and getBuildConfigValue. Until one of them runs, isWeixinInstalled
     * answers false.
     */
    private static Context context;
    static Object pendingPayTask;

    /**
     * Compares dotted versions number by number ("1.10" is above "1.9"). A missing version counts
     * as the lowest, so an empty online version is open to every client.
     */
    public static int compareVersion(String version1, String version2) {
        // Null or empty gives no parts, and missing parts compare as zeros.
        String[] a = version1 == null || version1.isEmpty() ? new String[0] : version1.split("\\.");
        String[] b = version2 == null || version2.isEmpty() ? new String[0] : version2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Example: "1.2" equals "1.2.0", and "2" is above "1.9.9".
            int x = i < a.length ? parse(a[i]) : 0;
            int y = i < b.length ? parse(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String part) {
        // Keeps only the leading digits: "3-beta" becomes 3 and "beta" becomes 0. A digit run
        // beyond int range throws NumberFormatException.
        String digits = part.replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** A product starts afresh: no payment of an earlier order is pending any more. */
    public static void reset() {
        pendingPayTask = null;
    }

    /** The payment that startPay began and that has not ended yet, or null. */
    public static Object getPendingPayTask() {
        return pendingPayTask;
    }

    /**
     * Pays a submitted order (the server's answer, whose response.body is the payment's order
     * string) the chosen way; until the payment answers it is the pending one. A paid order is
     * announced with the broadcast com.quarorix.in.pay.
     */
    public static void startPay(final Activity activity, JSONObject order, int payType) {
        JSONObject response = order.optJSONObject("response");
        // Set before pay, so a callback that answers at once still clears it rather than being
        // overwritten.
        pendingPayTask = order;
        OrderPayHelper.setPayMode(payType);
        // Without a response object, the order string passed on is empty.
        OrderPayHelper.pay(activity, response == null ? "" : response.optString("body"), new OrderPayHelper.PayCallback() {
            @Override
            public void onResult(OrderPayHelper.PayResult result) {
                // Cleared on every answer, whether or not the payment succeeded.
                pendingPayTask = null;
                ActivityUtils.showToastWithIcon(activity, result.isSuccess() ? "支付成功" : "支付未完成", result.isSuccess());
                if (result.isSuccess()) {
                    activity.sendBroadcast(new Intent("com.quarorix.in.pay"));
                }
            }
        });
    }

    /** A value of the host's manifest meta-data, or null. */
    public static Object getMetaData(Context context, String key) {
        // Keeps the application context, so the static field never holds an activity.
        AppInstallUtils.context = context.getApplicationContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            return data == null ? null : data.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** A field of the host's BuildConfig class, or null when it has none. */
    public static Object getBuildConfigValue(Context context, String fieldName) {
        AppInstallUtils.context = context.getApplicationContext();
        try {
            // Any failure, such as no class or no field, gives null.
            return Class.forName(context.getPackageName() + ".BuildConfig").getField(fieldName).get(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isWeixinInstalled() {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWeChatInstalled() {
        return isWeixinInstalled();
    }

    /** Copies the picked pictures that are on the web (the host's album) to their local files. */
    public static void downloadImages(List<QuarorixGalleryItem> items) {
        for (QuarorixGalleryItem item : items) {
            // Only paths starting with http are copied. Local files are left as they are.
            if (item.getFilePath().startsWith("http")) {
                downloadImage(item);
            }
        }
    }

    /** In the background, to the item's lomo path, where the edit screens read web pictures. */
    public static void downloadImage(final QuarorixGalleryItem item) {
        // Returns at once and the file appears later. A failed copy deletes the partial file.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(item.getLomoPath());
                // Creates the parent folders first so that FileOutputStream can open the file.
                file.getParentFile().mkdirs();
                try (InputStream in = new URL(item.getFilePath()).openStream();
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                } catch (Exception e) {
                    file.delete();
                }
            }
        });
    }
}
