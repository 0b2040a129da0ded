/*
 * Static helpers that read display and device values from the application context returned by
 * QuarorixInApplication.getInstance().getApplication(), fetched afresh on each call with no stored
 * state; they convert between dp and px, report screen size and status bar height, build a device
 * identifier UUID from telephony and settings values, and parse text to double.
 */
package com.quarorix.in.util2;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.quarorix.in.activity.QuarorixInApplication;

import java.util.UUID;

public class DisplayUtils {
	/**
	 * 获取设备标识唯一ID
	 */
	public static String getDeviceId() {
		Context mContext = QuarorixInApplication.getInstance().getApplication();
		final TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Concatenating with "" turns a null return into the text "null", so the hashCode calls
		// below never see null.
		final String tmDevice = "" + tm.getDeviceId();
		final String tmSerial = "" + tm.getSimSerialNumber();
		final String androidId = ""
				+ android.provider.Settings.Secure.getString(mContext
						.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
		long lo = androidId.hashCode();
		long hi = tmDevice.hashCode();
		// The device hash moves into the upper 32 bits of the UUID's least significant half, and
		// the SIM serial hash is OR'd below it; the Android ID hash alone forms the most
		// significant half.
		hi = hi << 32L;
		UUID deviceUuid = new UUID(lo, hi | (long) tmSerial.hashCode());
		return deviceUuid.toString();
	}

	/**
	 * dp 转换为 px
	 */
	public static int dpToPx(float dp) {
		DisplayMetrics metrics = QuarorixInApplication.getInstance()
				.getApplication().getResources().getDisplayMetrics();
		// Adding 0.5 before the int cast rounds non-negative results to nearest, e.g. 7 dp at
		// density 1.5 gives 10.5 + 0.5 = 11.
		return (int) (dp * metrics.density + 0.5f);
	}

	public static int pxToDp(float px) {
		DisplayMetrics metrics = QuarorixInApplication.getInstance()
				.getApplication().getResources().getDisplayMetrics();
		return (int) (px / metrics.density + 0.5f);
	}

	/**
	 * 取得手机屏幕高度
	 */
	public static int getScreenHeight() {
		DisplayMetrics dp = QuarorixInApplication.getInstance().getApplication()
				.getResources().getDisplayMetrics();
		return dp.heightPixels;
	}

	/**
	 * 取得手机屏幕宽度
	 */
	public static int getScreenWidth() {
		DisplayMetrics dp = QuarorixInApplication.getInstance().getApplication()
				.getResources().getDisplayMetrics();
		return dp.widthPixels;
	}
	
	
	/** The height of the status bar at the top of the screen, in px. */
	public static int getStatusBarHeight() {
		android.content.res.Resources res = QuarorixInApplication.getInstance().getApplication().getResources();
		// getIdentifier returns 0 when the named dimen is not found, which maps to a height of 0.
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	/**
	 * String to Double.
	 * 
	 * @param str
	 *            the text to parse
	 */
	public static double parseDouble(String str){
		// Throws NumberFormatException for unparseable text and NullPointerException for null;
		// callers in ExifUtils rely on readGeoPoint catching these.
		return new Double(str); 
	}
}
