/*
 * Subclass of the Umeng WBShareCallBackActivity that adds no behaviour of its own.
 */
package com.evvotec.zeroandroid;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity{
}
