/*
 * Connects the read-only person card's five annotated views to its layout and wires three taps to
 * the fragment's handlers: the avatar and the two account-binding rows. Unlike the person-details
 * binder, it does not look up the edit and album entries, so those ids need not exist in this
 * layout. unbind clears the five fields again.
 */
package com.evvotec.zeroandroid.fragments.person;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.views.CircularImageView;

public class SeePersonDetailsFragment$$ViewBinder<T extends SeePersonDetailsFragment> implements ButterKnife.ViewBinder<T> {
    
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        target.sunLightNum = finder.castView(finder.findRequiredView(source, R.id.tv_sun_light_num, "field 'sunLightNum'"), R.id.tv_sun_light_num, "field 'sunLightNum'");
        // The avatar view is looked up once because it is both stored as mCircularImageView and
        // used as the click source for avatarOnClick.
        view = finder.findRequiredView(source, R.id.civ_user_avatar, "field 'mCircularImageView' and method 'avatarOnClick'");
        target.mCircularImageView = finder.castView(view, R.id.civ_user_avatar, "field 'mCircularImageView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.avatarOnClick();
            }
        });
        target.userName = finder.castView(finder.findRequiredView(source, R.id.tv_user_name, "field 'userName'"), R.id.tv_user_name, "field 'userName'");
        target.userTag = finder.castView(finder.findRequiredView(source, R.id.tv_user_tag, "field 'userTag'"), R.id.tv_user_tag, "field 'userTag'");
        target.userDesc = finder.castView(finder.findRequiredView(source, R.id.tv_user_desc, "field 'userDesc'"), R.id.tv_user_desc, "field 'userDesc'");
        // These rows only get listeners; no field holds them, so the local view is reused.
        view = finder.findRequiredView(source, R.id.ll_bangding_weibo, "method 'bandingWeiBo'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.bandingWeiBo();
            }
        });
        view = finder.findRequiredView(source, R.id.ll_bangding_url, "method 'bandingUrl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.bandingUrl();
            }
        });
    }
    
    @Override
    public void unbind(T target) {
        // Clearing the fields leaves the click listeners set in bind on their views.
        target.sunLightNum = null;
        target.mCircularImageView = null;
        target.userName = null;
        target.userTag = null;
        target.userDesc = null;
    }
}
