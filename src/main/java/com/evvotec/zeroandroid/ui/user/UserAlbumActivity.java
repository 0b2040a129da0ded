/*
 * Album list screen that shows a draft entry followed by the user's albums and lets the user
 * create new ones. init attaches the adapter and the pull to refresh listener. refreshAlbums then
 * rebuilds the list on resume, on restart, on a pull and after a successful creation. The create
 * row opens an input dialog, guarded by a one second repeat check. It rejects an empty title with
 * a shake and toast, and stays open with a toast when DataManager reports that creation failed.
 */
package com.evvotec.zeroandroid.ui.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.adapters.ZeroAlbumAdapter;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.DataManager;
import com.evvotec.zeroandroid.datas.DbManager;
import com.evvotec.zeroandroid.datas.model.DLocalAlbumInfo;
import com.evvotec.zeroandroid.utils.CommonUtils;
import com.evvotec.zeroandroid.utils.ToastUtils;
import com.evvotec.zeroandroid.views.LoadingMoreJLV;
import com.rey.material.widget.Button;

import java.util.List;

public class UserAlbumActivity extends BaseActivity {

    /**
     * Reassigned by each refreshAlbums call and then handed to the adapter with the draft inserted
     * at index 0.
     */
    private List<DLocalAlbumInfo> albums;
      @BindView(android.R.id.list)
     LoadingMoreJLV mListView;

    @BindView(R.id.fb_reply_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Created in init; refreshAlbums dereferences it, so init must have run before any refresh.
     */
    private ZeroAlbumAdapter adapter;

    @OnClick(R.id.iv_back)
    void back() {
        this.finish();
    }

    @OnClick(R.id.ll_create_album)
    void startCrated() {
        // ignore repeated taps within one second
        if (!CommonUtils.getInstance().isFastDoubleClick(1000)) {
            showCreateAlbumDialog();
        }

    }

    private void showCreateAlbumDialog() {

        final Dialog dialog = new Dialog(mActivity, R.style.dialog_style_edit);
        final InputMethodManager imm = (InputMethodManager) getSystemService(getApplication().INPUT_METHOD_SERVICE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        Window window = dialog.getWindow();
        dialog.setContentView(R.layout.layout_dialog_edit);
        // -1 and -2 are the values of MATCH_PARENT and WRAP_CONTENT, so the dialog spans the
        // window width and is as tall as its content.
        window.setLayout(-1, -2);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.SimpleDialogLight);

        final EditText titleEditText = (EditText) window.findViewById(R.id.et_title);
        titleEditText.requestFocus();
        // Focus is requested first so that the soft keyboard, shown with no flags, opens on the
        // title field.
        imm.showSoftInput(titleEditText, 0);

        final Button cancle = (Button) window.findViewById(R.id.btn_cancel);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final Button finish = (Button) window.findViewById(R.id.btn_finish);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEmpty is true only for null or zero length, so a title made of spaces passes
                // and is handed to createAlbum.
                if(TextUtils.isEmpty(titleEditText.getText())){
                    Animation shake = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
                    titleEditText.startAnimation(shake);
                    ToastUtils.showToast(mActivity, "请输入文字");
                }else{
                    // On success the list is refreshed before the dialog is dismissed; on failure
                    // the dialog and the typed title remain for another try.
                    if(DataManager.getInstance().createAlbum(titleEditText.getText().toString())){
                        refreshAlbums();
                        dialog.dismiss();
                    }else{
                        ToastUtils.showToast(mActivity, "创建失败");
                    }

                }
            }
        });

    }

    @Override
    protected int provideViewLayoutId() {
        return R.layout.activity_person_album;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {

    }

    @Override
    protected void init() {
        adapter = new ZeroAlbumAdapter(mActivity, R.layout.item_user_album);
        mListView.setAdapter(adapter);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshAlbums();
            }
        });

    }

    /**
     * Called from onResume, onRestart, pull to refresh and album creation; the draft album comes
     * first, then the albums of DataManager, which makes its default album when there is none.
     */
    private void refreshAlbums(){
        albums = DataManager.getInstance().getAlbumList();
        // After initDefaultAlbums the list is fetched again, since the earlier reference held the
        // empty result.
        if(albums.size() <= 0){
            DataManager.getInstance().initDefaultAlbums();
            albums = DataManager.getInstance().getAlbumList();
        }
        albums.add(0, DbManager.getInstance().getLocalDraft());
        adapter.replaceAll(albums);

        // Posting queues setRefreshing(false) on the view's message queue so the spinner stops
        // after the current pass; it also runs after refreshes that were not started by a pull.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAlbums();

    }

    /**
     * onRestart is followed by onStart and onResume, so returning to a stopped activity runs
     * refreshAlbums twice.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        refreshAlbums();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
