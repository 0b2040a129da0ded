/*
 * Lists the current user's saved drafts in a grid with pull-to-refresh, plus an edit mode for
 * deleting several drafts at once. loadDrafts reads the drafts from DataManager and installs a
 * fresh DraftGridAdapter, which takes each item's view type and layout from draftItemFactory.
 * Toggling edit mode slides a delete bar in or out and resizes the grid around it. The selection
 * count on that bar is updated when an event with code 257 arrives, through handler. Deleting
 * removes each selected draft's image file and record, then reloads the list.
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
import com.evvotec.zeroandroid.adapters.DraftGridAdapter;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.DataManager;
import com.evvotec.zeroandroid.datas.eventbus.EventBusHelper;
import com.evvotec.zeroandroid.datas.eventbus.EventBusModel;
import com.evvotec.zeroandroid.datas.model.DDraft;
import com.evvotec.zeroandroid.utils.AnimUtils;
import com.evvotec.zeroandroid.utils.DensityUtils;
import com.evvotec.zeroandroid.utils.FileUtils;
import com.evvotec.zeroandroid.utils.Logger;
import com.joanzapata.android.MultiItemTypeSupport;
import com.twotoasters.jazzylistview.JazzyGridView;

import java.util.ArrayList;
import java.util.List;

public class DraftBoxActivity extends BaseActivity implements EventBusHelper.EventBusListener {

	private JazzyGridView gridView;
	private SwipeRefreshLayout refreshLayout;
	private TextView editButton;
	private DraftGridAdapter adapter;
	private String userId;
	/**
	 * Copied into the adapter on every change; true while the delete bar is shown.
	 */
	boolean editMode = false;
	RelativeLayout bottomLayout;

	/**
	 * 48dp in pixels: the bar's hidden translationY and the grid's top margin, plus its bottom
	 * margin in edit mode.
	 */
	float bottomOffset;
	ArrayList<String> selectedIds;
	TextView deleteCountText;

	@Override
    protected void onDestroy() {
       super.onDestroy();
		// Pairs with the register call in onCreate.
		EventBusHelper.getInstance().unregister(this);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draftbox);
		userId = DataManager.getUserId();
		((TextView) findView(R.id.title)).setText("草稿箱");
		EventBusHelper.getInstance().addListener(this);
		EventBusHelper.getInstance().register(this);
		bottomOffset = DensityUtils.dp2px(currentActivity, 48);
		selectedIds = new ArrayList<>();
		deleteCountText = findView(R.id.tv_del_num);
		bottomLayout = findView(R.id.rl_bottom);
		findView(R.id.ll_del_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteSelectedDrafts();
			}
		});

		refreshLayout = findView(R.id.fb_reply_refresh);
		gridView = (JazzyGridView) findView(R.id.jazzygridviewwithheaderandfooter);
		findView(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentActivity.finish();
			}
		});
		this.editButton = findView(R.id.tv_action_edit);
		this.editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleEditMode();
			}
		});
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadDrafts();
			}
		});
		// Posted so the spinner turns on through the view's queue; the false that loadDrafts posts
		// just below is queued behind it, so the spinner ends up off.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		});
		loadDrafts();
	}

	private void deleteSelectedDrafts() {
		((DraftBoxActivity) currentActivity).showLoadingDialog(getString(R.string.s_del_loading));
		// Ids with no stored draft are skipped; for the others the template image file is deleted
		// first, then the record.
		for (int i = 0; i < selectedIds.size(); i++) {
			DDraft draft = DataManager.getInstance().getDraft(selectedIds.get(i));
			if (draft != null) {
				FileUtils.deleteFile(draft.getTemplateImagePath());
				draft.delete();
			}
		}
		// Flips editMode back and slides the bar away, after which loadDrafts builds a new adapter
		// without the deleted drafts.
		editMode = !editMode;
		adapter.setEditMode(editMode);
		resetEditLayout();
		((DraftBoxActivity) currentActivity).dismissLoadingDialog();

		loadDrafts();
	}

	private void toggleEditMode() {
		editMode = !editMode;
		adapter.setEditMode(editMode);
		if (editMode) {
			editButton.setText("完成");

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			int horizontalMargin = DensityUtils.dp2px(currentActivity, 8);

			// A bottom margin equal to the bar height keeps the bar, which slides from 48dp below
			// up to 0 over 500 ms, from covering the last row.
			params.setMargins(horizontalMargin, (int) bottomOffset, horizontalMargin, (int) bottomOffset);
			refreshLayout.setLayoutParams(params);
			AnimUtils.getInstance().animate(bottomLayout, 0, 500, "translationY", new LinearInterpolator(), bottomOffset, 0);

		} else {
			resetEditLayout();
		}
	}

	private void resetEditLayout() {
		editButton.setText(R.string.s_edit_1);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		int horizontalMargin = DensityUtils.dp2px(currentActivity, 8);

		// A bottom margin of 0 lets the grid fill the space while the bar slides 48dp down out of
		// view.
		params.setMargins(horizontalMargin, (int) bottomOffset, horizontalMargin, 0);
		refreshLayout.setLayoutParams(params);
		AnimUtils.getInstance().animate(bottomLayout, 0, 500, "translationY", new LinearInterpolator(), 0, bottomOffset);
	}

	/**
	 * Builds a new adapter on each load and leaves edit mode with an empty selection; assumes
	 * userId is non-null.
	 */
	private void loadDrafts() {
		List<DDraft> drafts = DataManager.getInstance().getDrafts(userId);

		Logger.log("数据:"+userId.toString());
		Logger.log(drafts.size()+drafts.toString());
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(false);
			}
		});
		adapter = new DraftGridAdapter(currentActivity, drafts, draftItemFactory);
		gridView.setAdapter(adapter);
		selectedIds = new ArrayList<>();
		if (editMode) {
			editMode = false;
			resetEditLayout();
		}
	}

	@Override
	public void onEventAsync(EventBusModel eventBusModel) {
		// Other event codes are ignored, and even code 257 only updates the selection count; the
		// list is not reloaded.
		if (eventBusModel.getCode() == 257) {
			// Hands off to handler, so the text view is updated on the handler's thread rather
			// than on the thread that delivered the event.
			handler.sendEmptyMessage(MSG_REFRESH_LIST);
		}
	}

	private static final int MSG_REFRESH_LIST = 12;
	/**
	 * Built with the no-argument constructor while the activity is being constructed, so it is
	 * bound to that thread's looper.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_REFRESH_LIST:
					// Pulls the selection from the adapter, so selectedIds holds exactly what
					// deleteSelectedDrafts will later remove.
					selectedIds = adapter.getSelectedIds();
					deleteCountText.setText(String.format(getString(R.string.s_del_num), selectedIds.size()));
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	// 按草稿类型区分条目视图类型与布局
	MultiItemTypeSupport<DDraft> draftItemFactory = new MultiItemTypeSupport<DDraft>() {
		@Override
		public int getViewTypeCount() {
			// Four item view types (0 to 3); the type is the draft's data type.
			return 4;
		}
		@Override
		public int getItemViewType(int position, DDraft model) {
			return model.getDataType();
		}

		@Override
		public int getLayoutId(int position, DDraft data) {
			// This layout is the default for data types 0 and 1 and any other value; only types 2
			// and 3 get their own layouts.
			int layoutId = R.layout.item_localimage_longtextlayout;
			Logger.log(R.layout.item_localimage_layout+"---"+R.layout.item_localimage_longtextlayout);
			switch (data.getDataType()) {

				case 2:
					layoutId = R.layout.item_localimage_clayout;
					break;

				case 3:
					layoutId = R.layout.item_localimage_layout;
					break;
			}

			return layoutId;
		}
	};

}
