package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for umeng social's UMShareAPI (com.umeng.socialize, not served by a registry; the
 * share services are not rebuilt): no platform app answers here, so there is no result to pass on.
 */
public class UMShareAPI {

    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
