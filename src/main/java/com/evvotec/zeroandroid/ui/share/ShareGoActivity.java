/*
 * Shows a share screen for a file and for optional text, title, link and image taken from the
 * launching Intent's extras. init() reads those extras once into fields, picks the image to share
 * and chooses which buttons are visible. shareMore then sends each click to performShare for one
 * SHARE_MEDIA platform, or to saveToGallery for saving the file or opening the system chooser.
 * Share outcomes arrive through umShareListener, and onActivityResult hands activity results to
 * UMShareAPI. goHome finishes the activities through App and reopens MainActivity with the file
 * path.
 */
package com.evvotec.zeroandroid.ui.share;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvotec.zeroandroid.App;
import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.ui.main.MainActivity;
import com.evvotec.zeroandroid.utils.FileUtil;
import com.evvotec.zeroandroid.utils.ToastUtils;
import com.socks.library.KLog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

public class ShareGoActivity extends BaseActivity {

    @Override
    protected int provideViewLayoutId() {
        return R.layout.activity_share_and_gohome;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {

    }

    @OnClick(R.id.gohome)
    void goHome() {
        // filePath goes along as the "shareBack" extra, and it is null when the launch Intent had
        // no "saveOrShareFilePath".
        App.getInstance().finishAllActivity(this);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("shareBack", filePath);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.iv_back)
    void backAction() {
        finish();
    }

    @BindView(R.id.gohome)
    TextView goHome;
    @BindView(R.id.title)
    TextView mTextView;

    /**
     * share0 and sharemoreapp both go through saveToGallery and differ only in its flag: false
     * saves into the gallery, true opens the chooser. share1 to share5 each map to one SHARE_MEDIA
     * value.
     */
    @OnClick({R.id.share0, R.id.share1, R.id.share2, R.id.share3, R.id.share4, R.id.share5, R.id.sharemoreapp})
    void shareMore(View view) {
        switch (view.getId()) {
            case R.id.share0:
                saveToGallery(false);
                break;
            case R.id.sharemoreapp:
                saveToGallery(true);
                break;
            case R.id.share1:
                performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.share2:
                performShare(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.share3:
                performShare(SHARE_MEDIA.SINA);
                break;
            case R.id.share4:
                performShare(SHARE_MEDIA.QQ);
                break;
            case R.id.share5:
                performShare(SHARE_MEDIA.QZONE);
                break;
            default:
                break;
        }
    }

    /**
     * Comes from the "saveOrShareFilePath" extra. It serves as the gallery file, as the chooser
     * stream and as the first choice for shareImage.
     */
    String filePath;

    String shareTitle;
    /**
     * Starts as "" so that, without a "shareDesc" extra, init builds "text\n" rather than
     * "text\nnull".
     */
    String shareDesc = "";

    /**
     * Title used for every platform except WEIXIN_CIRCLE, which takes shareTitle.
     */
    String defaultShareTitle;
    String shareText;
    String shareTextExtra;
    String shareTargetUrl;
    UMImage shareImage;
    String shareType;
    /**
     * True only when the "shareTargetUrl" extra is present, and only then does performShare attach
     * a target URL.
     */
    boolean isLink = false;

    @Override
    protected void init() {
        filePath = getIntent().getStringExtra("saveOrShareFilePath");
        if (getIntent().hasExtra("saveOrShareFilePath")) {
            KLog.e(filePath);
        }

        // Hides the gallery-save button when the path is null or empty.
        if (TextUtils.isEmpty(filePath)) {
            findViewById(R.id.share0).setVisibility(View.GONE);
        }

        // Only the presence of "hideTitle" matters; its value is never read.
        if (getIntent().hasExtra("hideTitle")) {
            mTextView.setVisibility(View.GONE);
            goHome.setVisibility(View.GONE);
        }

        shareTargetUrl = "http://share.example";
        shareText = getString(R.string.share_text);
        defaultShareTitle = getString(R.string.app_name) + "分享";
        if (getIntent().hasExtra("shareTitle")) {
            shareTitle = getIntent().getStringExtra("shareTitle");
        } else {
            shareTitle = defaultShareTitle;
        }
        if (getIntent().hasExtra("shareDesc")) {
            shareDesc = getIntent().getStringExtra("shareDesc");
        }
        // Example: shareText "A" with shareDesc "B" gives "A\nB", and with no "shareDesc" gives
        // "A\n". Without a "shareText" extra the description is dropped and share_text_sort is
        // used.
        if (getIntent().hasExtra("shareText")) {
            shareText = getIntent().getStringExtra("shareText") + "\n" + shareDesc;
        } else {
            shareText = getString(R.string.share_text_sort);
        }
        if (getIntent().hasExtra("shareTargetUrl")) {
            isLink = true;
            shareTargetUrl = getIntent().getStringExtra("shareTargetUrl");
        }
        // Image precedence: an existing local file first, else R.drawable.icon. A "shareImageUrl"
        // extra below then replaces either one.
        if (filePath != null && FileUtil.isFileExist(filePath)) {
            shareImage = new UMImage(mActivity, new File(filePath));
        } else {
            shareImage = new UMImage(mActivity, R.drawable.icon);
        }
        if (getIntent().hasExtra("shareImageUrl")) {
            shareImage = new UMImage(mActivity, getIntent().getStringExtra("shareImageUrl"));
        }

        // The presence of "shareLongText" leaves only the sharemoreapp button among the share
        // targets; otherwise the five platform buttons show and it is hidden. share0 keeps the
        // visibility set above.
        if (getIntent().hasExtra("shareLongText")) {
            findViewById(R.id.share1).setVisibility(View.GONE);
            findViewById(R.id.share2).setVisibility(View.GONE);
            findViewById(R.id.share3).setVisibility(View.GONE);
            findViewById(R.id.share4).setVisibility(View.GONE);
            findViewById(R.id.share5).setVisibility(View.GONE);
            findViewById(R.id.sharemoreapp).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.share1).setVisibility(View.VISIBLE);
            findViewById(R.id.share2).setVisibility(View.VISIBLE);
            findViewById(R.id.share3).setVisibility(View.VISIBLE);
            findViewById(R.id.share4).setVisibility(View.VISIBLE);
            findViewById(R.id.share5).setVisibility(View.VISIBLE);
            findViewById(R.id.sharemoreapp).setVisibility(View.GONE);
        }

    }

    /**
     * Builds one ShareAction per click. For WEIXIN_CIRCLE, WEIXIN and SINA, title, text and image
     * are always set and the URL only when isLink. For QQ and QZONE, text, title and URL are all
     * added only when isLink; otherwise the image goes alone. SINA wraps shareText in a fixed tag
     * prefix plus share_text_sort.
     */
    private void performShare(SHARE_MEDIA platform) {
        ShareAction shareAction = new ShareAction(this);
        if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            if (isLink) {
                shareAction.withTargetUrl(shareTargetUrl);
            }
            shareAction.withTitle(shareTitle).withText(shareText).withMedia(shareImage);

        } else if (platform == SHARE_MEDIA.WEIXIN) {
            if (isLink) {
                shareAction.withTargetUrl(shareTargetUrl);
            }
            shareAction.withTitle(defaultShareTitle).withText(shareText).withMedia(shareImage);
        } else if (platform == SHARE_MEDIA.SINA) {
            if (isLink) {
                shareAction.withTargetUrl(shareTargetUrl);
            }
            shareAction.withTitle(defaultShareTitle).withText("#ZERO日记#" + shareText + getString(R.string.share_text_sort)).withMedia(shareImage);
        } else if (platform == SHARE_MEDIA.QQ) {
            if (isLink) {
                shareAction.withText(shareText + getString(R.string.share_text_sort)).withTargetUrl(shareTargetUrl).withTitle(defaultShareTitle);
            }
            shareAction.withMedia(shareImage);
        } else if (platform == SHARE_MEDIA.QZONE) {
            if (isLink) {
                shareAction.withText(shareText + getString(R.string.share_text_sort)).withTargetUrl(shareTargetUrl).withTitle(defaultShareTitle);
            }
            shareAction.withMedia(shareImage);

        }
        // Platform and callback are set after the content, and share() starts the hand-off to the
        // SDK.
        shareAction.setPlatform(platform).setCallback(umShareListener).share();
    }

    /**
     * Shows one toast per outcome, and onError appends the throwable's message.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(ShareGoActivity.this, "分享成功啦", Toast.LENGTH_SHORT).show();
            KLog.d("plat", "platform" + platform);

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ShareGoActivity.this, "分享失败啦" + t.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ShareGoActivity.this, "分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The super call runs first, then UMShareAPI gets the same request code, result code and
        // data.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        KLog.d("result", "onActivityResult");
    }

    /**
     * Precondition for both branches: filePath is non-empty and the file exists. Otherwise a toast
     * shows and the activity finishes.
     */
    private void saveToGallery(boolean isShare) {
        if (!TextUtils.isEmpty(filePath) && FileUtil.isFileExist(filePath)) {
            if (isShare) {
                try {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
                    try {
                        // If building the file stream extra throws, the type falls back to
                        // "text/html" so the text alone can still be sent.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                        shareIntent.setType("image/jpeg");
                    } catch (Exception e) {
                        shareIntent.setType("text/html");
                    }

                    // If no activity can start, the outer catch turns the failure into a toast
                    // instead of a crash.
                    startActivity(Intent.createChooser(shareIntent, "分享到其他应用"));
                } catch (Exception exp) {
                    ToastUtils.showToast(mActivity, "未找到可用于分享的应用");
                }
            } else {
                // Runs off the UI thread because insertImage reads and decodes the whole file. The
                // success toast is therefore posted through showLongToastOnUiThread.
                new Thread() {
                    @Override
                    public void run() {
                        String name = "dev by example";
                        try {
                            File file = new File(filePath);
                            if (file != null && file.exists()) {
                                ContentResolver cr = getContentResolver();
                                // insertImage copies the image into MediaStore and returns the new
                                // entry's content URI as a string. The query below turns it into
                                // the copy's file path through the DATA column.
                                String url = MediaStore.Images.Media.insertImage(cr, file.getAbsolutePath(), "zero" + name, "zero" + name);
                                String fileUrl = null;

                                String[] proj = {MediaStore.Images.Media.DATA};
                                // If insertImage returned null, Uri.parse throws, and the catch
                                // below swallows it, so no toast appears.
                                Cursor cursor = getContentResolver().query(Uri.parse(url), proj, null, null, null);
                                if (cursor != null) {
                                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                    cursor.moveToFirst();
                                    fileUrl = cursor.getString(column_index);
                                    cursor.close();
                                }
                                if (fileUrl != null) {
                                    // Asks the media scanner to index the copy's path so gallery
                                    // apps list it.
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(fileUrl))));
                                    ToastUtils.showLongToastOnUiThread(mActivity, "文件成功保存在相册");
                                    KLog.e("文件成功保存在相册" + filePath);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (OutOfMemoryError error) {
                            error.printStackTrace();
                            System.gc();
                        }

                    }
                }.start();
            }
        } else {
            ToastUtils.showToast(mActivity, "用于分享的文件可能已丢失");
            finish();
        }
    }
}
