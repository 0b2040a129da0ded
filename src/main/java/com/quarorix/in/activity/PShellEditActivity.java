/*
 * Lets the user position the first selected image on a phone case, optionally choose a case color,
 * and hand the result to UploadLomoActivity. onCreate reads the gallery items and PshellModel from
 * the saved state or the Intent, then runs setupModel, which builds the EditConfig from the
 * model's colors, before setupViews creates the SingleEditView and the color picker that depend on
 * it. On upload, the current display matrix is compared with the one stored on the last composed
 * items. If it matches, those items are reused; otherwise the image is composed again. A
 * "com.quarorix.in.pay" broadcast finishes the screen.
 */
package com.quarorix.in.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarorix.in.R;
import com.quarorix.in.widget.ConfirmPopupWindow;
import com.quarorix.in.widget.ProgressDialog;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.PshellModel;
import com.quarorix.in.net.QuarorixInImageLoader;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.DisplayUtils;
import com.quarorix.in.view.ColorPickerAdapter;
import com.quarorix.in.view.singleeditview.BaseEditor;
import com.quarorix.in.view.singleeditview.ColorPshellConfig;
import com.quarorix.in.view.singleeditview.ColorPshellEditor;
import com.quarorix.in.view.singleeditview.EditConfig;
import com.quarorix.in.view.singleeditview.PshellConfig;
import com.quarorix.in.view.singleeditview.SingleEditView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PShellEditActivity extends QuarorixInBaseActivity {
    private static final int TOP_MARGIN_DP = 70;

    private View backIcon;

    private TextView nextText;

    private TextView titleView;

    private RelativeLayout noticeLayout;

    private TextView closeNoticeView;

    private EditConfig editController;

    QuarorixInImageLoader imageHelper;

    private ArrayList<QuarorixGalleryItem> selectedItems;

    private PshellModel pshellModel;

    private QuarorixGalleryItem mainItem;

    private ViewGroup rootLayout;

    private SingleEditView editView;

    boolean isColorMode;

    private RecyclerView colorRecycler;

    /**
     * Starts as the model's attrid and is also stored on mainItem's extraNum. In color mode,
     * startUpload overwrites it with the selected color's attrid before passing it as
     * "attrGroupIds".
     */
    private long attrId;
    ColorPickerAdapter colorAdapter;

    /**
     * Clones of the items from the last successful composition. isCropUnchanged reads index 1 to
     * decide whether that composition can be uploaded again without rerunning the edit.
     */
    private ArrayList<QuarorixGalleryItem> uploadItems = new ArrayList<>();

    private ProgressDialog loadingDialog;

    /**
     * Filled from the model's color list in setupModel. It feeds both the ColorPshellConfig's
     * initial color (element 0) and the picker adapter.
     */
    private List<ColorPickerAdapter.ColorItem> colorItems = new ArrayList<>();

    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PShellEditActivity.this.finish();
            PShellEditActivity.this.overridePendingTransition(0, 0);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.trackEvent("inpin_imgreview_uv_case", null, getIntent().getStringExtra("label"), false);
        setContentView(R.layout.lofterin_pshell_layout);
        rootLayout = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        // restore saved instance state
        if(savedInstanceState != null) {
            selectedItems = (ArrayList<QuarorixGalleryItem>) savedInstanceState.getSerializable("selGalleryItems");
            pshellModel = (PshellModel) savedInstanceState.getSerializable("pshellModel");
        } else {
            selectedItems = (ArrayList<QuarorixGalleryItem>) getIntent().getSerializableExtra("selGalleryItems");
            pshellModel = (PshellModel) getIntent().getSerializableExtra("pshellModel");
        }

        // Color mode applies only when the current product's type equals 7. It must be set before
        // setupModel, because createEditController branches on it.
        isColorMode = QuarorixInApplication.getInstance().getCurrentProduct().getType() == 7;
        imageHelper = QuarorixInImageLoader.getInstance(this);
        // setupModel must run before setupViews: addEditView needs mainItem and editController,
        // and setupColorPicker needs colorItems.
        setupModel();
        setupViews();
        IntentFilter filter = new IntentFilter("com.quarorix.in.pay");
        registerReceiver(payReceiver, filter);
    }

    private void setupModel() {
        // setup mainItem and controller
        attrId = pshellModel.getAttrid();
        // Only the first selected item is edited. Its extraNum receives attrId narrowed to int,
        // and isCropUnchanged later rebuilds the id as imgId + "#" + extraNum.
        mainItem = selectedItems.get(0);
        mainItem.setExtraNum((int) attrId);// attrGroupIds 保存到 extraNum
        for (int i = 0; i < pshellModel.getColorList().size(); i++) {
            colorItems.add(pshellModel.getColorList().get(i));
        }
        editController = createEditController();
        editController.setPshellModel(pshellModel);
    }

    /**
     * Non-color products get a PshellConfig. Color products get a ColorPshellConfig preset to the
     * first color of the model, so colorItems must already be filled.
     */
    private EditConfig createEditController() {
        EditConfig controller;
        if(!isColorMode) {
            controller = new PshellConfig();
        } else {
            // special handling for color mode
            ColorPshellConfig pconfig = new ColorPshellConfig();
            int color = colorItems.get(0).getColor();
            pconfig.setColor(color);
            controller = pconfig;
        }
        return controller;
    }

    private void findViews() {
        noticeLayout = (RelativeLayout) findViewById(R.id.rl_png_notice);
        closeNoticeView = (TextView) findViewById(R.id.tv_close_notice);
        nextText = (TextView) findViewById(R.id.next_txt);
        titleView = (TextView) findViewById(R.id.nav_bar_title);
        backIcon = findViewById(R.id.back_icon);
    }

    private void bindListeners() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        closeNoticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeLayout.setVisibility(View.INVISIBLE);
            }
        });
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.trackEvent("inpin_imgreview_uploadclick_case", null, getIntent().getStringExtra("label"));
                // check if crop is unchanged
                float[] matrix = new float[9];
                editView.getDisplayMatrix().getValues(matrix);
                // The current display matrix is read as 9 floats. When it equals the matrix stored
                // on the previous composition, startUpload reuses uploadItems; otherwise
                // composeImages renders new output.
                if(isCropUnchanged(matrix)) {
                    startUpload(uploadItems);
                } else {
                    composeImages();
                }
            }

            private boolean isCropUnchanged(float[] matrix) {
                // Before the first composition, uploadItems is empty, so this returns false and
                // forces a compose. A match needs both the same image-plus-attribute id and an
                // identical crop matrix.
                if(uploadItems.size() > 1) {
                    QuarorixGalleryItem newItem = uploadItems.get(1);
                    String imgid = mainItem.getImgId() + "#" + mainItem.getExtraNum();
                    if(newItem.getImgId().equals(imgid) && Arrays.equals(matrix, newItem.getLastCropMatrix())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void setupViews() {
        findViews();
        bindListeners();

        // show title
        titleView.setText("预览和编辑");

        // button for upload
        nextText.setText("上传");
        nextText.setTextAppearance(this, R.style.upload_text_style);
        nextText.setVisibility(View.VISIBLE);

        // loading dialog, then the edit view
        loadingDialog = new ProgressDialog(this, null);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    PShellEditActivity.this.onBackPressed();
                }
                return false;
            }
        });
        loadingDialog.show();
        addEditView();

        setupColorPicker();
    }

    private void setupColorPicker() {
        // Only in color mode is a horizontal color list added, pinned to the bottom of the root
        // layout with a 45dp bottom margin. Choosing an entry pushes its color into the editor
        // through setEditColor.
        if(isColorMode) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            colorRecycler = new RecyclerView(this);
            colorRecycler.setLayoutManager(layoutManager);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            colorRecycler.setLayoutManager(layoutManager);
            colorAdapter = new ColorPickerAdapter(colorItems);
            colorAdapter.setOnColorSelectListener(new ColorPickerAdapter.OnColorSelectListener() {
                @Override
                public boolean onColorSelect(int position, ColorPickerAdapter.ColorItem colorItem) {
                    int color = colorItems.get(position).getColor();
                    PShellEditActivity.this.setEditColor(color);
                    return true;
                }
            });
            colorRecycler.setAdapter(colorAdapter);
            RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            pl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            pl.bottomMargin = DisplayUtils.dpToPx(45.0F);
            rootLayout.addView(colorRecycler, pl);
        }
    }

    private void addEditView() {
        // If the background bitmap is null or recycled, a toast is shown and the screen finishes.
        // A bitmap with alpha reveals the notice layout, which closeNoticeView hides again.
        editView = new SingleEditView(this, mainItem, editController) {
            @Override
            protected void onBgBitmapChanged(Bitmap bitmap) {
                if (bitmap == null || bitmap.isRecycled()) {
                    ActivityUtils.showToastWithIcon(
                            getContext(), "图片加载失败, 请重新选图", false);
                    PShellEditActivity.this.finish();
                    return;
                }
                if (bitmap.hasAlpha()) {
                    noticeLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onSelected() {
                loadingDialog.cancel();
            }
        };
        RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The editor fills the root layout except for a top margin of TOP_MARGIN_DP, converted
        // from dp to pixels.
        pl.setMargins(0, DisplayUtils.dpToPx(TOP_MARGIN_DP), 0, 0);
        rootLayout.addView(editView, pl);
    }

    /**
     * Shows the loading dialog while the editor renders. Every outcome (cancel, complete or error)
     * closes it again, and only completion starts an upload.
     */
    private void composeImages() {
        loadingDialog.show();
        editView.runEditAction(new BaseEditor.EditListener() {
            @Override
            public void onCancel() {
                loadingDialog.cancel();
            }

            @Override
            public void onComplete(ArrayList<QuarorixGalleryItem> items) {
                // construct new uploadItem
                uploadItems.clear();
                for (int i = 0; i < items.size(); i++) {
                    uploadItems.add((QuarorixGalleryItem) items.get(i).clone());
                }
                startUpload(items);
                loadingDialog.cancel();
            }

            @Override
            public void onError() {
                ActivityUtils.showToast(PShellEditActivity.this,
                        "合成失败, 请重新尝试");
                loadingDialog.cancel();
            }
        });
    }

    private void startUpload(ArrayList<QuarorixGalleryItem> items) {
        // In color mode, the attribute id sent on comes from the picker's selected color rather
        // than the model. The cast relies on colorItems holding PshellColor entries taken from the
        // model.
        if(isColorMode) {
            attrId = ((PshellModel.PshellColor) colorAdapter.getSelectedItem()).getAttrid();
        }
        Intent intent = new Intent(this, UploadLomoActivity.class);
        // All extras of this screen's Intent are copied first, so the gallery items and
        // attrGroupIds added afterwards replace any same-named keys.
        intent.putExtras(getIntent());
        intent.putExtra("selGalleryItems", items);
        intent.putExtra("attrGroupIds", attrId);
        startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the same keys that onCreate reads from the Bundle, so a recreated screen has the
        // same input items and model.
        outState.putSerializable("selGalleryItems", selectedItems);
        outState.putSerializable("pshellModel", pshellModel);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payReceiver != null) {
            unregisterReceiver(payReceiver);
            payReceiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        // While the edit view reports isReady, back presses are ignored entirely.
        if (editView.isReady()) {
            return;
        }

        // If the user has touched the editor, back asks for confirmation. Confirming returns
        // RESULT_OK with the original selectedItems, and the cancel button is passed a null
        // listener. Untouched editors go back directly.
        if (editView.isTouched()) {
            final ConfirmPopupWindow confirmPopupWindow = new ConfirmPopupWindow(
                    this, null, "返回后,编辑过的图片将会清空\n确认返回吗?", "确定", "取消");
            confirmPopupWindow.showWithListeners(
                    //带返回值
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmPopupWindow.dismiss();
                            Intent intent = new Intent();
                            intent.putExtra("selGalleryItems", selectedItems);
                            PShellEditActivity.this.setResult(RESULT_OK, intent);
                            PShellEditActivity.super.onBackPressed();
                        }
                    }, null);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Has an effect only when the editor's helper is a ColorPshellEditor, which is the case when
     * the editor was built with a ColorPshellConfig; otherwise the call does nothing.
     */
    public void setEditColor(int color) {
        BaseEditor editHelper = editView.getEditHelper();
        if(editHelper instanceof ColorPshellEditor) {
            ((ColorPshellEditor) editHelper).setColor(color);
        }
    }
}
