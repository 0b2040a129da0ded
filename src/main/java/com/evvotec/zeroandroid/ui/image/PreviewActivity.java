/*
 * Previews an image file and lets the user save it into a local album and go on to sharing. The
 * file path and share text come from intent extras. The album strip is a horizontal RecyclerView
 * fed by loadAlbums, whose first entry is always a blank DLocalAlbumInfo, so index 1 is the first
 * real album and becomes the default choice. AlbumPickAdapter reports picks through the handler,
 * confirm records the image for the chosen album and opens ShareGoActivity, and back deletes the
 * file. showEditAlbumDialog creates a new album and resets the choice.
 */
package com.evvotec.zeroandroid.ui.image;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.adapters.AlbumPickAdapter;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.DataManager;
import com.evvotec.zeroandroid.datas.model.DImageInfo;
import com.evvotec.zeroandroid.datas.model.DLocalAlbumInfo;
import com.evvotec.zeroandroid.helper.ImageLoadHelper;
import com.evvotec.zeroandroid.ui.share.ShareGoActivity;
import com.evvotec.zeroandroid.utils.FileUtil;
import com.evvotec.zeroandroid.utils.ToastUtils;
import com.evvotec.zeroandroid.views.TouchImageView;
import com.rey.material.widget.Button;
import com.socks.library.KLog;

import java.util.List;

public class PreviewActivity extends BaseActivity {
    @BindView(R.id.rotata_state)
    ImageView imageState;
    @BindView(R.id.save_to_album)
    TextView saveAlbumTitle;
    @BindView(R.id.ll_body_showed)
    LinearLayout mLinearLayout;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.touchimageview)
    TouchImageView mTouchImageView;

    /**
     * Set in initView, by the handler and after album creation; nextAction writes the database
     * record only when it is not null.
     */
    DLocalAlbumInfo selectedAlbum;

    AlbumPickAdapter albumAdapter;

    private String shareText;
    private String showFilePath; //展示的图片路径

    public static final int REQUEST_CODE = 2305;

    /**
     * The handler is passed to AlbumPickAdapter. Message 274 carries the picked album in obj, and
     * the label shows that album's title.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 274:
                    selectedAlbum = (DLocalAlbumInfo) msg.obj;
                    saveAlbumTitle.setText("保存到:" + selectedAlbum.getTitle());
                    break;
            }
        }
    };

    @OnClick(R.id.ll_body_showed)
    void openOrClose() {
        // The arrow is set from the state before the toggle: a visible list becomes hidden with
        // the arrow at 180, and a hidden list becomes visible with it at 0.
        if (mRecyclerView.getVisibility() == View.VISIBLE) {
            imageState.setRotation(180);
        } else {
            imageState.setRotation(0);
        }
        mRecyclerView.setVisibility(mRecyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.iv_back)
    void backAction() {
        // The previewed file is deleted before leaving, so backing out discards it.
        FileUtil.deleteFile(showFilePath);
        finish();
    }

    @OnClick(R.id.iv_selector_ok)
    void nextAction() {
        //添加到数据库
        if (selectedAlbum != null) {
            DImageInfo imageInfo = new DImageInfo();
            imageInfo.setCreateTime(System.currentTimeMillis());
            imageInfo.setLocalImagePath(showFilePath);
            imageInfo.setLocalAlbumMd5(selectedAlbum.getLocalAlbumMD5());
            DataManager.getInstance().addImage(imageInfo);
        }

        //直接分享
        final Intent intent = new Intent(this, ShareGoActivity.class);
        intent.putExtra("saveOrShareFilePath", showFilePath);
        intent.putExtra("shareText", shareText);
        startActivity(intent);
    }


    @Override
    protected int provideViewLayoutId() {
        return R.layout.activity_preview;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {

    }

    @Override
    protected void init() {
        // initView must run first, because the click in initData expects the list already filled
        // and visible.
        initView();
        initData();
    }

    protected void initView() {

        showFilePath = getIntent().getStringExtra("showFile");
        shareText = getIntent().getStringExtra("shareText");
        mTouchImageView.setImageBitmap(ImageLoadHelper.getInstance().LoadImageFile(showFilePath));

        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(manager);
        List<DLocalAlbumInfo> data = loadAlbums();
        albumAdapter = new AlbumPickAdapter(mActivity, data, handler);
        mRecyclerView.setAdapter(albumAdapter);
        // Forced visible here so the click in initData hides it and turns the arrow to 180,
        // leaving the strip collapsed at start.
        mRecyclerView.setVisibility(View.VISIBLE);
        // Index 0 is the blank entry added by loadAlbums, so this picks the first real album and
        // needs at least one stored album.
        selectedAlbum = data.get(1);
        saveAlbumTitle.setText("保存到:" + selectedAlbum.getTitle());
    }

    protected void initData() {
        // performClick goes through the bound click listener, so openOrClose runs just as it would
        // for a user tap.
        mLinearLayout.performClick();
    }

    public void showEditAlbumDialog() {
        final Dialog dialog = new Dialog(mActivity, R.style.dialog_style_edit);
        final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window win = dialog.getWindow();
        dialog.setContentView(R.layout.layout_dialog_edit);
        win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        win.setGravity(Gravity.CENTER);
        win.setWindowAnimations(R.style.SimpleDialogLight);
        final EditText text = (EditText) win.findViewById(R.id.et_title);
        text.requestFocus();
        // Focus is requested first so that showSoftInput has a focused field to open the keyboard
        // for.
        inputManager.showSoftInput(text, 0);
        Button btnCancel = (Button) win.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        Button btnFinish = (Button) win.findViewById(R.id.btn_finish);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty title shakes the field, shows a hint and keeps the dialog open.
                if (TextUtils.isEmpty(text.getText())) {
                    Animation shakeAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
                    text.startAnimation(shakeAnimation);
                    ToastUtils.showToast(mActivity, "请输入文字");

                } else if (DataManager.getInstance().createAlbum(text.getText().toString())) {
                    KLog.e("更新");
                    // The reloaded list gets a fresh blank entry at 0, and the choice resets to
                    // index 1, which is whichever album DataManager lists first, not necessarily
                    // the new one.
                    List<DLocalAlbumInfo> data = loadAlbums();
                    albumAdapter.setData(data);
                    selectedAlbum = data.get(1);
                    saveAlbumTitle.setText("保存到:" + selectedAlbum.getTitle());
                    dialog.dismiss();
                } else {
                    // If createAlbum returns false, the dialog stays open with a failure toast.
                    ToastUtils.showToast(mActivity, "创建失败");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //加载专题列表
    public List<DLocalAlbumInfo> loadAlbums() {
        List<DLocalAlbumInfo> data = DataManager.getInstance().getAlbumList();
        // An empty store gets its default albums first, so the returned list holds the blank entry
        // plus whatever initDefaultAlbums created.
        if (data.size() <= 0) {
            DataManager.getInstance().initDefaultAlbums();
            data = DataManager.getInstance().getAlbumList();
        }
        // The blank entry goes into the list returned by getAlbumList, so that list must accept
        // insertion.
        data.add(0, new DLocalAlbumInfo());
        return data;
    }

}
