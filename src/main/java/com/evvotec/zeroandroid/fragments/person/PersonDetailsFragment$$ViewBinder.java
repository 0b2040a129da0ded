/*
 * Connects the person-details fragment's five annotated views to its layout and attaches click
 * handlers for five taps: the avatar, the edit entry, the two account-binding rows and the album
 * row. Each required view is looked up by id, cast where a field receives it, and given a
 * debounced listener that calls the matching fragment method. unbind later drops the five field
 * references.
 */
package com.evvotec.zeroandroid.fragments.person;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.views.CircularImageView;

/**
 * 快速ButterKnife绑定控件辅助类
 *
 * @param <T> PersonDetailsFragment
 */
public class PersonDetailsFragment$$ViewBinder<T extends PersonDetailsFragment> implements ButterKnife.ViewBinder<T> {
    
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Fields receive views cast to their declared types. A view whose id is absent or whose
        // type is wrong fails here, and the quoted description names the field.
        target.sunLightNum = finder.castView(finder.findRequiredView(source, R.id.tv_sun_light_num, "field 'sunLightNum'"), R.id.tv_sun_light_num, "field 'sunLightNum'");
        view = finder.findRequiredView(source, R.id.civ_user_avatar, "field 'mCircularImageView' and method 'avatarOnClick'");
        target.mCircularImageView = finder.castView(view, R.id.civ_user_avatar, "field 'mCircularImageView'");
        // The avatar tap reaches avatarOnClick through the same view that was stored in
        // mCircularImageView, wrapped in a debounced listener.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.avatarOnClick();
            }
        });
        target.userName = finder.castView(finder.findRequiredView(source, R.id.tv_user_name, "field 'userName'"), R.id.tv_user_name, "field 'userName'");
        target.userTag = finder.castView(finder.findRequiredView(source, R.id.tv_user_tag, "field 'userTag'"), R.id.tv_user_tag, "field 'userTag'");
        target.userDesc = finder.castView(finder.findRequiredView(source, R.id.tv_user_desc, "field 'userDesc'"), R.id.tv_user_desc, "field 'userDesc'");
        // From here on, the local view is reused for views that only carry a click handler and are
        // never stored on the fragment.
        view = finder.findRequiredView(source, R.id.fl_goto, "method 'goToEditDetails'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goToEditDetails();
            }
        });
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
        view = finder.findRequiredView(source, R.id.rl_my_album, "method 'goToMyAlbum'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goToMyAlbum();
            }
        });
    }
    
    @Override
    public void unbind(T target) {
        // Only the five fields are cleared; the listeners set in bind stay on their views.
        target.sunLightNum = null;
        target.mCircularImageView = null;
        target.userName = null;
        target.userTag = null;
        target.userDesc = null;
    }
}
