/*
 * Binds local album entries to list cells that show a title, and routes a tap by album identity.
 * An entry whose getLocalAlbumMD5 equals DbManager.getDraftMd5() opens DraftBoxActivity. Every
 * other entry opens NewLocalImageActivity with the entry as the "localAlbum" extra, started for
 * result with request code 19.
 */
package com.evvotec.zeroandroid.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.datas.DbManager;
import com.evvotec.zeroandroid.datas.model.DLocalAlbumInfo;
import com.evvotec.zeroandroid.ui.draft.DraftBoxActivity;
import com.evvotec.zeroandroid.ui.image.localalbum.NewLocalImageActivity;
import com.evvotec.zeroandroid.ui.user.UserAlbumActivity;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

public class ZeroAlbumAdapter extends QuickAdapter<DLocalAlbumInfo> {
    public ZeroAlbumAdapter(Activity context, int layoutResId) {
        super(context, layoutResId);
    }

    @Override
    protected void convert(BaseAdapterHelper helper, final DLocalAlbumInfo item) {
        ImageView view = helper.getView(R.id.iv_cover);
        helper.setText(R.id.tv_text_title, item.getTitle());
        helper.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the adapter's context to be a UserAlbumActivity; any other
                // Activity throws ClassCastException on tap.
                startLocalAlbumImage((UserAlbumActivity) context, item);
            }
        });
    }

    /**
     * 跳转到草稿箱或图片页面
     */
    private void startLocalAlbumImage(Activity mContext, DLocalAlbumInfo dLocalAlbumInfo) {
        if (dLocalAlbumInfo.getLocalAlbumMD5().equals(DbManager.getDraftMd5())) {
            Intent intent = new Intent(mContext, DraftBoxActivity.class);
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, NewLocalImageActivity.class);
            intent.putExtra("localAlbum", dLocalAlbumInfo);
            mContext.startActivityForResult(intent, 19);
        }
    }

}
