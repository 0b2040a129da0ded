/*
 * DialogFragment that shows a ProgressDialog with the message given to newInstance. The message
 * sits in the arguments, so a recreated fragment shows it again. setCancelable(false) keeps back
 * and outside taps from dismissing it, so whoever shows it must dismiss it.
 */
package com.evvotec.zeroandroid.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * The waiting dialog of the old screens (MainBaseActivity.showLoadingDialog): its message, not
 * cancelable.
 */
public class LoadingDialogFragment extends DialogFragment {

    public static LoadingDialogFragment newInstance(String msg) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getArguments().getString("msg"));
        return dialog;
    }
}
