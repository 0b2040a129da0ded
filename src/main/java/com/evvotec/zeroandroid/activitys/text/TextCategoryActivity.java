/*
 * Shows the category picker. It inflates the selection layout, lets the back icon close the screen
 * and places a CategoryFragment in the container under the tag "one". Because it uses replace, a
 * rerun of onCreate swaps in a fresh fragment rather than stacking a second one.
 */
package com.evvotec.zeroandroid.activitys.text;

import android.os.Bundle;
import android.view.View;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.fragments.CategoryFragment;

public class TextCategoryActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TextCategoryActivity.this.finish();
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new CategoryFragment(), "one").commit();
    }
}
