/*
 * Dialog that collects a code in a text field and passes a non-empty entry to a registered
 * OnCouponSubmitListener. The constructor builds the views and wires the cancel button to dismiss.
 * Both the confirm button and the keyboard's done action call submit. It also queues a focus
 * request that opens the soft keyboard. The callback must be set before the user submits, and the
 * stored context is cleared on dismiss.
 */
package com.quarorix.in.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quarorix.in.R;

public class CouponDialog extends Dialog {

    EditText inputEdit;
    Button confirmButton, cancelButton;
    Context context;

    /**
     * Receives the entered text; submit calls it only for a non-empty string.
     */
    public interface OnCouponSubmitListener{
        public void onSubmit(String code);
    }

    OnCouponSubmitListener callback;

    public void setCallback(OnCouponSubmitListener callback) {
        this.callback = callback;
    }

    public CouponDialog(Context context) {
        // initViews runs before context is assigned, but it uses context only inside a posted
        // Runnable, and that runs after this constructor returns.
        super(context, R.style.lofterin_coupon_pop_window);
        initViews();
        this.context = context;
    }

    private void initViews() {
        setContentView(R.layout.lofterin_coupon_convert_dialog_layout);
        inputEdit = (EditText)findViewById(R.id.et_input);
        cancelButton = (Button)findViewById(R.id.btn_cancle);
        confirmButton = (Button)findViewById(R.id.btn_comfirm);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 输入法"确认"键的动作
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                    // Returning true consumes the done action; other actions return false so
                    // default handling continues.
                    return true;
                }
                return false;
            }
        });

        // Posting defers the focus request until the view's message queue runs it; the keyboard is
        // opened only if requestFocus succeeds.
        inputEdit.post(new Runnable() {
            public void run() {
                if (inputEdit.requestFocus()) {
                    InputMethodManager imgr = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imgr.showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    private void submit() {
        String code = inputEdit.getText().toString();
        // Empty text is ignored, but whitespace-only text is still passed to the callback.
        if (code != null && !code.equals("")) {
            callback.onSubmit(code);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The Context reference is dropped once the dialog is closed.
        context = null;
    }
}
