/*
 * Runs an editor screen for long rich text: the user types, inserts images from the camera, the
 * picture picker or a web address, then saves a draft or opens a preview for sharing. Results from
 * other screens, new intents and bus events become messages on mHandler, which makes the edits on
 * the main thread. InputHandler reacts to changes in layout height to decide whether the keyboard
 * or the tool panel fills the bottom area, and showStatus switches the bars to match.
 * setSpanClickable makes image spans tappable and stores the tapped range in start and end, which
 * the delete and image-edit paths then act on. Font, text size and alignment are written into a
 * draft's JSON and read back in init.
 */
package com.evvotec.zeroandroid.ui.longtext;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.Constants;
import com.evvotec.zeroandroid.datas.DbManager;
import com.evvotec.zeroandroid.datas.bean.DraftModel;
import com.evvotec.zeroandroid.datas.eventbus.EventBusModel;
import com.evvotec.zeroandroid.datas.model.DDraft;
import com.evvotec.zeroandroid.datas.model.DFontInfo;
import com.evvotec.zeroandroid.datas.model.DLocalAlbumInfo;
import com.evvotec.zeroandroid.datas.model.DViewItem;
import com.evvotec.zeroandroid.fragments.AddImageTextDFragment;
import com.evvotec.zeroandroid.fragments.CtrlPanelFragment;
import com.evvotec.zeroandroid.fragments.SaveSelectorFragment;
import com.evvotec.zeroandroid.helper.ImageLoadHelper;
import com.evvotec.zeroandroid.imp.OnLongTextChangeListener;
import com.evvotec.zeroandroid.ui.draft.DraftBoxActivity;
import com.evvotec.zeroandroid.ui.image.selectpic.SelectPictureActivity;
import com.evvotec.zeroandroid.ui.text.TextCategoryActivity;
import com.evvotec.zeroandroid.ui.update.EditPicActivity;
import com.evvotec.zeroandroid.utils.FileUtil;
import com.evvotec.zeroandroid.utils.FileUtils;
import com.evvotec.zeroandroid.utils.Remember;
import com.evvotec.zeroandroid.utils.ToastUtils;
import com.evvotec.zeroandroid.utils.UiUtils;
import com.evvotec.zeroandroid.views.BlurringView;
import com.evvotec.zeroandroid.views.LongEditText;
import com.evvotec.zeroandroid.views.ResizeLinearLayout;
import com.google.gson.Gson;
import com.rey.material.widget.Button;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class LongTextActivity extends BaseActivity implements View.OnClickListener {
    private static final String TEMP_PHOTO_FILE_NAME = "notes_share";
    /**
     * Output file for the camera in openCamera, read back in onActivityResult. On mounted storage
     * it is the fixed notes_share.jpg in the temp directory, so each capture overwrites the last
     * one. Otherwise it is a timestamped file in the cache directory.
     */
    private File mFileTemp;
    private static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    /**
     * Serves both as an activity request code and as a mHandler message code that carries the
     * edited image path.
     */
    private static final int REQUEST_EDITPIC = 0x13;
    private static final int REQUEST_PICK = 0x10;
    private static final int SHOW_KEY_BOARD = 2;
    private static final int SELECTTEXT = 3;
    /**
     * Receives the RESIZE_LAYOUT messages posted by the layout resize listener set in init.
     */
    private InputHandler inputHandler = new InputHandler();
    /**
     * Built by the resize listener with the height of the last large layout change, then applied
     * to the tool panel so it takes the space the keyboard occupied.
     */
    private LinearLayout.LayoutParams mLayoutParams;
    /**
     * RESIZE_LAYOUT goes in msg.what, while SHOW_TOOLS and SHOW_KEY_BOARD go in arg1, so
     * SHOW_TOOLS sharing the value 1 does not clash.
     */
    private static final int RESIZE_LAYOUT = 1;
    /**
     * Set only by InputHandler from layout resizes, never by showKeyBoard or hideKeyBoard, so it
     * follows the measured layout rather than the requests made.
     */
    private boolean softInputIsShow = false;
    /**
     * Last state applied by showStatus. A request for STATUS_TAB_NONE is stored as
     * STATUS_TAB_FINISH. Here it is read only for logging.
     */
    int STATUS = -1;
    /** 显示工具栏 */
    private static final int SHOW_TOOLS = 1;
    @BindView(R.id.scrollView)
    ScrollView mScrollView;
    @BindView(R.id.editor_base_content)
    ResizeLinearLayout baseContent;
    @BindView(R.id.edit)
    LongEditText longEditText;
    @BindView(R.id.tv_cancel)
    TextView tvBack;
    @BindView(R.id.tv_finish)
    TextView tvFinish;
    /* 键盘的显示状态 */
    @BindView(R.id.tv_keyboard_status)
    ImageView keyBoard;
    @BindView(R.id.focusable)
    EditText focusEdit;
    @BindView(R.id.iv_hide)
    ImageView ivHide;
    @BindView(R.id.bottom_tools)
    LinearLayout bottomLayout;
    @BindView(R.id.title_bar)
    LinearLayout toolsBar;
    @BindView(R.id.frame_ctrl_panel)
    FrameLayout toolsBody;
    @BindView(R.id.finish_bar)
    LinearLayout finishBar;
    @BindView(R.id.root_layout)
    RelativeLayout rootLayout;
    BlurringView mBlurringView;

    private InputMethodManager imm;
    private boolean toolsBodyIsShow = false;
    /**
     * When true, the next InputHandler message forces the finish-bar layout and clears the flag.
     * Dialog dismiss listeners also clear it, so later keyboard changes are not overridden.
     */
    private boolean showFinishBar = true;
    @BindView(R.id.iv_selector_gravity)
    ImageView selectorGravity;
    /**
     * Icons listed in the same order as gravitys, so one index selects both the icon and the
     * alignment.
     */
    private int[] gravitysImage = new int[]{R.drawable.ic_tool_gravity_l, R.drawable.ic_tool_gravity_c, R.drawable.ic_tools_gravity_r};
    public static int[] gravitys = new int[]{Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT};
    /**
     * Counts gravity taps and is never reset; realGravityIndex is this count mod 3 and is the
     * value saved with drafts and passed to the preview.
     */
    private int gravityIndex = 0;
    private int realGravityIndex = 0;
    @BindView(R.id.ll_text_big_bg)
    LinearLayout textBigBg;
    private static final int MSG_DISSMISSDIALOG = 0x99;
    private static final int MSG_WEB_PATH = 0x103;//web图片路径
    private static final int MSG_LOCAL_PATH = 0x104;//本地图片路径
    private File richCache;
    /**
     * Created while the activity is being constructed on the main thread, so messages posted from
     * onEvent, onNewIntent and onActivityResult all run their view edits there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WEB_PATH://网络的URl地址
                    String webImage = String.valueOf(msg.obj);
                    if (TextUtils.isEmpty(webImage)) {
                        ToastUtils.showToast(mActivity, "图片数据为空");
                    } else {
                        // Hands the web address, with its quality suffix from onNewIntent, to the
                        // editor to insert as an image.
                        longEditText.setImageUrl(webImage);
                    }
                    break;
                case MSG_LOCAL_PATH:
                    String imageLocalPath = String.valueOf(msg.obj);
                    if (TextUtils.isEmpty(imageLocalPath)) {
                        ToastUtils.showToast(mActivity, "图片数据为空");
                    } else {
                        // Copies the picked or captured file to a new timestamped jpg and gives
                        // that copy to the editor. The copy goes in the images directory when
                        // external storage is mounted, otherwise in the cache directory, so the
                        // next capture into mFileTemp leaves the inserted image unchanged.
                        String state = Environment.getExternalStorageState();
                        File imageFile;
                        if (Environment.MEDIA_MOUNTED.equals(state)) {
                            imageFile = new File(FileUtils.getFilePath(Constants.IMAGES_DIR_NAME), "show" + System.currentTimeMillis() + ".jpg");
                        } else {
                            imageFile = new File(getCacheDir(), "show" + System.currentTimeMillis() + ".jpg");
                        }
                        FileUtils.copyfile(new File(imageLocalPath), imageFile, true);
                        longEditText.setRestoreFilePath(imageFile.getAbsolutePath());
                    }
                    break;
                case 265:
                    // The message text must parse as an integer or Integer.valueOf throws; for
                    // example, 6 gives a text size of 16 through the single-argument setTextSize.
                    longEditText.setTextSize(Integer.valueOf(String.valueOf(msg.obj)) + 10);
                    break;
                case 273:
                    // Loads the address as a bitmap and sets it as the background of textBigBg; if
                    // loading fails, a bundled drawable is used instead.
                    ImageLoadHelper.getInstance().loadImageBitmap(mActivity, String.valueOf(msg.obj), new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // setBackground exists from API 16, so older devices use the
                            // deprecated setBackgroundDrawable.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                textBigBg.setBackground(new BitmapDrawable(resource));
                            } else {
                                textBigBg.setBackgroundDrawable(new BitmapDrawable(resource));
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            textBigBg.setBackgroundResource(R.drawable.ic_full_rich_bg);
                        }
                    }, null);
                    break;
                case MSG_DISSMISSDIALOG:
                    dismissDialogLoading();
                    break;
                case 291:
                    // Adds the text at the end of the content, not at the cursor.
                    longEditText.append(String.valueOf(msg.obj));
                    break;
                case REQUEST_EDITPIC:
                    String cachePath = String.valueOf(msg.obj);
                    if (TextUtils.isEmpty(cachePath)) {
                        ToastUtils.showToast(mActivity, "图片数据为空");
                    } else {
                        // start and end hold the range of the image span last tapped, so the
                        // edited image replaces exactly that span.
                        longEditText.resetImage(cachePath, start, end);
                    }
                    break;
            }

        }
    };
    private DDraft dDraft;
    ArrayList<String> selectedPicture = new ArrayList<>();

    @Override
    @Subscribe
    public void onEvent(EventBusModel event) {
        switch (event.getType()) {
            case 265:
                mHandler.sendMessage(mHandler.obtainMessage(265, event.getMessage()));
                break;
            case 273:
                mHandler.sendMessage(mHandler.obtainMessage(273, event.getModel()));
                break;
            default:
                break;
        }
    }

    /**
     * 开启添加图片的Fragment
     */
    void showImageDialog() {
        if (!isFinishing()) {
            showStatus(STATUS_TAB_NONE);
            // Set before the dialog opens so the layout change from the keyboard closing returns
            // the bars to the finish layout; the dismiss listener below clears it.
            showFinishBar = true;
            AddImageTextDFragment imageFragment = AddImageTextDFragment.newInstance("image", 4);
            getSupportFragmentManager().beginTransaction().add(imageFragment, "image_sample").commitAllowingStateLoss();
            // Runs the add at once, so the fragment has built its dialog before getDialog is
            // called on the next line.
            getSupportFragmentManager().executePendingTransactions();
            imageFragment.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showFinishBar = false;
                }
            });

        }
    }

    /**
     * 富文本
     */
    @OnClick(R.id.rl_action_text)
    void startTextCategory() {
        // The Remember value is stored before the launch. Request code 3 has no case in
        // onActivityResult and falls to its default branch.
        showStatus(STATUS_TAB_NONE);
        showFinishBar = true;
        Remember.putString("selcetText", "Rich");
        startActivityForResult(new Intent(mActivity, TextCategoryActivity.class), 3);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //图片
        if (intent != null && intent.getStringExtra("url") != null) {
            String imageUrl = intent.getStringExtra("url");
            // Quality defaults to 2 when absent; getDifQuality turns it into a suffix appended to
            // the image address.
            int quality = intent.getIntExtra("quality", 2);
            String webUrl = imageUrl + ImageLoadHelper.getDifQuality(quality);
            KLog.e(webUrl);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_WEB_PATH, webUrl));
            showStatus(STATUS_TAB_NONE);

        }
        //文本
        if (intent != null && intent.getStringExtra("text") != null) {
            KLog.e(intent.getStringExtra("text"));
            KLog.e(intent.getStringExtra("textName"));
            // The text and textName are joined with no separator and appended through message 291.
            mHandler.sendMessage(mHandler.obtainMessage(291, intent.getStringExtra("text") + intent.getStringExtra("textName")));
            showStatus(STATUS_TAB_NONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected int provideViewLayoutId() {
        return R.layout.activity_longtext;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {

    }

    @Override
    protected void init() {
        richCache = new File(FileUtils.getFilePath(Constants.TEMP_DIR_NAME), "show" + System.currentTimeMillis());
        String state = Environment.getExternalStorageState();
        // The camera output file and the cache file live in app-managed directories when external
        // storage is mounted; otherwise both fall back to the app's cache directory.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(FileUtils.getFilePath(Constants.TEMP_DIR_NAME), TEMP_PHOTO_FILE_NAME + ".jpg");
            richCache = new File(FileUtils.getFilePath(Constants.NOTES_DIR_NAME), "show" + System.currentTimeMillis());
        } else {
            mFileTemp = new File(getCacheDir(), TEMP_PHOTO_FILE_NAME + System.currentTimeMillis() + ".jpg");
            richCache = new File(getCacheDir(), "show" + System.currentTimeMillis());
        }
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        keyBoard.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        tvFinish.setOnClickListener(this);
        selectorGravity.setOnClickListener(this);
        ivHide.setOnClickListener(this);
        findViewById(R.id.iv_selector_pic).setOnClickListener(this);


        //长文本
        longEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The control panel lives in frame_ctrl_panel, which is toolsBody; showStatus shows or
        // hides it, and InputHandler resizes it.
        CtrlPanelFragment ctrlPanelFragment = new CtrlPanelFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_ctrl_panel, ctrlPanelFragment, "ctrl")
                .commitAllowingStateLoss();

        // Restores a draft: the long text string first, then the style values from its JSON, and
        // finally click handlers on image spans and the font.
        if (getIntent().hasExtra("DDraft")) {
            dDraft = (DDraft) getIntent().getSerializableExtra("DDraft");
            longEditText.restoreViews(dDraft.getLongTextString());
            if (!TextUtils.isEmpty(dDraft.getJsonStr())) {
                DraftModel draftModel = new Gson().fromJson(dDraft.getJsonStr(), DraftModel.class);
                KLog.e(draftModel.toString());
                mFontPath = draftModel.getFontPath();
                // getBgPath holds the text size in pixels and getExtStr the gravity index,
                // matching the last two DraftModel arguments in saveToDraft. A non-numeric value
                // throws, and an index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
                float textSize = Float.valueOf(draftModel.getBgPath());
                realGravityIndex = Integer.valueOf(draftModel.getExtStr());
                longEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                longEditText.setGravity(gravitys[realGravityIndex]);
                selectorGravity.setImageResource(gravitysImage[realGravityIndex]);
            }
            setSpanClickable();
            // mFontPath is still "" when the draft has no JSON, so setTypeface then looks up ""
            // and falls back to the default typeface unless a record matches it.
            setTypeface(mFontPath);
        }
        showStatus(STATUS_TAB_NONE);
        baseContent.setOnResizeListener(new ResizeLinearLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                KLog.e(w + "FFF" + h + "fff" + oldw + "www" + oldh);
                // Only changes of at least 48dp count as the keyboard appearing or leaving. For
                // example, a drop from 1800px to 1000px posts a panel height of 800 with
                // SHOW_KEY_BOARD, and a rise back posts SHOW_TOOLS.
                if (Math.abs(oldh - h) >= UiUtils.dip2px(mActivity, 48)) {
                    mLayoutParams = new LinearLayout.LayoutParams(w, Math.abs(oldh - h));
                    inputHandler.sendMessage(inputHandler.obtainMessage(RESIZE_LAYOUT, h > oldh ? SHOW_TOOLS : SHOW_KEY_BOARD, 0));
                }
            }
        });
        // The editor calls back after it inserts an image, so the new span gets a click handler as
        // well.
        longEditText.setoOnLongTextChangeListener(new OnLongTextChangeListener() {
            @Override
            public void addImageSpan() {
                setSpanClickable();
            }
        });
        // Sets up a dark blur over the root layout, then hides it right away with a zero-length
        // fade. The finish button fades it back in behind the save selector.
        mBlurringView = (BlurringView) findViewById(R.id.blurring_view);
        mBlurringView.setBlurredView(rootLayout);
        mBlurringView.setBlurRadius(1);
        mBlurringView.setOverlayColor(Color.parseColor("#AA000000"));
        mBlurringView.invalidate();
        ObjectAnimator ani = ObjectAnimator.ofFloat(mBlurringView, "alpha", 1.0f, 0.0f)
                .setDuration(0);
        ani.start();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    public void openPhotos() {
        Intent intent = new Intent(this, SelectPictureActivity.class);
        startActivityForResult(intent, REQUEST_PICK);
    }

    public void openCamera() {
        new Build();

        // On a device whose model string ends with this value, an error toast is shown and no
        // camera is launched.
        if (Build.MODEL.endsWith("SCH-N719")) {
            ToastUtils.showLongToast(mActivity, getString(R.string.s_drive_error));
            return;
        }

        // EXTRA_OUTPUT makes the camera write the full image into mFileTemp, which
        // REQUEST_CODE_TAKE_PICTURE then inserts; if no camera app exists, the failure is only
        // logged.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri mImageCaptureUri = Uri.fromFile(mFileTemp);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            KLog.e("cannot take picture" + e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return before super.onActivityResult, so they are not passed
        // on.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PICTURE:
                if (mFileTemp != null)
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_LOCAL_PATH, mFileTemp.getAbsolutePath()));
                break;

            case REQUEST_PICK://选择本地图片返回
                // The picker may return several paths, but only the first one is inserted; an
                // empty list inserts nothing.
                selectedPicture = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
                KLog.e(selectedPicture.toString());
                if (selectedPicture.size() > 0)
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_LOCAL_PATH, selectedPicture.get(0)));
                break;
            case REQUEST_EDITPIC:
                // Only a changed image is sent back; PICCACHE is the edited copy that replaces the
                // tapped span.
                if (data.getBooleanExtra("PICISCHANGE", false)) {
                    mHandler.sendMessage(mHandler.obtainMessage(REQUEST_EDITPIC, data.getStringExtra("PICCACHE")));
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                showBackDialog();
                break;
            case R.id.tv_finish:
                KLog.e("完成");
                // Shows the blur overlay before the save selector opens; the selector's default
                // click branch hides it again.
                ObjectAnimator ani = ObjectAnimator.ofFloat(mBlurringView, "alpha", 0f, 1f)
                        .setDuration(0);
                ani.start();
                saveSelectorFragment = SaveSelectorFragment.newInstance("SaveSelectorFragment", false);
                getSupportFragmentManager().beginTransaction().add(saveSelectorFragment, "SaveSelectorFragment").commitAllowingStateLoss();
                saveSelectorFragment.addOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.save_to_draft:
                                saveToDraft();
                                break;
                            case R.id.save_to_share:
                                saveToShare();
                                break;
                            default:
                                saveSelectorFragment.dismiss();
                                ObjectAnimator ani = ObjectAnimator.ofFloat(mBlurringView, "alpha", 1f, 0f)
                                        .setDuration(0);
                                ani.start();
                                break;
                        }
                    }
                });
                break;
            case R.id.tv_keyboard_status:
                // Toggles based on the state last measured by InputHandler, not on the result of
                // the previous tap.
                if (softInputIsShow)
                    hideKeyBoard();
                else
                    showKeyBoard();
                break;

            case R.id.iv_selector_pic:
                showImageDialog();
                break;

            case R.id.iv_selector_gravity:
                // For example, a fifth tap makes gravityIndex 5, and 5 mod 3 gives index 2, which
                // is right alignment with its icon.
                gravityIndex++;
                realGravityIndex = gravityIndex % gravitys.length;
                longEditText.setGravity(gravitys[realGravityIndex]);
                selectorGravity.setImageResource(gravitysImage[realGravityIndex]);
                break;
            case R.id.iv_hide://隐藏键盘
                // With the keyboard open, hiding it lets the resize message restore the finish
                // layout through showFinishBar; otherwise the finish layout is set directly.
                if (softInputIsShow) {
                    hideKeyBoard();
                    showFinishBar = true;
                } else
                    showStatus(STATUS_TAB_NONE);
                break;
            default:
                break;
        }
    }

    SaveSelectorFragment saveSelectorFragment;

    private void saveToDraft() {
        // Collects the editor's items into a draft record and inserts it when this screen has no
        // draft yet, or updates the existing one; saveAfter reports the result.
        DLocalAlbumInfo dLocalAlbumInfo = DbManager.getInstance().getLocalDraft();
        List<DViewItem> items = longEditText.getType();
        String editText = "";
        String filePath = "";
        // A new draft gets data type 1, a creation time, a unique key "draft" plus the current
        // milliseconds, and the local album MD5.
        if (dDraft == null) {
            dDraft = new DDraft();
            dDraft.setDataType(1);
            dDraft.setCreateTime(System.currentTimeMillis());
            dDraft.setJsonStr(new Gson().toJson(new DraftModel(filePath, mFontPath, "", "", longEditText.getTextSize() + "", realGravityIndex + "")));
            dDraft.setWeiyiStr("draft" + System.currentTimeMillis());
            dDraft.setMd5(dLocalAlbumInfo.getLocalAlbumMD5());
            // Items of type "E" are joined in order, so "ab" then "cd" give "abcd". For items of
            // type "M", the image path is taken, and the last one wins.
            for (int i = 0; i < items.size(); i++) {
                KLog.e(items.get(i).toString());
                DViewItem dView = items.get(i);
                if (dView.getType().equals("M")) {
                    // Drops the first 7 characters of the item string; a 20-character string gives
                    // its last 13.
                    filePath = dView.getStr().substring(7, dView.getStr().length());
                } else if (dView.getType().equals("E")) {
                    editText = editText + dView.getStr();
                }
            }
            dDraft.setTemplateText0(editText);
            dDraft.setTemplateImagePath(filePath);
            dDraft.setLongTextString(longEditText.getText().toString());
            // The saved text is the plain string of the editor, so span objects are not stored,
            // only the text they cover.
            saveAfter(DbManager.getInstance().saveDDraft(dDraft));
        } else {
            KLog.e("升级数据" + longEditText.getText().toString());
            for (int i = 0; i < items.size(); i++) {
                KLog.e(items.get(i).toString());
                DViewItem dView = items.get(i);
                if (dView.getType().equals("M")) {
                    filePath = dView.getStr().substring(7, dView.getStr().length());
                } else if (dView.getType().equals("E")) {
                    editText = editText + dView.getStr();
                }
            }
            // Finds the stored draft by its unique key and writes the recomputed text, image path,
            // long text, time and style JSON.
            boolean isUpdate = DbManager.getInstance().updateDraft("", dDraft.getWeiyiStr(), editText, filePath, longEditText.getText().toString(), System.currentTimeMillis(),
                    new Gson().toJson(new DraftModel(filePath, mFontPath, "", "", longEditText.getTextSize() + "", realGravityIndex + "")));
            saveAfter(isUpdate);
        }
    }

    /**
     * On success, closes the selector, opens the draft box and finishes this screen. On failure,
     * only the selector closes, so the user stays in the editor.
     */
    private void saveAfter(boolean isUpdate) {
        if (isUpdate) {
            ToastUtils.showToast(mActivity, "保存到草稿箱成功");
            saveSelectorFragment.close();
            Intent intent = new Intent(this, DraftBoxActivity.class);
            startActivity(intent);
            finish();
        } else {
            ToastUtils.showToast(mActivity, "保存失败");
            saveSelectorFragment.close();
        }
    }

    private void saveToShare() {
        saveSelectorFragment.close();
        // Passes the plain text, font path, text size in pixels and gravity index that the preview
        // needs to rebuild the layout.
        Intent intent = new Intent(mActivity, LongTextPreviewActivity.class);
        intent.putExtra("longEditText", longEditText.getText().toString());
        intent.putExtra("typeface", mFontPath);
        intent.putExtra("textSize", longEditText.getTextSize());
        intent.putExtra("gravityIndex", realGravityIndex);
        startActivity(intent);
    }

    /**
     * Range of the image span last handled. The loop in setSpanClickable leaves it on the last
     * span, and each tap resets it to the tapped span, which delete and REQUEST_EDITPIC then use.
     */
    private int start, end;

    /**
     * Attaches a ClickableSpan over each ImageSpan. Any click spans already there are removed
     * first, so repeated calls from init and addImageSpan do not stack handlers.
     */
    public void setSpanClickable() {
        Spanned s = longEditText.getText();
        // ClickableSpan only gets taps when the view uses a link movement method.
        longEditText.setMovementMethod(LinkMovementMethod.getInstance());
        ImageSpan[] imageSpans = s.getSpans(0, s.length(), ImageSpan.class);
        for (ImageSpan span : imageSpans) {

            start = s.getSpanStart(span);
            end = s.getSpanEnd(span);

            ClickableSpan click_span = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    // 以被点击的图片区域为准
                    start = s.getSpanStart(this);
                    end = s.getSpanEnd(this);
                    // The text under the span is passed as the path; showEditImageDialog cuts the
                    // file path out of it.
                    showEditImageDialog(span, s.subSequence(start, end).toString());


                }
            };
            // Finds click spans already over this image's range so they can be replaced, not
            // duplicated.
            ClickableSpan[] click_spans = s.getSpans(start, end,
                    ClickableSpan.class);

            if (click_spans.length != 0) {

                for (ClickableSpan c_span : click_spans) {
                    ((Spannable) s).removeSpan(c_span);
                }

            }
            ((Spannable) s).setSpan(click_span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

    }

    private void showBackDialog() {
        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(
                mActivity).create();
        alertDialog.setCanceledOnTouchOutside(true);
        // The dialog is shown before setContentView, because an AlertDialog installs its own
        // layout when first shown and would replace earlier content.
        alertDialog.show();

        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.layout_dialog_back);
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.SimpleDialogLight); // 添加动画

        Button back = (com.rey.material.widget.Button) window
                .findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });
        Button cancel = (com.rey.material.widget.Button) window
                .findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Dismissing by any route clears showFinishBar so a pending override does not apply to
        // later keyboard changes.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showFinishBar = false;
            }
        });
    }

    private void showEditImageDialog(ImageSpan span, String path) {
        KLog.e(softInputIsShow + "图片资源地址" + path);

        // Spans shorter than the 23 characters of the prefix and suffix are rejected before any
        // substring is taken.
        if (path.length() < 23) {
            ToastUtils.showToast(mActivity, getString(R.string.s_data_error));
            return;
        }
        // Strips a fixed 15-character prefix and 8-character suffix from the span text, so a
        // 30-character span yields its characters 15 to 21.
        final String imagePath = path.substring(15, path.length() - 8);

        // Hides the cursor and moves focus to the separate focusEdit field, so the editor loses
        // focus while the dialog is open; the dismiss listener shows the cursor again.
        longEditText.setCursorVisible(false);
        focusEdit.requestFocus();
        if (softInputIsShow) {
            hideKeyBoard();
            showFinishBar = true;
        } else {
            showStatus(STATUS_TAB_NONE);
        }
        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(
                mActivity).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

        Window window = alertDialog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setContentView(R.layout.layout_dialog_edit_image);
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.SimpleDialogLight); // 添加动画

        Button report = (com.rey.material.widget.Button) window
                .findViewById(R.id.btn_delete);
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the tapped image's characters using the range recorded at the tap, which
                // removes the image span with them.
                longEditText.getText().delete(start, end);
                alertDialog.dismiss();
            }
        });
        Button cancel = (com.rey.material.widget.Button) window
                .findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        Button corp = (com.rey.material.widget.Button) window
                .findViewById(R.id.btn_crop);
        corp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit screen gets the extracted file path; a changed result comes back as
                // REQUEST_EDITPIC and replaces the span in mHandler.
                Intent intent = new Intent(mActivity,
                        EditPicActivity.class);
                intent.putExtra("image", imagePath);
                startActivityForResult(intent, REQUEST_EDITPIC);
                alertDialog.dismiss();
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showFinishBar = false;
                longEditText.setCursorVisible(true);
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Turns each layout resize into a bar state: SHOW_TOOLS means the layout grew and the keyboard
     * left, so the tool panel shows in its place; otherwise the keyboard is up and only the
     * toolbar shows.
     */
    private class InputHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESIZE_LAYOUT:
                    if (mLayoutParams != null)
                        toolsBody.setLayoutParams(mLayoutParams);
                    if (msg.arg1 == SHOW_TOOLS) {
                        keyBoard.setImageResource(R.drawable.ic_tool_key);
                        softInputIsShow = false;
                        showStatus(STATUS_TAB_ALL);
                    } else {
                        keyBoard.setImageResource(R.drawable.zero_ic_text_more);
                        softInputIsShow = true;
                        showStatus(STATUS_TAB_KETBOARD);
                    }
                    break;
            }
            KLog.e("软键盘将" + (softInputIsShow ? "显示" : "隐藏") + "   " + "状态：" + STATUS + "    显示方式：" + ((msg.arg1 == 1) ? "工具条" : "全部"));
            // Runs after the resize case, so a pending showFinishBar overrides the state just
            // chosen with the finish layout, once.
            if (showFinishBar) {
                showStatus(STATUS_TAB_NONE);
                showFinishBar = false;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * NONE shows the finish bar and is stored as FINISH; KETBOARD shows the toolbar only; ALL
     * shows the toolbar and the tool panel.
     */
    private static final int STATUS_TAB_NONE = -1;
    private static final int STATUS_TAB_FINISH = 0;
    private static final int STATUS_TAB_KETBOARD = 1;
    private static final int STATUS_TAB_ALL = 2;

    /**
     * Resolves a font by its download address through the database. A record pointing to "default"
     * or to an existing file is used; a record whose file is missing is deleted with a toast, and
     * the default typeface stays.
     */
    public void setTypeface(String url) {

        Typeface typeface = Typeface.DEFAULT;
        List<DFontInfo> dFontInfos = DbManager.getInstance().findAllDFontInfoByUrl(url);
        if (dFontInfos.size() > 0) {
            DFontInfo dFontInfo = dFontInfos.get(0);
            if ("default".equals(dFontInfo.getFontLocalPath()) || FileUtil.isFileExist(dFontInfo.getFontLocalPath())) {
                if (dFontInfo.getFontLocalPath().equals("default")) {
                    typeface = Typeface.DEFAULT;
                } else {
                    typeface = Typeface.createFromFile(dFontInfo.getFontLocalPath());
                    // Only a font loaded from a record updates mFontPath, so later saves store the
                    // local file path instead of the address.
                    mFontPath = dFontInfos.get(0).getFontLocalPath();
                }
            } else {
                dFontInfo.delete();
                Toast.makeText(mActivity, "字体文件丢失", Toast.LENGTH_SHORT).show();
            }
        } else if (FileUtil.isFileExist(url)) {
            typeface = Typeface.createFromFile(url);
        } else {
            typeface = Typeface.DEFAULT;
        }
        longEditText.setTypeface(typeface);
    }

    /**
     * Sets the visibility of the three bars for the requested state and records it in STATUS.
     * toolsBodyIsShow tracks whether the panel is visible; the FINISH case does not change it.
     */
    private void showStatus(int status) {
        STATUS = status;
        switch (status) {
            case STATUS_TAB_NONE:
                bottomLayout.setVisibility(View.VISIBLE);
                toolsBody.setVisibility(View.GONE);
                toolsBar.setVisibility(View.GONE);
                finishBar.setVisibility(View.VISIBLE);
                toolsBodyIsShow = false;
                STATUS = STATUS_TAB_FINISH;
                break;
            case STATUS_TAB_FINISH:
                toolsBody.setVisibility(View.GONE);
                finishBar.setVisibility(View.VISIBLE);
                toolsBar.setVisibility(View.GONE);
                break;
            case STATUS_TAB_KETBOARD:
                toolsBodyIsShow = false;
                finishBar.setVisibility(View.GONE);
                toolsBar.setVisibility(View.VISIBLE);
                toolsBody.setVisibility(View.GONE);
                break;

            case STATUS_TAB_ALL:
                toolsBodyIsShow = true;
                finishBar.setVisibility(View.GONE);
                toolsBar.setVisibility(View.VISIBLE);
                toolsBody.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen, including from the picker, camera or edit screen, resets
        // the bars to the finish layout.
        showStatus(STATUS_TAB_NONE);
    }

    /**
     * Font file path saved in drafts and sent to the preview. It is set when a draft is restored
     * and when setTypeface loads a font from a database record.
     */
    private String mFontPath = "";

    private void showKeyBoard() {
        // Only requests the keyboard; softInputIsShow changes when the resulting resize reaches
        // InputHandler.
        imm.showSoftInput(longEditText, 0);
    }

    private void hideKeyBoard() {
        KLog.e(" 强制隐藏键盘");
        // Closes the keyboard for the editor's window; the flag and bars update through the resize
        // that follows.
        imm.hideSoftInputFromWindow(longEditText.getWindowToken(), 0);
    }
}
