/*
 * Holds one pending payment. startPay stores the order and callback, then hands the order to the
 * listener. handlePayResult later matches the result's pay id against the stored order's
 * platformTradeId and forwards the result code and description to the callback.
 */
package com.quarorix.in.sdk;

import com.quarorix.in.util2.OrderPayHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {

	private OnPayListener payListener;
	private JSONObject payOrder;
	private OrderPayHelper.PayCallback payCallback;

	public void setPayListener(OnPayListener listener) {
		this.payListener = listener;
	}

	public boolean canPay() {
		return payListener != null && payListener.isSupport();
	}

	public boolean startPay(JSONObject orderInfo, OrderPayHelper.PayCallback callback) {
		// Without a listener set by setPayListener, nothing is stored and false is returned.
		if (orderInfo == null || payListener == null) {
			return false;
		}

		this.payOrder = orderInfo;
		this.payCallback = callback;
		return this.payListener.startPay(orderInfo);
	}

	public boolean handlePayResult(PayResult result) {
		if (result == null || payCallback == null || payOrder == null) {
			return false;
		}

		try {
			// A missing platformTradeId throws a JSONException that is caught, so the method
			// returns false. A non-matching id also returns false and keeps the stored order for a
			// later result.
			if (result.getPayId().equals(payOrder.getString("platformTradeId"))) {
				OrderPayHelper.PayResult ret = new OrderPayHelper.PayResult(result.getResultCode(), result.getResultDesc());
				payCallback.onResult(ret);
				return true;
			}
		} catch (JSONException e) {
		}

		return false;
	}
}
