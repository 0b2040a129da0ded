/*
 * Hosts a panel editor made of two fragments. initView picks the file a camera photo is written
 * to, wires the three header buttons, and builds a PanelContainerFragment from the "panelconfig"
 * extra plus a PanelToolsFragment that drives it. initData then puts both fragments into the
 * layout, so it needs initView to have run first. The tool callbacks launch the camera, a picture
 * picker, or the text and image choosers; a picked picture comes back in onActivityResult and is
 * loaded straight away, while a camera photo goes to FixedEffectActivity first. Images or text
 * labels sent to this activity arrive in onNewIntent, and the right header button saves the panel
 * to a new file and shows it in PreviewActivity.
 */
package com.evvotec.zeroandroid.activitys.custompanel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.talberen.layerpanel.fragments.LayerPanelCallback;
import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.base.MainBaseActivity;
import com.evvotec.zeroandroid.datas.AppConstants;
import com.evvotec.zeroandroid.datas.eventbus.EventBusHelper;
import com.evvotec.zeroandroid.datas.eventbus.EventBusModel;
import com.evvotec.zeroandroid.datas.model.CustomPanelConfigModel;
import com.evvotec.zeroandroid.imp.OnSaveListener;
import com.evvotec.zeroandroid.ui.image.PreviewActivity;
import com.evvotec.zeroandroid.ui.image.selectpic.SelectImageActivity;
import com.evvotec.zeroandroid.ui.image.selectpic.SelectPictureActivity;
import com.evvotec.zeroandroid.ui.samplepanel.FixedEffectActivity;
import com.evvotec.zeroandroid.ui.text.TextCategoryActivity;
import com.evvotec.zeroandroid.utils.CommonUtils;
import com.evvotec.zeroandroid.utils.FileUtils;
import com.evvotec.zeroandroid.utils.Logger;
import com.evvotec.zeroandroid.utils.PreferenceUtils;
import com.evvotec.zeroandroid.views.ctrlpanel.ImageLightCallback;
import com.evvotec.zeroandroid.views.ctrlpanel.PanelCallback;
import com.evvotec.zeroandroid.views.ctrlpanel.PanelContainerFragment;
import com.evvotec.zeroandroid.views.ctrlpanel.PanelController;
import com.evvotec.zeroandroid.views.ctrlpanel.PanelToolsFragment;

import java.io.File;
import java.util.ArrayList;

public class CustomPanelActivity extends MainBaseActivity implements View.OnClickListener, EventBusHelper.EventBusListener {

    /**
     * Request code handed to the camera launch and matched in onActivityResult.
     */
    public static final int REQUEST_CAMERA = 3;  // 拍照
    /**
     * Request code for the SelectPictureActivity launch, matched in onActivityResult.
     */
    private static final int REQUEST_PICTURE = 16;  // 从相册选择图片

    @BindView(R.id.header_left_action)
    ImageView leftAction;
    @BindView(R.id.header_mid_action)
    ImageView midAction;
    @BindView(R.id.header_rigth_action)
    ImageView rightAction;

    @BindView(R.id.title_bar)
    RelativeLayout titleBar;

    @BindView(R.id.panel_container)
    FrameLayout panelContainer;


    /**
     * Base name for the camera file, used unchanged so every photo overwrites the last;
     * createTempImageFile prefixes it with a timestamp on external storage.
     */
    private String imageFileName = "customimage.jpg";

    private boolean restored = false;
    int mode = 0;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
        }
    };

    private PanelToolsFragment toolsFragment;
    private PanelContainerFragment panelFragment;

    /**
     * Set once in initView, written by the camera app and read back in onActivityResult for
     * REQUEST_CAMERA.
     */
    private File cameraFile;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_custom_panel;
    }

    @Override
    protected void initView() {

        // Uses the app's temp directory on mounted external storage, otherwise the internal cache
        // directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cameraFile = new File(FileUtils.getDir(AppConstants.TEMP_DIR), imageFileName);
        } else {
            cameraFile = new File(getCacheDir(), imageFileName);
        }

        leftAction.setOnClickListener(this);
        midAction.setOnClickListener(this);
        rightAction.setOnClickListener(this);


        EventBusHelper.getInstance().addListener(this);
        EventBusHelper.getInstance().register(this);

        panelFragment = PanelContainerFragment.newInstance((CustomPanelConfigModel) getIntent().getSerializableExtra("panelconfig"));
        toolsFragment = new PanelToolsFragment();
        // The one container fragment serves as controller, image light callback and panel callback
        // for the tools; each cast throws ClassCastException if it does not implement that
        // interface.
        toolsFragment.setController((PanelController) panelFragment);
        toolsFragment.setImageLightCallback((ImageLightCallback) panelFragment);
        toolsFragment.setPanelCallback((PanelCallback) panelFragment);
        toolsFragment.setLayerPanelCallback(new LayerPanelCallback() {
            @Override
            public void onTakePhoto() {
                // The photo result comes back to onActivityResult under REQUEST_CAMERA.
                CommonUtils.getInstance().openCamera(currentActivity, cameraFile, REQUEST_CAMERA);
            }

            @Override
            public void onPickPicture() {
                Intent intent = new Intent(currentActivity, SelectPictureActivity.class);
                startActivityForResult(intent, REQUEST_PICTURE);
            }

            @Override
            public void onAddItem(int code) {
                //1 is text
                if (code == 1) {
                    PreferenceUtils.putString("selcetText", "Custom");
                    Intent text = new Intent(currentActivity, TextCategoryActivity.class);
                    startActivity(text);
                } else {
                    PreferenceUtils.putString("selcetImage", "Custom");
                    Intent text = new Intent(currentActivity, SelectImageActivity.class);
                    startActivity(text);
                }
            }
        });

    }

    @Override
    protected void initData() {
        // Two separate transactions, each committed asynchronously, fill panel_container and
        // panel_tools with the fragments built in initView, tagged "panel" and "toos".
        getSupportFragmentManager().beginTransaction().replace(R.id.panel_container, panelFragment, "panel").commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.panel_tools, toolsFragment, "toos").commit();
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The image and text checks are independent, so one intent carrying both extras loads the
        // image and also adds the label.
        if (intent != null && intent.getStringExtra("image") != null) {
            panelFragment.loadImage(intent.getStringExtra("image"));
        }
        if (intent != null && intent.getStringExtra("text") != null) {
            Logger.log(intent.getStringExtra("text"));
            Logger.log(intent.getStringExtra("textName"));
            // Both fragments receive the pair as [text, textName], e.g. {"Hello", "Title"} for
            // text "Hello" named "Title".
            panelFragment.setLabels(new String[]{intent.getStringExtra("text"), intent.getStringExtra("textName")});
            toolsFragment.appendTexts(new String[]{intent.getStringExtra("text"), intent.getStringExtra("textName")});
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left_action:
                this.finish();
                break;
            case R.id.header_mid_action:
                Logger.log("header_mid_action");
                break;
            case R.id.header_rigth_action:
                // The file is created before saving so the listener opens the preview on the same
                // absolute path.
                final File file = createTempImageFile();
                panelFragment.saveImage(file, new OnSaveListener() {
                    @Override
                    public void onFinish(String filePath) {
                        Intent intent = new Intent(currentActivity, PreviewActivity.class);
                        intent.putExtra("showFile", file.getAbsolutePath());
                        startActivity(intent);
                    }
                });

                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including coming back from PreviewActivity, so
        // the panel is taken out of preview mode each time.
        panelFragment.setPreview(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.getInstance().unregister(this);

    }


    @Override
    public void onEventAsync(EventBusModel event) {

    }


    public void showTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
    }


    /**
     * Uses GONE rather than INVISIBLE, so the bar also stops taking up space; showTitleBar
     * restores it.
     */
    public void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("requestCode:" + requestCode + "resultCode" + resultCode + "data" + data);
        // Cancelled or failed results return here before the switch, so neither case below runs
        // for them.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            // The photo is written to cameraFile and is not loaded here; it goes to
            // FixedEffectActivity for filtering, which then returns through onNewIntent (the
            // "Custom" setting names this screen to it).
            case REQUEST_CAMERA:
                Logger.log(cameraFile.getPath());
                PreferenceUtils.putString("selcetImage", "Custom");
                Intent intent1 = new Intent(currentActivity, FixedEffectActivity.class);
                intent1.putExtra("absolutepath", cameraFile.getAbsolutePath());

                startActivity(intent1);
                break;
            case REQUEST_PICTURE:
                // The picker returns a list of paths; only the first is loaded, and an empty list
                // would throw at get(0).
                selectedPictures = (ArrayList) data.getSerializableExtra("intent_selected_picture");
                Logger.log(selectedPictures.toString());
                panelFragment.loadImage(selectedPictures.get(0));

                break;
            default:
                break;
        }
    }

    /**
     * Holds the latest picker result, replaced on each REQUEST_PICTURE result.
     */
    ArrayList<String> selectedPictures = new ArrayList<>();

    /**
     * Builds only the File object without creating it on disk. On external storage the name is the
     * current millis plus the base name in the save directory, e.g. 12345customimage.jpg, so saves
     * do not collide. In the cache directory the fixed name is reused, and each save replaces the
     * last.
     */
    public File createTempImageFile() {
        File imageF = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            imageF = new File(FileUtils.getDir(AppConstants.SAVE_DIR), System.currentTimeMillis() + imageFileName);
        } else {
            imageF = new File(getCacheDir(), imageFileName);
        }

        return imageF;
    }
}
