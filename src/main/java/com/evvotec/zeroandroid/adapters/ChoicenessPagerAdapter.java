/*
 * Provides a FragmentStatePagerAdapter with one tab, whose page is an AlbumsFragment. The fragment
 * shows album covers in a GridView through PictureAdapter, then posts Album/getAlbumList for the
 * first 30 albums. On a 200 reply with a list, it replaces its albums and rebuilds the cover list
 * in the same order. A tap opens AlbumDetailsActivity with the album at the tapped index.
 */
package com.evvotec.zeroandroid.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.base.BaseFragment;
import com.evvotec.zeroandroid.datas.bean.PicCategoryData;
import com.evvotec.zeroandroid.datas.model.AlbumBox;
import com.evvotec.zeroandroid.http.ApiHelper;
import com.evvotec.zeroandroid.http.JsonCallback;
import com.evvotec.zeroandroid.http.SuperModel;
import com.evvotec.zeroandroid.ui.image.selectpic.PictureAdapter;
import com.evvotec.zeroandroid.ui.image.webpic.AlbumDetailsActivity;
import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The featured ("精选") page: the server's albums, as the built web picker lists them; a tapped
 * album opens its pictures.
 */
public class ChoicenessPagerAdapter extends FragmentStatePagerAdapter {
    public Context mContext;
    /**
     * The tab count comes from this array, so one title means one page.
     */
    public String[] tabTitle = {"精选"};

    public ChoicenessPagerAdapter(Context c, FragmentManager fm) {
        super(fm);
        mContext = c;
    }

    @Override
    public Fragment getItem(int position) {
        // The state adapter asks for a fragment when it needs a page, so each call builds a fresh
        // one.
        return new AlbumsFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitle[position];
    }

    @Override
    public int getCount() {
        return tabTitle.length;
    }

    /** One page: the albums' covers in a grid. */
    public static class AlbumsFragment extends BaseFragment {
        private List<AlbumBox> albums = new ArrayList<>();
        /**
         * This list is handed to PictureAdapter, so it is changed in place rather than replaced,
         * keeping the grid pointed at it.
         */
        private final List<String> covers = new ArrayList<>();
        private BaseAdapter adapter;

        @Override
        protected int getContentView() {
            return R.layout.fragment_choiceness;
        }

        @Override
        protected void initLayout() {
            adapter = new PictureAdapter(mActivity, covers);
            GridView grid = (GridView) getViewById(rootView, R.id.gv_albums);
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(mActivity, AlbumDetailsActivity.class);
                    // Grid index equals album index because covers is rebuilt in albums' order;
                    // before data arrives the grid is empty, so there is nothing to tap.
                    intent.putExtra("PicCategoryInfo", albums.get(position));
                    startActivity(intent);
                }
            });
        }

        @Override
        protected void initLogic() {
            // Tagged with the fragment, so OkGo can cancel the request by that tag.
            OkGo.<SuperModel<PicCategoryData>>post(ApiHelper.getInstance().getUrl("Album/getAlbumList"))
                    .tag(this)
                    .params("page_current", 1)
                    .params("page_size", 30)
                    .execute(new JsonCallback<SuperModel<PicCategoryData>>() {
                        @Override
                        public void onSuccess(SuperModel<PicCategoryData> model, Call call, Response response) {
                            // Any other code or a missing list leaves the grid as it was.
                            if (model.code == 200 && model.data.album_list != null) {
                                albums = model.data.album_list;
                                covers.clear();
                                for (AlbumBox box : albums) {
                                    // Each album contributes exactly one cover url, keeping the
                                    // two lists the same length.
                                    covers.add(box.album.album_url);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
        }
    }
}
