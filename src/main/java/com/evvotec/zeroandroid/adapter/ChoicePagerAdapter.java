/*
 * Supplies the pages of a JazzyViewPager from a list of ChoiceInfo, each page inflated from
 * item_choice with two images loaded into it. Pages are registered with the pager by position and
 * carry that position as their view id. setData swaps the list, and because getItemPosition always
 * answers POSITION_NONE, every page is rebuilt.
 */
package com.evvotec.zeroandroid.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.datas.model.ChoiceInfo;
import com.evvotec.zeroandroid.utils.ImageLoader;
import com.evvotec.zeroandroid.views.jazzyviewpager.JazzyViewPager;

import java.util.ArrayList;

/**
 * Pages of the chosen cards (JinXuanActivity): each a card (R.id.card_view) with the choice's
 * picture and its date picture. A page's view has its position as its id, which is how the screen
 * finds the current card.
 */
public class ChoicePagerAdapter extends PagerAdapter {
    private final JazzyViewPager pager;
    private final Activity activity;
    private ArrayList<ChoiceInfo> choices;

    public ChoicePagerAdapter(JazzyViewPager pager, Activity activity, ArrayList<ChoiceInfo> choices) {
        this.pager = pager;
        this.activity = activity;
        this.choices = choices;
    }

    public void setData(ArrayList<ChoiceInfo> choices) {
        this.choices = choices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return choices.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ChoiceInfo choice = choices.get(position);
        View view = LayoutInflater.from(activity).inflate(R.layout.item_choice, container, false);
        // Lets a caller find a page's view by its position with findViewById.
        view.setId(position);
        ImageLoader.getInstance().display(activity, choice.choice_image, R.drawable.ic_image_loading, (ImageView) view.findViewById(R.id.iv_choice));
        // The date image uses a transparent placeholder while it loads.
        ImageLoader.getInstance().display(activity, choice.date_image, R.color.transparent, (ImageView) view.findViewById(R.id.iv_date));
        container.addView(view);
        pager.setObjectForPosition(view, position);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Without POSITION_NONE the ViewPager would keep its existing page views after
        // notifyDataSetChanged, and setData would not show the new data.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
