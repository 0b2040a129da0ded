/*
 * Shows the images of one local album in a JazzyGridView inside a SwipeRefreshLayout, and lets the
 * user select and delete them. The album is identified by the MD5 taken from the "localAlbum"
 * extra. loadImages reads that album's images from DataManager and installs a fresh grid adapter;
 * it runs at start, on pull-to-refresh and after deletion. Edit mode switches the adapter into
 * selection, gives the list a bottom margin and slides a bottom bar into view; resetEditLayout
 * reverses this. Selection changes arrive as EventBus events of type 257 and are forwarded to a
 * handler, which reads the selected paths and updates the delete-count text.
 */
package com.evvotec.zeroandroid.activitys.image;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.adapter.ImageGridAdapter;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.DataManager;
import com.evvotec.zeroandroid.datas.eventbus.EventBusHelper;
import com.evvotec.zeroandroid.datas.eventbus.EventBusModel;
import com.evvotec.zeroandroid.datas.model.DImageInfo;
import com.evvotec.zeroandroid.datas.model.DLocalAlbumInfo;
import com.evvotec.zeroandroid.utils.AnimUtils;
import com.evvotec.zeroandroid.utils.DensityUtils;
import com.evvotec.zeroandroid.utils.FileUtil;
import com.twotoasters.jazzylistview.JazzyGridView;

import java.util.ArrayList;
import java.util.List;

public class LocalImageActivity extends BaseActivity implements EventBusHelper.EventBusListener {

    /**
     * Message code for refreshing the selection count; it is the only code the handler acts on.
     */
    private static final int MSG_REFRESH_COUNT = 12;

    /**
     * Height in pixels of the bottom bar (48dp). It is used both as the bar's slide distance and
     * as the list's bottom margin in edit mode.
     */
    float margin;
    RelativeLayout bottomLayout;
    TextView editButton;
    TextView delNumText;
    /**
     * Copied from the adapter on each count event, so deleteSelected acts on the selection as of
     * the last event.
     */
    ArrayList<String> selectedPaths;



    private JazzyGridView gridView;
    private ImageGridAdapter adapter;
    private String albumMd5;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Mirrors the adapter's edit state; every flip of this flag is paired with
     * adapter.setEditMode.
     */
    boolean editMode = false;

    /**
     * Bound to the Looper of the thread that builds the activity, so updates sent from
     * onEventAsync reach the views on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_COUNT:
                    selectedPaths = adapter.getSelectedPaths();
                    // s_del_num is formatted with the count, e.g. three selected paths fill in 3.
                    delNumText.setText(String.format(getString(R.string.s_del_num), selectedPaths.size()));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate, so the bus stops delivering to a finished
        // activity.
        EventBusHelper.getInstance().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loacl_o_image);

        // The "localAlbum" extra is required: the album is dereferenced at once, so a missing
        // extra throws NullPointerException.
        DLocalAlbumInfo album = (DLocalAlbumInfo) getIntent().getSerializableExtra("localAlbum");
        this.albumMd5 = album.getLocalAlbumMD5();
        ((TextView) findView(R.id.title)).setText(album.getTitle());

        EventBusHelper.getInstance().register(this);
        EventBusHelper.getInstance().registerSubscriber(this);

        // Converted once and reused by both layout methods below.
        margin = DensityUtils.dpToPx(currentActivity, 48.0F);
        selectedPaths = new ArrayList<String>();
        delNumText = (TextView) findView(R.id.tv_del_num);
        bottomLayout = (RelativeLayout) findView(R.id.rl_bottom);
        findView(R.id.ll_del_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
        refreshLayout = (SwipeRefreshLayout) findView(R.id.fb_reply_refresh);
        gridView = (JazzyGridView) findView(R.id.jazzygridviewwithheaderandfooter);
        findView(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentActivity.finish();
            }
        });
        editButton = (TextView) findView(R.id.tv_action_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadImages();
            }
        });
        // Posted before loadImages posts setRefreshing(false), so the view's queue runs "on" and
        // then "off" in that order.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        loadImages();
    }

    /**
     * Each selected path is deleted from disk and from DataManager, edit mode is turned off, and
     * the list is reloaded; all of this runs within this one call.
     */
    private void deleteSelected() {
        ((LocalImageActivity) currentActivity).showLoadingDialog(getString(R.string.s_del_loading));

        for (int i = 0; i < selectedPaths.size(); i++) {
            FileUtil.deleteFile(selectedPaths.get(i));
            DataManager.getInstance().deleteImage(selectedPaths.get(i));
        }

        // Deletion is reached from the bottom bar shown in edit mode, so this flip turns edit mode
        // off.
        editMode = !editMode;
        adapter.setEditMode(editMode);

        resetEditLayout();

        ((LocalImageActivity) currentActivity).dismissLoadingDialog();
        loadImages();
    }

    private void toggleEditMode() {
        this.editMode = !this.editMode;
        adapter.setEditMode(this.editMode);
        if (this.editMode) {
            editButton.setText("完成");
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            int sideMargin = DensityUtils.dpToPx(currentActivity, 8.0F);
            // In edit mode the list gets a bottom margin equal to the bar height, so the bar does
            // not cover the last row.
            params.setMargins(sideMargin, (int) margin, sideMargin, (int) margin);
            refreshLayout.setLayoutParams(params);

            // Animates translationY between margin and 0, the reverse of the animation in
            // resetEditLayout.
            AnimUtils.getInstance().
                    animateProperty(bottomLayout, 0, 500, "translationY", new LinearInterpolator(), margin, 0.0F);
        } else {
            resetEditLayout();
        }
    }

    private void resetEditLayout() {
        // Restores the edit label, drops the bottom margin back to 0 and animates the bar's
        // translationY from 0 to margin.
        editButton.setText(R.string.s_edit_1);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        int sideMargin = DensityUtils.dpToPx(currentActivity, 8.0F);
        params.setMargins(sideMargin, (int) margin, sideMargin, 0);
        refreshLayout.setLayoutParams(params);

        AnimUtils.getInstance().
                animateProperty(bottomLayout, 0, 500, "translationY", new LinearInterpolator(), 0.0F, margin);
    }

    /**
     * A new ImageGridAdapter is built on every call, so any selection held by the previous adapter
     * is not carried over.
     */
    private void loadImages() {
        List<DImageInfo> data = DataManager.getInstance().getImagesByAlbum(this.albumMd5);
        this.refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posted like the spinner start in onCreate, so it runs after that queued "on"
                // call.
                refreshLayout.setRefreshing(false);
            }
        });
        adapter = new ImageGridAdapter(currentActivity, R.layout.item_big_image_layout, data);
        gridView.setAdapter(adapter);
    }


    @Override
    public void onEventAsync(EventBusModel message) {
        // Only type 257 events update the count; the view work is handed to the handler instead of
        // being done here.
        if (message.getType() == 257) {
            handler.sendEmptyMessage(MSG_REFRESH_COUNT);
        }
    }
}
