/*
 * Shows a saved image full screen so the user can zoom, close, or pass it on. initView reads the
 * file path from the launching intent and loads it with Picasso. goShare hands that same path to
 * ShareGoActivity, and close simply finishes.
 */
package com.evvotec.zeroandroid.activitys.main;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.ui.share.ShareGoActivity;
import com.evvotec.zeroandroid.base.MainBaseActivity;
import com.evvotec.zeroandroid.utils.ToastUtils;
import com.evvotec.zeroandroid.views.TouchImageView;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ShowShareActivity extends MainBaseActivity {

    @BindView(R.id.touchimageview)
    TouchImageView mTouchImageView;

    @OnClick(R.id.header_left_action)
    void close() {
        finish();
    }

    String shareFilePath;

    @OnClick(R.id.header_rigth_action)
    void goShare() {
        // The path received in initView is forwarded unchanged, and "hideTitle" is passed as true.
        Intent intent = new Intent(ShowShareActivity.this, ShareGoActivity.class);
        // 传递要保存或分享的文件路径
        intent.putExtra("saveOrShareFilePath", shareFilePath);
        intent.putExtra("hideTitle", true);
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_showshare;
    }

    @Override
    protected void initView() {

        shareFilePath = getIntent().getStringExtra("saveOrShareFilePath");

        // A missing or empty path shows a toast and finishes. The return keeps Picasso from being
        // asked to load an empty file path.
        if (TextUtils.isEmpty(shareFilePath)) {

            ToastUtils.showToast((Context) currentActivity, "文件丢失了,建议重试");

            finish();
            return;

        }

        Picasso.with(currentActivity).load(new File(shareFilePath)).into(mTouchImageView);

    }

    @Override
    protected void initData() {

    }
}
