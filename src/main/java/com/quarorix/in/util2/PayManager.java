/*
 * Starts a payment through the Alipay PayTask on a new thread and delivers its result on the main
 * thread. pay2 runs the blocking pay call in the background and posts the raw result string to a
 * PayHandler bound to the main looper. The handler parses it into a PayResponse and hands that to
 * the listener. The static helpers classify the parsed resultStatus string against the RESULT
 * codes.
 */
package com.quarorix.in.util2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

public class PayManager {
	
	public static boolean isSuccess(String resultStatus){
		return resultStatus.equals(String.valueOf(RESULT_SUCCESS));
	}
	
	public static boolean isPendingResult(String resultStatus){
		 return resultStatus.equals(String.valueOf(RESULT_PROCESSING))
	        || resultStatus.equals(String.valueOf(RESULT_UNKNOWN));
	}
	
	public static boolean isFailed(String resultStatus){
		// Every status that is neither success nor pending counts as failed, including cancelled
		// and network error.
		return !isSuccess(resultStatus) && !isPendingResult(resultStatus);
	}
	
	/** No payment app answered: the payment could not start, so there is no status. */
	public static boolean isNotInstalled(String resultStatus){
		return TextUtils.isEmpty(resultStatus);
	}

	public static boolean isCancelled(String resultStatus){
		return resultStatus.equals(String.valueOf(RESULT_CANCELLED));
	}

	public static interface PayListener{
		public void onPayResult(PayResponse response);
	}
	
	private static final int MSG_PAY_RESULT = 1;
	
	private static final int MSG_CHECK_RESULT = 2;
	
	public static final int RESULT_SUCCESS = 9000;
	public static final int RESULT_PROCESSING = 8000;
	public static final int RESULT_FAILED = 4000;
	
	public static final int RESULT_CANCELLED = 6001;
	
	public static final int RESULT_NETWORK_ERROR = 6002;
	public static final int RESULT_UNKNOWN = 6004;
	
	public static class PayResponse{
		
		private String resultStatus; //9000代表成功
		private String memo;
		private String result;
		
		public PayResponse(String payResult){
			if(!TextUtils.isEmpty(payResult)){
				// Parses a string of the form key={value};key={value}, so a segment
				// resultStatus={9000} yields 9000.
				String[] resArray = payResult.split(";");
				for(String res : resArray){
					if (res.startsWith("resultStatus")) {
						resultStatus = extractKeyValuePair(res, "resultStatus");
					}
					if (res.startsWith("result")) {
		        		result = extractKeyValuePair(res, "result");
		            }
		            if (res.startsWith("memo")) {
		        		memo = extractKeyValuePair(res, "memo");
		            }
				}
			}
		}
		
		@Override
		public String toString() {
			return "resultStatus={"+resultStatus+"};memo={"+memo+"};result={"+result+"}";
		}

		private String extractKeyValuePair(String resultString,String key){
			String keyEqValue = key + "={";
			// The value runs from just after key={ to the last closing brace in the segment: for
			// "memo={ok}" the start is 6 and the end index 8, giving "ok".
			int start = resultString.indexOf(keyEqValue)+keyEqValue.length();
			return resultString.substring(start, resultString.lastIndexOf("}"));
		}

		public String getResultStatus() {
			return resultStatus;
		}

		public String getMemo() {
			return memo;
		}

		public String getResult() {
			return result;
		}
	}
	
	/**
	 * 在主线程上分发支付宝的异步回调结果
	 */
	public static class PayHandler extends Handler{
		private PayListener listener;
		private Context context;
		
		public PayHandler(Context context){
			// Bound to the main looper, so the listener runs on the main thread whatever thread
			// builds the handler.
			super(Looper.getMainLooper());
			this.context = context;
		}
		
		public void setListener(PayListener listener) {
			this.listener = listener;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PAY_RESULT: {
				PayResponse response = new PayResponse((String) msg.obj);
				// With no listener the result is parsed and then dropped.
				if(listener != null){
					listener.onPayResult(response);
				}
				break;
			}
			case MSG_CHECK_RESULT: {
				Toast.makeText(context, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		}
	}
	
	public static void pay2(final Activity activity,final String orderInfo,PayListener payListener) {
		final PayHandler handler = new PayHandler(activity);
		handler.setListener(payListener);
	    Runnable payRunnable = new Runnable() {

	        @Override
	        public void run() {
	            PayTask alipay = new PayTask(activity);
	            // pay blocks until the payment flow ends, which is why it runs on a thread of its
	            // own.
	            String result = alipay.pay(orderInfo, true);
	            
	            Message msg = new Message();
	            msg.what = MSG_PAY_RESULT;
	            msg.obj = result;
	            handler.sendMessage(msg);
	        }
	    };

	    // 必须异步调用
	    Thread payThread = new Thread(payRunnable);
	    payThread.start();
	}
	
}
