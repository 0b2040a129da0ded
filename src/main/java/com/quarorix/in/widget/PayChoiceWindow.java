/*
 * Popup offering two payment choices whose click handlers are supplied by the caller. The
 * constructor inflates the layout and hides the second option when the application reports that
 * pay is unsupported. setPayListeners attaches both handlers and then shows the popup, so it also
 * serves as the show call.
 */
package com.quarorix.in.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quarorix.in.R;
import com.quarorix.in.activity.QuarorixInApplication;

public class PayChoiceWindow extends PopupWindow {

    public PayChoiceWindow(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.lofterin_pay_sel_window, null);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);

        ColorDrawable dw = new ColorDrawable(0xb2000000);
        setBackgroundDrawable(dw);

        this.setAnimationStyle(R.style.lofterin_search_popup_animation_style);

        alipayLayout = contentView.findViewById(R.id.zhifubao_layout);
        wechatLayout = contentView.findViewById(R.id.wexin_layout);

        // The WeChat option is removed from the layout when QuarorixInApplication reports that pay
        // is not supported.
        wechatLayout.setVisibility(QuarorixInApplication.getInstance().isPaySupported() ? View.VISIBLE : View.GONE);

        // Outside touches dismiss the popup, and taps on the content area that the options don't
        // consume also dismiss it through the listener below.
        setOutsideTouchable(true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setPayListeners(View.OnClickListener  alipay, View.OnClickListener wechat) {
        alipayLayout.setOnClickListener(alipay);
        // A GONE option cannot be tapped, so its listener stays unused while pay is unsupported.
        wechatLayout.setOnClickListener(wechat);

        // Each call re-attaches both listeners and shows the popup again, centred vertically.
        showAtLocation(contentView, Gravity.CENTER_VERTICAL, 0, 0);
    }

    private View contentView;
    private View alipayLayout;
    private View wechatLayout;
}
