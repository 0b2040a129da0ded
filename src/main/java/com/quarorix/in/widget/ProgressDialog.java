/*
 * Loading dialog with optional tip text that appears once the dialog is created. The constructors
 * set either the default theme or a given one, and optionally the tip. onCreate shows the tip view
 * only for a non-empty tip, and setTips updates the view only after that lookup has happened.
 */
package com.quarorix.in.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quarorix.in.R;

public class ProgressDialog extends Dialog {

    protected String tips;
    protected TextView tipsView;

    public ProgressDialog(Context context) {
        super(context, R.style.lofterin_progress_dialog);
    }

    public ProgressDialog(Context ctx, String tips) {
        super(ctx, R.style.lofterin_progress_dialog);
        this.tips = tips;
    }


    public ProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public ProgressDialog(Context ctx, int theme, String tips) {
        super(ctx, theme);
        this.tips = tips;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lofterin_loading_layout);
        // With an empty tip, tipsView stays null, so later setTips calls only store the text.
        if (!TextUtils.isEmpty(tips)) {
            tipsView = (TextView)findViewById(R.id.custom_progress_tips);
            if (tipsView != null) {
                tipsView.setVisibility(View.VISIBLE);
                tipsView.setText(tips);
            }
        }
    }

    public void setTips(String tips) {
        this.tips = tips;
        if (tipsView != null) {
            tipsView.setText(tips);
        }
    }

    @Override
    public void cancel() {
        // cancel is posted to the decor view so Dialog.cancel runs later from its message queue
        // rather than inside the caller; without a decor view nothing is cancelled.
        View view = getWindow().getDecorView();
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    ProgressDialog.super.cancel();
                }
            });
        }
    }
}
