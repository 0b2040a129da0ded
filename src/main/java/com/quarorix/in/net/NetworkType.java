/*
 * Classifies the active connection with ConnectivityManager and the mobile subtype, and returns
 * one of the four codes. The public calls read the context from QuarorixInApplication. The
 * package-level overload takes the context directly.
 */
package com.quarorix.in.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.quarorix.in.activity.QuarorixInApplication;

/**
 * The kind of the current connection, which sets the request timeouts: 0 wifi, 1 slow mobile
 * (2G), 2 fast mobile, -1 none or unknown.
 */
public class NetworkType {
    public static final int WIFI = 0;
    public static final int MOBILE_SLOW = 1;
    public static final int MOBILE_FAST = 2;
    public static final int UNKNOWN = -1;

    public static int getType() {
        return getType(QuarorixInApplication.getInstance().getApplication());
    }

    /**
     * Same result as getType(), under a second name.
     */
    public static int getCurrentType() {
        return getType();
    }

    /**
     * Returns UNKNOWN when the context or ConnectivityManager is null, or when there is no
     * connected active network.
     */
    static int getType(Context context) {
        if (context == null) {
            return UNKNOWN;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return UNKNOWN;
        }
        // Wifi is checked first, so its subtype is never read.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return WIFI;
        }
        // Only the four listed 2G subtypes count as slow. Any other connected non-wifi network,
        // LTE or an unknown subtype included, reaches the default and counts as fast.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return MOBILE_SLOW;
            default:
                return MOBILE_FAST;
        }
    }
}
