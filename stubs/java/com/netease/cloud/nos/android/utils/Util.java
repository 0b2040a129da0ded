/* Stand-in for the netease NOS Android upload library (not served by any registry): see README "Stand-ins". */
package com.netease.cloud.nos.android.utils;

import android.content.Context;

/** Keeps upload contexts (to resume a file's upload) in the app's preferences. */
public class Util {
    private Util() {
    }

    public static void setData(Context context, String key, String value) {
        context.getSharedPreferences("nos_upload", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
