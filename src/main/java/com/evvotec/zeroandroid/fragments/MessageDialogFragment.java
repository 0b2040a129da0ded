/*
 * DialogFragment that shows an AlertDialog with the message given to newInstance and one OK
 * button. The button has no listener, so a tap only dismisses the dialog. The message is kept in
 * the arguments and is shown again if the fragment is recreated.
 */
package com.evvotec.zeroandroid.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A message for the user with one button that closes it (MainBaseActivity.showFinishDialog).
 */
public class MessageDialogFragment extends DialogFragment {

    public static MessageDialogFragment newInstance(String msg) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("msg"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
