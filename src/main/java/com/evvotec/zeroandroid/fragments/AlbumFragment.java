/*
 * Shows the pictures of one web album in a grid and lets the user add one. newInstance stores the
 * page number and the AlbumBox in the arguments. initLayout binds a PictureAdapter to the urls
 * list, and initLogic calls refresh. refresh asks the server for the album's first 30 images and
 * refills urls from the reply. The add button opens AddImageTextDFragment with type 3.
 */
package com.evvotec.zeroandroid.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.base.BaseFragment;
import com.evvotec.zeroandroid.datas.bean.AlbumDetailData;
import com.evvotec.zeroandroid.datas.model.AlbumBox;
import com.evvotec.zeroandroid.datas.model.ImageInfo;
import com.evvotec.zeroandroid.http.ApiHelper;
import com.evvotec.zeroandroid.http.JsonCallback;
import com.evvotec.zeroandroid.http.SuperModel;
import com.evvotec.zeroandroid.ui.image.selectpic.PictureAdapter;
import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The pictures of one web album (Album/getAlbumDetail), with a button that offers camera and
 * gallery (AddImageTextDFragment type 3) to add one; the host screen calls refresh() after an add.
 */
public class AlbumFragment extends BaseFragment {

    /**
     * Replaced wholesale by each successful reply and kept in the same order as urls.
     */
    protected List<ImageInfo> images = new ArrayList<>();
    /**
     * The adapter holds this very list, so refresh clears and refills it in place. Assigning a new
     * list would leave the grid showing the old one.
     */
    private final List<String> urls = new ArrayList<>();
    private BaseAdapter adapter;

    public static AlbumFragment newInstance(int page, AlbumBox album) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        args.putSerializable("album", album);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_album;
    }

    @Override
    protected void initLayout() {
        adapter = new PictureAdapter(mActivity, urls);
        ((GridView) getViewById(rootView, R.id.gv_album_images)).setAdapter(adapter);
        getViewById(rootView, R.id.tv_add_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addImage();
            }
        });
    }

    /** The id of the album shown. */
    protected String albumId() {
        // Reads the AlbumBox from the arguments on each call, so the fragment must have been built
        // by newInstance, or getArguments() is null.
        return String.valueOf(((AlbumBox) getArguments().getSerializable("album")).album.album_id);
    }

    /** The add button: camera or gallery (AddImageTextDFragment type 3). */
    protected void addImage() {
        AddImageTextDFragment.newInstance("image", 3).show(getFragmentManager(), "add_image");
    }

    @Override
    protected void initLogic() {
        refresh();
    }

    /** Reloads the album's pictures from the server. */
    public void refresh() {
        // The tag ties the request to this fragment so OkGo can cancel it by that tag. Only page 1
        // with 30 items is asked for, so a larger album shows its first 30 pictures.
        OkGo.<SuperModel<AlbumDetailData>>post(ApiHelper.getInstance().getUrl("Album/getAlbumDetail"))
                .tag(this)
                .params("album_id", albumId())
                .params("page_current", 1)
                .params("page_size", 30)
                .execute(new JsonCallback<SuperModel<AlbumDetailData>>() {
                    @Override
                    public void onSuccess(SuperModel<AlbumDetailData> model, Call call, Response response) {
                        // A code other than 200 or a missing list leaves the grid as it was, with
                        // nothing shown to the user.
                        if (model.code == 200 && model.data.album_image_list != null) {
                            images = model.data.album_image_list;
                            urls.clear();
                            for (ImageInfo image : images) {
                                urls.add(image.image_url);
                            }
                            // Called after urls is refilled so the grid redraws from the new
                            // contents.
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }
}
