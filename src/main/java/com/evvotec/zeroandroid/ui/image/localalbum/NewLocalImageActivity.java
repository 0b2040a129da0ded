/*
 * Shows one local album's images in a RecyclerView, with a switch between a two-column grid and a
 * single-column list, and lets the user rename or delete the album. init reads the "localAlbum"
 * extra, sets up the list with an ImageListAdapter and pull-to-refresh, and registers with the
 * default EventBus. onResume and pull-to-refresh both call reloadImages, which reads the album's
 * images by MD5 from DataManager and hands them to the adapter. The more button opens an action
 * dialog whose two items lead to editTitle and deleteAlbum. Both successful deletion and the back
 * button finish with RESULT_OK and the incoming intent.
 */
package com.evvotec.zeroandroid.ui.image.localalbum;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.adapter.ImageListAdapter;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.DataManager;
import com.evvotec.zeroandroid.datas.eventbus.EventBusModel;
import com.evvotec.zeroandroid.datas.model.DImageInfo;
import com.evvotec.zeroandroid.datas.model.DLocalAlbumInfo;
import com.evvotec.zeroandroid.utils.ActionDialogHelper;
import com.evvotec.zeroandroid.utils.ToastUtils;
import com.evvotec.zeroandroid.utils.UiUtils;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;
import com.socks.library.KLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

public class NewLocalImageActivity extends BaseActivity {

    ImageListAdapter adapter;
    /**
     * Set in init; deleteAlbum uses its creation time, and editTitle uses its title and MD5.
     */
    DLocalAlbumInfo album;


    /**
     * Held in a field so the item listener can dismiss the dialog after acting.
     */
    AlertDialog actionDialog;


    private String albumMd5;


    @BindView(R.id.rcv_image)
    RecyclerView mRecyclerView;

    @BindView(R.id.iv_style)
    ImageView mImageView;


    @BindView(R.id.fb_reply_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.title)
    TextView titleText;

    @OnClick(R.id.iv_more)
    void showMore() {
        actionDialog = ActionDialogHelper.getInstance().createActionDialog(mActivity,
                new ActionDialogHelper.OnActionItemSelectedListener() {
                    @Override
                    public void onActionItemSelected(int pos, String item) {
                        KLog.i("item" + item);

                        // Positions follow the order of the labels passed below: 0 renames and 1
                        // deletes; the dialog is dismissed in every case.
                        switch (pos) {
                            case 0:
                                editTitle();
                                break;
                            case 1:
                                deleteAlbum();
                                break;

                        }
                        actionDialog.dismiss();
                    }
                }, "编辑零集名称", "删除当前零集");
    }

    private void deleteAlbum() {

        Dialog.Builder builder = new SimpleDialog.Builder(
                R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                // The album is removed by its creation time. On success the screen returns
                // RESULT_OK so the caller can refresh; on failure a toast is shown and the screen
                // stays open.
                if (DataManager.getInstance().removeAlbum(album.getCreateTime())) {
                    Toast.makeText(fragment.getDialog().getContext(), getString(R.string.s_del_success), Toast.LENGTH_SHORT)
                            .show();
                    setResult(RESULT_OK, getIntent());
                    finish();
                } else {
                    Toast.makeText(fragment.getDialog().getContext(), getString(R.string.s_del_failed), Toast.LENGTH_SHORT)
                            .show();
                }
                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);

            }

        };
        builder.title(getString(R.string.s_are_you_del_this_album))
                .positiveAction(getString(R.string.s_confirm))
                .negativeAction(getString(R.string.s_cancel));
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);

    }

    private void editTitle() {

        final android.app.Dialog dialog = new android.app.Dialog(mActivity, R.style.dialog_style_edit);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        dialog.setCanceledOnTouchOutside(true);
        // The dialog is shown before its content is set; the window is then taken from it, sized
        // to full width and centred.
        dialog.show();

        Window window = dialog.getWindow();
        dialog.setContentView(R.layout.layout_dialog_edit);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        window.setWindowAnimations(R.style.SimpleDialogLight);

        final EditText text = ((EditText) window.findViewById(R.id.et_title));
        // Prefilled with the current title; focus and the soft keyboard go to this field.
        text.setText(album.getTitle());
        text.requestFocus();
        imm.showSoftInput(text, 0);
        ((TextView) dialog.findViewById(R.id.title)).setText("修改零集名称");

        ((com.rey.material.widget.Button) window.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((com.rey.material.widget.Button) window.findViewById(R.id.btn_finish)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input shakes the field and shows a toast, leaving the dialog open.
                if (TextUtils.isEmpty(text.getText())) {
                    Animation shakeAtinmation = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
                    text.startAnimation(shakeAtinmation);
                    ToastUtils.showToast(mActivity, "请输入文字");
                } else {
                    // The title is updated by album MD5. On success the list reloads, the header
                    // shows the new text and the dialog closes; on failure the dialog stays open.
                    if (DataManager.getInstance().updateAlbumTitle(text.getText().toString(), album.getLocalAlbumMD5())) {
                        reloadImages();
                        titleText.setText(text.getText().toString());
                        dialog.dismiss();
                    } else {
                        ToastUtils.showToast(mActivity, "编辑失败");
                    }
                }
            }
        });
    }

    @OnClick(R.id.iv_back)
    void back() {
        // Back always reports RESULT_OK, so the caller refreshes even when nothing changed.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * Holds the last type passed to createLayoutManager; init passes 1, so it is 1 once the screen
     * is set up.
     */
    int styleType = 0;

    @OnClick(R.id.iv_style)
    void changeStyle() {
        // After init, styleType is 1, so the first tap takes the else branch: list layout (type
        // 0), 15dp spacing and the grid icon. The next tap returns to the two-column grid with 8dp
        // spacing and the list icon, so the icon shows the layout a tap switches to.
        if (styleType == 0) {
            mImageView.setImageResource(R.drawable.zero_style_list);
            mRecyclerView.setLayoutManager(createLayoutManager(1));
            adapter.setItemSpacing(UiUtils.dip2px(mActivity, 8.0F));
        } else {
            mImageView.setImageResource(R.drawable.zero_style_grid_2);
            mRecyclerView.setLayoutManager(createLayoutManager(0));
            adapter.setItemSpacing(UiUtils.dip2px(mActivity, 15.0F));
        }
    }

    /**
     * Also records type in styleType. 1 gives a two-column grid, 2 a two-column vertical staggered
     * grid, and 0 or any other value a vertical linear list.
     */
    protected RecyclerView.LayoutManager createLayoutManager(int type) {
        styleType = type;
        RecyclerView.LayoutManager layoutManager;
        switch (type) {
            case 1: {
                layoutManager = new GridLayoutManager(mActivity, 2);
                break;
            }
            case 2: {
                layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                break;
            }
            case 0:
            default: {
                layoutManager = new LinearLayoutManager(mActivity);
                ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
                break;
            }
        }
        return layoutManager;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registration in init.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int provideViewLayoutId() {
        return R.layout.activity_new_local_image;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {

    }

    @Override
    protected void init() {
        // The extra is required; a missing one throws NullPointerException on the next line.
        album = (DLocalAlbumInfo) getIntent().getSerializableExtra("localAlbum");
        this.albumMd5 = album.getLocalAlbumMD5();
        titleText.setText(album.getTitle());

        EventBus.getDefault().register(this);


        // Starts in the two-column grid with 8dp spacing, the same state changeStyle's first
        // branch sets.
        mRecyclerView.setLayoutManager(createLayoutManager(1));

        adapter = new ImageListAdapter(this, R.layout.item_grid_image);
        mRecyclerView.setAdapter(adapter);
        adapter.setItemSpacing(UiUtils.dip2px(mActivity, 8.0F));

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadImages();
            }
        });
        // Shows the spinner; the setRefreshing(false) that reloadImages posts on resume is queued
        // after it and hides it.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading on every resume also picks up changes made while another screen was on top.
        reloadImages();
    }

    private void reloadImages() {
        List<DImageInfo> data = DataManager.getInstance().getImagesByAlbum(this.albumMd5);
        this.mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        // setData refills the existing adapter, so the current layout manager and item spacing are
        // kept.
        adapter.setData(data);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(EventBusModel message) {

    }
}
