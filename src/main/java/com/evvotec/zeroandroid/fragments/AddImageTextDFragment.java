/*
 * Shows a full-window dialog menu whose action buttons slide up according to the integer type
 * given to newInstance. onCreateDialog reads the arguments, builds the translucent window and
 * calls setView, which wires every button to onClick and starts the entry animations. Each click
 * is mapped to an action code and handed to animExit. animExit fades the root out, and when the
 * fade ends it calls into the host activity (cast by type), writes a marker through Remember, or
 * starts another activity, then dismisses. The type field set in onCreateDialog is read by both
 * the entry animation and the exit handler.
 */
package com.evvotec.zeroandroid.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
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
import android.widget.Toast;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.ui.image.selectpic.SelectImageActivity;
import com.evvotec.zeroandroid.ui.image.webpic.AlbumDetailsActivity;
import com.evvotec.zeroandroid.ui.longtext.LongTextActivity;
import com.evvotec.zeroandroid.ui.samplepanel.FixedPanelActivity;
import com.evvotec.zeroandroid.ui.text.TextCategoryActivity;
import com.evvotec.zeroandroid.utils.CommonUtils;
import com.evvotec.zeroandroid.utils.ObjectAnimUtils;
import com.evvotec.zeroandroid.utils.Remember;
import com.evvotec.zeroandroid.utils.UiUtils;
import com.socks.library.KLog;


public class AddImageTextDFragment extends DialogFragment implements View.OnClickListener {

    private String title;

    private View rootView;
    private View background;
    private TextView tvPhoto;
    private TextView tvGallery;
    private TextView tvJinxuan;
    private TextView tvEdit;
    private TextView tvFastEdit;
    private TextView tvMoreText;
    private TextView tvSelector;
    /**
     * Upward distance in pixels that each animated button travels, converted from 260dp in
     * onCreateDialog.
     */
    private int translationY;
    /**
     * Chooses which buttons animate in startAnim and which host activity or stored value the exit
     * actions use; startAnim handles only values 1 to 6.
     */
    private int type;
    /**
     * Action codes handed from onClick to animExit. Codes 6 (fast edit) and 7 (more text) are used
     * as bare literals in both methods and must stay in step.
     */
    private static final int ACTION_EXIT_NONE = 0;//点击屏幕取消
    private static final int ACTION_EXIT_PHOTO = 1;//拍照
    private static final int ACTION_EXIT_EDIT = 2;//编辑
    private static final int ACTION_EXIT_GALLERY = 3;//相册
    private static final int ACTION_EXIT_JINGXUAN = 4;//精选
    private static final int ACTION_EXIT_SELECTOR = 5;//选择
    //添加fragment
    public static AddImageTextDFragment newInstance(String title, int type) {
        // Values go into the arguments Bundle so that onCreateDialog can read them back, including
        // after the framework re-creates the fragment.
        AddImageTextDFragment frag = new AddImageTextDFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Computed on every dialog creation because the conversion to pixels needs the current
        // activity.
        translationY = UiUtils.dip2px(getActivity(), 260);
        title = getArguments().getString("title");
        type = getArguments().getInt("type");
        Dialog dialog;
        // Type 4 uses the non-fullscreen translucent theme, so the status bar stays visible. Every
        // other type gets the fullscreen variant.
        if (type == 4) {
            dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        } else {
            dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        }
        rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment, null);
        // A black drawable at alpha 0 makes the window background transparent, so the only dimming
        // comes from the background view's animated alpha.
        Drawable bgDrawable = new ColorDrawable(Color.BLACK);
        bgDrawable.setAlpha(0);
        dialog.getWindow().setBackgroundDrawable(bgDrawable);
        dialog.getWindow().setContentView(rootView);
        // The attributes ask for a centered window that fills the parent in both directions.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(true);
        // Must run after rootView is inflated, because setView looks up every control inside it
        // and then starts the animations.
        setView(rootView);
        return dialog;
    }

    /**
     * Binds this fragment as click listener for the dialog root and all seven action texts, then
     * starts the entry animation. Tapping anywhere on the root outside a button reaches onClick as
     * ACTION_EXIT_NONE.
     */
    private void setView(final View view) {

        background = view.findViewById(R.id.background);

        view.findViewById(R.id.dialog_root).setOnClickListener(this);

        tvEdit = (TextView) view.findViewById(R.id.tv_action_edit);
        tvEdit.setOnClickListener(this);

        tvGallery = (TextView) view.findViewById(R.id.tv_action_gallery);
        tvGallery.setOnClickListener(this);

        tvJinxuan = (TextView) view.findViewById(R.id.tv_action_jinxuan);
        tvJinxuan.setOnClickListener(this);

        tvPhoto = (TextView) view.findViewById(R.id.tv_action_photo);
        tvPhoto.setOnClickListener(this);

        tvSelector = (TextView) view.findViewById(R.id.tv_action_selector);
        tvSelector.setOnClickListener(this);

        tvFastEdit = (TextView) view.findViewById(R.id.tv_action_fast_edit_text);
        tvFastEdit.setOnClickListener(this);
        tvMoreText = (TextView) view.findViewById(R.id.tv_action_selector_text);
        tvMoreText.setOnClickListener(this);

        startAnim();
    }


    /**
     * Fades the background from 0 to 0.8 alpha over 500 ms, then slides up only the buttons that
     * belong to the current type. Types 1 and 5 move fast edit and more text. Types 2, 4 and 6
     * move photo, gallery and jinxuan, and type 3 moves photo and gallery. The edit and selector
     * texts are never animated here.
     */
    private void startAnim() {
        //背景透明度
        ObjectAnimator animator = ObjectAnimator.ofFloat(background, "alpha", 0.f, 0.8f).setDuration(500);
        animator.start();

        switch (type) {
            case 1:
                setTranslateAnim(tvFastEdit, 1);
                setTranslateAnim(tvMoreText, 2);
                break;
            case 2:
                setTranslateAnim(tvPhoto, 1);
                setTranslateAnim(tvGallery, 2);
                setTranslateAnim(tvJinxuan, 3);
                break;
            case 3:
                setTranslateAnim(tvPhoto, 1);
                setTranslateAnim(tvGallery, 2);
                break;
            case 4:
                setTranslateAnim(tvPhoto, 1);
                setTranslateAnim(tvGallery, 2);
                setTranslateAnim(tvJinxuan, 3);
                break;
            case 5:
                setTranslateAnim(tvFastEdit, 1);
                setTranslateAnim(tvMoreText, 2);
                break;
            case 6:
                setTranslateAnim(tvPhoto, 1);
                setTranslateAnim(tvGallery, 2);
                setTranslateAnim(tvJinxuan, 3);
                break;
        }
    }


    /**
     * The second argument is the button's order (1, 2, 3), passed to ObjectAnimUtils as given. The
     * 0 to -translationY values on the translationY property end the view translationY pixels
     * above its laid-out position, with an overshoot.
     */
    private void setTranslateAnim(View view, int duration) {
        ObjectAnimUtils.getInstance().setTranslateAnim(view, duration, 400, "translationY", new OvershootInterpolator(), 0, -translationY);
    }

    /**
     * Fades the whole root from 0.8 to 0 alpha over 300 ms and runs the chosen action only in
     * onAnimationEnd. The listener is attached after start(), but the end callback comes later on
     * the same thread, so it still fires.
     */
    private void animExit(final int action) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, "alpha", 0.8f, 0.f).setDuration(300);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The casts to a specific host activity throw if the dialog was opened from
                // another screen. The catch below still dismisses in that case.
                try {
                    switch (action) {
                        case ACTION_EXIT_NONE:
                            dismiss();
                            break;
                        case ACTION_EXIT_PHOTO:
                            // Camera is opened only for type 3 (AlbumDetailsActivity) and type 4
                            // (LongTextActivity). Type 5 and all other types just dismiss.
                            if (type == 3) {
                                ((AlbumDetailsActivity) getActivity()).openCamera();
                            } else if (type == 4) {
                                ((LongTextActivity) getActivity()).openCamera();
                            } else if (type == 5) {

                            }
                            dismiss();
                            break;
                        case ACTION_EXIT_EDIT:
                            dismiss();
                            break;
                        case ACTION_EXIT_GALLERY:
                            // Gallery follows the same host rule as the camera: type 3 goes to
                            // AlbumDetailsActivity, type 4 to LongTextActivity, and any other type
                            // only dismisses.
                            if (type == 3) {
                                ((AlbumDetailsActivity) getActivity()).openPhotos();
                            } else if (type == 4) {
                                ((LongTextActivity) getActivity()).openPhotos();
                            }
                            dismiss();
                            break;
                        case ACTION_EXIT_JINGXUAN:
                            // Type 4 stores "Rich" under "selcetImage". Type 5 instead stores
                            // "Fixed" under "selcetText" and leaves "selcetImage" untouched. Every
                            // other type stores "Main" under "selcetImage". SelectImageActivity is
                            // then started in all cases.
                            if (type == 4) {
                                Remember.putString("selcetImage", "Rich");
                            } else if (type == 5) {
                                Remember.putString("selcetText", "Fixed");
                            } else {
                                Remember.putString("selcetImage", "Main");
                            }
                            getActivity().startActivity(new Intent(getActivity(), SelectImageActivity.class));
                            dismiss();
                            break;
                        // This code does nothing here and does not call dismiss.
                        case ACTION_EXIT_SELECTOR:
                            break;
                        // Fast edit: only type 5 calls quickEdit on FixedPanelActivity. The dialog
                        // is dismissed for every type.
                        case 6:
                            if (type == 5) {
                                ((FixedPanelActivity) getActivity()).quickEdit();
                            }

                            dismiss();
                            break;
                        case 7:
                            // More text: type 5 stores "Fixed" under "selcetText" and any other
                            // type stores "Main", then TextCategoryActivity is opened.
                            if (type == 5) {
                                Remember.putString("selcetText", "Fixed");
                            } else {
                                Remember.putString("selcetText", "Main");
                            }
                            getActivity().startActivity(new Intent(getActivity(), TextCategoryActivity.class));

                            dismiss();
                            break;
                        default:
                            dismiss();
                            break;
                    }
                } catch (Exception e) {
                    // Dismisses first so the dialog never stays on screen after a failed action,
                    // then prints the stack trace.
                    dismiss();
                    e.printStackTrace();
                }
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
        try {
            // Each recognised view id becomes one action code for animExit. Clicks from any other
            // id fall through the switch with no effect.
            switch (view.getId()) {
                case R.id.dialog_root:
                    animExit(ACTION_EXIT_NONE);
                    break;
                case R.id.tv_action_photo:
                    KLog.e("拍照");
                    animExit(ACTION_EXIT_PHOTO);
                    break;
                case R.id.tv_action_gallery:
                    KLog.e("相册");
                    animExit(ACTION_EXIT_GALLERY);
                    break;
                case R.id.tv_action_jinxuan:
                    KLog.e("精选");
                    animExit(ACTION_EXIT_JINGXUAN);
                    break;
                case R.id.tv_action_edit:
                    KLog.e("编辑");
                    // The edit button shows a long toast before fading out; its exit action only
                    // dismisses.
                    Toast.makeText(getActivity(), "编辑", Toast.LENGTH_LONG).show();
                    animExit(ACTION_EXIT_EDIT);
                    break;
                case R.id.tv_action_selector:
                    // A tap rejected by isFastDoubleClick(1000) is ignored, so repeated taps do
                    // not start several exit animations.
                    if (!CommonUtils.getInstance().isFastDoubleClick((1000))) {
                        KLog.e("选择");
                        animExit(ACTION_EXIT_SELECTOR);
                    }
                    break;
                case R.id.tv_action_fast_edit_text:
                    KLog.e("快速编辑");
                    // The literals 6 and 7 must match the cases of the same value in animExit.
                    animExit(6);
                    break;
                case R.id.tv_action_selector_text:
                    KLog.e("更多文字");
                    animExit(7);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
