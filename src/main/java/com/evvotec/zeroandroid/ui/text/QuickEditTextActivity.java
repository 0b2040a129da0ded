/*
 * Edits a text and its author name and hands both back to the caller as a result. The launching
 * intent may carry "text" and "textName" to prefill the fields. On confirm, the same intent is
 * overwritten with the field contents and returned with RESULT_OK. The back icon finishes without
 * setting a result. A swipe-back layout closes the screen on a pull, while a circular progress bar
 * follows how far the pull has come toward its anchor.
 */
package com.evvotec.zeroandroid.ui.text;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.utils.swpieback.SwipeBackLayout;
import com.evvotec.zeroandroid.views.progressbar.CircleProgressBar;
import com.rengwuxian.materialedittext.MaterialEditText;

public class QuickEditTextActivity extends FragmentActivity{


    private MaterialEditText title, author;
    private CircleProgressBar progressBar;
    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quickedit);
        initViews();
        // Both fields are filled only when "text" is present. initViews must run first so that
        // title and author are not null.
        if(getIntent() != null && getIntent().getStringExtra("text")!=null){
            title.setText(getIntent().getStringExtra("text"));
            author.setText(getIntent().getStringExtra("textName"));
        }
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.edit_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reusing the launching intent keeps any other extras the caller sent, so they
                // come back with the result.
                Intent intent = getIntent();
                intent.putExtra("text", title.getText().toString());
                intent.putExtra("textName", author.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // The click listeners above read these fields only when tapped, so assigning them after
        // the listeners are registered is still in time.
        title = (MaterialEditText) findViewById(R.id.tv_text);
        author = (MaterialEditText) findViewById(R.id.tv_author);
        progressBar = (CircleProgressBar) findViewById(R.id.progressbar1);
        swipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipe_layout);
        swipeBackLayout.setFinishAnchor(500);
        swipeBackLayout.setEnableFlingBack(false);
        swipeBackLayout.setOnPullToBackListener(new SwipeBackLayout.SwipeBackListener() {
            @Override
            public void onViewPositionChanged(float fractionAnchor, float fractionScreen) {
                // Maps the pull fraction onto the bar's range: with a max of 100 and a fraction of
                // 0.25, the bar shows 25, and the cast drops any fractional part.
                progressBar.setProgress((int) (progressBar.getMax() * fractionAnchor));
            }
        });

    }
}
