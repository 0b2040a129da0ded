/*
 * Wraps one private SharedPreferences file for string values: each call opens the file by name and
 * mode, writes are committed at once, and reads treat a stored text "null" as absent.
 */
package com.quarorix.in.util;

import android.content.Context;
import android.content.SharedPreferences;

public class BlogPreferences {

    public static final String NPREFERENCES_NAME = "NPreferences";

    public static final String PREFS_FILE_NAME = "HTML_BLOG_PREFS";
	
	private Context context = null;
	private int mode = Context.MODE_PRIVATE;

	public BlogPreferences(Context context) {
		 this.context = context;
	}

	/**
	 * Returns -1 without writing when key or value is null, else 0 after commit writes the change
	 * synchronously.
	 */
	public int setString(String key, String value) {
        if (key == null || value == null) {
			return -1;
		}
		
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE_NAME, mode);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
		return 0;
	}
	
	public String getString(String key) {
		// With "null" as the default, a missing entry yields the text "null" rather than a Java
		// null.
		return getString(key, "null");
	}
	
	/**
	 * A null key returns null; a stored value equal to "null" in any case, e.g. "NULL", is
	 * replaced by defaultValue.
	 */
	public String getString(String key, String defaultValue) {
		if (key == null) {
			return null;
		}

		SharedPreferences sp = context.getSharedPreferences(PREFS_FILE_NAME, mode);
		String value = sp.getString(key, defaultValue);
		if (value == null || value.equalsIgnoreCase("null")) {
			value = defaultValue;
		}

		return value;
	}

	/**
	 * Follows the same -1 or 0 return rule as setString.
	 */
	public int remove(String key) {
		if (key == null) {
			return -1;
		}

        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE_NAME, mode);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
		return 0;
	}
	
	/**
	 * SharedPreferences holds listeners weakly, so the caller must keep its own reference for
	 * callbacks to continue.
	 */
	public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_FILE_NAME, mode);
		sp.registerOnSharedPreferenceChangeListener(listener);
	}
	
}
