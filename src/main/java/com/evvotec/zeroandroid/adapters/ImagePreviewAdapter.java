/*
 * Builds one full-size ImageView page per ImageInfo for a JazzyViewPager, loading image_url
 * through ImageLoadHelper at a fixed quality. getQuality exposes that value so other code can load
 * an image at the same quality.
 */
package com.evvotec.zeroandroid.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.datas.model.ImageInfo;
import com.evvotec.zeroandroid.helper.ImageLoadHelper;
import com.evvotec.zeroandroid.views.jazzyviewpager.JazzyViewPager;

import java.util.List;

/**
 * One page per web image of AddZeroImageActivity, loaded at the quality that getQuality names, so
 * the editor that gets the image loads the same one.
 */
public class ImagePreviewAdapter extends PagerAdapter {
    /**
     * The single source of the load quality for both the pages and getQuality.
     */
    private static final int QUALITY = 2;

    private final JazzyViewPager mJazzy;
    private final Activity mContext;
    private final List<ImageInfo> mImages;

    public ImagePreviewAdapter(JazzyViewPager mJazzy, Activity mContext, List<ImageInfo> images) {
        this.mJazzy = mJazzy;
        this.mContext = mContext;
        this.mImages = images;
    }

    public int getQuality() {
        return QUALITY;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        // FIT_CENTER shows the whole image, scaled to fit without cropping.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoadHelper.getInstance().LoadImage(mContext, mImages.get(position).image_url,
                R.drawable.ic_image_loading, imageView, QUALITY);
        // Match-parent in both directions, so each image fills the page area.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Registers the page under its position with the pager.
        mJazzy.setObjectForPosition(imageView, position);
        return imageView;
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
