/*
 * Lets the user edit a text and its author name and hands both back to the caller. The fields are
 * prefilled from the launching intent's "text" and "textName" extras. onCreate runs initViews
 * before filling them because the edit fields are only looked up there. Confirming writes the
 * edited values into the same intent and finishes with RESULT_OK. A swipe-back layout drives a
 * circular progress bar as the screen is pulled.
 */
package com.evvotec.zeroandroid.activitys.text;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.utils.swpieback.SwipeBackLayout;
import com.evvotec.zeroandroid.views.progressbar.CircleProgressBar;
import com.rengwuxian.materialedittext.MaterialEditText;

public class QuickEditTextActivity extends FragmentActivity
{
    private MaterialEditText authorEdit;
    private MaterialEditText textEdit;
    private CircleProgressBar progressBar;
    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quickedit);
        initViews();
        // The author is only prefilled alongside a text; "textName" has no check of its own.
        if (getIntent() != null && getIntent().getStringExtra("text") != null)
        {
            textEdit.setText(getIntent().getStringExtra("text"));
            authorEdit.setText(getIntent().getStringExtra("textName"));
        }
    }

    private void initViews()
    {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                QuickEditTextActivity.this.finish();
            }
        });
        findViewById(R.id.edit_ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reusing the launching intent means any other extras it carried go back to the
                // caller as well.
                Intent intent = QuickEditTextActivity.this.getIntent();
                intent.putExtra("text", QuickEditTextActivity.this.textEdit.getText().toString());
                intent.putExtra("textName", QuickEditTextActivity.this.authorEdit.getText().toString());
                // RESULT_OK tells the caller the edits were confirmed; leaving with the back
                // button returns no result.
                QuickEditTextActivity.this.setResult(RESULT_OK, intent);
                QuickEditTextActivity.this.finish();
            }
        });
        // These lookups come after the listeners are set, which works because the listeners read
        // the fields only when tapped.
        this.textEdit = ((MaterialEditText)findViewById(R.id.tv_text));
        this.authorEdit = ((MaterialEditText)findViewById(R.id.tv_author));

        this.progressBar = ((CircleProgressBar)findViewById(R.id.progressbar1));
        this.swipeBackLayout = ((SwipeBackLayout)findViewById(R.id.swipe_layout));
        this.swipeBackLayout.setFinishAnchor(500.0F);
        this.swipeBackLayout.setEnableFlingBack(false);
        this.swipeBackLayout.setOnPullToBackListener(new SwipeBackLayout.OnPullToBackListener()
        {
            @Override
            public void onPullToBack(float flingLimitMax, float flingLimitMin)
            {
                // flingLimitMax is scaled into the bar's range and truncated by the int cast: with
                // a max of 100, 0.4 gives 40 and 0.999 gives 99.
                QuickEditTextActivity.this.progressBar.setProgress((int)(QuickEditTextActivity.this.progressBar.getMax() * flingLimitMax));
            }
        });
    }
}
