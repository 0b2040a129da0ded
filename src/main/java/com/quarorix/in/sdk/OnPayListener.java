package com.quarorix.in.sdk;

import org.json.JSONObject;

/** The host's own payment, which the shop may use instead of its built-in one. */
public interface OnPayListener {
    boolean isSupport();

    boolean startPay(JSONObject orderInfo);
}
