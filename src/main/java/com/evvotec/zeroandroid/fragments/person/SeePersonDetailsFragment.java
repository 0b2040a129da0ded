/*
 * Shows another user's profile card from a User passed in the fragment arguments. newInstance only
 * attaches the given bundle. initLogic later reads the User under "User", fills in the name and
 * description and loads the avatar, or finishes the host activity when no User is present. The
 * three tap handlers are empty, so taps on the avatar and binding rows do nothing.
 */
package com.evvotec.zeroandroid.fragments.person;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.datas.eventbus.EventBusModel;
import com.evvotec.zeroandroid.datas.model.User;
import com.evvotec.zeroandroid.base.BaseFragment;
import com.evvotec.zeroandroid.helper.ImageLoadHelper;
import com.evvotec.zeroandroid.views.CircularImageView;

public class SeePersonDetailsFragment extends BaseFragment {

    /**
     * sunLightNum and userTag are bound but never written in this class, so they keep whatever the
     * layout sets.
     */
    @BindView(R.id.tv_sun_light_num)
    TextView sunLightNum;
    @BindView(R.id.civ_user_avatar)
    CircularImageView mCircularImageView;
    @BindView(R.id.tv_user_name)
    TextView userName;
    @BindView(R.id.tv_user_tag)
    TextView userTag;
    @BindView(R.id.tv_user_desc)
    TextView userDesc;

    // 修改头像点击
    @OnClick(R.id.civ_user_avatar)
    void avatarOnClick() {

    }

    // 绑定用户微博
    @OnClick(R.id.ll_bangding_weibo)
    void bandingWeiBo() {

    }

    // 绑定第三方博客
    @OnClick(R.id.ll_bangding_url)
    void bandingUrl() {

    }

    /**
     * The bundle must carry a Serializable User under "User"; nothing here checks the key before
     * initLogic reads it.
     */
    public static SeePersonDetailsFragment newInstance(Bundle bundle) {
        SeePersonDetailsFragment fragment = new SeePersonDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_user_card;
    }

    @Override
    protected void initLayout() {
    }

    @Override
    protected void initLogic() {
        User user = (User) getArguments().getSerializable("User");
        // A missing User ends the whole host activity instead of showing an empty card, and the
        // views are left untouched in that case.
        if (user == null)
            mActivity.finish();
        else {
            userName.setText(user.name);
            userDesc.setText(user.description);
            //加载图片
            ImageLoadHelper.getInstance().loadImage(mActivity, mCircularImageView, user.avatar, R.drawable.icon);
        }
    }

    protected void onLazyLoad() {

    }

    public void onEventAsync(EventBusModel eventBusModel) {

    }
}
