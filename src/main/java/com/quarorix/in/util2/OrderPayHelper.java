/*
 * Routes a payment to one of two paths chosen by the process-wide payMode and reports the outcome
 * through PayCallback. Mode 0 hands the order string to PayManager.pay2 and turns its response
 * into a PayResult. Mode 1 parses the order as JSON and passes it, with the callback, to the
 * application's startPay2. Any other mode does nothing. Because pay reads the static field on
 * every call, setPayMode must run before it.
 */
package com.quarorix.in.util2;

import android.app.Activity;

import com.quarorix.in.activity.QuarorixInApplication;

import org.json.JSONObject;

public class OrderPayHelper {
    
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_PENDING = 1;
    
    public static final int CODE_OK = 0;
    public static final int CODE_FAILED = -1;
    public static final int CODE_UNSUPPORTED = -2;
    public static final int CODE_UNKNOWN = -3;
    
    //支付方式
    public static int payMode = 0; 
    
    public static void setPayMode(int mode) {
        payMode = mode;
    }
    
    public static int getPayMode() {
        return payMode;
    }
    
    public static void pay(Activity activity, String order, final PayCallback callback) {
        switch (payMode) {
            case 0: {
                PayManager.pay2(activity, order, new PayManager.PayListener() {
                    @Override
                    public void onPayResult(PayManager.PayResponse response) {
                        PayResult result = new PayResult(response);
                        callback.onResult(result);
                    }
                });
            } break;
            
            case 1: {
                try {
                    QuarorixInApplication.getInstance().startPay2(new JSONObject(order), callback);
                } catch (Exception e) {
                }
            } break;
        }
    }
    
	public interface PayCallback {
		void onResult(PayResult result);
	}
	
	public static class PayResult {
		public int code = CODE_UNKNOWN;
		public String message;
		public PayResult(int code, String message) {
			this.code = code;
			this.message = message;
		}
		
		/**
		 * The not-installed check runs first and wins over the others. A pending status, like any
		 * status none of the checks match, leaves code at its CODE_UNKNOWN default. This
		 * constructor leaves message null.
		 */
		public PayResult(PayManager.PayResponse response) {
			String status = response.getResultStatus();
			if (PayManager.isNotInstalled(status)) {
				code = CODE_UNSUPPORTED;
			} else if (PayManager.isSuccess(status)) {
				code = CODE_SUCCESS;
			} else if (PayManager.isFailed(status)) {
				code = CODE_FAILED;
			} else if (PayManager.isPendingResult(status)) {
				code = CODE_UNKNOWN;
			}
		}
		
		public int getCode() {
			return code;
		}
		
		public String getMessage() {
			return message;
		}
		
		public boolean isSuccess() {
			return code == CODE_SUCCESS;
		}
		
		public boolean isFailure() {
			return code == CODE_FAILED;
		}
		
		public boolean isNotInstalled() {
			return code == CODE_UNSUPPORTED;
		}
		
		public boolean isUnknown() {
			return code == CODE_UNKNOWN;
		}
	}
}
