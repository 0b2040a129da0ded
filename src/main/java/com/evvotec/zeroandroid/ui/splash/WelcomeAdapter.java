/*
 * Supplies the two welcome pages to the pager in SplashActivity. Page 0 is a plain intro page.
 * Page 1 carries a start control that stores a flag, opens MainActivity and closes the hosting
 * activity. Each page view is inflated on demand, added to the container and returned as its own
 * key object, which destroyItem later removes.
 */
package com.evvotec.zeroandroid.ui.splash;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.ui.main.MainActivity;
import com.evvotec.zeroandroid.utils.Remember;

public class WelcomeAdapter extends PagerAdapter {
    private Activity mContext;
    private LayoutInflater mInflater;

    public WelcomeAdapter(Activity mContext) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // This works because instantiateItem returns the page view itself as the key.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        View view;
        if (position == 0) {
            view = mInflater.inflate(R.layout.item_welcome0, null);
        } else {
            // Every position other than 0 gets the start layout; with getCount at 2, that is only
            // position 1.
            view = mInflater.inflate(R.layout.item_welcome, null);
            view.findViewById(R.id.v_start).setVisibility(View.VISIBLE);
            view.findViewById(R.id.v_start).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Remember.putBoolean("isfirst", false);
                    mContext.startActivity(new Intent(mContext, MainActivity.class));
                    // Finishing the activity passed in keeps the welcome screen off the back
                    // stack.
                    mContext.finish();
                }
            });
        }
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The view id becomes the page index, 0 or 1.
        view.setId(position);
        return view;
    }


}
