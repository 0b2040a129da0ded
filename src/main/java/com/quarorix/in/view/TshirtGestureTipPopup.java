/*
 * Shows a full-screen, focusable popup with a gesture tip over a translucent white background.
 * Tapping anywhere on the tip view dismisses it.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.quarorix.in.R;

public class TshirtGestureTipPopup extends PopupWindow {
    public TshirtGestureTipPopup(Context context) {
        super(context);

        View tipView = LayoutInflater.from(context).inflate(R.layout.lofterin_tshirt_gesture_tip, null);

        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // The ARGB colour is white with an alpha of 0xFA.
        this.setBackgroundDrawable(new ColorDrawable(0xFAFFFFFF));
        this.setContentView(tipView);
    }
}
