/*
 * Supplies the main screen's pager with three pages, each a MainShowFragment built from a
 * MainPanelModel that carries the page index, a type code, a preview drawable and the page title.
 * The title array drives the page count and the titles, so getItem, getPageTitle and getCount must
 * stay in step with it.
 */
package com.evvotec.zeroandroid.ui.main;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.datas.model.MainPanelModel;

public class MainFragmentAdapter extends FragmentStatePagerAdapter{
    public Context mContext;
    /**
     * Three titles: position indexes this array in getItem and getPageTitle, and its length is the
     * page count.
     */
    public String[] tabTitle = {"方形面板","圆形面板","长文本"};
    public MainFragmentAdapter(Context c, FragmentManager fm) {
        super(fm);
        mContext = c;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result = null;
        switch (position) {
            case 0:
                // Type codes 1, 2 and 3 go to positions 0, 1 and 2. MainShowFragment passes this
                // type on in a CustomPanelConfigModel, and FixedPanelActivity treats type 1 as the
                // square layout and any other type as the inset one.
                result = MainShowFragment.newInstance(new MainPanelModel(position,1,R.drawable.ic_square,tabTitle[position],tabTitle[position],null));
                break;
            case 1:
                result = MainShowFragment.newInstance(new MainPanelModel(position,2,R.drawable.ic_circle,tabTitle[position],tabTitle[position],null));
                break;
            case 2:
                result = MainShowFragment.newInstance(new MainPanelModel(position,3,R.drawable.ic_long_default_bg,tabTitle[position],tabTitle[position],null));
                break;
        }

        return result;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return tabTitle[position];
    }

    @Override
    public int getCount() {
        return tabTitle.length;
    }
}
