// Stand-in for the umeng share SDK's Weibo callback screen (not served): the Weibo app returns here
// after a share; the share itself is reported by ShareAction, so this screen only closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
