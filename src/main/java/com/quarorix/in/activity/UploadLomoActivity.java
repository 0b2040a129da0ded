/*
 * Shows upload progress for the selected photos as a vertical list and acts as the view for the
 * shared UploadPhotoController, which it fetches from the singleton on every call. On create it
 * reads the product extras, hands the Intent to the controller, restores gallery items after
 * recreation and builds the adapter from the controller's groups. The view attaches on resume and
 * detaches on pause; while attached, the controller calls back in to reload, update and refresh
 * rows and buttons. Leaving before uploads finish asks for confirmation and pauses uploading. A
 * pay broadcast closes the screen and clears the thumbnail cache.
 */
package com.quarorix.in.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarorix.in.R;
import com.quarorix.in.controller.UploadPhotoController;
import com.quarorix.in.widget.ConfirmPopupWindow;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.UploadGalleryGroup;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.LomoFileUtil;
import com.quarorix.in.util2.ProductTypeUtils;
import com.quarorix.in.view.CalendarCellState;
import com.quarorix.in.view.UploadPhotoAdapter;

import java.util.ArrayList;
import java.util.List;

public class UploadLomoActivity extends QuarorixInBaseActivity implements UploadPhotoController.UploadView {

    public static final String TAG = "UploadPhotoActivity";

    private RecyclerView photoList;
    private SwipeRefreshLayout refreshLayout;
    private UploadPhotoAdapter adapter;
    private Button retryAllButton;
    private Button sumProgressButton;
    private UploadPhotoController.UploadCallback presenter;
    /**
     * Set true on resume and never cleared in this class, so isActive stays true after the first
     * resume.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the product type and the product id default to 0 when the extra is absent.
        productType = getIntent().getIntExtra("productType", 0);
        ActivityUtils.trackEvent("inpin_imgupload_uv", null, ProductTypeUtils.getTrackLabel(productType), false);
        productId = getIntent().getLongExtra("productId", 0);

        // The controller receives the Intent before its gallery data is restored or read below.
        getController().onNewIntent(getIntent());

        setContentView(R.layout.lofterin_upload_photo_layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        photoList = (RecyclerView) findViewById(R.id.list);
        retryAllButton = (Button) findViewById(R.id.retry_all_btn);
        sumProgressButton = (Button) findViewById(R.id.sum_progress_btn);

        findViewById(R.id.in_nav_bar).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.nav_bar_title)).setText("上传图片");
        // The back icon uses the controller's retry listener, which can lead back to onRetry and
        // then onBackPressed.
        findViewById(R.id.back_icon).setOnClickListener(getController().getRetryClickListener());

        // After recreation, the saved items replace the controller's gallery data before the
        // groups are read, so the adapter is built on the restored list.
        if (savedInstanceState != null) {
            ArrayList<QuarorixGalleryItem> selected = (ArrayList<QuarorixGalleryItem>) savedInstanceState
                    .getSerializable("selGalleryItems");
            getController().getGalleryData().updateGalleryItems(selected);
        }

        List<UploadGalleryGroup> group = getController().getGalleryData().getGroups();

        adapter = new UploadPhotoAdapter(this, group);
        adapter.setDataAccesser(getController());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        photoList.setLayoutManager(layoutManager);
        photoList.setAdapter(adapter);

        // Pull-to-refresh is disabled; the layout serves only as a container.
        refreshLayout.setEnabled(false);
        photoList.setOnScrollListener(getController().getScrollListener());

        adapter.notifyDataSetChanged();
        // Registered here and unregistered in onDestroy, where the field is nulled so that
        // unregistering happens only once.
        IntentFilter filter = new IntentFilter("com.quarorix.in.pay");
        registerReceiver(payReceiver, filter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the controller's current items under the key that onCreate reads back.
        outState.putSerializable("selGalleryItems", (ArrayList<QuarorixGalleryItem>) getController()
                .getGalleryData().getGalleryItems());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attaching on resume and detaching on pause limits the controller to driving this view
        // while it is in the foreground.
        getController().attachView(this);
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        getController().detachView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payReceiver != null) {
            unregisterReceiver(payReceiver);
            payReceiver = null;
        }
    }

    private UploadPhotoController getController() {
        return QuarorixInApplication.getInstance().getController().getInputController();
    }

    @Override
    public void setState(UploadPhotoController.UploadCallback presenter) {
        this.presenter = presenter;
    }

    protected final boolean hasPresenter() {
        return presenter != null;
    }

    protected final UploadPhotoController.UploadCallback getPresenter() {
        return presenter;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void resetUpload() {
        if (photoList == null) {
            Log.e(TAG, "reloadImagesInView: list == null");
        }
        // Only child views currently laid out are reloaded. Rows off screen get their images when
        // the adapter binds them again.
        int count = photoList.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View view = photoList.getChildAt(i);
                if (view != null) {
                    CalendarCellState.CalendarCellStateItem holder =
                            (CalendarCellState.CalendarCellStateItem) photoList.getChildViewHolder(view);
                    if (holder != null) {
                        adapter.reloadImage(holder);
                    }
                }
            }
        }
    }

    @Override
    public CalendarCellState.CalendarCellStateItem getGalleryItemView(String localId) {
        return adapter.findViewHolderByImgId(localId);
    }

    @Override
    public void updateItemView(CalendarCellState.CalendarCellStateItem item, int uploadedCount, int reUploadCount) {
        adapter.updateItemState(item, uploadedCount, reUploadCount);
    }

    @Override
    public void onUploadStarted() {
        adapter.onUploadStarted();
    }

    @Override
    public void refreshView() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateItem(int uploadedCount, int reUploadCount, int total) {
        // uploadedCount acts as a state code. 1 means in progress and shows a counter such as
        // "3/10" built from reUploadCount and total. 3 shows the re-upload button wired to the
        // reupload listener. 2 shows the done button wired to the done listener. Any other value
        // leaves the buttons as they are.
        if (uploadedCount == 1) {
            sumProgressButton.setVisibility(View.VISIBLE);
            retryAllButton.setVisibility(View.GONE);
            sumProgressButton.setText(reUploadCount + "/" + total + " 已上传");
        } else if (uploadedCount == 3) {
            sumProgressButton.setVisibility(View.GONE);
            retryAllButton.setVisibility(View.VISIBLE);
            retryAllButton.setText("重新上传");
            retryAllButton.setOnClickListener(getController().getReuploadClickListener());
        } else if (uploadedCount == 2) {
            sumProgressButton.setVisibility(View.GONE);
            retryAllButton.setVisibility(View.VISIBLE);
            retryAllButton.setText("完成");
            retryAllButton.setOnClickListener(getController().getDoneClickListener());
        }
    }

    @Override
    public void onRetry() {
        onBackPressed();
    }

    @Override
    public boolean isActive() {
        return resumed;
    }

    @Override
    public int getProductType() {
        return productType;
    }

    private int productType;

    private long productId;

    @Override
    public String getProductId() {
        // The id as a decimal string, "0" when the extra was missing.
        return productId + "";
    }

    @Override
    public void onBackPressed() {
        // Confirmation is asked only while the upload is not fully successful. On confirm, the
        // event is tracked, uploading is paused, and the activity leaves through super so this
        // check is not repeated.
        if (!getController().getGalleryData().isUploadSuccessfully()) {
            final ConfirmPopupWindow popup = new ConfirmPopupWindow(this, null, "返回后当前上传将会中断，\n确认返回吗？", "确认"
                    , "取消");
            popup.showWithListeners(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.trackEvent("inpin_imgupload_returnconfirmclick", null,
                            ProductTypeUtils.getTrackLabel(productType));
                    popup.dismiss();
                    getController().setUploadPaused(true);
                    UploadLomoActivity.super.onBackPressed();
                }
            }, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean isComplete() {
        // Derived from the button rather than from stored state: true only after updateItem has
        // shown the done button for state 2.
        return retryAllButton.getVisibility() == View.VISIBLE && retryAllButton.getText().equals("完成");
    }

    /**
     * Any pay broadcast closes this screen without a transition animation and clears cached
     * thumbnails off the main path.
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
            overridePendingTransition(0, 0);
            LomoFileUtil.clearThumbCacheAsync(context);
        }
    };
}
