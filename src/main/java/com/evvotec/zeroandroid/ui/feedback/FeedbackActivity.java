/*
 * Collects a feedback message and an optional contact from two text fields and posts them to the
 * feedback endpoint. The screen closes only when the server answers with code 200. init first
 * wires the back and submit buttons and only then looks up the text fields. That order works
 * because the submit listener reads the fields only at click time. A swipe-back layout also drives
 * a circular progress bar from how far the user has dragged toward its finish anchor.
 */
package com.evvotec.zeroandroid.ui.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.bean.FeedBackData;
import com.evvotec.zeroandroid.http.ApiHelper;
import com.evvotec.zeroandroid.http.JsonCallback;
import com.evvotec.zeroandroid.http.SuperModel;
import com.evvotec.zeroandroid.utils.ToastUtils;
import com.evvotec.zeroandroid.utils.swpieback.SwipeBackLayout;
import com.evvotec.zeroandroid.views.progressbar.CircleProgressBar;
import com.lzy.okgo.OkGo;
import com.rengwuxian.materialedittext.MaterialEditText;

import okhttp3.Call;
import okhttp3.Response;

public class FeedbackActivity extends BaseActivity {

    private MaterialEditText title, author;
    private CircleProgressBar progressBar;
    private SwipeBackLayout swipeBackLayout;

    @Override
    protected int provideViewLayoutId() {
        return R.layout.activity_feedback;

    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {

    }

    @Override
    protected void init() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.edit_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed first, so text made only of whitespace counts as empty
                // and blocks the submission with a reminder toast.
                String fedcontant = title.getText().toString().trim();
                String fedvontact = author.getText().toString().trim();
                if (TextUtils.isEmpty(fedcontant)) {
                    ToastUtils.showToast(mActivity,getString(R.string.s_not_forget_write_feedback));
                } else {
                    if (TextUtils.isEmpty(fedvontact)) {
                        // An empty contact is replaced by a localized placeholder string, so the
                        // request always carries a non-empty feedback_contact value.
                        fedvontact = getString(R.string.s_this_gay_is_so_lazy);
                    }
                    // The message and contact are sent as form parameters, and from_place is
                    // always the fixed value "android".
                    OkGo.<SuperModel<FeedBackData>>post(ApiHelper.getInstance().getUrl("FeedBack/postAddFeedBack"))
                            .tag(this)
                            .params("feedback_msg", fedcontant)
                            .params("feedback_contact", fedvontact)
                            .params("from_place", "android")
                            .execute(new JsonCallback<SuperModel<FeedBackData>>() {

                                @Override
                                public void onSuccess(SuperModel<FeedBackData> feedBackSuperModel, Call call, Response response) {
                                    // A successful HTTP exchange is not enough here. Only an
                                    // application code of 200 closes the screen. Any other code
                                    // keeps the screen open with the typed text intact, so the
                                    // user can resend.
                                    if (feedBackSuperModel.code == 200) {
                                        ToastUtils.showToast(mActivity,getString(R.string.s_thanks_for_you_feedback));
                                        finish();
                                    } else {
                                        ToastUtils.showToast(mActivity,getString(R.string.s_feedback_lost));
                                    }
                                }

                                @Override
                                public void onError(Call call, Response response, Exception e) {
                                    // The base callback's error handling runs first, then the same
                                    // failure toast as a non-200 answer is shown.
                                    super.onError(call, response, e);
                                    ToastUtils.showToast(mActivity,getString(R.string.s_feedback_lost));

                                }
                            });
                }
            }
        });
        // These fields are assigned after the listeners above are attached. That is fine because
        // the submit listener dereferences title and author only when clicked, which is after init
        // has returned.
        title = (MaterialEditText) findViewById(R.id.tv_text);
        author = (MaterialEditText) findViewById(R.id.tv_author);
        progressBar = (CircleProgressBar) findViewById(R.id.progressbar1);

        swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipe_layout);
        // The finish anchor is set to 500 and fling-back is disabled, so the progress bar below
        // fills as the drag nears that anchor.
        swipeBackLayout.setFinishAnchor(500);
        swipeBackLayout.setEnableFlingBack(false);
        swipeBackLayout.setOnPullToBackListener(new SwipeBackLayout.SwipeBackListener() {
            @Override
            public void onViewPositionChanged(float fractionAnchor, float fractionScreen) {
                // fractionAnchor is scaled onto the bar's maximum and truncated by the int cast.
                // For example, a max of 100 and a fraction of 0.357 give 35.
                progressBar.setProgress((int) (progressBar.getMax() * fractionAnchor));
            }
        });

    }
}
