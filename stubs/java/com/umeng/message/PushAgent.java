package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for umeng push (com.umeng.message, not served by a registry; a push service is not
 * rebuilt): register gives the device a token kept on the device, enable and disable keep the
 * switch; each answers its callback at once.
 */
public class PushAgent {

    private final SharedPreferences store;

    private PushAgent(Context context) {
        store = context.getApplicationContext().getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public void register(IUmengRegisterCallback callback) {
        String token = store.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            store.edit().putString("device_token", token).apply();
        }
        callback.onSuccess(token);
    }

    public void enable(IUmengCallback callback) {
        store.edit().putBoolean("enabled", true).apply();
        callback.onSuccess();
    }

    public void disable(IUmengCallback callback) {
        store.edit().putBoolean("enabled", false).apply();
        callback.onSuccess();
    }
}
