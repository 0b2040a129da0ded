package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Xiaomi push (com.xiaomi.mipush.sdk, not served by a registry; a push service is
 * not rebuilt): registering gives the device a registration id kept on the device until it is
 * unregistered.
 */
public class MiPushClient {

    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        if (getRegId(context) == null) {
            store(context).edit().putString("reg_id", appId + ":" + UUID.randomUUID()).apply();
        }
    }

    public static String getRegId(Context context) {
        return store(context).getString("reg_id", null);
    }

    public static void unregisterPush(Context context) {
        store(context).edit().remove("reg_id").apply();
    }
}
