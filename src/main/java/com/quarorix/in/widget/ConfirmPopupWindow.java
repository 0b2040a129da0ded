/*
 * Builds a confirmation popup, fills in its title, message and button labels, and shows it
 * vertically centred. The constructor picks one of two layouts by whether a cancel label is given.
 * It caches the child views in fields that every later setter and show method uses. The cancel
 * views and the no-remind checkbox are looked up only when cancelBtnText is non-empty. Styling
 * setters return this so they can be chained before a show call, and the OK listener is attached
 * only when the popup is shown.
 */
package com.quarorix.in.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarorix.in.R;

public class ConfirmPopupWindow extends PopupWindow {

    public ConfirmPopupWindow(Context context, String title, String content, String okBtnText, String cancelBtnText) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // An empty or null cancelBtnText selects the layout without a cancel button; the same test
        // is repeated below to decide which views get looked up.
        if (!TextUtils.isEmpty(cancelBtnText)) {
            contentView = inflater.inflate(R.layout.lofterin_confirm_window, null);
        } else {
            contentView = inflater.inflate(R.layout.lofterin_confirm_window_no_cancel, null);
        }
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup receive key events such as the back key instead of the window
        // beneath it.
        setFocusable(true);

        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // PopupWindow draws this ColorDrawable as its background behind the inflated content.
        setBackgroundDrawable(dw);

        titleView = (TextView)contentView.findViewById(R.id.confirm_title);
        // A null or empty title hides the title row with GONE, so it takes no space.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        messageView = (TextView)contentView.findViewById(R.id.confirm_content);
        messageView.setText(content);
        noRemindLayout = contentView.findViewById(R.id.no_remind_layout);
        // With a cancel button, the no-remind row starts INVISIBLE, keeping its space, and its
        // checkbox starts selected; setNoRemindListener can make the row visible later.
        if (!TextUtils.isEmpty(cancelBtnText)) {
            noRemindLayout.setVisibility(View.INVISIBLE);
            noRemindChoice = (ImageView)contentView.findViewById(R.id.no_remind_choice);
            noRemindChoice.setSelected(true);
        }

        okButton = contentView.findViewById(R.id.ok_btn);
        okText = (TextView)contentView.findViewById(R.id.ok_text);
        okText.setText(okBtnText);

        if (!TextUtils.isEmpty(cancelBtnText)) {
            cancelButton = contentView.findViewById(R.id.cancel_btn);
            cancelText = (TextView)contentView.findViewById(R.id.cancel_text);
            cancelText.setText(cancelBtnText);
            cancelText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
            cancelText.getPaint().setFakeBoldText(true);
            // The default cancel action only dismisses; showWithListeners can replace it with a
            // caller's listener.
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // The title and OK label are made bold both through the typeface and through the paint's
        // fake-bold flag; unboldTitle and unboldButtons switch back to a NORMAL style.
        titleView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        titleView.getPaint().setFakeBoldText(true);

        okText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        okText.getPaint().setFakeBoldText(true);

        this.setAnimationStyle(R.style.lofterin_search_popup_animation_style);
    }

    /**
     * Sets text even when the title row was hidden for an empty title; it does not make the row
     * visible again.
     */
    public void setTitle(String title){
        titleView.setText(title);
    }

    public void setMessage(String msg) {
        messageView.setText(msg);
    }

    public void setOkText(String okTxt) {
        okText.setText(okTxt);
    }

    /**
     * cancelText is assigned only when the constructor received a non-empty cancel label.
     */
    public void setCancelText(String cancelTxt) {
        cancelText.setText(cancelTxt);
    }

    public void show() {
        // The content view supplies the window token for showAtLocation; CENTER_VERTICAL with zero
        // offsets centres the popup vertically.
        showAtLocation(contentView, Gravity.CENTER_VERTICAL, 0, 0);
    }

    /**
     * The OK button has no listener until this method runs, and each call replaces the earlier
     * listener before showing.
     */
    public void showWithOkListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
        showAtLocation(contentView, Gravity.CENTER_VERTICAL, 0, 0);
    }

    public void showWithListeners(View.OnClickListener okListener, View.OnClickListener cancelListener) {
        // The cancel listener is applied only when both it and the cancel button exist, otherwise
        // the dismiss-only default stays; the OK listener is passed on even when it is null.
        if (cancelListener != null && cancelButton != null) {
            cancelButton.setOnClickListener(cancelListener);
        }
        showWithOkListener(okListener);
    }

    /**
     * Returns this so the styling setters can be chained.
     */
    public ConfirmPopupWindow unboldTitle() {
        titleView.setTypeface(null, Typeface.NORMAL);
        return this;
    }

    public ConfirmPopupWindow unboldButtons() {
        okText.setTypeface(null, Typeface.NORMAL);
        cancelText.setTypeface(null, Typeface.NORMAL);
        return this;
    }

    public ConfirmPopupWindow setTitleSize(int size) {
        // Sizes are read in dip units, so 16 means 16 density-independent pixels.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        return this;
    }
    public ConfirmPopupWindow setTitleColor(int color) {
        titleView.setTextColor(color);
        return this;
    }

    public ConfirmPopupWindow setMessageSize(int size) {
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        return this;
    }
    public ConfirmPopupWindow setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
        return this;
    }

    public ConfirmPopupWindow setMessageColor(int color) {
        messageView.setTextColor(color);
        return this;
    }

    /**
     * Reports the selected flag that the no-remind click handler toggles; it starts true when the
     * constructor had a cancel label.
     */
    public boolean isNoRemindChecked() {
        return noRemindChoice.isSelected();
    }

    public ConfirmPopupWindow setOkTextColor(int color) {
        okText.setTextColor(color);
        return this;
    }

    public ConfirmPopupWindow setOkTextSize(int size) {
        okText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        return this;
    }

    public ConfirmPopupWindow setCancelTextColor(int color) {
        cancelText.setTextColor(color);
        return this;
    }

    public ConfirmPopupWindow setCancelTextSize(int size) {
        cancelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        return this;
    }

    /**
     * A null listener hides the no-remind row. Otherwise the row is shown, and each tap on the
     * checkbox calls the listener and then flips the image and the selected state.
     */
    public void setNoRemindListener(final View.OnClickListener listener) {
        if (listener == null) {
            noRemindLayout.setVisibility(View.INVISIBLE);
        } else {
            noRemindLayout.setVisibility(View.VISIBLE);
            noRemindChoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller's listener runs before the toggle, so inside it isSelected still
                    // reports the state from before this tap.
                    listener.onClick(v);
                    // The image is swapped to the opposite state and the flag is flipped to match;
                    // for example, selected true shows the unsel image and ends as false.
                    if (noRemindChoice.isSelected()) {
                        noRemindChoice.setImageResource(R.drawable.lofterin_no_remind_unsel);
                    } else {
                        noRemindChoice.setImageResource(R.drawable.lofterin_no_remind_sel);
                    }
                    noRemindChoice.setSelected(!noRemindChoice.isSelected());
                }
            });
        }
    }

    /**
     * View references cached by the constructor; cancelButton, cancelText and noRemindChoice stay
     * null when no cancel label was given.
     */
    private View contentView;
    private TextView titleView;
    private TextView messageView;
    private View noRemindLayout;
    private ImageView noRemindChoice;
    private View okButton;
    private TextView okText;
    private View cancelButton;
    private TextView cancelText;
}
