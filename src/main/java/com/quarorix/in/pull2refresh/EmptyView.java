package com.quarorix.in.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarorix.in.R;

/** What a list shows when it has nothing: an image, a line of text and a retry button (layout lofterin_empty). */
public class EmptyView extends LinearLayout {

    /**
     * The constructor used when inflating from XML; it finds no children itself.
     */
    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every setter looks its child up by id on each call. Until the children are added the lookup
     * gives null and the call throws.
     */
    public void setImageView(int resId) {
        ((ImageView) findViewById(R.id.no_data_img)).setImageResource(resId);
    }

    public void setContent(String content) {
        ((TextView) findViewById(R.id.no_data_title)).setText(content);
    }

    public void setButtonVisible(boolean visible) {
        // GONE, so the hidden button leaves no gap.
        findViewById(R.id.no_data_btn).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        findViewById(R.id.no_data_btn).setOnClickListener(listener);
    }
}
