/*
 * Static helpers shared by screens: toast requests, analytics reporting, network checks, server
 * requests, rounded image drawables, clipboard and soft-keyboard handling. Toasts are not shown
 * here; they go out as broadcasts carrying the message and flags as extras, and a network-error
 * toast goes out at most once a minute. Every trackEvent variant reports through DATracker only
 * when the application is not debuggable. The get and post wrappers first call isNetworkAvailable,
 * which also records the connection type in HttpUtils.userAgentNetwork. On failure they send a
 * toast and return null, and they also turn expired-token responses into null, so callers must
 * handle null.
 */
package com.quarorix.in.util2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.drawable.RoundedImageDrawable;
import com.quarorix.in.entity.VisitorInfo;
import com.quarorix.in.net.HttpUtils;
import com.quarorix.in.net.ImageRequestFacade;
import com.quarorix.in.sdk.QuarorixInSDK;
import com.netease.mobidroid.DATracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * activity 中使用的一段代码段
 *
 */
public class ActivityUtils {
	
	public static int TOAST_DURATION = 3000;

	public static final String NETWORKMSG = "网络异常";
	
	public static final String REQUESTFAILEDMSG = "获取数据失败，请稍后重试";

	/**
	 * Time of the last network-error toast actually sent; shared by all callers in the process.
	 */
	private static long last_network_error_timestamp = 0;
	
	/**
	 * 显示普通的alert dialog
	 *
	 * @param mActivity
	 * @param title
	 * @param message
	 */
	public static void showAlertDialog(Activity mActivity, String title,
			String message) {
		new AlertDialog.Builder(mActivity)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							// The button only closes the dialog.
							public void onClick(DialogInterface dialog,int which) {
							}
						}).create().show();
	}

	/**
	 *
	 * @param msg
	 *            显示的内容
	 * @param succ
	 *            true：显示带对号的toast false : 显示带叉号的toast
	 */
	public static void showToastWithIcon(Context mContext,String msg,boolean succ) {
			// A duration of 0 is put into the broadcast as it is.
			showToastWithIcon(mContext, msg, succ,0);
	}

	/**
	 *
	 * @param msg
	 *            显示的内容
	 * @param succ
	 *            true：显示带对号的toast false : 显示带叉号的toast
	 * @param duration 显示时长
	 */
	public static void showToastWithIcon(Context mContext,String msg,boolean succ,int duration) {
		// Null, empty or whitespace-only messages are dropped.
		if (msg!=null&&!"".equals(msg.trim())) {
			long ts = System.currentTimeMillis();
			// The comparison is by reference, so only messages passed as the NETWORKMSG constant
			// are throttled: with sends at 0 s, 30 s and 61 s, the second is dropped and the third
			// goes out.
			if (NETWORKMSG == msg) {
				if (ts - last_network_error_timestamp < 1 * 60 * 1000) {
					return;
				} else {
					last_network_error_timestamp = ts;
				}
			}
			Intent intent = new Intent("com.quarorix.in.util.ToastBroadcastUtil");
			intent.putExtra("ok", succ);
			intent.putExtra("msg", msg);
			intent.putExtra("duration",duration);
			// A null context still updates the timestamp above but sends nothing.
			if (mContext != null) {
				mContext.sendBroadcast(intent);
			}
		}
	}

	/**
	 * 在主activity显示一个提示消息
	 *
	 * @param context
	 *            主activity的引用
	 * @param msg
	 *            消息
	 */
	public static void showToast(Context context, String msg) {
		if (msg!=null&&!"".equals(msg.trim())) {
			Intent intent = new Intent("com.quarorix.in.util.ToastBroadcastUtil");
			intent.putExtra("msg", msg);
			// Unlike showToastWithIcon, this sends no ok or duration extra and needs a non-null
			// context.
			context.sendBroadcast(intent);
		}
	}


	/**只在正式环境上报*/
	public static void trackEvent(String eventId){
		// The event is logged after the debuggable check even when DATracker has no instance.
		if(!TextUtils.isEmpty(eventId)&&needTrack()){
			if(DATracker.getInstance()!=null){
				DATracker.getInstance().trackEvent(eventId);
			}
			Log.v("DATracker",eventId);
		}
	}
	
	/**只在正式环境上报*/
	public static void trackEvent(String eventId,String category){
		if(!TextUtils.isEmpty(eventId)&&!TextUtils.isEmpty(category)&&needTrack()){
			if(DATracker.getInstance()!=null){
				DATracker.getInstance().trackEvent(eventId,category,null);
			}
			Log.v("DATracker",category+" ==> "+eventId);
		}
	}
	
	/**只在正式环境上报*/
	public static void trackEvent(String eventId,String category,String label){
		// The label must be non-empty here, while the category may be empty or null.
		if(!TextUtils.isEmpty(eventId)&&!TextUtils.isEmpty(label)&&needTrack()){
			if(DATracker.getInstance()!=null){
				DATracker.getInstance().trackEvent(eventId,category,label);
			}
			Log.v("DATracker", "eventId:"+eventId+" category:"+category+" label="+label);
		}
	}
	
	/**只在正式环境上报*/
	public static void trackEvent(String eventId,String category,String label,boolean must){
		if(!TextUtils.isEmpty(eventId)&&!TextUtils.isEmpty(label)&&needTrack()){
			if(DATracker.getInstance()!=null){
				DATracker.getInstance().trackEvent(eventId, 0,0, 0,category, label, null, must);
			}
			Log.v("DATracker", "eventId:"+eventId+" category:"+category+" label="+label+" mustInSession:"+must);
		}
	}
	
	/**只在正式环境上报*/
	public static void trackEvent(String eventId,boolean must){
		if(!TextUtils.isEmpty(eventId)&&needTrack()){
			if(DATracker.getInstance()!=null){
				DATracker.getInstance().trackEvent(eventId, 0,0, 0,null, null, null, must);
			}
			Log.v("DATracker",eventId+" ==> mustInSession = "+must);
		}
	}
	
	/**只在正式环境上报*/
	public static void trackEvent(String eventId,String category,boolean must){
		if(!TextUtils.isEmpty(eventId)&&!TextUtils.isEmpty(category)&&needTrack()){
			if(DATracker.getInstance()!=null){
				DATracker.getInstance().trackEvent(eventId, 0,0, 0,category, null, null, must);
			}
			Log.v("DATracker",category+" ==> "+eventId+" ==> mustInSession = "+must);
		}
	}
	
	/**只在正式环境上报*/
	public static void trackEvent(String eventId,Map<String,String> attributes, boolean must){
		// An event goes out when it has a name or an attribute map. The caller's map is changed in
		// place: a userid entry is added whenever a user id is known.
		if((!TextUtils.isEmpty(eventId)||attributes!=null)&&needTrack()){
			if(attributes!=null&&VisitorInfo.getUserId()!=null){
				attributes.put("userid", VisitorInfo.getUserId());
			}
			
			if(DATracker.getInstance()!=null){
				DATracker.getInstance().trackEvent(eventId, 0,0, 0,null, null, attributes, must);
			}
			Log.v("DATracker",eventId+" ==> mustInSession = "+must
					+",attributes:"+attributes);
		}
	}
	
	/**只在正式环境上报*/
	public static void trackEvent(String eventId
            ,Map<String, String> attributes){
		if((!TextUtils.isEmpty(eventId)||attributes!=null)&&needTrack()){
			if(attributes!=null&&VisitorInfo.getUserId()!=null){
				attributes.put("userid", VisitorInfo.getUserId());
			}
			
			if(DATracker.getInstance()!=null){
				DATracker.getInstance().trackEvent(eventId, attributes);
			}
			Log.v("DATracker",eventId+" ==> attributes:"+attributes);
		}
	}
	
	/**只在正式环境上报*/
	public static void trackEvent(String eventId, String category,
			Map<String, String> attributes){
		if((!TextUtils.isEmpty(eventId)||attributes!=null)&&needTrack()){
			if(attributes!=null&&VisitorInfo.getUserId()!=null){
				attributes.put("userid", VisitorInfo.getUserId());
			}
			
			if(DATracker.getInstance()!=null){
				// This variant always passes true for the last tracker argument, which the boolean
				// overloads leave to the caller.
				DATracker.getInstance().trackEvent(eventId, 0,0, 0,category, null, attributes, true);
			}
			Log.v("DATracker",eventId+" ==> category:"+category+" ==> attributes:"+
					attributes);
		}
	}
	
	private static boolean needTrack(){
		// Debuggable builds report nothing; the check runs on every call.
		return !QuarorixInApplication.getInstance().isDebuggable();
	}
    
    /**跳转系统自带的浏览器*/
    public static void startAndroidSystemBrower(Context context, String webUrl){
    	Uri uri = Uri.parse(webUrl);
    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    	// If no activity can open the URI, the error is printed and swallowed.
    	try {
            context.startActivity(intent);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Set false when there is no network or Wi-Fi is connected, and true when a mobile connection
     * follows a recorded Wi-Fi one.
     */
    private static boolean SHOW_SAVING_TOAST=true;
    
    public static boolean isNetworkAvailable(Context context) {
        // The context argument is not used; the service comes from the application instance.
        ConnectivityManager cm = (ConnectivityManager) QuarorixInApplication.getInstance().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() == null) {
        	SHOW_SAVING_TOAST=false;
            return false;
        } else {
        	// The mobile check runs before the Wi-Fi check, so when both are up the recorded type
        	// ends as Wi-Fi.
        	if(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)!=null
        			&&(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()==NetworkInfo.State.CONNECTED
        			|| cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()==NetworkInfo.State.CONNECTING)){//如果改变了网络，那么需要提示用户
        		if(HttpUtils.WIFI_TYPE.equals(HttpUtils.userAgentNetwork)){
        			SHOW_SAVING_TOAST=true;
        		}
        		HttpUtils.userAgentNetwork=HttpUtils.MOBILE_TYPE;
        	}
        	
        	if(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!=null
        			&&(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()==NetworkInfo.State.CONNECTED
        			|| cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()==NetworkInfo.State.CONNECTING)){
        		HttpUtils.userAgentNetwork=HttpUtils.WIFI_TYPE;
        		SHOW_SAVING_TOAST=false;
        	}
        	
        	try{
        	// The active network may vanish between calls; any exception here counts as no
        	// network.
        	return cm.getActiveNetworkInfo().isAvailable();
        	}catch(Exception e){
        		return false;
        	}
        }
    }
    
    public static String postDataToServerRefreshToken(Context context,String uri,Map<String, String> params){
    	// Posts once. If a token provider exists and the response meta status is 403, it fetches a
    	// new token synchronously, stores it in the SDK config and VisitorInfo, and posts again
    	// with checkRemote=1, so params must then be a non-null mutable map. A null or non-JSON
    	// result makes JSONObject throw, which is caught, and the first result is returned.
    	String result=postDataToServer(context,uri,params);
    	if(QuarorixInApplication.getInstance().getTokenProvider()!=null){
    		JSONObject obj;
			try {
				obj = new JSONObject(result);
				JSONObject o=obj.getJSONObject("meta");
				if(o.getInt("status")==403){
	    			String token=QuarorixInApplication.getInstance().getTokenProvider().getTokenSync();
	    			if(TextUtils.isEmpty(token)){
	    				// An empty token leaves the failed result in place.
	    				showToastWithIcon(context,"您的身份信息存在异常，请退出重试",false);
	    			}else{
	    				showToastWithIcon(context,"您的身份信息过期，已更新",false);
	        			QuarorixInSDK.getInstance().getConfig().setUserToken(token);
	        			VisitorInfo.setUserToken(token);
	        			params.put("checkRemote",String.valueOf("1"));
	        			result=postDataToServer(context,uri,params);
	    			}
	    		}
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	return result;
    }
    
    /**
     * 向lofter提交字符串数据
     * @param context
     * @param uri
     * @param params
     * @return
     */
    public static String postDataToServer(Context context,String uri,Map<String, String> params) {
    	return postDataToServer(context,null,uri,params,true);
    }
    
    /**
     * 向lofter提交字符串数据
     * @param context
     * @param baseHost
     * @param uri
     * @param params
     * @return
     */
    public static String postDataToServer(Context context,String baseHost,String uri,Map<String, String> params) {
    	return postDataToServer(context,baseHost,uri,params,true);
    }
    
    public static String postDataToServer(Context context,String url,Map<String, String> params,Map<String,String> headers) {
    	// -1 is passed for both timeouts, as in the other overloads without explicit timeouts.
    	return postDataToServer0(context,null,url,params,true,-1,-1,headers);
    }
    
    public static String postDataToServer(Context context,String url,Map<String, String> params,long lastNo){
    	if(params==null){
			params=new HashMap<String,String>();
		}
		// The value is sent as an ordinary parameter, not a header; a null map is replaced with a
		// new one.
		params.put("If-Modified-Since", String.valueOf(lastNo));
		return postDataToServer(context,null,url,params,true);
    }
    
    /**
     * 向lofter提交字符串数据
     * @param context
     * @param uri
     * @param params
     * @return
     */
    public static String postDataToServer(Context context,String uri,Map<String, String> params, int connectTimeoutMills, int readTimeoutMills) {
    	return postDataToServer0(context,null,uri,params,true,connectTimeoutMills,readTimeoutMills,null);
    }
    
    /**
     * 向lofter提交字符串数据
     * @param context
     * @param baseHost
     * @param uri
     * @param params
     * @param refreshToken
     */
    public static String postDataToServer(Context context,String baseHost,String uri,Map<String, String> params,boolean refreshToken){
    	return postDataToServer0(context,baseHost,uri,params,refreshToken,-1,-1,null);
    }
    
    private static String postDataToServer0(final Context context,String baseHost,String uri,Map<String, String> params,boolean refreshToken,int connectTimeoutMills, int readTimeoutMills,Map<String,String> headers){
    	String result=null;
        // With no network the request is not attempted and null comes back after the network
        // toast.
        if (!isNetworkAvailable(context)) {
        	ActivityUtils.showToastWithIcon(context,NETWORKMSG,false);
		} else {
			try{
				result=ImageRequestFacade.request(baseHost,uri,connectTimeoutMills,readTimeoutMills,params,headers);
				// A body containing token_expired or a 401 status becomes null, the same as a
				// failed request.
				if(result.contains("token_expired")||result.contains("\"status\":401")){
					result=null;
				}
			}catch(Exception e){
				e.printStackTrace();
				// From an Activity the failure toast is posted through runOnUiThread; other
				// contexts send it on the current thread.
				if(context instanceof Activity){
					Activity a = (Activity) context;
					a.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ActivityUtils.showToastWithIcon(context, REQUESTFAILEDMSG, false);
						}
					});
				}else{
					ActivityUtils.showToastWithIcon(context, REQUESTFAILEDMSG, false);
				}
			}
		}
        return result;
    }
    
    public static String getDataFromServer(Context context,String uri){
    	return ActivityUtils.getDataFromServer(context, uri,true);
    }
    
    public static String getDataFromServer(Context context,String baseHost,String uri){
    	// The argument order differs from the public two-string overload: uri comes before
    	// baseHost here.
    	return ActivityUtils.getDataFromServer(context, uri,true,baseHost);
    }
    
    private static String getDataFromServer(Context context,String uri,boolean refreshToken){
    	return getDataFromServer(context,uri,refreshToken,null);
    }
    
    public static String getDataFromServer(Context context,String uri,boolean refreshToken,String baseHost){
        String result=null;
        if (!isNetworkAvailable(context)) {
        	ActivityUtils.showToastWithIcon(context,NETWORKMSG,false);
		} else {
			try{
				// Uses the simple request path, with no params, headers or timeouts.
				result=ImageRequestFacade.requestSimple(baseHost,uri);
				if(result.contains("token_expired")||result.contains("\"status\":401")){
					result=null;
				}
			}catch(Exception e){
				e.printStackTrace();
				ActivityUtils.showToastWithIcon(context, REQUESTFAILEDMSG, false);
			}
		}
        return result;
    }
    
    public static RoundedImageDrawable getCircleDrawable(Bitmap bitmap) {
		RoundedImageDrawable round = new RoundedImageDrawable(bitmap);
		round.setOval(true);
        round.setDither(true);
		return round;
	}
    
    public static RoundedImageDrawable getCircleDrawable(Bitmap bitmap,int strokeWidth,int strokeColor) {
		RoundedImageDrawable round = new RoundedImageDrawable(bitmap);
		// A border is added only for a positive width; zero or negative gives a plain circle.
		if(strokeWidth>0){
			round.setBorderWidth(strokeWidth);
			round.setBorderColor(strokeColor);
		}
		round.setOval(true);
        round.setDither(true);
		return round;
	}
    
    public static RoundedImageDrawable getRoundCornerDrawable(Bitmap bitmap,int radius) {
    	RoundedImageDrawable round = new RoundedImageDrawable(bitmap);
        round.setDither(true);
        // Oval is turned off so the corner radius is drawn instead of a circle.
        round.setOval(false);
        round.setCornerRadius((float) radius);
		return round;
	}
    
    public static void copy2Clipboard(Context context,String content){
    	ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    	// Uses the text-only clipboard service; a success toast always follows.
    	cmb.setText(content);
    	showToastWithIcon(context, "复制成功", true);
	}

    public static void showSoftInput4EditText(EditText editText) {
		// Focus comes first so the input method attaches to this field, and the caret moves to the
		// end of any existing text.
		editText.requestFocus();
		Editable etext = editText.getText();
		if (etext instanceof Spannable) {
			Selection.setSelection((Spannable) etext, etext.length());
		}
		
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0); 	
	}
    
    public static void hideSoftInputFromWindow(final Activity activity){
    	// Posted to the UI thread so it can be called from background work.
    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				syncHideSoftInputFromWindow(activity);
			}
		});
    }
    
	public static void syncHideSoftInputFromWindow(Activity activity) {
		try {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			View view = activity.getCurrentFocus();
			// With no focused view or no window token there is nothing to hide; any exception is
			// ignored.
			if(view!=null){
				IBinder binder = view.getWindowToken();
				if(binder!=null){
					imm.hideSoftInputFromWindow(binder, 0);
				}
			}
		} catch (Exception e) {
		}
	}
}
