/*
 * Shows a user's profile card and routes taps to the screens that edit it. The User arrives in the
 * arguments under "User" and is applied in initLayout: the name and description go to text views
 * and the avatar is loaded as a circular image. When no User is present, the host activity
 * finishes instead. The edit entry and album row start their activities, while the avatar and
 * binding handlers are empty.
 */
package com.evvotec.zeroandroid.ui.user.person;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.activitys.user.PersonDetailsActivity;
import com.evvotec.zeroandroid.datas.model.User;
import com.evvotec.zeroandroid.base.BaseFragment;
import com.evvotec.zeroandroid.helper.ImageLoadHelper;
import com.evvotec.zeroandroid.ui.user.UserAlbumActivity;
import com.evvotec.zeroandroid.views.CircularImageView;

/**
 * 个人信息编辑显示时的Fragment
 * 1.展示当前用户的信息
 * 2.用于点击跳转到不同的信息编辑界面
 */

public class PersonDetailsFragment extends BaseFragment {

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

    // 跳转至个人信息资料的编辑界面
    @OnClick(R.id.fl_goto)
    void goToEditDetails() {
        //跳转至个人信息编辑的Activity
        startActivity(new Intent(mActivity, PersonDetailsActivity.class));
    }

    // 绑定用户微博
    @OnClick(R.id.ll_bangding_weibo)
    void bandingWeiBo() {

    }

    // 绑定第三方博客
    @OnClick(R.id.ll_bangding_url)
    void bandingUrl() {
    }

    // 绑定个人相册
    @OnClick(R.id.rl_my_album)
    void goToMyAlbum() {
        //跳转至个人相册
        startActivity(new Intent(mActivity, UserAlbumActivity.class));
    }

    public static PersonDetailsFragment newInstance(Bundle bundle) {
        PersonDetailsFragment fragment = new PersonDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_person_details;
    }

    @Override
    protected void initLayout() {
        // getArguments() returns null when no bundle was set, so this line needs the fragment to
        // have been created through newInstance with a non-null bundle.
        User user = (User) getArguments().getSerializable("User");
        //没有用户数据则直接关闭当前Activity
        if (user == null) {
            mActivity.finish();
        } else {
            userName.setText(user.name);
            userDesc.setText(user.description);
            //加载图片
            ImageLoadHelper.getInstance().LoadCircularImage(mActivity, user.avatar, R.drawable.icon, mCircularImageView);
        }
    }

    @Override
    protected void initLogic() {

    }

    /** The text, or the given default when it is empty (a name that a user never set). */
    public static String fixString(String s, String defaultString) {
        // TextUtils.isEmpty is true for both null and "", so fixString(null, "none") and
        // fixString("", "none") both give "none", while fixString("abc", "none") gives "abc".
        return TextUtils.isEmpty(s) ? defaultString : s;
    }
}
