/*
 * Hosts the long-article editor: a LongEditText that holds text and inline images, with bottom
 * tool strips whose visibility setToolsState drives. Camera and picture-selector results,
 * image-editor results, URLs or text from new intents, and event-bus events all become Messages on
 * messageHandler, which applies them to the editor on its own thread. Resizes of baseContent are
 * read as keyboard changes and passed through SoftKeyboardHandler. That handler picks the tool
 * state and consumes the restoreToolsOnResume flag, which is set before dialogs and child screens
 * open. refreshImageSpans gives each image a click span that records its range in spanStart and
 * spanEnd for the delete and crop actions. The finish button offers to save a draft or open a
 * preview.
 */
package com.evvotec.zeroandroid.activitys.longtext;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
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

import butterknife.Bind;
import butterknife.OnClick;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.activitys.image.DraftBoxActivity;
import com.evvotec.zeroandroid.activitys.image.SelectPictureActivity;
import com.evvotec.zeroandroid.activitys.text.TextCategoryActivity;
import com.evvotec.zeroandroid.activitys.update.EditPicActivity;
import com.evvotec.zeroandroid.base.MainBaseActivity;
import com.evvotec.zeroandroid.datas.AppConstants;
import com.evvotec.zeroandroid.datas.DataManager;
import com.evvotec.zeroandroid.datas.eventbus.EventBusHelper;
import com.evvotec.zeroandroid.datas.eventbus.EventBusModel;
import com.evvotec.zeroandroid.datas.model.DDraft;
import com.evvotec.zeroandroid.datas.model.DLocalAlbumInfo;
import com.evvotec.zeroandroid.datas.model.DViewItem;
import com.evvotec.zeroandroid.fragments.ControlPanelFragment;
import com.evvotec.zeroandroid.fragments.ImageSampleFragment;
import com.evvotec.zeroandroid.fragments.SaveSelectorFragment;
import com.evvotec.zeroandroid.listener.LongTextChangeListener;
import com.evvotec.zeroandroid.utils.DensityUtils;
import com.evvotec.zeroandroid.utils.FileUtils;
import com.evvotec.zeroandroid.utils.ImageLoader;
import com.evvotec.zeroandroid.utils.Logger;
import com.evvotec.zeroandroid.utils.PreferenceUtils;
import com.evvotec.zeroandroid.utils.ToastUtils;
import com.evvotec.zeroandroid.views.BlurringView;
import com.evvotec.zeroandroid.views.LongEditText;
import com.evvotec.zeroandroid.views.ResizeLinearLayout;
import com.rey.material.widget.Button;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 长文章    界面
 *
 */
public class LongTextActivity extends MainBaseActivity implements View.OnClickListener, EventBusHelper.EventBusListener {

  //键盘状态
  private static final int MSG_KEYBOARD_STATE = 1;
  //拍摄照片请求
  private static final int REQUEST_TAKE_PHOTO = 2;
  // 显示工具条
  private static final int STATE_SHOW_TOOLS_BAR = 1;
  //选择图片
  private static final int REQUEST_SELECT_PICTURE = 16;
  /**
   * Value 2 shows both the tools bar and the text control panel. Value 1 (STATE_SHOW_TOOLS_BAR)
   * shows the bar alone.
   */
  private static final int STATE_TOOLS_BODY = 2;
  //编辑图片请求
  private static final int REQUEST_EDIT_PICTURE = 19;
  //文字选择 目前只有简短字体 和 富文本
  private static final int REQUEST_TEXT_CATEGORY = 3;
  /**
   * messageHandler handles this id only by calling dismissLoadingDialogDelayed.
   */
  private static final int MSG_REFRESH_SPANS = 153;
  //文件恢复
  private static final int MSG_RESTORE_FILE = 0x102;
  //图片url消息
  private static final int MSG_URL_IMAGE = 0x103;
  private static final int MSG_PICK_PICTURE = 0x104;//修图的消息

  /**
   * Prefix for camera output file names, each followed by the current time in milliseconds and
   * ".jpg".
   */
  private static final String SHARE_FILE_NAME = "notes_share";

  /**
   * Takes focus while the image menu is open, so longEditText loses focus and its cursor stays
   * hidden.
   */
  @Bind(R.id.focusable) EditText focusEdit;
  @Bind(R.id.tv_finish) TextView tvFinish;
  @Bind(R.id.tv_cancel) TextView tvBack;
  @Bind(R.id.tv_keyboard_status) ImageView keyBoard;//切换键盘ICON
  @Bind(R.id.iv_selector_gravity) ImageView selectorGravity;//设置对齐方式
  @Bind(R.id.editor_base_content) ResizeLinearLayout baseContent;
  //长文章输入文本框 可富文本
  @Bind(R.id.edit) LongEditText longEditText;
  @Bind(R.id.bottom_tools) LinearLayout bottomLayout;//底部工具条
  @Bind(R.id.finish_bar) LinearLayout finishBar;//完成按钮等条状布局
  @Bind(R.id.title_bar) LinearLayout toolsBar;//工具条
  @Bind(R.id.frame_ctrl_panel) FrameLayout toolsBody;//文字编辑控制面板
  @Bind(R.id.iv_hide) ImageView ivHide;//隐藏键盘
  @Bind(R.id.scrollView) ScrollView mScrollView;
  @Bind(R.id.ll_text_big_bg) LinearLayout textBigBg;//背景图 编辑框可以透底可见
  @Bind(R.id.root_layout) RelativeLayout rootLayout;

  /**
   * Range of the image span last recorded by refreshImageSpans or by a tap on an image. The delete
   * button and the edited-image replacement both read these fields, so a refresh between the tap
   * and their use moves them to the last image span in the text.
   */
  private int spanStart;
  private int spanEnd;

  private File cameraFile;
  //缓存的文件
  private File cacheFile;
  //键盘是否显示
  private boolean keyboardVisible = false;
  //工具菜单是否显示
  private boolean toolsBodyVisible = false;
  //键盘状态变化后是否重置工具条
  private boolean restoreToolsOnResume = true;

  /**
   * A new instance is created on each tap of the finish button. saveDraft, onSaveResult and
   * previewText close the latest one.
   */
  SaveSelectorFragment saveSelectorDialog;
  /**
   * Overlay over rootLayout whose alpha is 0 while editing and 1 while the save dialog is open.
   */
  BlurringView blurView;

  //对齐方式
  private int[] gravityValues = new int[] { Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity
      .RIGHT };
  //对齐方式图标
  private int[] gravityIcons = new int[] {
      R.drawable.ic_tool_gravity_l, R.drawable.ic_tool_gravity_c, R.drawable.ic_tools_gravity_r
  };
  /**
   * Grows by one per tap and is never reset. Its remainder modulo 3 picks both the gravity and its
   * icon.
   */
  private int gravityIndex = 0;

  //布局参数
  private LinearLayout.LayoutParams layoutParams;
  /**
   * Created during construction with no Looper argument, so it uses the constructing thread's
   * looper, the same as messageHandler. Resize events therefore reach the tool-state code in order
   * on that thread.
   */
  private SoftKeyboardHandler resizeHandler = new SoftKeyboardHandler();
  Typeface typeface;
  private DDraft draft;

  private InputMethodManager inputMethodManager;

  /**
   * Every result that changes the editor's content is posted here rather than applied directly.
   * Each case reads msg.obj through String.valueOf, so a null obj arrives as the string "null" and
   * passes the isEmpty check.
   */
  private Handler messageHandler = new Handler() {
    @Override public void handleMessage(Message msg) {
      switch (msg.what) {
        //插入图片地址
        case MSG_URL_IMAGE:
          String imageUrl = String.valueOf(msg.obj);
          if (!TextUtils.isEmpty(imageUrl)) {
            longEditText.insertImageUrl(imageUrl);
          } else {
            ToastUtils.showToast(currentActivity, "图片数据为空");
          }
          break;
        // REQUEST_EDIT_PICTURE also serves as a message id here. Its path replaces the image
        // between spanStart and spanEnd as they stand when the message is handled.
        case REQUEST_EDIT_PICTURE:
          String editPath = String.valueOf(msg.obj);
          if (!TextUtils.isEmpty(editPath)) {
            longEditText
                .replaceImage(editPath,spanStart,spanEnd);
          } else {
            ToastUtils.showToast(currentActivity, "图片数据为空");
          }

          break;
        //恢复图片文件
        case MSG_RESTORE_FILE:
          String imagePath = String.valueOf(msg.obj);
          if (!TextUtils.isEmpty(imagePath)) {
            longEditText.setRestoreFilePath(imagePath);
          } else {
            ToastUtils.showToast(currentActivity, "图片数据为空");
          }
          break;
        //图片选择 缓存
        case MSG_PICK_PICTURE:
          String showImage = String.valueOf(msg.obj);
          if (!TextUtils.isEmpty(showImage)) {
            File bitmap;
            // The picked picture is copied into the app's picture directory when external storage
            // is mounted, and into the cache directory otherwise, under a "show" + millis + ".jpg"
            // name. The editor then points at the copy, not the original.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
              bitmap = new File(FileUtils.getDirPath(AppConstants.PATH_PICTURE),
                  "show" + System.currentTimeMillis() + ".jpg");
            } else {
              bitmap =
                  new File(getCacheDir(), "show" + System.currentTimeMillis() + ".jpg");
            }
            FileUtils.copyFile(new File(showImage), bitmap, true);
            longEditText.setRestoreFilePath(bitmap.getAbsolutePath());
          } else {
            ToastUtils.showToast(currentActivity, "图片数据为空");
          }
          break;
        //设置字体大小
        case 265:
          // The posted value plus 10 becomes the text size, so a value of 6 gives size 16. A
          // non-numeric value makes Integer.valueOf throw.
          longEditText.setTextSize(
              Integer.valueOf(String.valueOf(msg.obj)) + 10);
          break;
        //改变背景
        case 273:
          // The placeholder shows while the image loads, and a failed load sets that same drawable
          // as textBigBg's background. A loaded bitmap replaces the background, using
          // setBackground from API 16 and setBackgroundDrawable below it.
          Picasso.with(currentActivity).load(String.valueOf(msg.obj))
              .placeholder(R.drawable.ic_full_rich_bg).into(new Target() {
            @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                textBigBg.setBackground(new BitmapDrawable(bitmap));
              } else {
                textBigBg.setBackgroundDrawable(new BitmapDrawable(bitmap));
              }
            }

            @Override public void onBitmapFailed(Drawable errorDrawable) {
              textBigBg.setBackgroundResource(R.drawable.ic_full_rich_bg);
            }

            @Override public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
          });
          break;
        //追加文字
        case 291:
          // Message 291 comes from onNewIntent with the text and its name joined. append adds it
          // at the end of the editor whatever the cursor position.
          longEditText.append(String.valueOf(msg.obj));
          break;
        case MSG_REFRESH_SPANS:
          dismissLoadingDialogDelayed();
          break;
        default:
      }
    }
  };

  /**
   * Only types 265 (a font-size value) and 273 (a background URL) are forwarded, and other types
   * are ignored. Posting them makes messageHandler apply the change on its own thread instead of
   * the caller's.
   */
  @Override public void onEventAsync(EventBusModel eventBusModel) {
    switch (eventBusModel.getType()) {
      //换字号
      case 265:
        messageHandler.sendMessage(
            messageHandler.obtainMessage(265, eventBusModel.getValue()));
        break;
      //换背景
      case 273:
        messageHandler.sendMessage(
            messageHandler.obtainMessage(273, eventBusModel.getUrl()));
        break;
    }
  }

  //图片选择弹窗
  void showSamplePicker() {
    // Resets the tools and sets restoreToolsOnResume so that the next keyboard resize resets them
    // again, then adds the sample dialog. Dismissing that dialog clears the flag.
    if (!isFinishing()) {
      setToolsState(-1);
      restoreToolsOnResume = true;
      ImageSampleFragment dialog = ImageSampleFragment.newInstance("image", 4);
      getSupportFragmentManager().beginTransaction().add(dialog, "image_sample").commitAllowingStateLoss();
      // Runs the pending add at once, so the fragment's dialog exists before getDialog is called
      // on the next line.
      getSupportFragmentManager().executePendingTransactions();
      dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override public void onDismiss(DialogInterface dialog) {
          restoreToolsOnResume = false;
        }
      });
    }
  }

  //选择某类字体文章
  @OnClick(R.id.iv_selector_text) void startTextCategory() {
    // Stores "Rich" under "selcetText" before opening the category screen with
    // REQUEST_TEXT_CATEGORY. onActivityResult has no case for that code.
    setToolsState(-1);
    restoreToolsOnResume = true;
    PreferenceUtils.putString("selcetText", "Rich");
    startActivityForResult(new Intent(currentActivity, TextCategoryActivity.class),
        REQUEST_TEXT_CATEGORY);
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    int quality;
    // A "url" extra gets the suffix for its quality (2 when absent) and is inserted as an image. A
    // "text" extra is joined with "textName" and appended. One intent may carry both, and each
    // resets the tool strips.
    if (intent != null && intent.getStringExtra("url") != null) {

      quality = intent.getIntExtra("quality", 2);
      String imageUrl = intent.getStringExtra("url") + ImageLoader.getQualitySuffix(quality);
      Logger.log(imageUrl);
      messageHandler.sendMessage(messageHandler.obtainMessage(MSG_URL_IMAGE, imageUrl));
      setToolsState(-1);
    }
    if (intent != null && intent.getStringExtra("text") != null) {
      Logger.log(intent.getStringExtra("text"));
      Logger.log(intent.getStringExtra("textName"));
      messageHandler.sendMessage(
          messageHandler.obtainMessage(291, intent.getStringExtra("text") + intent.getStringExtra(
              "textName")));
      setToolsState(-1);
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBusHelper.getInstance().unregister(this);
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_longtext;
  }

  @Override protected void initView() {
    // Both branches below reassign cacheFile, so this first value does not last.
    cacheFile = new File(FileUtils.getDirPath(AppConstants.PATH_SHARE),
        "show" + System.currentTimeMillis());
    //如果有SD卡的话
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      // The camera file name has a timestamp with or without external storage, and takePhoto
      // gives each photo a new name.
      cameraFile = new File(FileUtils.getDirPath(AppConstants.PATH_SHARE),
          SHARE_FILE_NAME + System.currentTimeMillis() + ".jpg");
      cacheFile = new File(FileUtils.getDirPath(AppConstants.PATH_CACHE),
          "show" + System.currentTimeMillis());
    } else {
      cameraFile =
          new File(getCacheDir(), SHARE_FILE_NAME + System.currentTimeMillis() + ".jpg");
      cacheFile = new File(getCacheDir(), "show" + System.currentTimeMillis());
    }
    // Kept for showKeyboard and hideKeyboard, which both target longEditText.
    inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    //输入法
    keyBoard.setOnClickListener(this);
    tvBack.setOnClickListener(this);
    tvFinish.setOnClickListener(this);
    selectorGravity.setOnClickListener(this);
    ivHide.setOnClickListener(this);

    //选择图片
    findViewById(R.id.iv_selector_pic).setOnClickListener(this);

    //文本改变监听 目前为空实现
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

    //文字处理面板
    ControlPanelFragment controlPanel = new ControlPanelFragment();
    // The control panel fragment fills toolsBody (frame_ctrl_panel), which setToolsState shows or
    // hides.
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.frame_ctrl_panel, controlPanel, "ctrl").commitAllowingStateLoss();
    // Reopening a draft restores its saved text, then refreshImageSpans makes each image in it
    // clickable.
    if (getIntent().hasExtra("DDraft")) {
      draft = (DDraft) getIntent().getSerializableExtra("DDraft");
      longEditText.setLongText(draft.getLongTextString());
      refreshImageSpans();
    }
    //初始状态是 隐藏控制板
    setToolsState(-1);
    //监听软键盘 处理下
    baseContent.setOnResizeListener(
        new ResizeLinearLayout.OnResizeListener() {
          @Override
          public void onResize(int w, int oldh, int oldw, int h) {
            Logger.log(w + "FFF" + oldh + "fff" + oldw + "www" + h);
            //高度变化达到 48dp 或以上 视为软键盘状态改变
            if (Math.abs(h - oldh) >= DensityUtils.dip2px(currentActivity, 48)) {
              // The height change becomes the size of the tools body. For example, oldh 1800 and h
              // 1000 give a panel 800 pixels tall and arg1 1, and the reverse gives arg1 2.
              // Changes smaller than 48dp never reach resizeHandler.
              layoutParams = new LinearLayout.LayoutParams(w, Math.abs(h - oldh));
              resizeHandler.sendMessage(
                  resizeHandler.obtainMessage(MSG_KEYBOARD_STATE, oldh > h ? 1 : 2, 0));
            }
          }
        });

    // Whenever the editor reports a long-text change, the image spans are wired again, so new
    // images also open the image menu.
    longEditText.setoOnLongTextChangeListener(new LongTextChangeListener() {
      @Override public void onLongTextChange() {
        refreshImageSpans();
      }
    });
  }

  @Override protected void initData() {
    //图片背景模糊处理
    blurView = (BlurringView) findViewById(R.id.blurring_view);
    blurView.setBlurredView(rootLayout);
    blurView.setBlurRadius(1);
    blurView.setOverlayColor(Color.parseColor("#AA000000"));
    blurView.invalidate();
    //透明度0
    ObjectAnimator.ofFloat(blurView, "alpha", 1, 0).setDuration(0).start();
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
    finish();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    // setFlags changes only the bits in the mask, which here is FLAG_FULLSCREEN. The passed flags
    // contain none of those bits, so this call clears fullscreen.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    super.onCreate(savedInstanceState);
    // Registers this activity for the events handled in onEventAsync. onDestroy unregisters it.
    EventBusHelper.getInstance().addListener(this);
    EventBusHelper.getInstance().register(this);
  }

  @Override protected void onStart() {
    super.onStart();
  }

  public void openPictureSelector() {
    startActivityForResult(new Intent(this, SelectPictureActivity.class), REQUEST_SELECT_PICTURE);
  }

  //拍摄照片
  public void takePhoto() {
    new Build();
    // On the device model matched here, the camera is not started and a long toast is shown
    // instead.
    if (Build.MODEL.endsWith("SCH-N719")) {
      ToastUtils.showLongToast(currentActivity, getString(R.string.s_drive_error));
      return;
    }
    {
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      try {
        // A new timestamped name in the same directory is built for each shot, so an earlier photo
        // is not overwritten. The camera writes to this file's URI, and onActivityResult later
        // reads cameraFile.
        cameraFile = new File(cameraFile.getParentFile(),
            SHARE_FILE_NAME + System.currentTimeMillis() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
      } catch (ActivityNotFoundException anf) {
        // If no activity can take the capture intent, the launch fails here and is only logged.
        Logger.log("cannot take picture" + anf);
      }
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results other than RESULT_OK are ignored, and super.onActivityResult is also called only for
    // RESULT_OK.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        //拍照
        case REQUEST_TAKE_PHOTO:
          if (cameraFile != null) {
            messageHandler.sendMessage(
                messageHandler.obtainMessage(MSG_RESTORE_FILE, cameraFile.getAbsolutePath()));
          }
          break;
        //选择图片 相册
        case REQUEST_SELECT_PICTURE:
          // Only the first selected path is used, and an empty list posts nothing.
          selectedPictures =
              (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
          Logger.log(selectedPictures.toString());
          if (selectedPictures.size() > 0) {
            messageHandler.sendMessage(
                messageHandler.obtainMessage(MSG_PICK_PICTURE, selectedPictures.get(0)));
          }
          break;
        //编辑图片
        case REQUEST_EDIT_PICTURE:
          // When PICISCHANGE is false or absent, nothing is posted and the original image stays.
          boolean picIsChange = data.getBooleanExtra("PICISCHANGE", false);
          if (picIsChange) {
            messageHandler.sendMessage(
                messageHandler.obtainMessage(REQUEST_EDIT_PICTURE,
                    data.getStringExtra("PICCACHE")));
          }
          break;
      }
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_selector_pic:
        //选择图片
        showSamplePicker();

        break;

      //取消
      case R.id.tv_cancel:
        showBackDialog();

        break;
      case R.id.tv_finish:
        Logger.log("完成");
        // Shows the blur overlay behind the save dialog. The dialog's other items dismiss it and
        // hide the overlay again.
        ObjectAnimator.ofFloat(blurView, "alpha", 0, 1).setDuration(0).start();
        saveSelectorDialog = SaveSelectorFragment.newInstance("SaveSelectorFragment", false);
        getSupportFragmentManager().beginTransaction()
            .add(saveSelectorDialog, "SaveSelectorFragment")
            .commitAllowingStateLoss();
        saveSelectorDialog.setOnItemClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            switch (v.getId()) {
              case R.id.save_to_draft:
                saveDraft();
                break;
              case R.id.save_to_share:
                previewText();
                break;
              default:
                saveSelectorDialog.dismiss();
                ObjectAnimator.ofFloat(blurView, "alpha", 1, 0).setDuration(0).start();
                break;
            }
          }
        });
        break;

      //切换键盘
      case R.id.tv_keyboard_status:
        if (keyboardVisible) {
          hideKeyboard();
        } else {
          showKeyboard();
        }
        break;
      //切换对齐方式
      case R.id.iv_selector_gravity:
        //初始值为0 点击后 增长为1
        gravityIndex++;
        // Starting from left, each tap moves on to center, right, then left. After four taps the
        // index is 4, and 4 % 3 = 1 selects center. Both arrays have three entries, so the icon
        // stays in step with the gravity.
        longEditText.setGravity(gravityValues[gravityIndex % gravityValues.length]);
        //设置图标
        selectorGravity.setImageResource(gravityIcons[gravityIndex % gravityValues.length]);
        break;
      case R.id.iv_hide:
        //如果键盘显示 隐藏
        if (keyboardVisible) {
          // Hiding the keyboard causes a resize, and the flag makes that resize end in the reset
          // state instead of the tools-body state.
          hideKeyboard();
          restoreToolsOnResume = true;
        } else {
          setToolsState(-1);
        }
        break;
    }
  }

  /**
   * Walks the editor's view items. Each "E" item's string is appended to the template text. For
   * each "M" item, its string minus the first seven characters becomes the image path, and the
   * last "M" item wins. For example, items M1, E("a"), M2, E("b") give the text "ab" and the path
   * from M2. A new draft is inserted with a "draft" + millis id, and an existing one is updated
   * under its id with the same values and an empty first path.
   */
  private void saveDraft() {
    DLocalAlbumInfo info = DataManager.getInstance().getLocalAlbumInfo();
    List<DViewItem> list = longEditText.getViewItems();
    String imagePath = "";
    String saveImagePath = "";
    String templateText = "";
    if (draft == null) {
      draft = new DDraft();
      draft.setDataType(1);
      draft.setCreateTime(System.currentTimeMillis());
      draft.setWeiyiStr("draft" + System.currentTimeMillis());
      draft.setMd5(info.getLocalAlbumMD5());
      //富文本和图片的拼接
      for (int i = 0; i < list.size(); i++) {
        Logger.log(list.get(i).toString());
        DViewItem viewItem = list.get(i);
        if (viewItem.getType().equals("M")) {
          saveImagePath = viewItem.getStr().substring(7, viewItem.getStr().length());
        } else if (viewItem.getType().equals("E")) {
          templateText += viewItem.getStr();
        }
      }
      //添加模板文字0
      draft.setTemplateText0(templateText);
      draft.setTemplateImagePath(saveImagePath);
      // The full text is stored so that initView can rebuild the editor from it with setLongText.
      draft.setLongTextString(longEditText.getText().toString());
      onSaveResult(DataManager.getInstance().insertDraft(draft));
    } else {
      Logger.log("升级数据" + longEditText.getText().toString());
      for (int i = 0; i < list.size(); i++) {
        Logger.log(list.get(i).toString());
        DViewItem viewItem = list.get(i);
        if (viewItem.getType().equals("M")) {
          saveImagePath = viewItem.getStr().substring(7, viewItem.getStr().length());
        } else if (viewItem.getType().equals("E")) {
          templateText += viewItem.getStr();
        }
      }
      //添加模板文字0
      onSaveResult(
          DataManager.getInstance().updateDraft(imagePath, draft.getWeiyiStr(), templateText,
              saveImagePath, longEditText.getText().toString(),
              System.currentTimeMillis()));
    }
  }

  /**
   * On success the draft box opens and this editor finishes. On failure only the dialog closes,
   * and editing goes on.
   */
  private void onSaveResult(boolean success) {
    if (success) {
      ToastUtils.showToast(currentActivity, "保存到草稿箱成功");
      saveSelectorDialog.close();
      startActivity(new Intent(this, DraftBoxActivity.class));
      finish();
    } else {
      ToastUtils.showToast(currentActivity, "保存失败");
      saveSelectorDialog.close();
    }
  }

  private void previewText() {
    saveSelectorDialog.close();
    Intent intent = new Intent(currentActivity, LongTextPreviewActivity.class);
    // toString keeps only the characters, so the preview receives no span objects.
    intent.putExtra("longEditText", longEditText.getText().toString());
    startActivity(intent);
  }

  /**
   * 刷新图片span
   * 检测输入框内是否有span存在  获取span当前位置后 添加onclick事件
   */

  public void refreshImageSpans() {
    // text is the live editor content, so positions read later inside a click handler reflect any
    // edits made since.
    Spanned text = longEditText.getText();
    // LinkMovementMethod routes taps on ClickableSpan objects to their onClick.
    longEditText.setMovementMethod(LinkMovementMethod.getInstance());
    for (final ImageSpan imageSpan : text.getSpans(0, text.length(), ImageSpan.class)) {
      imageSpan.getSource();
      spanStart = text.getSpanStart(imageSpan);
      spanEnd = text.getSpanEnd(imageSpan);

      final Spanned spanned = text;
      ClickableSpan clickableSpan = new ClickableSpan() {
        @Override public void onClick(View widget) {
          //点击时取被点图片的当前位置
          int start = spanned.getSpanStart(imageSpan);
          if (start >= 0) {
            spanStart = start;
            spanEnd = spanned.getSpanEnd(imageSpan);
          }
          // The span's characters are passed on, and showImageSpanMenu treats them as the image
          // URL.
          showImageSpanMenu(imageSpan,
              spanned.subSequence(spanStart, spanEnd).toString());
        }
      };
      // Removing overlapping clickable spans first keeps one click handler per image when this
      // method runs again. Any ClickableSpan overlapping the range is removed, not only ones added
      // here. SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the click range.
      ClickableSpan[] clickableSpans =
          text.getSpans(spanStart, spanEnd, ClickableSpan.class);
      //判断是否有此span 有就remove
      if (clickableSpans.length != 0) {
        for (ClickableSpan span : clickableSpans) {
          ((Spannable) text).removeSpan(span);
        }
      }
      ((Spannable) text).setSpan(clickableSpan, spanStart, spanEnd,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
  }

  @Override protected void onResume() {
    super.onResume();
    // Each return to the foreground puts the tool strips back in the reset state.
    setToolsState(-1);
  }

  private void showKeyboard() { inputMethodManager.showSoftInput(longEditText, 0); }

  private void hideKeyboard() {
    Logger.log(" 强制隐藏键盘");
    inputMethodManager.hideSoftInputFromWindow(longEditText.getWindowToken(), 0);
  }

  private void showBackDialog() {
    // The dialog is shown first, then its window gets the custom layout, full width, bottom
    // gravity and animation, which replace the default alert content.
    AlertDialog mDialog = new AlertDialog.Builder(currentActivity).create();
    mDialog.setCanceledOnTouchOutside(true);
    mDialog.show();
    final AlertDialog dialog = mDialog;
    Window window = mDialog.getWindow();
    window.setContentView(R.layout.layout_dialog_back);

    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.WRAP_CONTENT);
    window.setGravity(Gravity.BOTTOM);
    window.setWindowAnimations(R.style.SimpleDialogLight);
    //返回
    Button btnOpen = (Button) window.findViewById(R.id.btn_back);
    btnOpen.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dialog.dismiss();
        finish();
      }
    });
    //关闭
    Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
    btnCancel.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dialog.dismiss();
      }
    });
    // Closing this dialog, by any route, clears restoreToolsOnResume.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override public void onDismiss(DialogInterface dialog) {
        restoreToolsOnResume = false;
      }
    });
  }

  /**
   * Holds the list from the last picture-selector result, replaced on each result.
   */
  ArrayList<String> selectedPictures = new ArrayList<>();

  /**
   * 显示图片操作菜单
   * spanStart
   * spanEnd
   * imageUrl
   * imageSpan
   */
  private void showImageSpanMenu(final ImageSpan imageSpan, final String imgUrl) {
    Logger.log(keyboardVisible + "图片资源地址" + imgUrl);
    // Strings under 23 characters are rejected because 15 + 8 = 23 characters are cut off. A
    // string of exactly 23 characters gives an empty path.
    if (imgUrl.length() < 23) {
      ToastUtils.showToast(currentActivity, getString(R.string.s_data_error));
      return;
    }
    // Strips 15 leading and 8 trailing characters to get the file path.
    final String picPath = imgUrl.substring(15, imgUrl.length() - 8);
    // The cursor is hidden and focus moved to focusEdit while the menu is open. The dismiss
    // listener shows the cursor again.
    longEditText.setCursorVisible(false);
    focusEdit.requestFocus();
    //键盘打开则关闭键盘 回复上一个工具条
    if (keyboardVisible) {
      hideKeyboard();
      restoreToolsOnResume = true;
    } else {
      setToolsState(-1);
    }
    AlertDialog mDialog = new AlertDialog.Builder(currentActivity).create();
    mDialog.setCanceledOnTouchOutside(true);
    mDialog.show();
    final AlertDialog dialog = mDialog;
    Window window = mDialog.getWindow();
    window.setBackgroundDrawableResource(R.color.transparent);
    window.setContentView(R.layout.layout_dialog_edit_image);
    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.WRAP_CONTENT);
    window.setGravity(Gravity.BOTTOM);
    window.setWindowAnimations(R.style.SimpleDialogLight);
    //删除
    Button btnDelete = (Button) window.findViewById(R.id.btn_delete);
    btnDelete.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Deletes the characters from spanStart to spanEnd as they stand at the tap, which removes
        // the image together with its span.
        longEditText.getText().delete(spanStart, spanEnd);
        dialog.dismiss();
      }
    });
    //取消
    Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
    btnCancel.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dialog.dismiss();
      }
    });

    //裁切
    Button btnCrop = (Button) window.findViewById(R.id.btn_crop);
    btnCrop.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The editor screen returns with REQUEST_EDIT_PICTURE, and that result replaces the image
        // at spanStart..spanEnd.
        Intent intent = new Intent(currentActivity, EditPicActivity.class);
        intent.putExtra("image", picPath);
        startActivityForResult(intent, REQUEST_EDIT_PICTURE);
        dialog.dismiss();
      }
    });
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override public void onDismiss(DialogInterface dialog) {
        restoreToolsOnResume = false;
        longEditText.setCursorVisible(true);
        dialog.dismiss();
      }
    });
  }

  private void saveBitmapToGallery(Bitmap map) {
    if (map != null) {
      // insertImage adds the bitmap to the shared media store with no title or description, and
      // the returned URI is then opened in a viewer.
      String url = MediaStore.Images.Media.insertImage(getContentResolver(), map, null, null);
      Uri uri = Uri.parse(url);
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(uri, "image/*");
      startActivity(intent);
    }
  }

  /**
   * 应用字体
   * @param typeface 字体类型
   */
  public void applyTypeface(Typeface typeface) { longEditText.setTypeface(typeface); }

  /**
   * -1  重置
   * 显示底部布局和完成条 隐藏工具条与文字编辑面板 状态记为 0
   * <p>
   * 0   显示完成条 隐藏工具条与文字编辑面板
   * <p>
   * 1   显示工具条 隐藏完成条与文字编辑面板
   * <p>
   * 2   显示工具条与文字编辑面板 隐藏完成条
   */
  int toolsState = -1;
  //对工具条的状态做处理
  private void setToolsState(int state) {
    // A value other than -1, 0, 1 or 2 is stored in toolsState without changing any view. Case 0
    // leaves bottomLayout and toolsBodyVisible as they were.
    toolsState = state;
    switch (state) {
      case -1:
        bottomLayout.setVisibility(View.VISIBLE);
        toolsBody.setVisibility(View.GONE);
        toolsBar.setVisibility(View.GONE);
        finishBar.setVisibility(View.VISIBLE);
        toolsBodyVisible = false;
        toolsState = 0;
        break;
      case 0:
        toolsBody.setVisibility(View.GONE);
        finishBar.setVisibility(View.VISIBLE);
        toolsBar.setVisibility(View.GONE);
        break;

      case STATE_SHOW_TOOLS_BAR:
        toolsBodyVisible = false;
        finishBar.setVisibility(View.GONE);
        toolsBar.setVisibility(View.VISIBLE);
        toolsBody.setVisibility(View.GONE);
        break;
      case STATE_TOOLS_BODY:
        toolsBodyVisible = true;
        finishBar.setVisibility(View.GONE);
        toolsBar.setVisibility(View.VISIBLE);
        toolsBody.setVisibility(View.VISIBLE);
        break;
      default:
        break;
    }
  }

  /**
   * 根据软键盘状态切换工具条显示
   */

  private class SoftKeyboardHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {

      switch (msg.what) {
        case MSG_KEYBOARD_STATE:
          /**
           *   arg1==1  表示软键盘显示 before
           *   arg==2   表示软键盘未显示 before
           *   layoutParams是全局字段上面设置过；
           */
          if (layoutParams != null) {
            // Applying layoutParams first sizes toolsBody to the last height change before it is
            // shown.
            toolsBody.setLayoutParams(layoutParams);
          }

          // arg1 1 (the height shrank) marks the keyboard hidden, swaps the icon and shows both
          // the bar and the panel. arg1 2 marks the keyboard visible and shows the bar only.
          if (msg.arg1 == 1) {
            keyBoard.setImageResource(R.drawable.ic_tool_key);
            keyboardVisible = false;
            setToolsState(STATE_TOOLS_BODY);

          } else {
            keyBoard.setImageResource(R.drawable.zero_ic_text_more);
            keyboardVisible = true;
            setToolsState(STATE_SHOW_TOOLS_BAR);

          }

          break;
        default:
          break;
      }
      Logger.log(
          "软键盘将" + (keyboardVisible ? "显示" : "隐藏") + "   状态：" + toolsState + "    显示方式：" + (msg.arg1 == 1 ? "工具条" : "全部"));

      // A pending restoreToolsOnResume overrides the state just chosen and is then used up, so
      // only the first resize after it is set ends in the reset state.
      if (restoreToolsOnResume) {
        setToolsState(-1);
        restoreToolsOnResume = false;
      }
      super.handleMessage(msg);
    }
  }

}
