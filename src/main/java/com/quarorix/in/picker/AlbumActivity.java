/*
 * Hosts one AlbumFragment in a content frame and gives it arguments built from the launching
 * intent. Selection state lives in the application-wide AlbumController: it is written to the
 * instance bundle on save and read back when the activity is recreated. Results from screens
 * started here go back to the caller once the pick is done. A broadcast with action
 * "com.quarorix.in.pay" closes the activity with no transition.
 */
package com.quarorix.in.picker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.quarorix.in.R;
import com.quarorix.in.activity.QuarorixInBaseActivity;
import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.controller.AlbumController;

/**
 * 图片选择界面
 */
public class AlbumActivity extends QuarorixInBaseActivity {

	/**
	 * Set in onCreate, either newly created or found by tag after recreation. onActivityResult and
	 * onDestroy use it without a null check.
	 */
	private AlbumFragment fragment;

    /**
     * Registered at the end of onCreate and unregistered in onDestroy. Passing 0, 0 to
     * overridePendingTransition suppresses the exit animation.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AlbumActivity.this.finish();
            AlbumActivity.this.overridePendingTransition(0, 0);
        }
    };
	
	public static final String className = AlbumActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lofterin_content_frame);
		// On recreation the fragment manager has already restored the fragment. It is looked up by
		// the same tag instead of being added a second time, and the selection is read back from
		// the bundle that onSaveInstanceState filled.
		if (savedInstanceState == null) {
			fragment = new AlbumFragment();
			fragment.setArguments(buildArguments(getIntent()));
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, AlbumFragment.class.getName()).commit();
		} else {
			getController().getSelection().restoreState(savedInstanceState);
			fragment = (AlbumFragment) getSupportFragmentManager().findFragmentByTag(AlbumFragment.class.getName());
		}

		IntentFilter intentFilter = new IntentFilter("com.quarorix.in.pay");
		registerReceiver(finishReceiver, intentFilter);
	}

	/**
	 * "mode" is copied only when the intent carries it. enableSubUi is always false for this
	 * screen. The three gallery extras are passed through as they are, null included.
	 */
	private Bundle buildArguments(Intent intent) {
		Bundle args = new Bundle();
		if (intent.hasExtra("mode"))
			args.putInt("mode", intent.getIntExtra("mode", 0));
		// A missing extra defaults to 2, which the switch below turns into 0. Any value other than
		// 2 or 3 passes through unchanged, so 5 stays 5.
		int cmd = intent.getIntExtra("loadCmd", 2);
		// picker load commands 2 and 3 map to the album list's 0 and 1
		int processedCmd = cmd;
		switch (cmd) {
		case 2:
			processedCmd = 0;
			break;
		case 3:
			processedCmd = 1;
			break;
		default:
			break;
		}
		args.putInt("loadCmd", processedCmd);
		args.putBoolean("enableSubUi", false);
		args.putSerializable("galleryBucket", intent.getSerializableExtra("galleryBucket"));
		args.putSerializable("banGalleryItems", intent.getSerializableExtra("banGalleryItems"));
		args.putSerializable("removeGalleryItem", intent.getSerializableExtra("removeGalleryItem"));
		
		return args;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 0 and 1 set the product's pick index to that code and reset the
		// controller's selection count to 0. restoreState then reapplies the fragment's own
		// arguments.
		if (requestCode == 0) {
			QuarorixInApplication.getInstance().getCurrentProduct().setPickIndex(0);
			QuarorixInApplication.getInstance().getController().getAlbumController().setSelectionCount(0);
		} else if (requestCode == 1) {
			QuarorixInApplication.getInstance().getCurrentProduct().setPickIndex(1);
			QuarorixInApplication.getInstance().getController().getAlbumController().setSelectionCount(0);
		}
		
		getController().restoreState(fragment.getArguments(), false);
		if (resultCode == RESULT_OK) {
			// Multi-select returns the data at once. Single-select returns only when the current
			// picker reports complete; otherwise the grid is redrawn so the new selection marks
			// appear.
			if (getController().isMultiSelect()) {
				setResult(RESULT_OK, new Intent(data));
				super.onBackPressed();
			} else if (getController().isSingleSelect()) {
				if(QuarorixInApplication.getInstance().getCurrentProduct().getCurrentPicker().isComplete()){
					setResult(RESULT_OK, new Intent(data));
					super.onBackPressed();
				}else{
					fragment.getAdapter().notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The fragment's RecyclerView scroll listener is cleared before teardown.
		fragment.getRecyclerView().setOnScrollListener(null);
		super.onDestroy();
		if (finishReceiver != null) {
			unregisterReceiver(finishReceiver);
			finishReceiver = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The selection is written before super so that it lands in the bundle read back in
		// onCreate.
		getController().getSelection().saveState(outState);
		super.onSaveInstanceState(outState);
	}

	private AlbumController getController() {
		return QuarorixInApplication.getInstance().getController().getAlbumController();
	}
}
