/*
 * Builds one JazzyViewPager page per DLocalAlbumInfo and fills it from DataManager's images for
 * that album at the time the page is created. The page shows the album title, the image count and
 * a cover, registers itself with the pager by position, and opens LocalImageActivity for the album
 * when tapped.
 */
package com.evvotec.zeroandroid.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.activitys.image.LocalImageActivity;
import com.evvotec.zeroandroid.datas.DataManager;
import com.evvotec.zeroandroid.datas.model.DImageInfo;
import com.evvotec.zeroandroid.datas.model.DLocalAlbumInfo;
import com.evvotec.zeroandroid.helper.ImageLoadHelper;
import com.evvotec.zeroandroid.views.jazzyviewpager.JazzyViewPager;

import java.io.File;
import java.util.List;

/**
 * One page per local album: its title, its number of pictures and the newest one as cover; a tap
 * opens the album's pictures (LocalImageActivity, extra "localAlbum").
 */
public class LocalAlbumPagerAdapter extends PagerAdapter {
    private final JazzyViewPager mJazzy;
    private final Activity mContext;
    /**
     * The list is kept by reference; the adapter does not copy or reload it.
     */
    private final List<DLocalAlbumInfo> mAlbums;

    public LocalAlbumPagerAdapter(JazzyViewPager mJazzy, Activity mContext, List<DLocalAlbumInfo> albums) {
        this.mJazzy = mJazzy;
        this.mContext = mContext;
        this.mAlbums = albums;
    }

    @Override
    public int getCount() {
        return mAlbums.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final DLocalAlbumInfo album = mAlbums.get(position);
        // The database is queried on every instantiation, so a page rebuilt after a change shows
        // the current count and cover.
        List<DImageInfo> images = DataManager.getInstance().getImagesByAlbum(album.getLocalAlbumMD5());
        View page = LayoutInflater.from(mContext).inflate(R.layout.item_local_album, container, false);
        ((TextView) page.findViewById(R.id.tv_text_title)).setText(album.getTitle());
        ((TextView) page.findViewById(R.id.tv_image_num)).setText(mContext.getString(R.string.s_image_num, images.size()));
        ImageView cover = (ImageView) page.findViewById(R.id.iv_cover);
        // An album with no images shows the loading placeholder as its cover.
        if (images.isEmpty()) {
            cover.setImageResource(R.drawable.ic_image_loading);
        } else {
            // The cover is the last image in the list the query returns.
            ImageLoadHelper.getInstance().loadImage(mContext, cover,
                    new File(images.get(images.size() - 1).getLocalImagePath()), R.drawable.ic_image_loading);
        }
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album object travels as the localAlbum extra; the click uses the album
                // captured when the page was built.
                mContext.startActivity(new Intent(mContext, LocalImageActivity.class).putExtra("localAlbum", album));
            }
        });
        container.addView(page);
        mJazzy.setObjectForPosition(page, position);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
