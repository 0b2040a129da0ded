/*
 * Profile screen whose rows open editors for the user's fields. Back finishes the activity, and
 * the avatar row opens a two-option action dialog where either choice only dismisses it. The
 * nickname row and three others each start QuickEditActivity in text mode with a fixed placeholder
 * string. The home page row starts it in URL mode with a second placeholder for the address field.
 * The dialog and intent fields are shared across handlers and overwritten on each tap.
 */
package com.evvotec.zeroandroid.activitys.user;

import android.app.AlertDialog;
import android.content.Intent;

import butterknife.OnClick;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.base.MainBaseActivity;
import com.evvotec.zeroandroid.utils.ActionDialogHelper;

public class PersonDetailsActivity extends MainBaseActivity {


    AlertDialog dialog;
    @OnClick(R.id.iv_back)
    void back(){
        this.finish();
    }

    @OnClick(R.id.change_avatar)
    void changeAvatar(){
        // The listener reads the dialog field rather than a local, so it relies on
        // createActionDialog having returned and on the field not having been replaced by a later
        // tap before an item is selected.
        dialog = ActionDialogHelper.getInstance().createActionDialog(currentActivity, new ActionDialogHelper.OnActionItemSelectedListener() {
            @Override
            public void onActionItemSelected(int index, String item) {
                dialog.dismiss();
            }
        }, "拍照", "相册");
    }
    Intent intent;
    @OnClick(R.id.change_nickname)
    void changeNickname(){
        intent = new Intent(currentActivity, QuickEditActivity.class);
        intent.putExtra(QuickEditActivity.editTypeKey, QuickEditActivity.textType);
        intent.putExtra(QuickEditActivity.editStrKey, "我是昵称");
        startActivity(intent);
    }
    @OnClick(R.id.change_hezuomeiti)
    void changeHezuoStr(){
        intent = new Intent(currentActivity, QuickEditActivity.class);
        intent.putExtra(QuickEditActivity.editTypeKey, QuickEditActivity.textType);
        intent.putExtra(QuickEditActivity.editStrKey, "我是合作媒体");
        startActivity(intent);
    }
    @OnClick(R.id.change_user_desc)
    void changeUserDesc(){
        intent = new Intent(currentActivity, QuickEditActivity.class);
        intent.putExtra(QuickEditActivity.editTypeKey, QuickEditActivity.textType);
        intent.putExtra(QuickEditActivity.editStrKey, "我是用户描述");
        startActivity(intent);
    }
    @OnClick(R.id.weibo_layout)
    void bandingWeibo(){
        intent = new Intent(currentActivity, QuickEditActivity.class);
        intent.putExtra(QuickEditActivity.editTypeKey, QuickEditActivity.textType);
        intent.putExtra(QuickEditActivity.editStrKey, "我是微博");
        startActivity(intent);
    }
    @OnClick(R.id.home_layout)
    void bandingUrl(){
        intent = new Intent(currentActivity, QuickEditActivity.class);
        // urlType makes QuickEditActivity inflate its URL layout, and the presence of editUrlKey
        // is what makes it look up and fill the address field.
        intent.putExtra(QuickEditActivity.editTypeKey, QuickEditActivity.urlType);
        intent.putExtra(QuickEditActivity.editUrlKey, "我是网址");
        intent.putExtra(QuickEditActivity.editStrKey, "我是主页");
        startActivity(intent);


    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_person_details;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }
}
