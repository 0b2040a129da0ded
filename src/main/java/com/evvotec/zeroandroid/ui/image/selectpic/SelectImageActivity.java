/*
 * Lets the user pick a server image in two levels on one grid. init loads the album list and shows
 * the album covers. Tapping a cover loads that album's first 30 images and shows them instead.
 * Tapping an image starts the next screen and closes this one. The images field marks the level:
 * null means albums are shown, so clicks and the back key branch on it. The stored "selcetImage"
 * value decides which screen comes next.
 */
package com.evvotec.zeroandroid.ui.image.selectpic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.bean.AlbumDetailData;
import com.evvotec.zeroandroid.datas.bean.PicCategoryData;
import com.evvotec.zeroandroid.datas.model.AlbumBox;
import com.evvotec.zeroandroid.datas.model.ImageInfo;
import com.evvotec.zeroandroid.http.ApiHelper;
import com.evvotec.zeroandroid.http.JsonCallback;
import com.evvotec.zeroandroid.http.SuperModel;
import com.evvotec.zeroandroid.ui.longtext.LongTextActivity;
import com.evvotec.zeroandroid.ui.samplepanel.FixedEffectActivity;
import com.evvotec.zeroandroid.utils.Remember;
import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The web picker ("精选"): the server's albums, then the images of the tapped album. A tapped
 * image goes to the screen that "selcetImage" names: the long text ("Rich") gets its address, a
 * card gets it through the filter screen.
 */
public class SelectImageActivity extends BaseActivity {
    private GridView gridView;
    /**
     * Grid positions match this list's indexes while images is null.
     */
    private List<AlbumBox> albums = new ArrayList<>();
    /**
     * Null while albums are shown, and the loaded album's images while its pictures are shown.
     */
    private List<ImageInfo> images;

    @Override
    protected int provideViewLayoutId() {
        return R.layout.activity_select_picture;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {

    }

    @Override
    protected void init() {
        getViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) getViewById(R.id.tv_title)).setText(R.string.card_web_images);
        gridView = (GridView) getViewById(R.id.gv_pictures);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes albums because show(albumUrls()) built the grid in the same
                // order.
                if (images == null) {
                    loadImages(albums.get(position).album.album_id);
                } else {
                    pick(images.get(position));
                }
            }
        });
        loadAlbums();
    }

    @Override
    public void onBackPressed() {
        // Back at the image level returns to the cached album covers without asking the server
        // again. Only back at the album level leaves the screen.
        if (images != null) {
            images = null;
            show(albumUrls());
        } else {
            super.onBackPressed();
        }
    }

    private void loadAlbums() {
        OkGo.<SuperModel<PicCategoryData>>post(ApiHelper.getInstance().getUrl("Album/getAlbumList"))
                .tag(this)
                .params("page_current", 1)
                .params("page_size", 30)
                .execute(new JsonCallback<SuperModel<PicCategoryData>>() {
                    @Override
                    public void onSuccess(SuperModel<PicCategoryData> model, Call call, Response response) {
                        if (model.code == 200 && model.data.album_list != null) {
                            // A code other than 200 or a missing list leaves the grid empty,
                            // because show is then never called.
                            albums = model.data.album_list;
                            show(albumUrls());
                        }
                    }
                });
    }

    private void loadImages(int albumId) {
        OkGo.<SuperModel<AlbumDetailData>>post(ApiHelper.getInstance().getUrl("Album/getAlbumDetail"))
                .tag(this)
                .params("album_id", albumId)
                .params("page_current", 1)
                .params("page_size", 30)
                .execute(new JsonCallback<SuperModel<AlbumDetailData>>() {
                    @Override
                    public void onSuccess(SuperModel<AlbumDetailData> model, Call call, Response response) {
                        if (model.code == 200 && model.data.album_image_list != null) {
                            // images is set only on success, so a failed request keeps the album
                            // level and another tap tries again.
                            images = model.data.album_image_list;
                            List<String> urls = new ArrayList<>();
                            for (ImageInfo image : images) {
                                urls.add(image.image_url);
                            }
                            show(urls);
                        }
                    }
                });
    }

    /**
     * One cover address per album, in the same order as albums, so positions stay aligned.
     */
    private List<String> albumUrls() {
        List<String> urls = new ArrayList<>();
        for (AlbumBox box : albums) {
            urls.add(box.album.album_url);
        }
        return urls;
    }

    private void show(List<String> urls) {
        // Shows the empty text when the list has no entries, e.g. an album with no images.
        getViewById(R.id.tv_empty).setVisibility(urls.isEmpty() ? View.VISIBLE : View.GONE);
        // Each level brings a new list, so a new adapter is set rather than notifying the old one.
        gridView.setAdapter(new PictureAdapter(mActivity, urls));
    }

    private void pick(ImageInfo image) {
        Intent intent;
        // "Main" is the default when nothing is stored, and any value other than "Rich" goes to
        // the filter screen.
        if (Remember.getString("selcetImage", "Main").equals("Rich")) {
            intent = new Intent(mActivity, LongTextActivity.class);
        } else {
            intent = new Intent(mActivity, FixedEffectActivity.class);
            // The ids are sent as strings, and only the filter screen gets them.
            intent.putExtra("album_id", String.valueOf(image.album_id));
            intent.putExtra("image_id", String.valueOf(image.image_id));
        }
        intent.putExtra("url", image.image_url);
        intent.putExtra("quality", 2);
        startActivity(intent);
        // Finishing here means back from the next screen does not return to this picker.
        finish();
    }
}
