/*
 * Uploads the user's edited photos one at a time on a daemon thread, walking every upload group's
 * gallery items in order. For each pending item, when the network is available, it chooses the
 * file to send (a framed copy when the product type requires one, otherwise the crop file), stores
 * that file's MD5 on the item and passes the file to NosUploader. Each upload state change is both
 * broadcast as an UPLOAD_ACTION intent through the controller's broadcast manager and written back
 * into the gallery store with setValue. A run ends with one broadcast whose isEnd is true and
 * whose shouldRetryWait flag tells listeners whether pending work remains. The controller must be
 * set before start, because getDataAccesser throws when it is null.
 */
package com.quarorix.in.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.quarorix.in.controller.UploadPhotoController;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.UploadGalleryGroup;
import com.quarorix.in.store.UploadPhotoDataAccesser;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.Md5Utils;
import com.quarorix.in.util2.ProductTypeUtils;
import com.netease.cloud.nos.android.core.CallRet;
import com.netease.cloud.nos.android.core.Callback;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * 上传用户编辑的图
 */
public class UploadThread extends Thread {
	private static final String TAG = "UploadLomoThread";
	/**
	 * Upload states shared by item states, group states and the "state" broadcast extra; FAILED
	 * and CANCELED are always sent with progress -1.
	 */
	public static final int STATE_PENDING = 0x00;// 未上传
	public static final int STATE_UPLOADING = 0x01;// 上传中
	public static final int STATE_SUCCESS = 0x02;// 成功
	public static final int STATE_FAILED = 0x03;// 失败
	public static final int STATE_CANCELED = 0x04;// 取消

	/**
	 * Action of every intent this thread broadcasts, both progress and end intents.
	 */
	public static final String UPLOAD_ACTION = "com.quarorix.in.service.UploadPhotoThread";

	private UploadPhotoController dataAccesser;
	private Context context;
	/**
	 * True from the start of run until it returns or stops on cancel; isRunning reads it.
	 */
	private boolean running;
	/**
	 * Checked before each item, so a cancel takes effect between items and does not stop an upload
	 * already in progress.
	 */
	private boolean cancelled;

	public UploadThread(Context context, UploadPhotoController dataAccesser) {
		this.context = context;
		this.dataAccesser = dataAccesser;
		// Must happen before start(), since Java rejects setDaemon on a live thread; a daemon
		// thread does not keep the process's JVM alive.
		setDaemon(true);
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public boolean isRunning() {
		return running;
	}

	public void setDataAccesser(UploadPhotoController dataAccesser) {
		this.dataAccesser = dataAccesser;
	}

	/**
	 * A state is valid when it is non-negative, and an UPLOADING state also needs a non-negative
	 * progress: (1, -1) is false, (3, -1) is true and (-1, 0) is false.
	 */
	public static boolean isValidState(int state, int progress) {
		if (state >= 0 && (state != STATE_UPLOADING || progress >= 0)) {
			return true;
		}
		return false;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Returns the gallery store held by the controller; every store read and write in this class
	 * goes through here.
	 */
	private UploadPhotoDataAccesser getDataAccesser()
			throws NullPointerException {
		if (dataAccesser == null) {
			throw new NullPointerException(
					"UploadLomoThread: DataAccesser is null");
		}

		return dataAccesser.getGalleryData();
	}

	/**
	 * The run reuses one intent object, so the four per-item extras are removed and set again each
	 * time; the broadcast then carries only the current item's values.
	 */
	private void broadcastProgress(Intent intent, int index,
			String id, int state, int progress) {
		if (intent.hasExtra("curImgId")) {
			intent.removeExtra("curImgId");
		}
		if (intent.hasExtra("state")) {
			intent.removeExtra("state");
		}
		if (intent.hasExtra("progress")) {
			intent.removeExtra("progress");
		}
		if (intent.hasExtra("index")) {
			intent.removeExtra("index");
		}

		intent.putExtra("curImgId", id);
		intent.putExtra("state", state);
		intent.putExtra("progress", progress);
		intent.putExtra("index", index);
		// Marks this as a progress update, as opposed to the final intent from sendEndIntent.
		intent.putExtra("isEnd", false);

		dataAccesser.getBroadcastManager().sendBroadcast(intent);
	}

	/**
	 * Reuses the run's intent, so the end broadcast may still hold the last item's curImgId,
	 * state, progress and index extras next to isEnd and shouldRetryWait.
	 */
	private void sendEndIntent(Intent intent, boolean retry) {
		intent.putExtra("isEnd", true);
		intent.putExtra("shouldRetryWait", retry);

		dataAccesser.getBroadcastManager().sendBroadcast(intent);
	}

	private void uploadToNos(final int index, final QuarorixGalleryItem item,
			File imgFrame, final Intent intent, String uploadToken,
			String uploadSite, String extraInfo) {
		try {

			NosUploader uploader = NosUploader.getInstance();

			// Passed as the final argument to uploadImage; it is true only when the product type
			// enables frames and the item is not hidden.
			boolean isGreaterThanOneHour = ProductTypeUtils
					.isFrameEnabled(dataAccesser.getProductType()) && !item.getIsHidden();
			String nosUrl = uploader.uploadImage(imgFrame, uploadToken, uploadSite, extraInfo,
					new Callback() {

						int percent = 0;

						@Override
						public void onUploadContextCreate(
								Object uploadContext, String sessionId,
								String bucketName) {
						}

						@Override
						public void onProcess(Object uploadContext,
								long currentCount, long allCount) {
							// Converts bytes sent into a whole percent: 512 of 2048 gives 0.25 *
							// 100 = 25.
							int perc = (int) (currentCount * 1.0f / allCount * 100);

							// Throttles broadcasts to steps of at least 4 points: after a
							// broadcast at 5, a call at 7 is skipped and one at 9 is sent.
							// Resetting to 0 after 100 lets a later upload's ticks broadcast
							// again.
							if (perc - percent >= 4) {
								broadcastProgress(intent, index,
										item.getImgId(), STATE_UPLOADING,
										perc);

								// 避免percent tick恰好为100
								percent = perc == 100 ? 0 : perc;
							}

							// The store is updated on every progress callback, even when the
							// broadcast was throttled away.
							QuarorixGalleryItem tmpItem = getDataAccesser()
									.getItemByImgId(item.getImgId());
							if (tmpItem != null) {
								tmpItem.setState(STATE_UPLOADING);
								tmpItem.setProgress(perc);
								getDataAccesser().setValue(item.getImgId(), tmpItem);
							}
						}

						@Override
						public void onSuccess(CallRet ret) {
							Handler handler = dataAccesser.getHandler();
							if (handler != null) {
								// Posts a copy because the loop keeps rewriting extras on the
								// shared intent, which could alter the posted values before the
								// handler runs.
								final Intent successIntent = new Intent(intent);
								handler.post(new Runnable() {

									@Override
									public void run() {
										broadcastProgress(successIntent, index,
												item.getImgId(), STATE_SUCCESS,
												100);
									}
								});
							} else {
								broadcastProgress(intent, index,
										item.getImgId(), STATE_SUCCESS, 100);
							}

							Log.d(TAG, "onSuccess curImgId="
									+ item.getImgId());
							QuarorixGalleryItem tmpItem = getDataAccesser()
									.getItemByImgId(item.getImgId());
							if (tmpItem != null) {
								tmpItem.setState(STATE_SUCCESS);
								tmpItem.setProgress(100);
								getDataAccesser().setValue(item.getImgId(), tmpItem);
							}
						}

						@Override
						public void onFailure(CallRet ret) {
							broadcastProgress(intent, index, item.getImgId(),
									STATE_FAILED, -1);

							QuarorixGalleryItem tmpItem = getDataAccesser()
									.getItemByImgId(item.getImgId());
							if (tmpItem != null) {
								tmpItem.setState(STATE_FAILED);
								tmpItem.setProgress(-1);
								getDataAccesser().setValue(item.getImgId(), tmpItem);
							}
						}

						@Override
						public void onCanceled(CallRet ret) {
							broadcastProgress(intent, index, item.getImgId(),
									STATE_CANCELED, -1);

							QuarorixGalleryItem tmpItem = getDataAccesser()
									.getItemByImgId(item.getImgId());
							if (tmpItem != null) {
								tmpItem.setState(STATE_CANCELED);
								tmpItem.setProgress(-1);
								getDataAccesser().setValue(item.getImgId(), tmpItem);
							}
						}
					}, isGreaterThanOneHour);

			// After uploadImage returns, its URL goes into the cached item, and the loop's own
			// item takes the cached URL, progress and state.
			QuarorixGalleryItem cachedItem = getDataAccesser().getItemByImgId(
					item.getImgId());
			if (cachedItem != null) {
				cachedItem.setNosUrl(nosUrl);
				Log.d(TAG, "nos upload finish: " + nosUrl);

				item.setNosUrl(cachedItem.getNosUrl());
				item.setProgress(cachedItem.getProgress());
				item.setState(cachedItem.getState());
			}

			// A group is marked successful only when this item now has a URL. That requires the
			// cached item to be found, since item's URL is copied only from it.
			if (!TextUtils.isEmpty(item.getNosUrl())) {
				getDataAccesser().markGroupSuccess(item.getUploadGroupImgId());
			}
		} catch (Exception e) {
			running = false;
			Log.e(TAG, "nos upload error: " + e);
			broadcastProgress(intent, index,
					item.getUploadGroupImgId(), STATE_FAILED,
					-1);
		}
	}

	@Override
	public void run() {
		long startAt = System.currentTimeMillis();
		running = true;

		Intent intent = new Intent(UPLOAD_ACTION);
		List<QuarorixGalleryItem> items = getDataAccesser().getGalleryItems();

		Log.d(TAG, "try upload user edit bitmap...");
		List<UploadGalleryGroup> groups = getDataAccesser().getGroups();
		// Walks the groups in order and, inside each group, its items in order; the broadcast
		// index is the item's position within its own group.
		for (int i = 0; i < groups.size(); i++) {
			items = groups.get(i).getGalleryItems();
			for (int j = 0; j < items.size(); j++) {
				if (cancelled) {
					running = false;
					return;
				}

				QuarorixGalleryItem item = items.get(j);
				try {
					// Pauses 5 ms between items; an interrupt is only logged and the loop carries
					// on.
					sleep(5);
				} catch (InterruptedException e) {
					Log.e(TAG, "sleep: " + e);
				}

				int groupState = getDataAccesser().getGroupState(
						item.getUploadGroupImgId());
				// break leaves only the inner loop, so the rest of a group that is no longer
				// pending or uploading is skipped and the next group begins.
				if (groupState != STATE_PENDING
						&& groupState != STATE_UPLOADING) {
					break;
				}

				// Only pending items are handled. Items in other states are left alone, and
				// pending items while offline go to the else branch.
				if (item.getState() == STATE_PENDING
						&& ActivityUtils.isNetworkAvailable(context)) {
					File fileFrame = null;
					File fileOriginal = new File(item.getCropFilePath());
					if (!fileOriginal.exists()
							|| (item.getState() == STATE_SUCCESS
									&& !TextUtils.isEmpty(item.getNosUrl()))) {
						// 原图不存在或已上传
						continue;
					}

					// use quarorix frame
					if (ProductTypeUtils.isFrameRequired(dataAccesser
							.getProductType())) {
						// When a frame is required, addWhiteFrame must succeed and produce a frame
						// file that exists; otherwise a failure is broadcast under the group id
						// and the item is skipped.
						boolean shouldCreateFrame = UploadPhotoController
								.addWhiteFrame(item);
						if (!shouldCreateFrame || item.getFrameFilePath() == null) {
							// 边框图生成失败
							broadcastProgress(intent, j,
										item.getUploadGroupImgId(),
										STATE_FAILED, -1);
							continue;
						}

						fileFrame = new File(item.getFrameFilePath());
						if (!fileFrame.exists()) {
							// 加框失败
							broadcastProgress(intent, j,
										item.getUploadGroupImgId(),
										STATE_FAILED, -1);
							continue;
						}

					} else {
						// Without a frame, the crop file itself becomes the frame path, so the MD5
						// step and the upload below read the same file in both branches.
						item.setFrameFilePath(item.getCropFilePath());
						fileFrame = new File(item.getFrameFilePath());
						if (!fileFrame.exists()) {
							// 加框失败
							broadcastProgress(intent, j,
										item.getUploadGroupImgId(),
										STATE_FAILED, -1);
							continue;
						}

					}

					// An MD5 failure is logged and System.gc() is requested; the upload still goes
					// ahead, without an MD5 set.
					try {
						File tmpF = new File(item.getFrameFilePath());
						if (tmpF.exists()) {
							String md5 = Md5Utils.fileMd5Hex(tmpF);
							item.setMd5(md5);
						}
					} catch (Exception e) {
						Log.e(TAG, "md5 calc error: " + e);
						System.gc();
					}

					// Passes null token, site and extra info, so any upload credentials come from
					// NosUploader itself.
					uploadToNos(j, item, fileFrame, intent, null, null,
								null);
				} else if (item.getState() == STATE_PENDING
						&& !ActivityUtils.isNetworkAvailable(context)) {
					// Offline pending items are marked FAILED in the store without a broadcast;
					// the view refresh scheduled after the loop shows the change.
					QuarorixGalleryItem tmpItem = getDataAccesser()
							.getItemByImgId(item.getImgId());
					if (tmpItem != null) {
						tmpItem.setState(STATE_FAILED);
						tmpItem.setProgress(-1);
						getDataAccesser().setValue(item.getImgId(), tmpItem);
					}
				}
			}
		}

		// 网络不可用的情况下，需要将界面状态刷新一次
		if (!ActivityUtils.isNetworkAvailable(context)) {
			dataAccesser.scheduleViewRefresh();
		}

		// 是否存在未上传的photo
		boolean retry = false;
		// retry is true if any item of the gallery is pending inside a pending group.
		Iterator<QuarorixGalleryItem> itr = getDataAccesser().getGalleryItems().iterator();
		while (itr.hasNext()) {
			QuarorixGalleryItem item = itr.next();

			if (item.getState() == STATE_PENDING
					&& getDataAccesser().getGroup(item.getUploadGroupImgId())
							.getState() == STATE_PENDING) {
				retry = true;
				break;
			}
		}

		Log.d(TAG, "sendEndIntent retry=" + retry);
		// Sent once per run after all groups, including runs with no uploads. It is not reached
		// when cancelled or when the group or item lookups throw.
		sendEndIntent(intent, retry);

		long costTime = System.currentTimeMillis() - startAt;
		Log.d(TAG, " cost time: " + costTime);
		running = false;
	}

}
