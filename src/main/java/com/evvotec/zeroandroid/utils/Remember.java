/*
 * Holds one static SharedPreferences opened in private mode by init; every getter and putter goes
 * through it, so init must run before any other call or they throw NullPointerException.
 */
package com.evvotec.zeroandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored settings, reachable without a Context once App has called init.
 */
public class Remember {

    private static SharedPreferences preferences;

    /**
     * Calling init again with another name moves every later read and write to that other file.
     */
    public static void init(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a get right after
        // sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
