/*
 * Binds AlbumBox items to album cells in either a normal or an edit mode. In normal mode, tapping
 * an image opens AlbumDetailsActivity for that album. In edit mode, a tap toggles the album id in
 * a selection list, sends message 503 to the supplied Handler, and redraws every cell so the
 * overlay and check mark follow the selection. setEdit switches modes and starts an empty
 * selection, which callers read through getselectedAlbum. Status 3 or 4 adds an auditing label,
 * and status 4 also shows a failure icon that opens a web page for the album.
 */
package com.evvotec.zeroandroid.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.datas.model.AlbumBox;
import com.evvotec.zeroandroid.ui.image.webpic.AlbumDetailsActivity;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class AlbumManagerAdapter extends QuickAdapter<AlbumBox> {

    /**
     * Holds the album ids chosen in edit mode as boxed Integers, so lookups and removals compare
     * by value.
     */
    private ArrayList<Integer> selectedAlbum;
    private boolean isEdit = false;
    private Handler mHandler;

    public AlbumManagerAdapter(Context context, int layoutResId, List<AlbumBox> data, Handler mHandler) {
        super(context, layoutResId, data);
        this.mHandler = mHandler;
        selectedAlbum = new ArrayList<>();
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        // The list is replaced rather than cleared, so a list returned earlier by getselectedAlbum
        // keeps its old contents.
        selectedAlbum = new ArrayList<>();
    }

    @Override
    protected void convert(BaseAdapterHelper helper, final AlbumBox item) {
        helper.setImageUrl(R.id.iv_image, item.album.album_url);
        helper.setText(R.id.tv_title, item.album.album_content);
        ImageView ivMengban = helper.getView(R.id.iv_mengban);
        ImageView ivSelect = helper.getView(R.id.iv_selector);

        TextView textView = helper.getView(R.id.tv_Auditing);
        ImageView auditingFail = helper.getView(R.id.iv_auditing_fail);
        // Status 3 shows the in-review label. Status 4 shows the failure label plus the failure
        // icon. Any other value hides both.
        if (item.album.status == 3) {
            textView.setText(R.string.s_auditing_loading);
            textView.setVisibility(View.VISIBLE);
            auditingFail.setVisibility(View.GONE);
        } else if (item.album.status == 4) {
            textView.setText(R.string.s_auditing_fail);
            textView.setVisibility(View.VISIBLE);
            auditingFail.setVisibility(View.VISIBLE);
        } else {
            auditingFail.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }
        if (isEdit) {
            boolean isSelected = selectedAlbum.contains(item.album.album_id);
            if (isSelected) {
                ivMengban.setVisibility(View.VISIBLE);
                ivSelect.setVisibility(View.VISIBLE);
            } else {
                ivMengban.setVisibility(View.GONE);
                ivSelect.setVisibility(View.GONE);
            }
        } else {
            ivSelect.setVisibility(View.GONE);
            ivMengban.setVisibility(View.GONE);
        }
        helper.setOnClickListener(R.id.iv_image, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdit) {
                    if (selectedAlbum.contains(item.album.album_id)) {
                        // The cast selects remove(Object), so the id is removed by value; without
                        // it, remove(int) would treat the id as a list index.
                        selectedAlbum.remove((Integer) item.album.album_id);
                    } else {
                        selectedAlbum.add(item.album.album_id);
                    }
                    // The Handler gets what=503 with no payload after each toggle.
                    mHandler.sendMessage(mHandler.obtainMessage(503));
                    // Rebinds all cells so the overlay visibility set in convert matches the
                    // changed selection.
                    notifyDataSetChanged();
                } else {
                    Intent intent = new Intent(context, AlbumDetailsActivity.class);
                    intent.putExtra("PicCategoryInfo", item);
                    intent.putExtra("formManager", true);
                    context.startActivity(intent);
                }
            }
        });
        auditingFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("http://albums.example/index.php/Zero/Auditing?album=" + item.album.album_id)));
            }
        });
    }


    public ArrayList<Integer> getselectedAlbum() {
        return selectedAlbum;
    }
}
