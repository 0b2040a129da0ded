/*
 * Shows a title dialog that creates a new local album or, when an album extra is passed, renames
 * that album. The save button checks the input, calls DataManager and closes with RESULT_OK only
 * when the call reports success; cancel closes without setting a result.
 */
package com.evvotec.zeroandroid.activitys.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.DataManager;
import com.evvotec.zeroandroid.datas.model.DLocalAlbumInfo;
import com.evvotec.zeroandroid.utils.ToastUtils;

/**
 * Creates a local album, or renames the one given as the "dLocalAlbumInfo" extra; answers
 * RESULT_OK when it did (LocalAlbumActivity then reloads its albums).
 */
public class CreateLoaclAlbumActivity extends BaseActivity {
    private DLocalAlbumInfo album;

    @Override
    protected int provideViewLayoutId() {
        return R.layout.layout_dialog_edit;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {
    }

    @Override
    protected void init() {
        // A missing extra puts the screen in create mode; the same null check picks the heading,
        // the DataManager call and the failure text.
        album = (DLocalAlbumInfo) getIntent().getSerializableExtra("dLocalAlbumInfo");
        final EditText titleText = (EditText) getViewById(R.id.et_title);
        ((TextView) getViewById(R.id.title)).setText(album == null ? "创建零集" : "修改零集名称");
        if (album != null) {
            titleText.setText(album.getTitle());
        }
        getViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = titleText.getText().toString();
                // An empty title shakes the field and keeps the dialog open; a title of only
                // spaces is not treated as empty.
                if (TextUtils.isEmpty(title)) {
                    titleText.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
                    ToastUtils.showToast(mActivity, "请输入文字");
                } else if (album == null ? DataManager.getInstance().createAlbum(title)
                        : DataManager.getInstance().updateAlbumTitle(title, album.getLocalAlbumMD5())) {
                    // Reached only when createAlbum, or updateAlbumTitle keyed by the album's MD5
                    // field, returned true; on false the dialog stays open with a toast.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.showToast(mActivity, album == null ? "创建失败" : "编辑失败");
                }
            }
        });
    }
}
