package com.evvotec.zeroandroid.fragments.person;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.datas.eventbus.EventBusModel;
import com.evvotec.zeroandroid.datas.model.User;
import com.evvotec.zeroandroid.fragments.BaseFragment;
import com.evvotec.zeroandroid.utils.ImageLoader;
import com.evvotec.zeroandroid.views.CircularImageView;

/**
 * A read-only counterpart of PersonDetailsFragment using the fragment_user_card layout, with no
 * edit or album navigation.
 */
public class SeePersonDetailsFragment extends BaseFragment {

    @Bind(R.id.tv_sun_light_num)
    TextView sunLightNum;
    @Bind(R.id.civ_user_avatar)
    CircularImageView mCircularImageView;
    @Bind(R.id.tv_user_name)
    TextView userName;
    @Bind(R.id.tv_user_tag)
    TextView userTag;
    @Bind(R.id.tv_user_desc)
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
     * initData reads it.
     */
    public static SeePersonDetailsFragment newInstance(Bundle bundle) {
        SeePersonDetailsFragment fragment = new SeePersonDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_user_card;
    }

    @Override
    protected void initData() {
        User user = (User) getArguments().getSerializable("User");
        // A missing user finishes the host activity instead of showing an empty card.
        if (user == null)
            activity.finish();
        else {
            // sunLightNum and userTag stay at their layout values because only name, description
            // and avatar are filled.
            userName.setText(user.name);
            userDesc.setText(user.description);
            //加载图片
            ImageLoader.getInstance().displayImage(activity, user.avatar, R.drawable.icon, mCircularImageView);
        }
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    public void onEventAsync(EventBusModel eventBusModel) {

    }
}
