/*
 * Uploads an image file through WanAccelerator and returns the URL taken from the upload's
 * callback message. The constructor sets the accelerator configuration, using smaller chunks on
 * mobile networks. uploadImage first fills in a missing token, bucket or object name from the
 * server. It then starts the upload and blocks the caller until one of the callbacks clears
 * uploadExecutor and notifies the shared lock. Finally it parses the result.
 */
package com.quarorix.in.service;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.net.HttpUtils;
import com.quarorix.in.net.NetworkUtils;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.ExifUtils;
import com.netease.cloud.nos.android.core.AcceleratorConf;
import com.netease.cloud.nos.android.core.CallRet;
import com.netease.cloud.nos.android.core.Callback;
import com.netease.cloud.nos.android.core.UploadTaskExecutor;
import com.netease.cloud.nos.android.core.WanAccelerator;
import com.netease.cloud.nos.android.core.WanNOSObject;
import com.netease.cloud.nos.android.exception.InvalidChunkSizeException;
import com.netease.cloud.nos.android.exception.InvalidParameterException;
import com.netease.cloud.nos.android.utils.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NosUploader {
	private static final String TAG = "NosUpload";
	
	private Object lock = new Object();
	private WanNOSObject nosObject;

	private UploadTaskExecutor uploadExecutor;
	
	/**
	 * Each call builds a new instance, so the constructor runs again and resets the accelerator
	 * configuration.
	 */
	public static NosUploader getInstance(){
		return new NosUploader();
	}
	
	private NosUploader(){
		// 设置加速库的可选配置(包括：瞬断重传，分片尺寸，监测加速节点...)
		AcceleratorConf conf = new AcceleratorConf();
		try {
			// Mobile networks get 8 * 1024 byte chunks and other networks 32 * 1024. An
			// InvalidChunkSizeException is ignored, leaving the conf's chunk size unset by this
			// code.
			if (NetworkUtils.isMobileNetwork(QuarorixInApplication.getInstance()
					.getApplication())) {
				conf.setChunkSize(8 * 1024);
			} else {
				conf.setChunkSize(32 * 1024);
			}
		} catch (InvalidChunkSizeException e) {
		}
		conf.setChunkRetryCount(2);
		conf.setConnectionTimeout(30000);
		conf.setSoTimeout(30000);
		conf.setRefreshInterval(7200000L);
		conf.setMonitorInterval(120000L);
		// setConf is called on the class, so it applies to the accelerator as a whole rather than
		// to this instance.
		WanAccelerator.setConf(conf);
	}
	
	public String uploadImage(File file, String uploadToken,
			String nosBucketName, String nosObjectName, final Callback callback,
			boolean isPng) throws InvalidParameterException, JSONException {
		// The public entry point allows one retry on a 403.
		return uploadImage(file, uploadToken, nosBucketName, nosObjectName, callback, isPng, true);
	}

	private String uploadImage(File file, String uploadToken,
			String nosBucketName, String nosObjectName, final Callback callback,
			boolean isPng, boolean retryOn403) throws InvalidParameterException, JSONException {
		String nosUrl = null;
		// If any one of token, bucket or object name is empty, each key present in the genToken
		// response replaces its argument. An empty reply or a non-200 status leaves all three as
		// passed. A reply without "meta" throws a JSONException to the caller.
		if (TextUtils.isEmpty(uploadToken) || TextUtils.isEmpty(nosBucketName)
				|| TextUtils.isEmpty(nosObjectName)) {
			Map<String, String> params = new HashMap<String, String>();
			// isPng only picks the extension requested here; the content type below is image/jpeg
			// either way.
			params.put("fileExt", isPng ? "png" : "jpg");
			params.put("logic", "1");
			String json = ActivityUtils.postDataToServer(
					QuarorixInApplication.getInstance().getApplication(),
					HttpUtils.BASE_URL,
					"img/upload/genToken.api?product=quarorix-api", params);
			if (!TextUtils.isEmpty(json)) {
				JSONObject obj = new JSONObject(json);
				final int status = obj.getJSONObject("meta").getInt(
						"status");
				if (status == 200) {
					JSONObject objTemp = obj
							.getJSONObject("response");
					if (objTemp.has("uploadToken")) {
						uploadToken = objTemp.getString("uploadToken");
					}
					if (objTemp.has("bucketName")) {
						nosBucketName = objTemp.getString("bucketName");
					}
					if (objTemp.has("objectName")) {
						nosObjectName = objTemp.getString("objectName");
					}
				}
			}
		}

		// nosObject is replaced on every call, including the 403 retry.
		nosObject = new WanNOSObject();
		BitmapFactory.Options op = new BitmapFactory.Options();
		// 只读取图片尺寸
		op.inJustDecodeBounds = true;
		op.inInputShareable = true;
		op.inPurgeable = true;
		// 获取扫描的bitmap的宽和高
		BitmapFactory.decodeFile(file.getPath(), op);
		int wb = op.outWidth;
		int hb = op.outHeight;
		int exifInfo = ExifUtils.readExifRotation(file);
		// For a rotation of 90, 90/90 = 1 and 1 % 2 = 1, so width and height swap; 270 gives 3,
		// which also swaps; 0 and 180 give 0 and 2, so no swap.
		if (exifInfo / 90 % 2 == 1) {
			hb = op.outWidth;
			wb = op.outHeight;
		}
		Log.d(TAG, "nosBucketName:"
				+ nosBucketName + ",nosObjectName:" + nosObjectName);
		nosObject.setNosBucketName(nosBucketName);
		nosObject.setUploadToken(uploadToken);
		nosObject.setNosObjectName(nosObjectName);
		// 文件类型
		nosObject.setContentType("image/jpeg");

		final Context context = QuarorixInApplication.getInstance()
				.getApplication();

		// 本地路径
		final String path = file.getAbsolutePath();
		// 上传请求（有回调需要在callback中定义）
		uploadExecutor = WanAccelerator.putFileByHttp(context, file,
				file.getAbsolutePath(), null, nosObject, new Callback() {

					@Override
					public void onUploadContextCreate(Object obj, String old,
							String newCon) {
						Log.d(TAG, "context create: " + obj
								+ ",oldUploadContext:" + old
								+ ", newUploadContext: " + newCon);
						// Each new upload context is passed to Util.setData, keyed by the string
						// form of obj, before the caller's callback sees it.
						Util.setData(context, obj.toString(), newCon);
						if (callback != null) {
							callback.onUploadContextCreate(obj, old, newCon);
						}
					}

					@Override
					public void onProcess(Object obj, long now, long length) {
						if (callback != null) {
							callback.onProcess(obj, now, length);
						}
					}

					@Override
					public void onSuccess(CallRet result) {
						int code = result.getHttpCode();
						Log.d(TAG,
								"on success: " + code + ", msg:"
										+ result.getResponse()
										+ ", context:"
										+ result.getUploadContext()
										+ ", param:"
										+ result.getFileParam()
										+ ", callbackMsg: "
										+ result.getCallbackRetMsg());
						// The field is cleared before notify so that the waiting caller either
						// skips the wait or leaves it.
						uploadExecutor = null;
						synchronized (lock) {
							lock.notify();
						}
						if (callback != null) {
							callback.onSuccess(result);
						}
					}

					@Override
					public void onFailure(CallRet result) {
						int code = result.getHttpCode();
						Log.d(TAG,
								"onFailure code: "
										+ code
										+ ", msg:"
										+ result.getResponse());

						// Any failure code except 403, 799 and 520 makes Util.setData store an
						// empty string for the file path. Those three codes leave the stored value
						// unchanged.
						if (code != 403 && code != 799 && code != 520) {
							Util.setData(context, path, "");
						}

						uploadExecutor = null;
						synchronized (lock) {
							lock.notify();
						}
						if (callback != null) {
							callback.onFailure(result);
						}
					}

					@Override
					public void onCanceled(CallRet result) {
						int code = result.getHttpCode();
						Log.d(TAG,
								"on calceled code: " + code + ", msg:"
										+ result.getResponse());
						uploadExecutor = null;
						synchronized (lock) {
							lock.notify();
						}
						if (callback != null) {
							callback.onCanceled(result);
						}
					}
				});
		// After get() returns, the thread still waits on the lock while uploadExecutor is set. An
		// interrupt ends that wait silently.
		CallRet ret = this.uploadExecutor.get();
		synchronized (lock) {
			if (this.uploadExecutor != null) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
		Log.e(TAG, "http get code: " + ret.getHttpCode()
				+ ", https get method result: " + ret.getResponse());
		// A URL is returned only when the call is OK, the callback message is non-empty and its
		// meta.status is 200. Other outcomes leave nosUrl null, unless the 403 retry below
		// supplies one.
		if (ret.isOK() && !TextUtils.isEmpty(ret.getCallbackRetMsg())) {
			JSONObject obj = new JSONObject(ret.getCallbackRetMsg());
			final int status = obj.getJSONObject("meta").getInt(
					"status");
			if (status == 200) {
				nosUrl = obj.getJSONObject("response")
						.getString("url");
			}

		} else {
			// On a first 403 the method calls itself once with no token, bucket or object name,
			// which fetches new ones, and uploads as non-PNG.
			if (ret.getHttpCode() == 403 && retryOn403) {
				nosUrl = uploadImage(file, null, null, null, callback, false, false);
			}

		}
		return nosUrl;
	}
}
