/*
 * Shows a save-choice dialog whose two buttons and root view all report to a single listener
 * supplied by the caller through addOnClick. The same listener is also called with the root view
 * when the dialog is cancelled or when close() runs. The listener therefore has to treat a
 * root-view click as a request to close. addOnClick must be called before the dialog is created,
 * because onCreateDialog attaches whatever listener the field holds at that moment.
 */
package com.evvotec.zeroandroid.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.evvotec.zeroandroid.R;

public class SaveSelectorFragment extends DialogFragment {

    private View dialog_root;
    View.OnClickListener mOnClickListener;


    public static SaveSelectorFragment newInstance(String title, boolean isFull) {
        SaveSelectorFragment frag = new SaveSelectorFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putBoolean("isFull", isFull);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog;
        // If the argument is missing the dialog defaults to the fullscreen translucent theme.
        boolean isFull = getArguments().getBoolean("isFull", true);
        //不管是否全屏都向Dialog中加入xml文件
        if (isFull) {
            dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        } else {
            dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        }
        dialog_root = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_save, null);
        dialog.getWindow().setContentView(dialog_root);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(true);

        // The field is read only once here. If addOnClick has not run yet, both buttons and the
        // root get a null listener.
        dialog_root.findViewById(R.id.save_to_draft).setOnClickListener(mOnClickListener);
        dialog_root.findViewById(R.id.save_to_share).setOnClickListener(mOnClickListener);
        dialog_root.setOnClickListener(mOnClickListener);
        return dialog;
    }


    /**
     * Only stores the listener. It has no effect on a dialog that onCreateDialog has already
     * built.
     */
    public void addOnClick(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    //Dialog消失所要做的工作
    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling by touching outside or pressing back is reported to the listener as a click
        // on the root view. Nothing is reported if no listener was set.
        super.onCancel(dialog);
        if (mOnClickListener != null) {
            mOnClickListener.onClick(dialog_root);
        }
    }

    //在外部也可以执行关闭
    public void close() {
        // Reports a root-view click to the listener, like cancelling does, but does not dismiss
        // the dialog itself.
        if (mOnClickListener != null) {
            mOnClickListener.onClick(dialog_root);
        }
    }
}
