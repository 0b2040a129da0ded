/*
 * Shows a pager of recommended cards loaded by a network request, and lets the user capture the
 * current card as a bitmap to save it to the gallery or share it to WeChat or Weibo. onCreate
 * builds the pager over an empty list and sends request 210. The answer arrives on the handler as
 * message 501 and replaces the adapter data when its code is 200. Saving writes the card to
 * imageFile on the calling thread, then a background thread inserts it into MediaStore and posts
 * handler messages that close the loading dialog. Every toast goes through one lazily created
 * Toast instance.
 */
package com.evvotec.zeroandroid.activitys.main;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.adapter.ChoicePagerAdapter;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.AppConstants;
import com.evvotec.zeroandroid.datas.RequestManager;
import com.evvotec.zeroandroid.datas.model.ChoiceInfo;
import com.evvotec.zeroandroid.datas.model.RecommendModel;
import com.evvotec.zeroandroid.utils.DensityUtils;
import com.evvotec.zeroandroid.utils.FileUtils;
import com.evvotec.zeroandroid.utils.Logger;
import com.evvotec.zeroandroid.utils.PreferenceUtils;
import com.evvotec.zeroandroid.utils.ShareHelper;
import com.evvotec.zeroandroid.views.jazzyviewpager.JazzyViewPager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Entered and left with the same slide-top animation pair. saveImage, shareToWeixin and
 * shareToWeibo are public and are not called anywhere in this class.
 */
public class JinXuanActivity extends BaseActivity {

    
    private JazzyViewPager pager;
    private ArrayList<ChoiceInfo> choiceList;
    private ChoicePagerAdapter adapter;

    /**
     * Name of imageFile, which lives in the app image directory when external storage is mounted
     * and in the cache directory otherwise.
     */
    public static final String TEMP_IMAGE_NAME = "zero_image_temp.png";

    public static final String SHARE_WEIBO_IMAGE_NAME = "shareWeiBo.png";

    /** 缩略图边长 */
    private static final int THUMB_SIZE = 150;
    /**
     * Created on the first showToast call and then reused. Its text, duration and gravity are
     * overwritten each time, so a new message replaces the one on screen.
     */
    private Toast toast;
    /**
     * 第一次分享才提示
     */
    private boolean firstShare;

    private ShareHelper shareHelper;
    /**
     * 保存好的图片
     */
    private File imageFile;
    /**
     * Stays null until a background save resolves a gallery path, and is then set to imageFile's
     * own path. shareToWeixin passes it as the image path, so a share made before any save sends
     * null there.
     */
    private String sharedImagePath;
    /**
     * Private message codes for the save thread; they must stay distinct from 501, the request
     * result code the handler also receives.
     */
    private final static int MSG_IMAGE_SAVED = 0x99;
    private final static int MSG_IMAGE_SAVE_FAILED = 0x9a;

    /**
     * Built while the activity is constructed on the main thread, so messages posted from the save
     * thread are handled on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // RequestManager delivers a RecommendModel here; any code other than 200 leaves
                // the pager showing its current data.
                case 501:
                    RecommendModel model = (RecommendModel) msg.obj;
                    if (model.code == 200) {
                        updateChoices(model);
                    }
                    break;
                case MSG_IMAGE_SAVED:
                    dismissLoadingDialog();
                    break;
                case MSG_IMAGE_SAVE_FAILED:
                    dismissLoadingDialog();
                    showToast(mActivity, getString(R.string.s_save_failed_please_again), Gravity.CENTER, Toast.LENGTH_SHORT, false);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 20dp converted to pixels in initState, e.g. 40px at density 2.0. Only toasts shown with ui
     * false use it.
     */
    private int toastYOffset = 0;

    /**
     * The field takes model.data.choices even when that is null; in that case the adapter keeps
     * whatever list it already had.
     */
    private void updateChoices(RecommendModel model) {
        this.choiceList = model.data.choices;
        if (choiceList != null) {
            adapter.setData(choiceList);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the entrance animation applies to this activity's
        // opening.
        overridePendingTransition(R.anim.app_slide_in_top, R.anim.app_slide_out_top);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jinxuan);

        shareHelper = new ShareHelper(mActivity);
        findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareHelper.showShareDialog(getSupportFragmentManager());
            }
        });
        findViewById(R.id.iv_image).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setupViewPager();

        // The response to request 210 comes back through handler, which expects it under message
        // 501.
        RequestManager.getInstance().request(mActivity, handler, 210,
                0, new String[] {}, null);

        // Runs after setupViewPager so the pager exists before any share or save is possible.
        initState();

    }

    private void initState() {
        this.toastYOffset = DensityUtils.dip2px(this, 20.0F);

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            imageFile = new File(FileUtils.getDirectory(AppConstants.IMAGE_DIR), TEMP_IMAGE_NAME);
        } else {
            imageFile = new File(getCacheDir(), TEMP_IMAGE_NAME);
        }
        // Defaults to false, so the first WeChat share on a fresh install shows the hint toast and
        // then persists true.
        firstShare = PreferenceUtils.getBoolean("share_weixin_first", false);
    }

    private void setupViewPager() {
        pager = (JazzyViewPager) this.findView(R.id.pager_panel);
        choiceList = new ArrayList<ChoiceInfo>();
        // getCardView looks each page up by an id equal to its position, so the adapter must give
        // each page view that id.
        adapter = new ChoicePagerAdapter(pager, mActivity, choiceList);
        pager.setAdapter(adapter);

        pager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
        pager.setCurrentItem(0);
        // Keeps up to four pages on each side of the current one alive, so they are not rebuilt
        // while swiping.
        pager.setOffscreenPageLimit(4);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Only recorded here; getCardView reads pager.getCurrentItem() directly instead.
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    private int currentPage = 0;

    @Override
    public void onBackPressed() {
        // After the default back handling, overridePendingTransition is called once finish has run
        // so the exit slide replaces the default transition.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.app_slide_in_top, R.anim.app_slide_out_top);

    }

    /**
     * Shows the loading dialog and writes the current card as PNG to imageFile on this thread. It
     * then hands off to insertToMediaStore, whose handler message closes the dialog; the two
     * failure branches here close it directly. isPermanentlySave true also opens the share chooser
     * once saving is done.
     */
    public void saveImage(final boolean isPermanentlySave) {

        showLoadingDialog(getString(R.string.s_image_save_loading));

        Bitmap bitmap = captureView(getCardView());

        if (bitmap != null) {
            try {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                FileOutputStream fos = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                insertToMediaStore(isPermanentlySave);
            } catch (Exception e) {
                e.printStackTrace();
                dismissLoadingDialog();
                showToast(mActivity, getString(R.string.s_save_failed_please_again), Gravity.CENTER, Toast.LENGTH_SHORT, false);
            }
        } else {
            dismissLoadingDialog();
            showToast(mActivity, getString(R.string.s_save_failed_please_again), Gravity.CENTER, Toast.LENGTH_SHORT, false);

        }
    }

    /**
     * 获取保存内容的ＵＩ
     */
    private View getCardView() {
        // Finds the current page by its position id, then the card_view inside it. When that child
        // is missing it logs both views and returns null.
        View card = null;

        View current = pager.findViewById(pager.getCurrentItem());
        card = current.findViewById(R.id.card_view);
        if (card == null) {
            Logger.log(current + "zi:" + card);
        }
        return card;
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs, but the bitmap uses getWidth/getHeight, the laid-out
     * size. The view must therefore already be laid out with nonzero size, because
     * Bitmap.createBitmap rejects zero dimensions.
     */
    public static Bitmap captureView(View view) {
        view.measure(0, 0);
        return drawToBitmap(view, view.getWidth(), view.getHeight());
    }

    /**
     * RGB_565 has no alpha and uses 2 bytes per pixel, e.g. 720x1000 gives 1,440,000 bytes. The
     * background resource is set on the live view before drawing so the capture is opaque, and it
     * stays set afterwards.
     */
    public static Bitmap drawToBitmap(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        view.setBackgroundResource(R.drawable.bg_recommend);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 复制到媒体库
     * 
     * @param isPermanentlySave 为true时保存后打开分享并提示已保存到图库
     */
    private void insertToMediaStore(final boolean isPermanentlySave) {
        // MediaStore insert and query do disk I/O, so they run off the UI thread; results return
        // through handler and runOnUiThread.
        new Thread() {
            public void run() {
                String imagePath = null;
                // r is a non-empty literal, so the isEmpty check always passes.
                String r = "dev by sampleuser";
                if (!TextUtils.isEmpty(r)) {
                    try {
                        File file = imageFile;
                        if (file != null && file.exists()) {
                            // Copies the file into the system image store and returns a content
                            // Uri string. The second and third arguments become the stored title
                            // and description.
                            String url = MediaStore.Images.Media.insertImage(getContentResolver(),
                                    file.getAbsolutePath(), "zero"
                                            + "dev by sampleuser", "zero"
                                            + "dev by sampleuser");
                            String[] proj = {
                                MediaStore.Images.Media.DATA
                            };

                            // 查询媒体库中该图片的文件路径
                            Cursor cursor = getContentResolver().query(Uri.parse(url), proj, null, null, null);
                            if (cursor != null) {
                                // 获得图片路径列的索引值
                                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                // 将光标移至开头 ，这个很重要，不小心很容易引起越界
                                cursor.moveToFirst();
                                // 最后根据索引值获取图片路径
                                imagePath = cursor.getString(column_index);
                                cursor.close();
                            }

                            // A null path means the query returned no cursor, so the save is
                            // reported as failed.
                            if (imagePath != null) {
                                // 发送广播，通知刷新图库的显示
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                        .fromFile(new File(imagePath))));
                                // MSG_IMAGE_SAVED is posted here once the gallery path was
                                // resolved, and MSG_IMAGE_SAVE_FAILED when the save fails, so
                                // the loading dialog is always dismissed.
                                handler.sendEmptyMessage(MSG_IMAGE_SAVED);
                                // startActivity and showToast run on this background thread.
                                // showToast is called with ui true so the toast itself is posted
                                // to the UI thread.
                                if (isPermanentlySave) {
                                    startActivity(createShareIntent());
                                    showToast(mActivity, getString(R.string.s_pic_savein_gallay), Gravity.CENTER,
                                            Toast.LENGTH_LONG, true);
                                }
                                // This is imageFile's path, not the gallery copy's path that was
                                // just queried.
                                sharedImagePath = imageFile.getPath();
                            } else {
                                handler.sendEmptyMessage(MSG_IMAGE_SAVE_FAILED);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(MSG_IMAGE_SAVE_FAILED);
                    }
                    catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        System.gc();
                    }
                }
            };
        }.start();
    }

    /**
     * Builds an ACTION_SEND intent whose stream is a file Uri to imageFile, so any app picked from
     * the chooser reads that file.
     */
    private Intent createShareIntent() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, "优雅的分享");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
        intent.setType("image/jpeg");
        return intent;
    }

    /**
     * @param scene 0好友1朋友圈
     */
    public void shareToWeixin(int scene) {
        if (!firstShare) {
            PreferenceUtils.putBoolean("share_weixin_first", true);
            firstShare = true;
            showToast(mActivity, getString(R.string.s_pic_save_zip), Gravity.CENTER, Toast.LENGTH_LONG, false);
        }

        Bitmap img = captureView(getCardView());
        if (img != null) {
            try {

                // The API object is created and registered on every call, so no WeChat state is
                // kept between shares.
                IWXAPI api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WEIXIN_APP_ID");
                api.registerApp("YOUR_WEIXIN_APP_ID");

                Logger.log("分享" + (scene == 1 ? "朋友圈" : "好友"));

                WXImageObject imageObj = new WXImageObject();
                imageObj.imageUrl = "http://pic2.nipic.com/20090506/1478953_125254084_2.jpg";
                imageObj.imagePath = sharedImagePath;
                // Compressed to JPEG at quality 70 before img is recycled below, so this line must
                // stay ahead of the recycle call.
                imageObj.imageData = compressBitmap(img);
                Logger.log("图大小" + imageObj.imageData.length / 1024 + "kb");

                WXMediaMessage msg = new WXMediaMessage();

                msg.mediaObject = imageObj;

                // Scales to exactly 150x150 and ignores aspect ratio, e.g. a 720x1000 card is
                // squashed to a square.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(img, THUMB_SIZE, THUMB_SIZE, true);
                img.recycle();

                // Passing true frees thumbBmp once its bytes are taken.
                msg.thumbData = compressThumb(thumbBmp, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Gives each request a unique tag, "img" followed by the current milliseconds.
                req.transaction = buildTransaction("img");
                req.message = msg;
                req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline
                        : SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
            } catch (Exception e) {
                e.printStackTrace();
                showToast(mActivity, getString(R.string.s_share_failed), Gravity.CENTER, Toast.LENGTH_SHORT, false);

            }
        } else {
            showToast(mActivity, getString(R.string.s_share_failed), Gravity.CENTER, Toast.LENGTH_SHORT, false);
        }
    }

    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 压缩为缩略图数据
     */
    public byte[] compressThumb(Bitmap bmp, final boolean isRecycle) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 35, os);
        if (isRecycle) {
            bmp.recycle();
        }

        byte[] result = os.toByteArray();
        Logger.log("说略图" + "大小" + result.length / 1024 + "kb");
        try {
            os.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        return result;

    }

    private byte[] compressBitmap(Bitmap bmp) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 70, os);
        return os.toByteArray();
    }

    /**
     * Overwrites imageFile with a JPEG of the current card, replacing any file saveImage wrote,
     * then passes its absolute path to ShareHelper.
     */
    public void shareToWeibo() {
        Bitmap img = captureView(getCardView());

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showToast(mActivity, getString(R.string.s_share_failed), Gravity.CENTER, Toast.LENGTH_SHORT, false);
            return;
        }
        img.compress(Bitmap.CompressFormat.JPEG, 100, fos);

        shareHelper.shareImage(imageFile.getAbsolutePath(), 3);

    }

    /**
     * The toast is made with whichever activity is passed first. With ui true the update is posted
     * via runOnUiThread at y offset 0, for callers on background threads. With ui false it is
     * updated in place at toastYOffset, so the caller must already be on the UI thread.
     */
    private void showToast(final Activity activity, final String msg, final int gravity, final int duration,
            boolean ui) {
        if (toast == null) {
            toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        }
        if (ui) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toast.setText(msg);
                        toast.setDuration(duration);
                        toast.setGravity(gravity, 0, 0);
                        toast.show();
                    }
                });
            }
        } else {

            toast.setText(msg);
            toast.setDuration(duration);
            toast.setGravity(gravity, 0, toastYOffset);
            toast.show();
        }
    }
}
