/*
 * Drives the photo upload screen for one attached UploadView at a time, tracked by the hash kept
 * in currentGroupIndex. onNewIntent loads the chosen gallery items into the shared
 * UploadPhotoDataAccesser, and an UploadThread is then started over them. uploadReceiver takes
 * that thread's local broadcasts, folds per-image progress into per-group state, and pushes it to
 * the view. The done button either opens size selection or posts comma-joined image URLs, counts
 * and MD5s to the server, then opens payment or address entry. mainHandler is only created in
 * onResume, so the delayed retry, delayed state switch and scheduled refresh all need onResume to
 * have run first.
 */
package com.quarorix.in.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.quarorix.in.activity.AddressAddActivity;
import com.quarorix.in.activity.OrderPayActivity;
import com.quarorix.in.activity.TshirtSizeSelectActivity;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.ProductInfo;
import com.quarorix.in.entity.UploadGalleryGroup;
import com.quarorix.in.store.UploadPhotoDataAccesser;
import com.quarorix.in.service.UploadThread;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.BitmapUtils;
import com.quarorix.in.util2.ProductTypeUtils;
import com.quarorix.in.util2.TaskRunner;
import com.quarorix.in.view.CalendarCellState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Works with the base class's per-view bookkeeping: views are looked up by hash through
 * findViewByHash and may come back null once detached.
 */
public class UploadPhotoController extends MultiViewController<
        UploadPhotoController.UploadView, UploadPhotoController.UploadCallback
        > {

    /**
     * Has no members; createCallback hands each view an empty instance.
     */
    public static interface UploadCallback {

    }

    /**
     * Contract the controller calls back into to show upload progress and to reach the hosting
     * Activity.
     */
    public static interface UploadView extends ViewCallback<UploadCallback> {
        String getProductId();
        int getProductType();
        boolean isComplete();
        void resetUpload();
        void onUploadStarted();
        void onRetry();
        void refreshView();
        Activity getActivity();
        /**
         * The receiver passes the upload group id that getUploadGroupId returns for an image, so
         * the cell found is the group's cell.
         */
        CalendarCellState.CalendarCellStateItem getGalleryItemView(String imgId);
        void updateItemView(CalendarCellState.CalendarCellStateItem itemView,
                            int groupState, int groupProgress);
        /**
         * This controller passes state 1 while uploading, 2 once everything is done and 3 when a
         * run ended with groups still missing.
         */
        void updateItem(int state, int progress, int progressTotal);
    }

    private static final String TAG = "UploadPhotoController";

    /**
     * Size of the white canvas that addWhiteFrame draws each cropped photo onto.
     */
    public static final int IMAGE_WIDTH = 992;
    public static final int IMAGE_HEIGHT = 1216;
    /**
     * Offset from the top and left edges at which the crop is drawn; the space left at the right
     * and bottom depends on the crop's own size.
     */
    public static final int FRAME_MARGIN = 65;
    /**
     * Joins URLs, print counts and MD5s, so the three strings line up item for item.
     */
    private static final String SEPARATOR = ",";
    /**
     * Set from the group count in onNewIntent and compared with the completed group count to
     * decide whether the upload is finished.
     */
    public int maxImages;
    public int productType;
    public long productId;

    /**
     * Taken from the "attrGroupIds" extra, 0 when absent, and sent back unchanged on submit.
     */
    private long attrGroupId;
    /**
     * Replaced by every broadcast, so it is null after any message that carries no "productInfo"
     * extra.
     */
    public ProductInfo productInfo;

    /**
     * At most one live thread is started at a time; isUploading reports whether it is still
     * running.
     */
    private UploadThread uploadThread;
    private Handler mainHandler;
    private LocalBroadcastManager broadcastManager;

    // Current view hash.
    private int currentGroupIndex;

    /**
     * Shared upload state that both the receiver and the done handler read; the upload thread gets
     * this controller and can reach it too.
     */
    private UploadPhotoDataAccesser galleryData = new UploadPhotoDataAccesser();


    // --- Broadcast Receiver and Handler ---
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Messages without "isEnd" are per-image progress; an end message closes a run.
            boolean endMsg = intent.getBooleanExtra("isEnd", false);
            productInfo = (ProductInfo) intent.getSerializableExtra("productInfo");
            boolean shouldRetryWait = intent.getBooleanExtra("shouldRetryWait", false);
            // Read before this message's progress is applied, so the counter shown reflects the
            // state before the update.
            int completedGroupCount = getGalleryData().getCompletedGroupCount();
            if (!endMsg) {
                int progress = -1;
                int idx = -1;
                String imageId = null;
                int state = intent.getIntExtra("state", -1);
                if (intent.hasExtra("curImgId")) {
                    imageId = intent.getStringExtra("curImgId");
                }

                progress = intent.getIntExtra("progress", -1);
                idx = intent.getIntExtra("index", -1);
                final UploadView current = findViewByHash(currentGroupIndex);
                // The message is applied only with an image id, a state and progress that
                // UploadThread accepts, and an attached view; otherwise nothing is stored and it
                // is only logged.
                if (!TextUtils.isEmpty(imageId) && UploadThread.isValidState(state, progress) && current != null) {
                    // Item progress goes in first because group progress and group state are
                    // derived from the stored items right after.
                    getGalleryData().updateProgress(imageId, progress, state);
                    int currProgress = getGalleryData().getGroupProgress(imageId);
                    getGalleryData().updateGroupState(imageId, state);
                    int currState = getGalleryData().getGroupState(imageId);
                    CalendarCellState.CalendarCellStateItem itemView = current.getGalleryItemView(getGalleryData().getUploadGroupId(imageId));
                    current.updateItemView(itemView, currState, currProgress);
                    // A non-negative index marks an item-level step, so the overall counter is
                    // refreshed in the uploading state.
                    if (idx >= 0) {
                        setItemState(1, completedGroupCount, maxImages);
                    }
                    Log.d(TAG, "onReceive success: state=" + state + ", progress=" + progress + ", curImgId=" + imageId);
                } else {
                    Log.e(TAG, "onReceive break: state=" + state + ", progress=" + progress + ", curImgId=" + imageId);
                }
            } else {
                // A plain end settles the final counter; a retry-wait end restarts after 500 ms,
                // and startUploadAt then does nothing if the old thread is still alive or
                // everything is uploaded.
                if (!shouldRetryWait) {
                    updateItemState(completedGroupCount, maxImages);
                } else {
                    Log.e(TAG, "call thread to upload waiting list");
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // -2 is handed on to resetItemState, which decides which items it
                            // resets.
                            startUploadAt(context, -2);
                        }
                    }, 500L);
                }
            }
        }
    };

    // A series of click listeners. The views used to process users' clicks.
    // Binded to controller directly.
    private View.OnClickListener reuploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final UploadView current = findViewByHash(currentGroupIndex);
            // findViewByHash can return null after detach, so the result is checked before use.
            if (current == null) {
                return;
            }
            // A new run starts only when the network is up; the click is tracked either way once a
            // view is attached.
            if (ActivityUtils.isNetworkAvailable(current.getActivity())) {
                startUpload(current.getActivity());
                current.refreshView();
            }
            else {
                ActivityUtils.showToastWithIcon(current.getActivity(), "网络已断开", false);
            }

            ActivityUtils.trackEvent("inpin_imgupload_reuploadclick", null, ProductTypeUtils.getTrackParam(productType));
        }
    };

    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Size-select products forward the current intent's extras plus the chosen items; no
            // server call is made on this path.
            if (ProductTypeUtils.needsSizeSelect(productType)) {
                // The cast gives putExtra a Serializable list.
                ArrayList<QuarorixGalleryItem> selectd = (ArrayList<QuarorixGalleryItem>)
                        getGalleryData().getGalleryItems();
                final UploadView current = findViewByHash(currentGroupIndex);
                if (current != null) {
                    Intent tsDetailIntent = new Intent(current.getActivity(),
                            TshirtSizeSelectActivity.class);
                    tsDetailIntent.putExtras(current.getActivity().getIntent());
                    tsDetailIntent.putExtra("selGalleryItems", selectd);
                    ActivityUtils.trackEvent("inpin_imgupload_doneclick", null, ProductTypeUtils.getTrackParam(productType));
                    current.getActivity().startActivity(tsDetailIntent);
                }

            }
            else {

                // The server post below hands back its response as a return value, so the work
                // runs through TaskRunner and navigation is posted back to mainHandler.
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        List<QuarorixGalleryItem> list = getGalleryData().getGalleryItems();
                        final UploadView view = findViewByHash(currentGroupIndex);
                        if (view != null) {
                            StringBuilder urlBuilder = new StringBuilder();
                            StringBuilder imgNumBuilder = new StringBuilder();
                            StringBuilder md5Builder = new StringBuilder();
                            // The thumbnail comes from the full list's first item, taken before
                            // any skip.
                            String thumbnail = list.get(0).getNosUrl();
                            List<QuarorixGalleryItem> items = list;
                            // Copying first means removing the leading item does not change the
                            // stored gallery list.
                            if (ProductTypeUtils.skipFirstItem(productType)) {
                                items = new ArrayList<>(getGalleryData().getGalleryItems());
                                items.remove(0);
                            }
                            boolean isSuccess = true;
                            // For items with URLs a and b and counts 2 and 1, this builds "a,b"
                            // and "2,1", plus a matching MD5 string.
                            for (int i = 0; i < items.size(); ++i) {

                                QuarorixGalleryItem item = items.get(i);
                                // An empty URL means that photo never finished uploading, so
                                // submission stops here.
                                if (TextUtils.isEmpty(item.getNosUrl())) {
                                    ActivityUtils.showToastWithIcon(
                                            view.getActivity(), "图片上传出错了，请确认网络环境并重试", false);
                                    isSuccess = false;
                                    break;
                                }
                                urlBuilder.append(item.getNosUrl());
                                imgNumBuilder.append(item.getWashNum() + "");
                                md5Builder.append(item.getMd5());
                                // Checked after appending, but the break leaves isSuccess false,
                                // so the partial strings are never sent.
                                if (item.getWashNum() < 1) {
                                    ActivityUtils.showToastWithIcon(view.getActivity(),
                                            "请重新设置照片冲洗张数", false);
                                    isSuccess = false;
                                    break;
                                }
                                // Separators go only between entries, never after the last one.
                                if (i != items.size() - 1) {
                                    urlBuilder.append(SEPARATOR);
                                    imgNumBuilder.append(SEPARATOR);
                                    md5Builder.append(SEPARATOR);
                                }
                            }
                            if (isSuccess) {
                                Map<String, String> params = new HashMap<String, String> ();
                                params.put("method", "submitImage");
                                params.put("productId", getProductId());
                                params.put("productType", productType + "");
                                params.put("images", urlBuilder.toString());
                                // Defaults to the same joined list as images; the two product
                                // checks below replace it.
                                params.put("originImages", urlBuilder.toString());
                                params.put("imageNums", imgNumBuilder.toString());
                                params.put("thumbnail", thumbnail);
                                // These overrides read items.get(1), so they need at least two
                                // items after any skip; the two branches swap which item is shown
                                // and which is the original.
                                if (ProductTypeUtils.usesFirstAsBoth(getProductType())) {
                                    params.put("images", items.get(0).getNosUrl());
                                    params.put("thumbnail", items.get(0).getNosUrl());
                                    params.put("originImages", items.get(1).getNosUrl());
                                } else if (ProductTypeUtils.usesSecondAsBoth(getProductType())) {
                                    params.put("images", items.get(1).getNosUrl());
                                    params.put("thumbnail", items.get(1).getNosUrl());
                                    params.put("originImages", items.get(0).getNosUrl());
                                }
                                params.put("md5s", md5Builder.toString());

                                params.put("attrGroupIds", attrGroupId == 0 ? "0" : (attrGroupId + ""));
                                // Pairs a count of one with the single attribute group id sent
                                // above.
                                params.put("attrGroupIdNums", "1");

                                Log.d("upload", urlBuilder.toString());
                                String serverRet = ActivityUtils.postDataToServerRefreshToken(
                                        view.getActivity(), "update.api?", params);
                                try {
                                    JSONObject jsonObj = new JSONObject(serverRet);
                                    // Only a meta.status of 200 counts as success, and then
                                    // response.hasConsign picks the next screen.
                                    final int status = jsonObj.getJSONObject("meta")
                                            .getInt("status");
                                    if (status == 200) {
                                        final int hasConsign = jsonObj.getJSONObject("response")
                                                .getInt("hasConsign");
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ActivityUtils.trackEvent("inpin_imgupload_doneclick", null,
                                                        ProductTypeUtils.getTrackParam(productType));
                                                Intent intent;
                                                // A positive hasConsign goes straight to payment;
                                                // otherwise address entry opens, flagged to continue
                                                // to the order.
                                                if (hasConsign > 0) {
                                                    intent = new Intent(view.getActivity(),
                                                            OrderPayActivity.class);
                                                } else {
                                                    intent = new Intent(view.getActivity(),
                                                            AddressAddActivity.class);
                                                    intent.putExtra("NEXT_TO_ORDER", true);
                                                }
                                                view.getActivity().startActivity(intent);
                                            }
                                        });
                                    }
                                    else {
                                        isSuccess = false;
                                    }

                                } catch (Exception e) {
                                    isSuccess = false;
                                    Log.e(TAG, "error: " + e);
                                } finally {
                                    // Covers a non-200 status, a response that does not parse and
                                    // missing fields alike; validation failures above never reach
                                    // this block.
                                    if (!isSuccess) {
                                        view.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ActivityUtils.showToastWithIcon(
                                                        view.getActivity(), "网络错误，请稍候重试", false
                                                );
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Retrying is left entirely to the attached view.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final UploadView current = findViewByHash(currentGroupIndex);
            if (current != null) {
                current.onRetry();
            }
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    public View.OnClickListener getReuploadClickListener() {
        return reuploadClickListener;
    }

    public View.OnClickListener getDoneClickListener() {
        return doneClickListener;
    }

    public View.OnClickListener getRetryClickListener() {
        return retryClickListener;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    /**
     * The base class's lifecycle hooks map onto createCallback, onDetachView, bindView and
     * resumeView.
     */
    @Override
    protected UploadCallback buildState(UploadView viewCallback) {
        return createCallback((UploadView) viewCallback);
    }

    @Override
    protected void onViewDetached(UploadView viewCallback) {
        onDetachView((UploadView) viewCallback);
    }

    @Override
    protected void onViewAttached(UploadView viewCallback) {
        bindView((UploadView) viewCallback);
    }

    @Override
    protected void onViewRefresh(UploadView viewCallback) {
        resumeView((UploadView) viewCallback);
    }

    /**
     * Example: 3 of 5 groups done gives (1, 3, 5); 5 of 5 gives (2, 5, 5).
     */
    private void updateUploadState() {

        if (getGalleryData().getCompletedGroupCount() < maxImages) {
            setItemState(1, getGalleryData().getCompletedGroupCount(), maxImages);
        } else {
            setItemState(2, getGalleryData().getCompletedGroupCount(), maxImages);
        }
    }

    /**
     * Used when a run ends. Equal counts on a view not yet complete show the finish sequence,
     * fewer done shows state 3, and equal counts on a complete view change nothing.
     */
    public void updateItemState(int curr, int total) {
        UploadView view = findViewByHash(currentGroupIndex);
        if (view != null) {
            if (curr == total && !view.isComplete()) {
                setItemState(1, total, total);
            } else if (curr < total) {
                setItemState(3, curr, total);

            }
        }
    }

    /**
     * Expects an attached view and a mainHandler already made by onResume.
     */
    public void setItemState(int state, final int progress, final int total) {
        final UploadView view = findViewByHash(currentGroupIndex);
        // A full count first shows state 1 at 100%, then switches to state 2 after one second on
        // the view captured here.
        if (state == 1 && progress == total) {
            view.updateItem(state, progress, total);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.updateItem(2, total, total);
                }
            }, 1000L);

        } else {
            view.updateItem(state, progress, total);
        }
    }

    public LocalBroadcastManager getBroadcastManager() {
        return broadcastManager;
    }

    public UploadPhotoDataAccesser getGalleryData() {
        return galleryData;
    }

    protected UploadCallback createCallback(final UploadView viewCallback) {
        return new UploadCallback() {

        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Built on the main looper so the delayed runnables touch views on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    protected void bindView(final UploadView viewCallback) {

        // Later lookups through findViewByHash use this hash to reach the current view.
        currentGroupIndex = hashOf(viewCallback);
        broadcastManager = LocalBroadcastManager.getInstance(viewCallback.getActivity());
        // Only broadcasts with this action reach uploadReceiver.
        IntentFilter inf = new IntentFilter("com.quarorix.in.service.UploadPhotoThread");
        broadcastManager.registerReceiver(uploadReceiver, inf);

        // An inactive view just gets the counter from stored data; resumeView is what starts
        // uploading.
        if (!viewCallback.isActive()) {
            updateUploadState();
        }
    }

    protected void onDetachView(UploadView viewCallback) {

        // broadcastManager is set in bindView, so detaching needs an earlier attach.
        currentGroupIndex = 0;
        broadcastManager.unregisterReceiver(uploadReceiver);
    }

    /**
     * Starts uploading when the view is inactive, always tells the view it started, and shows the
     * end state right away if no thread is running.
     */
    protected void resumeView(final UploadView viewCallback) {
        if (!viewCallback.isActive()) {
            startUpload(viewCallback.getActivity());
        }

        viewCallback.onUploadStarted();
        if (!isUploading()) {
            updateItemState(getGalleryData().getCompletedGroupCount(), maxImages);
        }
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        // maxImages follows the group count of the items just loaded; missing numeric extras fall
        // back to 0.
        ArrayList<QuarorixGalleryItem> items = (ArrayList<QuarorixGalleryItem>)
                intent.getSerializableExtra("selGalleryItems");
        getGalleryData().updateGalleryItems(items);
        maxImages = getGalleryData().getGroupCount();
        productType = intent.getIntExtra("productType", 0);
        productId = intent.getLongExtra("productId", 0);
        attrGroupId = intent.getLongExtra("attrGroupIds", 0);
        return true;
    }

    public boolean isUploading() {
        return uploadThread != null && uploadThread.isAlive();
    }

    public void startUpload(Context context) {
        startUploadAt(context, -1);
    }

    public void startUploadAt(Context context, int startIdx) {
        // Starts nothing while a thread is alive or once every item is uploaded; item states are
        // reset before the thread starts.
        if (!isUploading() && !getGalleryData().isUploadSuccessfully()) {
            uploadThread = new UploadThread(context, this);
            getGalleryData().resetItemState(startIdx);
            uploadThread.start();
        }
    }

    /**
     * groupIndex must be a valid index into getGroups(). After the first call starts a thread,
     * later iterations find it alive and do nothing, so the run begins at the first pending item's
     * index in the flat list.
     */
    public void retryUploadGroup(Activity activity, int groupIndex) {
        UploadGalleryGroup group = getGalleryData().getGroups().get(groupIndex);
        group.setState(0);
        List<QuarorixGalleryItem> items = group.getGalleryItems();
        for (int i = 0; i < items.size(); ++i) {
            // state 2: item already uploaded
            if (items.get(i).getState() != 2) {
                int itemIndex = getGalleryData().getGalleryItems().indexOf(items.get(i));
                if (itemIndex != -1) {
                    startUploadAt(activity, itemIndex);
                }
            }
        }
    }

    /**
     * Passes the flag only to a live thread; with none running the call has no effect.
     */
    public void setUploadPaused(boolean paused) {
        if (uploadThread != null && uploadThread.isAlive()) {
            uploadThread.setCancelled(paused);
        }
    }

    /**
     * Refreshes whichever view is attached 200 ms from now, or none if it was detached meanwhile.
     */
    public void scheduleViewRefresh() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final UploadView uploadView = findViewByHash(currentGroupIndex);
                if (uploadView != null) {
                    uploadView.refreshView();
                }
            }
        }, 200L);
    }

    /**
     * Draws the decoded crop onto a white 992 x 1216 canvas at offset (65, 65), so anything past
     * the canvas edge is clipped. It saves the result as a JPEG at the lomo path plus ".frame",
     * stores that path on the item and returns true; it returns false when the crop can't be
     * decoded or drawing throws.
     */
    public static boolean addWhiteFrame(QuarorixGalleryItem item) {

        Bitmap origin = BitmapUtils.decodeFile(item.getCropFilePath());
        if (origin != null && !origin.isRecycled()) {

            Bitmap bmp = null;
            try {
                bmp = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                // Turns on anti-aliasing and bitmap filtering for the draw below.
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas.drawColor(Color.WHITE);
                Matrix matrix = new Matrix();
                matrix.postTranslate(FRAME_MARGIN, FRAME_MARGIN);
                canvas.drawBitmap(origin, matrix, null);
                canvas.save(Canvas.ALL_SAVE_FLAG);
                canvas.restore();
                origin.recycle();
            } catch (Exception e) {
                Log.e(TAG, "Error adding white frame for photo");
                return false;
            }

            if (bmp != null && !bmp.isRecycled()) {
                String filePath = item.getLomoPath() + ".frame";
                BitmapUtils.saveJpeg(bmp, filePath);
                item.setFrameFilePath(filePath);
                return true;
            }
        } else {
            Log.e(TAG, "can't get origin crop bitmap from file");
        }
        return false;
    }

    public int getProductType() {
        return productType;
    }

    public String getProductId() {
        // Sent as a decimal string, "0" when onNewIntent found no productId extra.
        return productId + "";
    }

    public Handler getHandler() {
        return mainHandler;
    }
}
