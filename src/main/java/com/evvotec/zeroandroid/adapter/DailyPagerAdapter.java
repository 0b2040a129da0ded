/*
 * Builds the pages of the daily reader from one ReaderDailyInfoModel: a page for first, plus one
 * each for second and third when they are present, so there are one to three pages. The
 * constructor flattens each part into a four-string row and fixes the card size from the screen;
 * instantiateItem inflates item_daily_card, sizes and centres its card and fills it from the row.
 */
package com.evvotec.zeroandroid.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.datas.model.ReaderDailyInfoModel;
import com.evvotec.zeroandroid.datas.model.UserInfoModel;
import com.evvotec.zeroandroid.helper.ImageLoadHelper;
import com.evvotec.zeroandroid.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the daily reader: the day's card (picture, text and source), then the picture and the
 * article of the day where the server gives them. Every page is a card of the main screen's size.
 */
public class DailyPagerAdapter extends PagerAdapter {
    private final Activity mActivity;
    /**
     * Each row holds the image url, title, text and source in that order; a null entry hides that
     * text view.
     */
    private final List<String[]> mPages = new ArrayList<>();
    private final int[] mCardSize;

    public DailyPagerAdapter(Activity activity, ReaderDailyInfoModel data) {
        mActivity = activity;
        // Card height is 0.642 of the second value from UiUtils, and width is 0.73 of that height:
        // for 1920 the card is 1232 high and 899 wide, both truncated.
        int height = (int) (UiUtils.getScreenWidthAndSizeInPx(activity)[1] * 0.642);
        mCardSize = new int[]{(int) (height * 0.73), height};
        // The first part has no title.
        mPages.add(new String[]{data.first.url, null, data.first.text, data.first.source});
        if (data.second != null) {
            // The second part shows its mark field as the text.
            mPages.add(new String[]{data.second.url, data.second.title, data.second.mark, author(data.second.user)});
        }
        if (data.third != null) {
            mPages.add(new String[]{data.third.url, data.third.title, data.third.text, author(data.third.user)});
        }
    }

    /**
     * A missing user leaves the source null, which hides the source line.
     */
    private static String author(UserInfoModel user) {
        return user == null ? null : user.nickname;
    }

    /** Width and height of a card in pixels. */
    public int[] getCardSize() {
        return mCardSize;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String[] page = mPages.get(position);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_daily_card, container, false);
        View card = view.findViewById(R.id.card_view);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mCardSize[0], mCardSize[1]);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        card.setLayoutParams(params);
        ImageLoadHelper.getInstance().loadImage(mActivity, (ImageView) view.findViewById(R.id.iv_image), page[0], R.drawable.ic_image_loading);
        text(view, R.id.tv_title, page[1]);
        text(view, R.id.tv_text, page[2]);
        text(view, R.id.tv_source, page[3]);
        container.addView(view);
        return view;
    }

    private static void text(View page, int id, String text) {
        TextView view = (TextView) page.findViewById(id);
        view.setText(text);
        // Only null hides a view; an empty string leaves it visible and blank.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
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
