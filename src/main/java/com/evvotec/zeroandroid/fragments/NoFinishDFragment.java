/*
 * Shows a full-window translucent dialog with a title taken from its arguments, plays a spring
 * animation on the rebound layout, and dims the background in after a short delay. The back icon
 * fades the background out, and the dialog is dismissed only when that fade ends. Touching outside
 * the content cancels it.
 */
package com.evvotec.zeroandroid.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.utils.ReboundUtils;

public class NoFinishDFragment extends DialogFragment implements View.OnClickListener {

    private View dialog_root;
    private View background;
    LinearLayout linearLayout;

    public static NoFinishDFragment newInstance(String title) {
        NoFinishDFragment frag = new NoFinishDFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog_root = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_nofinish, null);
        // A black drawable at alpha 0 leaves the window transparent, so all dimming comes from the
        // background view's alpha.
        Drawable bgDrawable = new ColorDrawable(Color.BLACK);
        bgDrawable.setAlpha(0);
        dialog.getWindow().setBackgroundDrawable(bgDrawable);
        dialog.getWindow().setContentView(dialog_root);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(true);
        // The root is registered here, but onClick handles only iv_back, so a tap on the root
        // itself changes nothing.
        dialog_root.setOnClickListener(this);
        background = dialog_root.findViewById(R.id.background);

        TextView textView = (TextView) dialog_root.findViewById(R.id.text);
        // A null title from newInstance reaches setText unchanged.
        String title = getArguments().getString("title");

        textView.setText(title);
        linearLayout = (LinearLayout) dialog_root.findViewById(R.id.rebound);

        dialog_root.findViewById(R.id.iv_back).setOnClickListener(this);

        // The spring starts while the dialog is still being built, before the window is shown.
        ReboundUtils.getInstance().startSpring(linearLayout);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Waits 100 ms after onStart before fading in the background; the Handler is created on
        // the thread running onStart.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setView(dialog_root);
            }
        }, 100);
    }

    private void setView(View view) {
        startAnimIn();
    }

    private void startAnimIn() {
        //背景透明度
        ObjectAnimator animator = ObjectAnimator.ofFloat(background, "alpha", 0.f, 0.7f).setDuration(500);
        animator.start();
    }

    private void startAnimOut() {
        // Fades the background from 0.7 to 0 over 300 ms. Dismissal waits for onAnimationEnd, so
        // the fade is seen in full.
        ObjectAnimator animator = ObjectAnimator.ofFloat(background, "alpha", 0.7f, 0.f);
        animator.setDuration(300).start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                startAnimOut();
                break;
        }
    }
}
