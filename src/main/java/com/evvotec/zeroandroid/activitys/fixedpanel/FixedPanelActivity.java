/*
 * Runs a fixed-size layer panel editor: initData sizes the panel from the screen height, builds
 * its layer config and attaches a LayerPanelFragment plus a FixedToolsFragment that forwards its
 * actions to it. Images from the camera, a picture picker or a new intent are loaded into the
 * panel fragment and recorded in imagePath, and text comes back from a text-editing activity. The
 * right header action opens a save selector over a blurred overlay, leading to a saved draft or to
 * the panel rendered into a file for preview. A draft passed in the launching intent turns saving
 * from an insert into an update.
 */
package com.evvotec.zeroandroid.activitys.fixedpanel;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.talberen.layerpanel.fragments.FixedToolsFragment;
import com.talberen.layerpanel.fragments.LayerActionListener;
import com.talberen.layerpanel.fragments.LayerPanelCallback;
import com.talberen.layerpanel.fragments.LayerPanelFragment;
import com.talberen.layerpanel.model.LayerConfig;
import com.talberen.layerpanel.model.LayerItemConfig;
import com.talberen.layerpanel.samples.ImageSamplePanel;
import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.activitys.PreviewActivity;
import com.evvotec.zeroandroid.activitys.image.DraftBoxActivity;
import com.evvotec.zeroandroid.activitys.image.SelectImageActivity;
import com.evvotec.zeroandroid.activitys.image.SelectPictureActivity;
import com.evvotec.zeroandroid.activitys.text.QuickEditTextActivity;
import com.evvotec.zeroandroid.base.MainBaseActivity;
import com.evvotec.zeroandroid.callback.SaveCallback;
import com.evvotec.zeroandroid.datas.AppConstants;
import com.evvotec.zeroandroid.datas.DataManager;
import com.evvotec.zeroandroid.datas.model.CustomPanelConfigModel;
import com.evvotec.zeroandroid.datas.model.DDraft;
import com.evvotec.zeroandroid.datas.model.DLocalAlbumInfo;
import com.evvotec.zeroandroid.fragments.ImageSampleFragment;
import com.evvotec.zeroandroid.fragments.SaveSelectorFragment;
import com.evvotec.zeroandroid.utils.ActionDialogHelper;
import com.evvotec.zeroandroid.utils.Logger;
import com.evvotec.zeroandroid.utils.FileUtils;
import com.evvotec.zeroandroid.utils.PreferenceUtils;
import com.evvotec.zeroandroid.utils.ImageSaveTask;
import com.evvotec.zeroandroid.utils.ToastUtils;
import com.evvotec.zeroandroid.utils.DensityUtils;
import com.evvotec.zeroandroid.views.BlurringView;

import java.io.File;
import java.util.ArrayList;

public class FixedPanelActivity extends MainBaseActivity implements LayerActionListener {


    /**
     * REQUEST_CAMERA_CAPTURE, REQUEST_EDIT_TEXT and REQUEST_SELECT_PICTURE are matched in
     * onActivityResult, and TYPE_TEXT is the sample type given to the text sample fragment.
     */
    public static final int TYPE_IMAGE = 2;
    public static final int REQUEST_CAMERA_CAPTURE = 3;
    public static final int REQUEST_EDIT_TEXT = 4;
    public static final int TYPE_TEXT = 5;
    private static final int REQUEST_SELECT_PICTURE = 0x10;

    /**
     * Created anew each time the save selector opens; the click handler and saveDraft close it
     * through this field.
     */
    SaveSelectorFragment saveSelectorFragment;

    /**
     * Overlay that blurs rootView; its alpha is switched between 0 and 1 by zero-duration
     * animators to hide or show it at once.
     */
    BlurringView blurringView;

    @Bind(R.id.frame_layer)
    FrameLayout frameLayer;

    /**
     * Read from the launching intent in initData; its panel type picks both the layer item type
     * and the draft's data type.
     */
    private CustomPanelConfigModel panelConfig;
    /**
     * Pixel sizes computed in initData from the screen height; buildLayerConfig reads them, so
     * they must be set before it runs.
     */
    private int margin;
    private int contentWidth;
    private int panelHeight;
    private int panelWidth;

    private ImageSamplePanel imageSamplePanel;
    private LayerPanelFragment layerPanelFragment;
    private FixedToolsFragment toolsFragment;
    private Object pendingObject;
    /**
     * Non-null when the activity was opened with a DDraft extra, which makes saveDraft update that
     * record instead of inserting a new one.
     */
    private DDraft draft;
    /**
     * Path of the image currently shown in the panel, set by every image source; saveDraft copies
     * from it.
     */
    private String imagePath;
    private String tempFileName = "fixedimage.jpg";
    /**
     * Camera output target, created in initView so that onTakePhoto and the camera result both
     * refer to the same file.
     */
    private File tempImageFile;
    /**
     * Replaced wholesale by the picker result, and only its first entry is loaded.
     */
    ArrayList<String> selectedPictures = new ArrayList<>();

    @Bind(R.id.root_layout)
    FrameLayout rootView;

    @OnClick(R.id.header_left_action)
    void leftAction() {
        finish();
    }

    @OnClick(R.id.header_mid_action)
    void start() {
        Logger.log("中间按钮被点击");

    }

    @OnClick(R.id.header_rigth_action)
    void rightAction() {
        // When the panel fragment reports its default image, a toast prompts the user and the save
        // selector is not opened.
        if (layerPanelFragment.hasDefaultImage()) {
            Toast.makeText(currentActivity, "请选择图片", Toast.LENGTH_SHORT).show();
        } else {
            // A duration of 0 makes the animator set the overlay fully opaque at once, as a
            // backdrop behind the selector.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(blurringView, "alpha", 0f, 1.0f).setDuration(0);
            objectAnimator.start();


            // commitAllowingStateLoss lets the selector be added even after the activity state has
            // been saved, but then the transaction is not kept on restore.
            saveSelectorFragment = SaveSelectorFragment.newInstance("SaveSelectorFragment", true);
            getSupportFragmentManager().beginTransaction().add(saveSelectorFragment, "SaveSelectorFragment").commitAllowingStateLoss();
            saveSelectorFragment.setOnActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routes by the clicked view's id: the two save targets proceed, and any other
                    // id dismisses the selector and hides the overlay again.
                    switch (v.getId()) {
                        case R.id.save_to_draft:
                            saveDraft();
                            break;
                        case R.id.save_to_share:
                            shareFixedPanel();
                            break;
                        default:
                            saveSelectorFragment.dismiss();
                            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(blurringView, "alpha", 1.0f, 0f).setDuration(0);
                            objectAnimator.start();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Inserts a new draft when none was loaded, and otherwise updates the existing one by its
     * unique string. On success it shows a toast, opens the draft box and finishes this activity;
     * on failure it only closes the selector.
     */
    private void saveDraft() {
        DLocalAlbumInfo info = DataManager.getInstance().getLocalAlbumInfo();
        if (draft == null) {
            draft = new DDraft();
            // With no image the draft stores an empty path; otherwise the image is copied into the
            // app directory as "<millis>.zero" so the draft keeps its own file apart from the
            // source.
            if (TextUtils.isEmpty(imagePath)) {
                draft.setTemplateImagePath("");
            } else {
                File file = new File(FileUtils.getStorageDir(AppConstants.APP_DIR), System.currentTimeMillis() + ".zero");
                FileUtils.copyFile(imagePath, file.getAbsolutePath(), true);
                draft.setTemplateImagePath(file.getAbsolutePath());
            }

            // getTexts is read at index 0 and 1, so the panel must return at least two entries.
            String[] texts = layerPanelFragment.getTexts();
            // Panel type 1 is stored as data type 3, and every other panel type as 2.
            draft.setDataType(panelConfig.getPanelType() == 1 ? 3 : 2);
            draft.setTemplateText0(texts[0]);
            draft.setTemplateText1(texts[1]);

            draft.setCreateTime(System.currentTimeMillis());
            // The millisecond suffix keeps this identifier distinct between drafts, and the update
            // branch later finds the record by it.
            draft.setWeiyiStr("draft" + System.currentTimeMillis());
            draft.setMd5(info.getLocalAlbumMD5());

            if (DataManager.getInstance().saveDraft(draft)) {
                ToastUtils.show((Context) currentActivity, "保存到草稿箱成功");
                saveSelectorFragment.closeSelector();
                startActivity(new Intent(this, DraftBoxActivity.class));
                finish();
            } else {
                ToastUtils.show((Context) currentActivity, "保存到失败");
                saveSelectorFragment.closeSelector();
            }
        } else {
            Logger.log("更新草稿箱");

            String[] texts = layerPanelFragment.getTexts();
            String filePath;
            // A changed image replaces the draft's stored copy
            if (!imagePath.equals(draft.getTemplateImagePath())) {
                File file = new File(FileUtils.getStorageDir(AppConstants.APP_DIR), System.currentTimeMillis() + ".zero");
                filePath = file.getAbsolutePath();
                // The old copy is deleted before the new one is written under a fresh timestamped
                // name.
                FileUtils.deleteFile(draft.getTemplateImagePath());
                Logger.log("删除文件");
                FileUtils.copyFile(imagePath, filePath, true);
                Logger.log("拷贝文件");
            } else {
                filePath = imagePath;
            }
            DataManager dataManager = DataManager.getInstance();
            // The update passes the unique string, the image path, both texts and the current time
            // as the new timestamp.
            if (dataManager.updateDraft(draft.getWeiyiStr(), filePath, texts[0], texts[1], System.currentTimeMillis())) {
                ToastUtils.show((Context) currentActivity, "保存到草稿箱成功");
                saveSelectorFragment.closeSelector();
                startActivity(new Intent(this, DraftBoxActivity.class));
                finish();
            } else {
                ToastUtils.show((Context) currentActivity, "保存到失败");
                saveSelectorFragment.closeSelector();
            }
        }
    }

    /**
     * Renders the panel into a new temp file through the fragment's saveImage. Once the callback
     * reports the file saved, it closes the selector and opens the preview with the file path and
     * the panel's joined text, while this activity stays open.
     */
    private void shareFixedPanel() {
                final File imageFile = createTempImageFile();
                layerPanelFragment.saveImage(imageFile, new SaveCallback() {
                    @Override
                    public void onSaved() {
                        saveSelectorFragment.closeSelector();
                        Intent intent = new Intent(currentActivity, PreviewActivity.class);
                        intent.putExtra("shareText",layerPanelFragment.getTextConcat());
                        intent.putExtra("showFile", imageFile.getAbsolutePath());
                        startActivity(intent);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fixed_panel;
    }


    @Override
    protected void initView() {
        // Falls back to the cache directory when external storage is not mounted; that name has no
        // timestamp, so each capture overwrites the same file.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            tempImageFile = new File(FileUtils.getStorageDir(AppConstants.APP_DIR), System.currentTimeMillis() + tempFileName);
        } else {
            tempImageFile = new File(getCacheDir(), tempFileName);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Extras arrive here when a running instance receives a new intent: an image path replaces
        // the panel image and imagePath, and a text extra sets the two panel texts.
        if (intent != null && intent.getStringExtra("image") != null) {
            layerPanelFragment.loadTemplateImage(intent.getStringExtra("image"));
            imagePath = intent.getStringExtra("image");
        }
        if (intent != null && intent.getStringExtra("text") != null) {
            Logger.log(intent.getStringExtra("text"));
            Logger.log(intent.getStringExtra("textName"));
            layerPanelFragment.setTexts(intent.getStringExtra("text"), intent.getStringExtra("textName"));
        }
    }

    @Override
    protected void initData() {
        // Built once here and reused each time onImageSampleClick adds it.
        imageSamplePanel = ImageSamplePanel.newInstance("image", 1, true);


        // Panel size is derived from the screen height
        int frameHeight = DensityUtils.getScreenSize(currentActivity)[1];
        // With a 1920 px screen height: panelHeight = (int)(1920 × 0.642) = 1232, panelWidth =
        // (int)(1232 × 0.74) = 911, margin = 911 / 20 = 45 and contentWidth = 911 − 90 = 821.
        panelHeight = (int) (frameHeight * 0.642);
        panelWidth = (int) (panelHeight * 0.74);
        margin = panelWidth / 20;
        contentWidth = panelWidth - margin * 2;
        // Camera and picker results come back through onActivityResult by request code;
        // onSelectImage writes a preference entry and starts SelectImageActivity without a request
        // code.
        imageSamplePanel.setCallback(new LayerPanelCallback() {
            @Override
            public void onTakePhoto() {
                ActionDialogHelper.getInstance().takePhoto(currentActivity, tempImageFile, REQUEST_CAMERA_CAPTURE);
            }

            @Override
            public void onSelectPicture() {
                startActivityForResult(new Intent(currentActivity, SelectPictureActivity.class), REQUEST_SELECT_PICTURE);
            }

            @Override
            public void onSelectImage(int id) {
                PreferenceUtils.putString("selcetImage","Fixed");
                startActivity(new Intent(currentActivity, SelectImageActivity.class));
            }
        });
        panelConfig = (CustomPanelConfigModel) getIntent().getSerializableExtra("panelconfig");

        Bundle bundle = new Bundle();
        // A DDraft extra means an existing draft is being edited: it goes to the panel fragment in
        // the bundle, and its stored image path becomes imagePath.
        if (getIntent().hasExtra("DDraft")) {
            draft = (DDraft) getIntent().getSerializableExtra("DDraft");
            bundle.putSerializable("DDraft", draft);
            imagePath = draft.getTemplateImagePath();
            Logger.log("图片数据来了==================" + imagePath);
        }
        // Must run after the size fields above are set, because buildLayerConfig reads them; panel
        // type 1 maps to layer type 1 and every other type to 0.
        bundle.putSerializable("layer", buildLayerConfig(panelConfig.getPanelType() == 1 ? 1 : 0));
        layerPanelFragment = LayerPanelFragment.newInstance(bundle);
        toolsFragment = new FixedToolsFragment();
        // The two fragments are attached in separate transactions. The tools fragment then sends
        // its actions to the panel fragment, and panel events come back to this activity as
        // LayerActionListener.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layer, layerPanelFragment, "layerPanelFragment").commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_tools, toolsFragment, "toolsFragment").commit();


        layerPanelFragment.setListener(this);
        toolsFragment.setCallback(layerPanelFragment);


        // The overlay is hidden by the zero-duration fade to alpha 0 at the end of this method and
        // is shown only while the save selector is open.
        blurringView = (BlurringView) findViewById(R.id.blurring_view);
        blurringView.setBlurredView(rootView);
        blurringView.setBlurRadius(1);
        blurringView.setOverlayColor(Color.parseColor("#AA000000"));
        blurringView.invalidate();

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(blurringView, "alpha", 1.0f, 0f).setDuration(0);
        objectAnimator.start();
    }

    /**
     * Sends the panel's current two texts to QuickEditTextActivity, and the edited pair comes back
     * under the same extra keys in onActivityResult.
     */
    public void openTextEditor() {
        Intent intent = new Intent(currentActivity, QuickEditTextActivity.class);
        String[] strings = getPanelTexts();
        intent.putExtra("text", strings[0]);
        intent.putExtra("textName", strings[1]);
        startActivityForResult(intent, REQUEST_EDIT_TEXT);
    }

    public String[] getPanelTexts() {
        return layerPanelFragment.getTexts();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.log("requestCode:" + requestCode + "resultCode" + resultCode + "data" + intent);
        // Only RESULT_OK is handled, so a cancelled camera, editor or picker leaves the panel
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The camera wrote into tempImageFile, so its path, not the result intent, is what
                // gets loaded.
                case REQUEST_CAMERA_CAPTURE:
                    Logger.log(tempImageFile.getPath());
                    layerPanelFragment.loadTemplateImage(tempImageFile.getAbsolutePath());
                    imagePath = tempImageFile.getAbsolutePath();
                    break;
                case REQUEST_EDIT_TEXT:
                    layerPanelFragment.setTexts(intent.getStringExtra("text"), intent.getStringExtra("textName"));
                    break;
                case REQUEST_SELECT_PICTURE:
                    // The picker returns a list under intent_selected_picture, and only its first
                    // path is loaded and kept.
                    selectedPictures = (ArrayList<String>) intent.getSerializableExtra("intent_selected_picture");
                    Logger.log(selectedPictures.toString());
                    layerPanelFragment.loadTemplateImage(selectedPictures.get(0));
                    imagePath = selectedPictures.get(0);
                    break;
            }
        }
    }

    /**
     * Draws the view into an RGB_565 bitmap of its current size, saves it asynchronously with
     * ImageSaveTask, and once saved starts an ACTION_SEND intent carrying the file as a JPEG
     * stream. The view must already be laid out, since createBitmap throws for a zero width or
     * height.
     */
    private void shareViewAsImage(final File file, View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        if (bitmap != null) {
            try {
                ImageSaveTask imageSaveTask = new ImageSaveTask(currentActivity, bitmap, file.getAbsolutePath(), true);
                imageSaveTask.setCallback(new SaveCallback() {
                    @Override
                    public void onSaved() {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        shareIntent.setType("image/jpeg");
                        startActivity(shareIntent);
                    }
                });
                imageSaveTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds a one-item layer config for a panel of panelWidth × panelHeight. Type 1 gets a square
     * item of contentWidth inset by margin. Other types are inset by twice the margin plus 8 dp;
     * with the sizes above and dp2px(8) = 24, textMargin = 90 + 24 = 114 and the item is 911 − 228
     * = 683 px square.
     */
    public LayerConfig buildLayerConfig(int type) {
        LayerItemConfig itemConfig;
        if (type == 1) {
            itemConfig = new LayerItemConfig(type, contentWidth, contentWidth, margin, margin);
        } else {
            // Other panel types get an extra 8dp inset
            int textMargin = margin * 2 + DensityUtils.dp2px(currentActivity, 8);
            itemConfig = new LayerItemConfig(type, panelWidth - textMargin * 2, panelWidth - textMargin * 2, textMargin, textMargin);
        }
        ArrayList<LayerItemConfig> items = new ArrayList<>();
        items.add(itemConfig);
        LayerConfig layerConfig = new LayerConfig(panelWidth, panelHeight, 0, margin * 2, items);
        return layerConfig;
    }

    @Override
    public void onTextSampleClick() {
        // A new text sample fragment is created on every click, while the image sample reuses the
        // single instance from initData.
        ImageSampleFragment imageSamplePanel = ImageSampleFragment.newInstance("text", TYPE_TEXT);
        getSupportFragmentManager().beginTransaction().add(imageSamplePanel, "text_sample").commitAllowingStateLoss();

    }

    @Override
    public void onImageSampleClick() {
        getSupportFragmentManager().beginTransaction().add(imageSamplePanel, "image_sample").commitAllowingStateLoss();
    }

    /**
     * Applies the same location rule as initView on each call, so each share on mounted storage
     * gets a new timestamped file while the cache fallback reuses one name.
     */
    public File createTempImageFile() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return new File(FileUtils.getStorageDir(AppConstants.APP_DIR), System.currentTimeMillis()+tempFileName);
        } else {
            return new File(getCacheDir(), tempFileName);
        }
    }

    /**
     * Shows the guide view until it has been tapped once; the tap stores image_crate_first as true
     * and hides it, and later calls keep it hidden.
     */
    public void showFirstGuide() {
        if (!PreferenceUtils.getBoolean("image_crate_first",false)) {
            findViewById(R.id.first).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.first).setVisibility(View.GONE);
        }
        findViewById(R.id.first).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtils.putBoolean("image_crate_first",true);
                findViewById(R.id.first).setVisibility(View.GONE);
            }
        });
    }
}
