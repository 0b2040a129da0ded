/*
 * Hosts the editor for a fixed-shape panel: a LayerPanelFragment holding one image layer and its
 * text, beside a FixedToolsFragment that drives it. init sizes the card from the screen, reads the
 * panel type and an optional saved draft from the launching Intent, and passes both to the layer
 * fragment. Images arrive through onActivityResult and onNewIntent, and each chosen path is kept
 * in templateImagePath. The right button opens a save menu that either renders a shareable image
 * for preview or writes or updates a DDraft record, copying the template image into the app's
 * image folder.
 */
package com.evvotec.zeroandroid.ui.samplepanel;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.talberen.layerpanel.fragments.ActionListener;
import com.talberen.layerpanel.fragments.ActivityInterface;
import com.talberen.layerpanel.viewhelper.AddImageDialogFragment;
import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.Constants;
import com.evvotec.zeroandroid.datas.DbManager;
import com.evvotec.zeroandroid.datas.bean.DraftModel;
import com.evvotec.zeroandroid.datas.model.DDraft;
import com.evvotec.zeroandroid.datas.model.DLocalAlbumInfo;
import com.evvotec.zeroandroid.fragments.AddImageTextDFragment;
import com.evvotec.zeroandroid.fragments.SaveSelectorFragment;
import com.evvotec.zeroandroid.imp.OnSaveListener;
import com.evvotec.zeroandroid.ui.draft.DraftBoxActivity;
import com.evvotec.zeroandroid.ui.image.PreviewActivity;
import com.evvotec.zeroandroid.ui.image.selectpic.SelectImageActivity;
import com.evvotec.zeroandroid.ui.image.selectpic.SelectPictureActivity;
import com.evvotec.zeroandroid.ui.text.QuickEditTextActivity;
import com.evvotec.zeroandroid.utils.CommonUtils;
import com.evvotec.zeroandroid.utils.FileUtil;
import com.evvotec.zeroandroid.utils.FileUtils;
import com.evvotec.zeroandroid.utils.Remember;
import com.evvotec.zeroandroid.utils.ToastUtils;
import com.evvotec.zeroandroid.utils.UiUtils;
import com.evvotec.zeroandroid.views.BlurringView;
import com.google.gson.Gson;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;

public class FixedPanelActivity extends BaseActivity implements ActivityInterface {
    public static final int REQUEST_CODE_TAKE_PICTURE = 2;
    public static final int REQUEST_CODE_CAMERA_IMAGE = 3;
    public static final int REQUEST_CODE_QUICKEDIT = 4;
    public static final int REQUEST_CODE_INPUT_IMAGE = 5;
    /**
     * Suffix for the camera and share files. On mounted external storage a timestamp is prefixed
     * to it, otherwise this fixed name is used in the cache dir.
     */
    private String TEMP_PHOTO_FILE_NAME = "fixedimage.jpg";
    /**
     * Card size in pixels, set in init and read by getLayerConfig.
     */
    private int cardW;
    private int cardH;
    private AddImageDialogFragment imageFragment;
    private FixedToolsFragment toolsFragment;
    /**
     * Side of the square image and the inset around it, both derived from cardW in init.
     */
    private int imageWH;
    private int maginW;
    private LayerPanelFragment layerPanelFragment;
    private CustomPanelConfigModel customPanelConfigModel;

    @BindView(R.id.frame_layer)
    FrameLayout frameLayer;
    private File mFileTemp;
    private Object mSaveFile;

    @OnClick(R.id.left)
    void leftAction() {
        this.finish();
    }

    @BindView(R.id.root_layout)
    FrameLayout rootView;
    /**
     * Overlay that blurs rootView. Its alpha is switched between 0 and 1 by zero-duration
     * animators to hide or show the dimmed backdrop behind the save menu.
     */
    BlurringView mBlurringView;
    @OnClick(R.id.center)
    void start() {
        KLog.e("中间按钮被点击");
    }

    @OnClick(R.id.right)
    void rightAction() {
        // A true result from checkContext is treated as no image chosen yet, so the save menu is
        // not offered.
        if (layerPanelFragment.checkContext()) {
            Toast.makeText(mActivity, "请选择图片", Toast.LENGTH_SHORT).show();
        } else {
            // Shows the blur at once before adding the menu; the default branch below hides it
            // again.
            ObjectAnimator.ofFloat(mBlurringView, "alpha", 0f,1f).setDuration(0).start();
            saveSelectorFragment = SaveSelectorFragment.newInstance("SaveSelectorFragment", true);
            // commitAllowingStateLoss lets the add go through even after the activity's state has
            // been saved.
            getSupportFragmentManager().beginTransaction().add(saveSelectorFragment, "SaveSelectorFragment").commitAllowingStateLoss();

            // Both save branches close the menu themselves, and a click on any other view
            // dismisses it and hides the blur.
            saveSelectorFragment.addOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.save_to_share:
                            //分享
                            saveToShare();
                            break;
                        case R.id.save_to_draft:
                            //保存到草稿
                            saveToDraft();
                            break;
                        default:
                            saveSelectorFragment.dismiss();
                            ObjectAnimator.ofFloat(mBlurringView, "alpha", 1f,0f).setDuration(0).start();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Path of the image currently in the layer. It is set on each capture, pick or new Intent, or
     * from a reopened draft.
     */
    private String templateImagePath;
    /**
     * Non-null when an existing draft came in the Intent; saveToDraft then updates that record
     * instead of inserting a new one.
     */
    private DDraft dDraft;

    /**
     * On success both branches open DraftBoxActivity and finish; on failure they only close the
     * menu. A new draft stores a copy of the template image under a timestamped .zero name rather
     * than the picked path.
     */
    private void saveToDraft() {
        String fileTemplate = "";
        DLocalAlbumInfo dLocalAlbumInfo = DbManager.getInstance().getLocalDraft();

        if (dDraft == null) {
            dDraft = new DDraft();
            // With no image picked, the template path is stored as an empty string.
            if (!TextUtils.isEmpty(templateImagePath)) {
                File saveFile = new File(FileUtils.getFilePath(Constants.IMAGES_DIR_NAME), System.currentTimeMillis() + ".zero");
                FileUtil.copyFiles(templateImagePath, saveFile.getAbsolutePath(), true);
                fileTemplate = saveFile.getAbsolutePath();
            }
            dDraft.setTemplateImagePath(fileTemplate);
            String[] strings = layerPanelFragment.getTextLayoutTexts();
            // Panel type 1 is stored as data type 3, and any other type as 2.
            dDraft.setDataType(customPanelConfigModel.getPanelType() == 1 ? 3 : 2);
            // getTextLayoutTexts is read at indexes 0 and 1, so it must return at least two
            // entries.
            dDraft.setTemplateText0(strings[0]);
            dDraft.setTemplateText1(strings[1]);
            dDraft.setCreateTime(System.currentTimeMillis());
            // Time-based key for the record; the update branch looks the draft up by it.
            dDraft.setWeiyiStr("draft" + System.currentTimeMillis());
            // The JSON holds the same paths and texts plus the font and background paths, which
            // init reads back when the draft is reopened.
            dDraft.setJsonStr(new Gson().toJson(new DraftModel(fileTemplate, mFontPath, strings[0], strings[1], mBgPath, "")));
            dDraft.setMd5(dLocalAlbumInfo.getLocalAlbumMD5());
            if (DbManager.getInstance().saveDDraft(dDraft)) {
                ToastUtils.showToast(mActivity, "保存到草稿箱成功");
                saveSelectorFragment.close();
                Intent intent = new Intent(this, DraftBoxActivity.class);
                startActivity(intent);
                finish();
            } else {
                ToastUtils.showToast(mActivity, "保存到失败");
                saveSelectorFragment.close();
            }
        } else {
            KLog.e("更新草稿箱");
            String[] strings = layerPanelFragment.getTextLayoutTexts();
            // If the image differs from the recorded one, the old copy is deleted and the new
            // image copied under a fresh timestamped name. For a reopened draft left unchanged,
            // templateImagePath still equals the stored copy, so that path is reused.
            if (!templateImagePath.equals(dDraft.getTemplateImagePath())) {
                File file = new File(FileUtils.getFilePath(Constants.IMAGES_DIR_NAME), System.currentTimeMillis() + ".zero");
                fileTemplate = file.getAbsolutePath();
                FileUtil.deleteFile(dDraft.getTemplateImagePath());
                KLog.e("删除文件");
                FileUtil.copyFiles(templateImagePath, fileTemplate, true);
                KLog.e("拷贝文件");
            } else {
                fileTemplate = templateImagePath;
            }
            // Updates the record keyed by the draft's unique string, with a fresh timestamp and
            // rebuilt JSON.
            boolean isUpdate = DbManager.getInstance().updateDraft(dDraft.getWeiyiStr(), fileTemplate, strings[0], strings[1], System.currentTimeMillis(), new Gson().toJson(new DraftModel(fileTemplate, mFontPath, strings[0], strings[1], mBgPath, "")));
            if (isUpdate) {
                ToastUtils.showToast(mActivity, "保存到草稿箱成功");
                saveSelectorFragment.close();
                Intent intent = new Intent(this, DraftBoxActivity.class);
                startActivity(intent);
                finish();
            } else {
                ToastUtils.showToast(mActivity, "保存到失败");
                saveSelectorFragment.close();
            }
        }
    }

    /**
     * Renders the layer panel into a new file from getSaveFile. When rendering finishes it closes
     * the menu and opens PreviewActivity with the written path and the panel's text string.
     */
    private void saveToShare() {
        File mSaveFile = getSaveFile();
        layerPanelFragment.getShareImage(mSaveFile, new OnSaveListener() {
            @Override
            public void onFinish(String filepath) {
                saveSelectorFragment.close();
                Intent intent = new Intent(mActivity, PreviewActivity.class);
                intent.putExtra("shareText",layerPanelFragment.getTextLayoutTextString());
                intent.putExtra("showFile",filepath);
                KLog.e("filepath " + filepath);
                startActivity(intent);
            }
        });
    }

    SaveSelectorFragment saveSelectorFragment;

    @Override
    protected int provideViewLayoutId() {
        return R.layout.activity_fixed_panel;
    }


    @Override
    protected void initPresenter(Bundle savedInstanceState) {

    }

    @Override
    protected void init() {
        // The temporary camera file goes in the app's image folder when external storage is
        // mounted, otherwise in the cache dir.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(FileUtils.getFilePath(Constants.IMAGES_DIR_NAME), System.currentTimeMillis() + TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getCacheDir(), TEMP_PHOTO_FILE_NAME);
        }
        imageFragment = AddImageDialogFragment.newInstance("image", 1, true);

        // Card height is 0.642 of the second value from getScreenWidthAndSizeInPx, and width is
        // 0.74 of that height. For example, 1920 gives cardH 1232, cardW 911, maginW 45 and
        // imageWH 911 - 90 = 821. These values must be set before getLayerConfig runs below.
        cardH = (int) (UiUtils.getScreenWidthAndSizeInPx(mActivity)[1] * 0.642);
        cardW = (int) (cardH * 0.74);
        maginW = cardW / 20;
        imageWH = cardW - maginW * 2;
        // Camera capture returns under REQUEST_CODE_CAMERA_IMAGE and the gallery under
        // REQUEST_PICK. The other action stores a "Fixed" marker in Remember and starts
        // SelectImageActivity without expecting a result.
        imageFragment.addActionListener(new ActionListener() {
            @Override
            public void openCamera() {
                CommonUtils.getInstance().openCamera(mActivity, mFileTemp, REQUEST_CODE_CAMERA_IMAGE);
            }

            @Override
            public void openGallery() {
                startActivityForResult(new Intent(mActivity, SelectPictureActivity.class), REQUEST_PICK);
            }

            @Override
            public void otherAtion(int action) {
                Remember.putString("selcetImage", "Fixed");
                startActivity(new Intent(mActivity, SelectImageActivity.class));
            }
        });
        // This extra must be present, since its type is read unconditionally below to pick the
        // layer layout.
        customPanelConfigModel = (CustomPanelConfigModel) getIntent().getSerializableExtra("panelconfig");
        Bundle bundle = new Bundle();
        // When reopening a draft, the draft is passed on to the layer fragment, and its JSON
        // restores the font and background paths. A parse failure is ignored, leaving both paths
        // as they were.
        if (getIntent().hasExtra("DDraft")) {
            dDraft = (DDraft) getIntent().getSerializableExtra("DDraft");
            bundle.putSerializable("DDraft", dDraft);
            templateImagePath = dDraft.getTemplateImagePath();
            try{
                DraftModel draftModel = new Gson().fromJson(dDraft.getJsonStr(), DraftModel.class);
                mBgPath = draftModel.getBgPath();
                mFontPath = draftModel.getFontPath();
                KLog.e("图片数据来了==================" + templateImagePath);
            }catch (Exception e){

            }

        }
        // Panel type 1 maps to layer type 1 and any other type to 0.
        bundle.putSerializable("layer", getLayerConfig(customPanelConfigModel.getPanelType() == 1 ? 1 : 0));
        layerPanelFragment = LayerPanelFragment.getInstance(bundle);
        toolsFragment = new FixedToolsFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layer, layerPanelFragment, "layerPanelFragment").commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_tools, toolsFragment, "toolsFragment").commit();
        // The interfaces are wired after the commits. Fragment commits run asynchronously, so the
        // fragments are not yet attached at this point.
        layerPanelFragment.setActivityInterface(this);

        toolsFragment.setFragmentInterface(layerPanelFragment);
        mBlurringView = (BlurringView) findViewById(R.id.blurring_view);
        mBlurringView.setBlurredView(rootView);
        mBlurringView.setBlurRadius(1);
        mBlurringView.setOverlayColor(Color.parseColor("#AA000000"));
        mBlurringView.invalidate();
        // The blur starts hidden, and rightAction shows it.
        ObjectAnimator.ofFloat(mBlurringView, "alpha", 1f,0f).setDuration(0).start();

    }
    /**
     * Handles Intents delivered to this running instance. An "image" extra replaces the layer
     * image and the template path. A "text" extra, together with "textName", replaces the layer
     * texts.
     */
    @Override
    protected  void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null && (intent.getStringExtra("image")!=null)){
            layerPanelFragment.setImageSource(intent.getStringExtra("image"));
            templateImagePath = intent.getStringExtra("image");
        }
        if(intent != null && (intent.getStringExtra("text")!=null)){
            KLog.e(intent.getStringExtra("text"));
            KLog.e(intent.getStringExtra("textName"));
            layerPanelFragment.setTextLayoutTexts(intent.getStringExtra("text"),intent.getStringExtra("textName"));
        }
    }
    /**
     * Opens the quick editor preloaded with the first two layer texts. The edited pair comes back
     * in onActivityResult under REQUEST_CODE_QUICKEDIT.
     */
    public void quickEdit() {
        Intent intent = new Intent(mActivity, QuickEditTextActivity.class);
        String[] strings = getEditContent();
        intent.putExtra("text", strings[0]);
        intent.putExtra("textName", strings[1]);
        startActivityForResult(intent, REQUEST_CODE_QUICKEDIT);

    }

    public String[] getEditContent() {
        return layerPanelFragment.getTextLayoutTexts();
    }


    ArrayList<String> selectedPicture = new ArrayList<>();
    /**
     * Picker request code, distinct from the public codes 2 to 5 so onActivityResult can tell the
     * results apart.
     */
    private static final int REQUEST_PICK = 16;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        KLog.e("requestCode:" + requestCode + "resultCode" + resultCode + "data" + data);
        // Results other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA_IMAGE:
                    KLog.e(mFileTemp.getPath());
                    // The camera wrote to mFileTemp, so that path becomes the layer image and the
                    // template before the effect screen opens.
                    layerPanelFragment.setImageSource(mFileTemp.getAbsolutePath());
                    templateImagePath = mFileTemp.getAbsolutePath();
                    startFifterActivity(templateImagePath);
                    break;
                case REQUEST_CODE_QUICKEDIT:
                    layerPanelFragment.setTextLayoutTexts(data.getStringExtra("text"), data.getStringExtra("textName"));
                    break;
                case REQUEST_PICK:
                    // Only the first selected picture is used, so the returned list must be
                    // non-empty.
                    selectedPicture = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
                    KLog.e(selectedPicture.toString());
                    layerPanelFragment.setImageSource(selectedPicture.get(0));
                    templateImagePath = selectedPicture.get(0);
                    startFifterActivity(templateImagePath);
                    break;
            }
        }
    }

    private void startFifterActivity(String path) {
        Intent intent = new Intent(mActivity, FixedEffectActivity.class);
        intent.putExtra("absolutepath",path);
        startActivity(intent);
    }

    /**
     * Builds the single-layer layout for the card. Type 1 is a square of side imageWH, inset by
     * maginW at top and left. Other types are inset by twice maginW plus 8dp on each side. With
     * cardW 911 and maginW 45, type 1 gives an 821 square at 45,45. If 8dp is 16px, other types
     * get margin 106 and a 911 - 212 = 699 square.
     */
    public LayerPanelConfigModel getLayerConfig(int type) {
        LayerImageConfigModel layerImageConfigModel = null;
        if (type == 1) {
            layerImageConfigModel = new LayerImageConfigModel(
                    type,
                    //ParamsW
                    imageWH,
                    //ParamsH
                    imageWH,
                    //topMargin
                    maginW,
                    //leftMargin
                    maginW
            );
        } else {
            int margin = maginW * 2 + UiUtils.dip2px(mActivity, 8);
            layerImageConfigModel = new LayerImageConfigModel(type, cardW - margin * 2, cardW - margin * 2, margin, margin);
        }

        ArrayList<LayerImageConfigModel> layerImageConfigModels = new ArrayList<>();
        layerImageConfigModels.add(layerImageConfigModel);
        // The card itself is cardW by cardH, at top 0 and left offset twice maginW.
        return new LayerPanelConfigModel(cardW,
                //ParamsH
                cardH,
                //topMargin
                0,
                //LeftMargin
                maginW * 2,
                layerImageConfigModels);
    }

    @Override
    public void showAddText() {
        AddImageTextDFragment t = AddImageTextDFragment.newInstance("text", 5);
        getSupportFragmentManager().beginTransaction().add(t, "text_sample").commitAllowingStateLoss();
    }

    @Override
    public void showAddImage() {
        // Adds the imageFragment built in init, whose listener handles the chosen image source.
        getSupportFragmentManager().beginTransaction().add(imageFragment, "image_sample").commitAllowingStateLoss();
    }

    /**
     * Uses the same placement rule as the camera file in init. On mounted storage each call gives
     * a new timestamped name; otherwise the fixed cache file is reused.
     */
    public File getSaveFile() {
        String state = Environment.getExternalStorageState();
        File mSaveFlie;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mSaveFlie = new File(FileUtils.getFilePath(Constants.IMAGES_DIR_NAME), System.currentTimeMillis() + TEMP_PHOTO_FILE_NAME);
        } else {
            mSaveFlie = new File(getCacheDir(), TEMP_PHOTO_FILE_NAME);
        } return mSaveFlie;
    }

    /**
     * Shows the first-use hint until it is tapped once. The tap stores "image_crate_first" in
     * Remember, so later calls hide the hint.
     */
    public void showFirst() {
        if (!Remember.getBoolean("image_crate_first", false)) {
            findViewById(R.id.first).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.first).setVisibility(View.GONE);
        }
        findViewById(R.id.first).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Remember.putBoolean("image_crate_first", true);
                findViewById(R.id.first).setVisibility(View.GONE);
            }
        });
    }
    public void reloadFont() {
        toolsFragment.loadFontsData(1);
    }

    /**
     * Font and background paths set through the setters below. They are saved in the draft JSON
     * and restored from it in init.
     */
    String mFontPath = "";
    String mBgPath = "";
    public void setFontPath(String path) {
        mFontPath = path;
    }

    public void setBgPath(String path) {
        mBgPath = path;
    }
}
