/*
 * Runs one or two POST requests in the background and reports on the main thread. The second
 * request is sent only after the first returns meta.status 200. runRequests leaves the response to
 * report in the result field. notifyResult then calls the success or failure callback, followed by
 * the finish callback. A cancelled task calls only the finish callback.
 */
package com.quarorix.in.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quarorix.in.util2.ActivityUtils;

import java.util.Map;

import org.json.JSONObject;

public class TwoStepPostTask extends AsyncTask {

	
	public static final String TAG = "TwoActionTask";
	
	public interface ResultCallback {
		void onResult(JSONObject result);
	}
	
	private JSONObject result;
	private Context context;
	private String firstUrl;
	private String secondUrl;
	private Map<String, String> firstParams;
	private Map<String, String> secondParams;
	private ResultCallback successCallback;
	private ResultCallback failureCallback;
	private ResultCallback finishCallback;
	
	@Override
	protected Object doInBackground(Object[] objects) {
		return runRequests(objects);
	}
	
	@Override
	protected void onCancelled(Object o) {
		notifyCancelled((Boolean) o);
	}
	
	@Override
	protected void onPostExecute(Object o) {
		notifyResult((Boolean) o);
	}
	
	public TwoStepPostTask(Context c, String url1, Map<String, String> params1, 
			String url2, Map<String, String> params2,
			ResultCallback success, ResultCallback failure, ResultCallback finish) {
		this.context = c;
		this.firstUrl = url1;
		this.secondUrl = url2;
		this.firstParams = params1;
		this.secondParams = params2;
		this.successCallback = success;
		this.failureCallback = failure;
		this.finishCallback = finish;
	}
	
	protected Boolean runRequests(Object[] objects) {
		boolean succ = true;
		String resp1 = ActivityUtils.postDataToServerRefreshToken(context, firstUrl, firstParams);
		try {
			JSONObject obj = new JSONObject(resp1);
			int code = obj.getJSONObject("meta").getInt("status");
			if(code == 200) {
				// The second request runs if either its URL or its params are non-null. With both
				// null, the first response becomes the result.
				if(secondUrl != null || secondParams != null) {
					String resp2 = ActivityUtils.postDataToServerRefreshToken(context, secondUrl, secondParams);
					this.result = new JSONObject(resp2);
					// A non-200 second response is still kept as the result, but it marks the task
					// failed.
					if(result.getJSONObject("meta").getInt("status") != 200) {
						succ = false;
					}
				} else {
					this.result = obj;
				}
			} else {
				// A non-200 first response leaves the result field unassigned, so the callbacks
				// receive null.
				succ = false;
			}
		}catch(Exception e) {
			Log.e(TAG, "error: " + e);
			succ = false;
		}
		
		return succ;
	}
	
	protected void notifyResult(Boolean result) {
		if(result && successCallback != null) {
			successCallback.onResult(this.result);
		} else if(failureCallback != null) {
			failureCallback.onResult(this.result);
		}
		
		if(finishCallback != null) {
			finishCallback.onResult(this.result);
		}
		
		super.onPostExecute(result);
	}
	
	
	protected void notifyCancelled(Boolean result) {
		if(finishCallback != null) {
			finishCallback.onResult(this.result);
		}
		
		super.onCancelled(result);
	}
}
