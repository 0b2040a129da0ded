/*
 * Shows a transparent dialog whose background view fades to 0.8 alpha while its action buttons
 * slide upward with an overshoot. newInstance stores title, type and isFull as arguments, and
 * onCreateDialog reads them back, picks the theme and inflates the layout. Through setView, it
 * then wires the clicks and starts the entry animation. Any click fades the root view out, and
 * only when that fade ends is the dialog dismissed and the matching ActionListener method called.
 * addActionListener therefore has to be called before the user picks the photo, gallery or third
 * option.
 */
package com.talberen.layerpanel.viewhelper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.talberen.layerpanel.fragments.ActionListener;
import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.utils.ObjectAnimUtils;
import com.evvotec.zeroandroid.utils.UiUtils;
import com.socks.library.KLog;

public class AddImageDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Chooses the entry animation in startAnim: 1 slides all three buttons, 2 slides only photo
     * and gallery, and any other value slides none.
     */
    private int type;
    /**
     * Pixel distance derived from 260 dp and set in onCreateDialog; the buttons move from 0 to
     * minus this value, that is upward.
     */
    private int translationY;
    private String title;
    private View background;
    private TextView tvGallery;
    private TextView tvJinxuan;
    private TextView tvPhoto;
    private View rootView;
    ActionListener mActionListener;

    /**
     * Keeping the values in the arguments Bundle lets them survive the fragment being recreated;
     * the keys must match the reads in onCreateDialog.
     */
    public static AddImageDialogFragment newInstance(String title, int type,boolean isFull) {
        AddImageDialogFragment frag = new AddImageDialogFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("title", title);
        args.putBoolean("isFull", isFull);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        translationY = UiUtils.dip2px(getActivity(), 260f);

        title = this.getArguments().getString("title");
        type = this.getArguments().getInt("type");

        Dialog dialog;
        if (getArguments().getBoolean("isFull") == true) {

            dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        }else{

            dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        }

        rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_get_image_fragment, null);

        // A black drawable at alpha 0 leaves the window itself see-through, so any visible dimming
        // comes only from the background view's alpha animation.
        Drawable d = new ColorDrawable(Color.BLACK);
        d.setAlpha(0);
        dialog.getWindow().setBackgroundDrawable(d);

        dialog.getWindow().setContentView(rootView);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;



        dialog.setCanceledOnTouchOutside(true);


        // Runs after the root view is inflated and set as content, since it looks up children and
        // starts animating at once.
        setView(rootView);

        return dialog;

    }


    /**
     * Every clickable view, including the root, routes to onClick, which maps each id to an exit
     * code.
     */
    private void setView(View view){

        background = view.findViewById(R.id.background);
        View rlRoot = view.findViewById(R.id.dialog_root);
        rlRoot.setOnClickListener(this);
        tvPhoto = (TextView) view.findViewById(R.id.tv_action_photo);
        tvPhoto.setOnClickListener(this);
        tvGallery = (TextView) view.findViewById(R.id.tv_action_gallery);
        tvGallery.setOnClickListener(this);
        tvJinxuan = (TextView) view.findViewById(R.id.tv_action_jinxuan);
        tvJinxuan.setOnClickListener(this);

        startAnim();

    }

    private void startAnim(){

        ObjectAnimator back = ObjectAnimator.ofFloat(background, "alpha", 0.0f,0.8f);
        back.setDuration(500).start();

        switch (type) {

            case 1:

                setTranslateAnim(tvPhoto, 1);
                setTranslateAnim(tvGallery, 2);
                setTranslateAnim(tvJinxuan, 3);

                break;

            case 2:

                setTranslateAnim(tvPhoto, 1);
                setTranslateAnim(tvGallery, 2);
                break;

        }

    }

    public void addActionListener(ActionListener actionListener) {

        this.mActionListener = actionListener;

        }




    /**
     * Delegates to ObjectAnimUtils, animating translationY from 0 to -translationY with an
     * OvershootInterpolator, so the button passes its end point and settles back.
     */
    private void setTranslateAnim(View view, int i) {

        ObjectAnimUtils.getInstance().setTranslateAnim(view, i, 400, "translationY", new OvershootInterpolator(), 0, -translationY);

    }
    /**
     * Fades rootView from 0.8 to 0 over 300 ms. Code 0 matches no case in onAnimationEnd, so it
     * only dismisses, while 1, 2 and 3 also call openCamera, openGallery or otherAtion(3).
     */
    private void animExit(final int i){

        final  ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rootView, "alpha",0.8f,0f).setDuration(300);
        objectAnimator.start();
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

               AddImageDialogFragment.this.dismiss();

                switch (i) {

                    case 1:
                        mActionListener.openCamera();
                        break;
                    case 2:
                        mActionListener.openGallery();
                        break;
                    case 3:
                        mActionListener.otherAtion(i);
                        break;



                }


            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


    }



    @Override
    public void onClick(View v) {
        // The catch covers only this synchronous dispatch; the listener calls happen later in
        // onAnimationEnd, outside it.
        try {

            switch (v.getId()) {

                // Tapping the root outside the buttons closes the dialog with code 0 and calls no
                // listener method.
                case R.id.dialog_root:

                    animExit(0);

                    break;

                case R.id.tv_action_photo:

                    KLog.e("拍照");
                    animExit(1);
                    break;

                case R.id.tv_action_gallery:
                    KLog.e("相册");
                    animExit(2);
                    break;

                case R.id.tv_action_jinxuan:

                    KLog.e("精选");
                    animExit(3);
                    break;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
