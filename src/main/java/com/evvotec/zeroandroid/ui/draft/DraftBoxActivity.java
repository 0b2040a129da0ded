/*
 * Draft box screen that lists stored drafts for one key and lets the user bulk-delete them. init
 * wires the buttons and pull-to-refresh, then loadFirst queries the database and builds a new
 * DraftAdapter. The edit button toggles the adapter's selection mode and slides a bottom delete
 * bar in or out. Selection changes reach this activity as type-257 events, which are routed
 * through mHandler to update the count text. Deleting removes each selected draft's image file and
 * database row, leaves edit mode and reloads the list.
 */
package com.evvotec.zeroandroid.ui.draft;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.DbManager;
import com.evvotec.zeroandroid.datas.eventbus.EventBusModel;
import com.evvotec.zeroandroid.datas.model.DDraft;
import com.evvotec.zeroandroid.utils.FileUtil;
import com.evvotec.zeroandroid.utils.ObjectAnimUtils;
import com.evvotec.zeroandroid.utils.UiUtils;
import com.joanzapata.android.MultiItemTypeSupport;
import com.socks.library.KLog;
import com.twotoasters.jazzylistview.JazzyGridView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Description: 草稿箱
 */
public class DraftBoxActivity extends BaseActivity {

    /**
     * Message code used to refresh the selected-count label.
     */
    private static final int CHANGSELECT = 12;
    private DraftAdapter mAdapter;
    /**
     * Key read once in init and passed to every draft query.
     */
    private String localAlbumMd5;
    private JazzyGridView mGrid;
    /**
     * True while the grid is in selection (edit) mode; kept in step with the adapter through
     * setClikeBoxShow.
     */
    boolean isDelClick = false;
    TextView textView;
    RelativeLayout rlBottom;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    TextView tvEdit;


    /**
     * Holds the adapter's current selection list; it is reassigned on each count refresh and reset
     * on reload.
     */
    ArrayList<String> mSelect;

    /**
     * Runs the label update on the looper of the thread that created this handler, so onEvent can
     * post from whichever thread delivers the event.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGSELECT:
                    mSelect = (ArrayList<String>) mAdapter.getSelectorList();
                    textView.setText(String.format(getString(R.string.s_del_num), mSelect.size()));
                    break;

            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected int provideViewLayoutId() {
        return R.layout.activity_draftbox;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {

    }

    @Override
    protected void init() {
        localAlbumMd5 = DbManager.getDraftMd5();
        ((TextView) getViewById(R.id.title)).setText("草稿箱");
        // Offset of the bottom delete bar, 48 dp in pixels; it serves both as the bar's hidden
        // translationY and as the grid's margin.
        TranslationY = UiUtils.dip2px(mActivity, 48);
        mSelect = new ArrayList<>();
        textView = (TextView) getViewById(R.id.tv_del_num);
        rlBottom = (RelativeLayout) getViewById(R.id.rl_bottom);
        getViewById(R.id.ll_del_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delAllSelect();
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) getViewById(R.id.fb_reply_refresh);
        mGrid = (JazzyGridView) getViewById(R.id.jazzygridviewwithheaderandfooter);
        getViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        tvEdit = (TextView) getViewById(R.id.tv_action_edit);
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delEdit();
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirst();
            }
        });
        // Shows the refresh spinner on first entry; the loadFirst call that follows queues the
        // matching setRefreshing(false) after it.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        loadFirst();
    }

    private void delAllSelect() {
        ((DraftBoxActivity) mActivity).showDialogLoading(getString(R.string.s_del_loading));
        // Ids whose draft is no longer in the database are skipped; for the rest, the image file
        // is removed before the row.
        for (int i = 0; i < mSelect.size(); i++) {
            DDraft dDraft = DbManager.getInstance().findDraftByWeiyi(mSelect.get(i));
            if (dDraft != null) {
                FileUtil.deleteFile(dDraft.getTemplateImagePath());
                dDraft.delete();
            }
        }
        // Toggling from edit mode turns it off, which also clears the adapter selection and posts
        // a zero count.
        isDelClick = !isDelClick;
        mAdapter.setClikeBoxShow(isDelClick);
        delDismiss();
        ((DraftBoxActivity) mActivity).dismissDialogLoading();
        // Reload after the deletions; isDelClick is already false here, so loadFirst does not hide
        // the bar a second time.
        loadFirst();

    }

    /**
     * Toggles edit mode; entering it adds a bottom margin to the grid so the sliding bar does not
     * cover the last rows.
     */
    private void delEdit() {

        isDelClick = !isDelClick;
        mAdapter.setClikeBoxShow(isDelClick);
        if (isDelClick) {
            tvEdit.setText("完成");
            // -1 is MATCH_PARENT for both width and height.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
            int magrin = UiUtils.dip2px(mActivity, 8);
            lp.setMargins(magrin, (int) TranslationY, magrin, (int) TranslationY);
            mSwipeRefreshLayout.setLayoutParams(lp);
            // Slides the bar over 500 ms from TranslationY (off the bottom) up to 0.
            ObjectAnimUtils.getInstance().setTranslateAnim(rlBottom, View.VISIBLE, 500,
                    "translationY", new LinearInterpolator(), TranslationY, 0);

        } else {
            delDismiss();
        }
    }

    float TranslationY;

    /**
     * Leaves edit mode visually: restores the edit label, removes the grid's bottom margin and
     * slides the bar back down by TranslationY.
     */
    private void delDismiss() {
        tvEdit.setText(R.string.s_edit_1);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
        int magrin = UiUtils.dip2px(mActivity, 8);
        lp.setMargins(magrin, (int) TranslationY, magrin, 0);
        mSwipeRefreshLayout.setLayoutParams(lp);
        ObjectAnimUtils.getInstance().setTranslateAnim(rlBottom, View.VISIBLE, 500, "translationY",
                new LinearInterpolator(), 0, TranslationY);
    }

    /**
     * Maps a draft's data type to its layout: 2 is round, 3 is square, and any other value is long
     * text.
     */
    MultiItemTypeSupport<DDraft> multiItemTypeSupport = new MultiItemTypeSupport<DDraft>() {
        @Override
        public int getLayoutId(int position, DDraft item) {
            KLog.e("2130968738---2130968739");
            switch (item.getDataType()) {
                case 2:
                    return R.layout.item_localimage_clayout;
                case 3:
                    return R.layout.item_localimage_layout;
                default:
                    return R.layout.item_localimage_longtextlayout;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must be at least the number of distinct values getItemViewType returns; BaseAdapter
            // requires view types in 0..count-1.
            return 3;
        }

        @Override
        public int getItemViewType(int postion, DDraft item) {
            // Data types 1 to 3 as view types 0 to 2.
            return item.getDataType() - 1;
        }
    };

    /**
     * Rebuilds the list from the database, replacing the adapter rather than updating it, so any
     * old selection is dropped with the old adapter.
     */
    private void loadFirst() {
        List<DDraft> dDrafts =
                DbManager.getInstance().finAllDraft(localAlbumMd5);
        KLog.e("数据:" + localAlbumMd5.toString());
        // Posted to the refresh view's queue so it runs after the earlier posted
        // setRefreshing(true).
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        mAdapter = new DraftAdapter(mActivity, dDrafts, multiItemTypeSupport);
        mGrid.setAdapter(mAdapter);
        mSelect = new ArrayList<>();
        // A reload while in edit mode, for example from pull-to-refresh, exits edit mode because
        // the new adapter starts in normal mode.
        if (isDelClick) {
            isDelClick = false;
            delDismiss();
        }
    }

    @Override
    @Subscribe
    public void onEvent(EventBusModel ebModel) {
        // Only type 257, posted by the adapter on selection changes, is handled here.
        if (ebModel.getType() == 257) {
            mHandler.sendEmptyMessage(CHANGSELECT);
        }
    }
}
