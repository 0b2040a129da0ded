/*
 * Pager adapter that builds one page per ZeroAdBox. Each page inflates item_ad_layout, gives its
 * image a fixed size, loads the ad image through ImageLoadHelper at quality 3 and shows the action
 * text on a button. The button and the image both open zeroAd.openUrl with an ACTION_VIEW intent,
 * and each page registers itself with the JazzyViewPager under its position.
 */
package com.evvotec.zeroandroid.ui.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.datas.bean.ZeroAdInfoModel;
import com.evvotec.zeroandroid.helper.ImageLoadHelper;
import com.evvotec.zeroandroid.utils.UiUtils;
import com.evvotec.zeroandroid.views.jazzyviewpager.JazzyViewPager;
import com.rey.material.widget.Button;

import java.util.List;

public class AdPageAdapter extends PagerAdapter {
    private List<ZeroAdInfoModel.ZeroAdBox> mZeroAdBoxes;
    private LayoutInflater mInflater;
    private JazzyViewPager mJazzyViewPager;
    private Activity mContext;
    private RelativeLayout.LayoutParams layoutParams;


    public AdPageAdapter(JazzyViewPager mJazzy, Activity mContext, List<ZeroAdInfoModel.ZeroAdBox> zeroAdBoxList) {
        mZeroAdBoxes = zeroAdBoxList;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        //设置图片宽高
        int height = (int) (UiUtils.getScreenWidthAndSizeInPx(mContext)[1] * 0.642);
        int width = (int) (height * 0.74);
        layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mJazzyViewPager = mJazzy;
    }

    @Override
    public int getCount() {
        return mZeroAdBoxes.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page's key object is its own root view, as returned by instantiateItem, so identity
        // comparison is enough.
        return arg0 == arg1;
    }

    @Override
    public View instantiateItem(final ViewGroup container, int position) {
        final ZeroAdInfoModel.ZeroAdBox zeroAdBox = mZeroAdBoxes.get(position);
        // Inflated without a parent; addView(jView, -1, -1) then gives it MATCH_PARENT in both
        // directions.
        View jView = mInflater.inflate(R.layout.item_ad_layout, null);
        Button textView = (Button) jView.findViewById(R.id.tv_ad_text);
        textView.setText(zeroAdBox.zeroAd.actionText);
        ImageView imageView = (ImageView) jView.findViewById(R.id.iv_ad_image);
        imageView.setLayoutParams(layoutParams);
        // Quality 3 appends "?imageView2/1/q/80" to the image URL.
        ImageLoadHelper.getInstance().LoadImage(mContext, zeroAdBox.zeroAd.imageUrl,
                R.drawable.ic_image_loading, imageView, 3);
        container.addView(jView, -1, -1);
        //点击事件
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(zeroAdBox.zeroAd.openUrl)));
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(zeroAdBox.zeroAd.openUrl)));
            }
        });
        // Registers the page view with the pager under its position, then uses the position as the
        // view id.
        mJazzyViewPager.setObjectForPosition(jView, position);
        jView.setId(position);
        return jView;
    }
}
