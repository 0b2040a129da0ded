package com.evvotec.zeroandroid.utils;

/**
 * The old screens' settings; kept in the same store as Remember, so that both halves of the app
 * read the same keys ("selcetImage", "selcetText", "thisday", ...).
 */
public class PreferenceUtils {

    /**
     * Remember.init must have run before any of these calls.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        return Remember.getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return Remember.getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return Remember.getLong(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return Remember.getString(key, defValue);
    }

    /**
     * The same as putInt.
     */
    public static void put(String key, int value) {
        Remember.putInt(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        Remember.putBoolean(key, value);
    }

    public static void putInt(String key, int value) {
        Remember.putInt(key, value);
    }

    public static void putLong(String key, long value) {
        Remember.putLong(key, value);
    }

    public static void putString(String key, String value) {
        Remember.putString(key, value);
    }
}
