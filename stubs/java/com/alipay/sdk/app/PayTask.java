package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's payment SDK (a payment service, not rebuilt): no money moves, and every
 * payment answers as not paid, the user having left the payment (result status 6001).
 */
public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={支付未完成};result={}";
    }
}
