/*
 * Reports whether the active connection is mobile; wifi, no connection and unknown all give false.
 */
package com.quarorix.in.net;

import android.content.Context;

/** Connection checks of the uploader. */
public class NetworkUtils {
    public static boolean isMobileNetwork(Context context) {
        int type = NetworkType.getType(context);
        return type == NetworkType.MOBILE_SLOW || type == NetworkType.MOBILE_FAST;
    }
}
