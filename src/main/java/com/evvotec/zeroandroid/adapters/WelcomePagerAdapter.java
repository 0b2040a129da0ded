/*
 * Builds the intro pager's pages on demand from a list of drawable ids, each page a full-size,
 * centre-cropped ImageView. instantiateItem adds the page to the container and registers it with
 * the JazzyViewPager for its transition effects. destroyItem removes the page again, and
 * isViewFromObject matches because the page view itself is the key. Only the last page reacts to
 * taps.
 */
package com.evvotec.zeroandroid.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvotec.zeroandroid.activitys.user.CreateAlbumActivity;
import com.evvotec.zeroandroid.datas.model.User;
import com.evvotec.zeroandroid.views.jazzyviewpager.JazzyViewPager;

import java.util.ArrayList;

/**
 * The intro pages before an album is made: one picture each, in the given order. A tap on the
 * last page opens the create-album screen for the user, which answers the screen that opened
 * the intro.
 */
public class WelcomePagerAdapter extends PagerAdapter {
    private JazzyViewPager pager;
    private Activity activity;
    private ArrayList<Integer> data;
    private User user;

    public WelcomePagerAdapter(JazzyViewPager pager, Activity activity, ArrayList<Integer> data, User user) {
        this.pager = pager;
        this.activity = activity;
        this.data = data;
        this.user = user;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so identity is the whole
        // test.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(activity);
        page.setScaleType(ImageView.ScaleType.CENTER_CROP);
        page.setImageResource(data.get(position));
        // Only the final index gets a listener; with three pictures that is position 2. With an
        // empty list no page is built.
        if (position == data.size() - 1) {
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CreateAlbumActivity.class);
                    intent.putExtra("user", user);
                    // FORWARD_RESULT hands this screen's caller-for-result on to
                    // CreateAlbumActivity, so a result it sets goes to the screen that opened the
                    // intro. Finishing here drops the intro from the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    activity.startActivity(intent);
                    activity.finish();
                }
            });
        }
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // JazzyViewPager needs each page registered by its position to animate between pages.
        pager.setObjectForPosition(page, position);
        return page;
    }
}
