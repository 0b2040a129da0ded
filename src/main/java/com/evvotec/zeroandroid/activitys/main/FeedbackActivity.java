/*
 * Sends user feedback to the server and reports the outcome. The confirm button reads the trimmed
 * feedback and author text and passes both to RequestManager under request code 211. The reply
 * reaches messageHandler as message 501 or 502. A SwipeBackLayout closes the screen on a pull
 * gesture and feeds the pull progress into a circular progress bar.
 */
package com.evvotec.zeroandroid.activitys.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.RequestManager;
import com.evvotec.zeroandroid.datas.model.FeedBackModel;
import com.evvotec.zeroandroid.utils.ToastUtils;
import com.evvotec.zeroandroid.utils.swpieback.SwipeBackLayout;
import com.evvotec.zeroandroid.views.progressbar.CircleProgressBar;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * Description : 建议与反馈
 */
public class FeedbackActivity extends BaseActivity {
    private SwipeBackLayout swipeBackLayout;
    private MaterialEditText contentEdit;
    private MaterialEditText authorEdit;
    private CircleProgressBar progressBar;
    /**
     * The no-argument Handler attaches to the Looper of the thread that builds the activity,
     * normally the main thread, so handleMessage may show toasts and call finish directly.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // request succeeded
                case 501:
                    FeedBackModel feedBackModel = (FeedBackModel) msg.obj;
                    // The screen closes only when the server answers with code 200; any other code
                    // gets the same failure toast as a failed request.
                    if(feedBackModel.code == 200){
                        ToastUtils.show(currentActivity, getString(R.string.s_thanks_for_you_feedback));
                        finish();
                    }else{
                        ToastUtils.show(currentActivity,getString(R.string.s_feedback_lost));
                    }
                    break;
                // request failed
                case 502:
                    ToastUtils.show(currentActivity,getString(R.string.s_feedback_lost));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // contentEdit and authorEdit are assigned further down in initViews, but this listener
        // reads them only at click time, after initViews has finished.
        findViewById(R.id.edit_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String feedback = contentEdit.getText().toString().trim();
                String author = authorEdit.getText().toString().trim();
                // The text is trimmed first, so feedback made only of spaces counts as empty and
                // nothing is sent.
                if(TextUtils.isEmpty(feedback)){
                    ToastUtils.show(currentActivity,getString(R.string.s_not_forget_write_feedback));
                    return;
                }
                // An empty author is not an error; a placeholder string resource is sent in its
                // place.
                if(TextUtils.isEmpty(author)){
                    author = getString(R.string.s_this_gay_is_so_lazy);
                }
                // The array order is feedback, then author. The answer comes back through
                // messageHandler, which handles message codes 501 and 502.
                RequestManager.getInstance().request(currentActivity,messageHandler, 211,0,new String[]{feedback,author},null);
            }
        });
        contentEdit = (MaterialEditText) findViewById(R.id.tv_text);
        authorEdit  = (MaterialEditText) findViewById(R.id.tv_author);

        progressBar = (CircleProgressBar) findViewById(R.id.progressbar1);
        swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipe_layout);
        swipeBackLayout.setFinishAnchor(500.0F);
        swipeBackLayout.setEnableFlingBack(false);
        swipeBackLayout.setOnPullToBackListener(new SwipeBackLayout.OnPullToBackListener() {
            @Override
            public void onPull(float progress, float upProgress) {
                // This scales the pull fraction to the bar's maximum and truncates it. For
                // example, with a maximum of 100, a progress of 0.356 gives 35.
                int process = (int) (progressBar.getMaxProgress() * progress);
                progressBar.setProgress(process);
            }
        });
    }
}
