/*
 * Single-field editor whose layout and initial text come from intent extras. getLayoutId picks the
 * text layout for textType and the URL layout for any other value. initView copies editStr into
 * mEditText and, only when editUrl is present, finds edit_url and fills it. Done shows a success
 * toast and finishes without passing the edited text back to the caller.
 */
package com.evvotec.zeroandroid.activitys.user;

import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.base.MainBaseActivity;

import com.evvotec.zeroandroid.utils.ToastUtils;

public class QuickEditActivity extends MainBaseActivity {

    public static final int textType = 0;
    public static final int urlType = 1;
    public static final String editTypeKey = "editType";
    public static final String editStrKey = "editStr";
    public static final String editUrlKey = "editUrl";

    @BindView(R.id.edit_text)
    EditText mEditText;
    /**
     * Not set by the binder; stays null unless the editUrl extra was supplied.
     */
    EditText urlEditText;
    @OnClick(R.id.iv_back)
    void back(){
        this.finish();
    }

    @OnClick(R.id.iv_done)
    void updateData(){
        ToastUtils.showToast(currentActivity, "更新数据成功");
        this.finish();
    }
    @Override
    protected int getLayoutId() {

        // getIntExtra returns 0 when the extra is absent, which equals textType, so a launch
        // without it gets the text layout.
        int type = getIntent().getIntExtra(editTypeKey, 0);
        if (type == textType) {
            return R.layout.activity_quickedit_text;
        }else {
            return R.layout.activity_quickedit_url;
        }

    }

    @Override
    protected void initView() {
        if(getIntent().hasExtra(editStrKey)){
            mEditText.setText(getIntent().getStringExtra(editStrKey));
        }
        if(getIntent().hasExtra(editUrlKey)){
            urlEditText = (EditText)findViewById(R.id.edit_url);
            urlEditText.setText(getIntent().getStringExtra(editUrlKey));
        }
    }

    @Override
    protected void initData() {

    }

}
