/*
 * Runs the main screen: a drag-out side menu, a ViewPager of panels with a dot indicator, a user
 * header, and a flip image in the top bar. init wires the click handlers, caches screen and card
 * sizes in Remember, opens the daily reader once per calendar day, writes a share icon file, and
 * picks a push channel. Login state lives in the user field. onResume and onNewIntent refresh it
 * from App, loginOrOut clears it, and the header views are updated to match each time. onNewIntent
 * also reacts to "weixin" and "shareBack" extras; a "shareBack" flip is reversed by isFlip once it
 * ends.
 */
package com.evvotec.zeroandroid.ui.main;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.evvotec.zeroandroid.App;
import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.Constants;
import com.evvotec.zeroandroid.datas.DataUtils;
import com.evvotec.zeroandroid.datas.model.User;
import com.evvotec.zeroandroid.helper.ImageLoadHelper;
import com.evvotec.zeroandroid.ui.feedback.FeedbackActivity;
import com.evvotec.zeroandroid.ui.jingxuan.ReaderDailyActivity;
import com.evvotec.zeroandroid.ui.user.UserAlbumActivity;
import com.evvotec.zeroandroid.ui.user.login.LoginActivity;
import com.evvotec.zeroandroid.ui.user.person.PersonActivity;
import com.evvotec.zeroandroid.ui.user.person.PersonDetailsFragment;
import com.evvotec.zeroandroid.utils.FileUtil;
import com.evvotec.zeroandroid.utils.FileUtils;
import com.evvotec.zeroandroid.utils.ImageTumbUtils;
import com.evvotec.zeroandroid.utils.ReboundUtils;
import com.evvotec.zeroandroid.utils.Remember;
import com.evvotec.zeroandroid.utils.ToastUtils;
import com.evvotec.zeroandroid.utils.UiUtils;
import com.evvotec.zeroandroid.views.CircleIndicator;
import com.evvotec.zeroandroid.views.CircularImageView;
import com.evvotec.zeroandroid.views.FlipImageView;
import com.evvotec.zeroandroid.views.draglayout.DragLayout;
import com.socks.library.KLog;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;

public class MainActivity extends BaseActivity {

    public static final String testToken = "YOUR_TEST_TOKEN";
    @BindView(R.id.dl)
    DragLayout dl;
    /**
     * Holds 20dp converted to pixels for this device; set in init.
     */
    private int offY = 0;
    /**
     * Read in init from the "share_weixin_first" preference, defaulting to false when nothing is
     * stored.
     */
    private boolean isFirst;

    /**
     * Request code used when startPerson opens PersonActivity.
     */
    private static final int REQUEST_CODE_PANELBG = 9;


    /**
     * Request code used for every LoginActivity launch, from both loginOrOut and startPerson.
     */
    public static final int REQUEST_CODE_LOGIN = 6;

    @BindView(R.id.iv_top_left_action)
    ImageView leftAction;

    @BindView(R.id.ic_action_mid_icon)
    ImageView ivMidAction;//中间数据

    @BindView(R.id.iv_action_more)
    ImageView ivMore;

    @BindView(R.id.pager_panel)
    ViewPager viewPager;

    @BindView(R.id.iv_user_avatar)
    CircularImageView userAvatar;

    @BindView(R.id.tv_user_name)
    TextView name;


    @BindView(R.id.iv_model)
    ImageView mImageView;

    @BindView(R.id.viewSwitcher)
    ViewSwitcher viewSwitcher;

    /**
     * Set to 1 just before shareToFriend runs from menu item 4.
     */
    private int shareType = 0;
    public static final String ICON_FILE_NAME = "share_zero.png";
    /**
     * Indexed by the selected page position in onPageSelected, together with modelsText. Both
     * arrays need at least as many entries as the adapter has pages; for example, page 2 shows
     * ic_chang with s_long.
     */
    private int[] modelsImage = {R.drawable.ic_fang, R.drawable.ic_yuan, R.drawable.ic_chang};
    private int[] modelsText = {R.string.s_fang, R.string.s_yuan, R.string.s_long};

    @BindView(R.id.iv_text_view_title)
    TextView titleShow;

    @BindView(R.id.login_staus)
    ImageView loginStaus;

    @BindView(R.id.ivlog_out)
    ImageView logInOrOut;

    @BindView(R.id.showOnce)
    RelativeLayout showOnce;

    @BindView(R.id.iv_top_right_action)
    FlipImageView mFlipImageView;


    private PushAgent mPushAgent;

    /**
     * Null means logged out. It is reloaded from App.getUser_2 in onResume and onNewIntent, and
     * cleared in loginOrOut.
     */
    private User user;

    @Override
    protected int provideViewLayoutId() {
        return R.layout.zero_activity_main;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {
    }

    public static final String TEMP_PHOTO_FILE_NAME = "zero_image_temp.png";

    /**
     * Absolute path of share_zero.png inside the temp directory. init sets it and shareToFriend
     * attaches it, so it must not be read before init.
     */
    String shareIcon;


    @OnClick(R.id.iv_top_left_action)
    void openDragLayout() {
        dl.open();
    }

    @OnClick(R.id.ic_action_iknow)
    void iKnow() {
        // Persisting the flag makes init hide the hint overlay on every later launch.
        Remember.putBoolean("showOnce", true);
        showOnce.setVisibility(View.GONE);
    }

    @OnClick(R.id.ivlog_out)
    void loginOrOut() {
        // When logged out, closes the menu and starts login for a result. When logged in, it
        // clears the session, resets the header to the default icon and app name, and hides the
        // logout button.
        if (user == null) {
            dl.close();
            startActivityForResult(new Intent(mActivity, LoginActivity.class), REQUEST_CODE_LOGIN);
        } else {
            dl.close();
            // Clearing App's user as well is required; otherwise the next onResume, which reloads
            // from App, would restore the session.
            App.getInstance().setUser(null);
            user = null;
            userAvatar.setImageResource(R.drawable.icon);
            name.setText(getString(R.string.app_name));
            ToastUtils.showToast(mActivity, getString(R.string.s_logout_success));

            logInOrOut.setVisibility(View.GONE);
            loginStaus.setImageResource(R.drawable.ic_user_login_to);

        }

    }

    @OnClick(R.id.id_user_layout)
    void startPerson() {
        // A logged-in user opens their own profile with isMySelf=true. With no user, the tap goes
        // to login instead.
        if (user != null) {
            Intent mIntent = new Intent(mActivity, PersonActivity.class);
            mIntent.putExtra("isMySelf", true);
            mIntent.putExtra("User", user);
            startActivityForResult(mIntent, REQUEST_CODE_PANELBG);
        } else {
            startActivityForResult(new Intent(mActivity, LoginActivity.class), REQUEST_CODE_LOGIN);
        }

    }

    @Override
    protected void init() {

        // Index 0 is the screen width and index 1 the height, both stored so other screens can
        // read them.
        int[] wh = UiUtils.getScreenWidthAndSizeInPx(mActivity);
        Remember.putInt("screenW", wh[0]);
        Remember.putInt("screenH", wh[1]);
        // Card height is 64.2% of the screen height and card width is 73% of that. For example, a
        // height of 1920 gives cardH 1232 and cardW 899 after truncation.
        int cardH = (int) (UiUtils.getScreenWidthAndSizeInPx(mActivity)[1] * 0.642);
        int cardW = (int) (cardH * 0.73);
        Remember.putInt("main_card_h", cardH);
        Remember.putInt("main_card_w", cardW);
        isFirst = Remember.getBoolean("share_weixin_first", false);
        offY = UiUtils.dip2px(this, 20);
        // Installs the flip image listener; it must run before onNewIntent can toggle the flip.
        initUmengSdk();

        // Tapping ivMore opens ReaderDailyActivity with a slide-from-top transition. The daily
        // auto-open below replays this same click through performClick.
        ReboundUtils.getInstance().startSpring(ivMore, true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, ReaderDailyActivity.class));
                overridePendingTransition(R.anim.push_down_for_top, 0);
            }
        });

        ReboundUtils.getInstance().startSpring(ivMidAction, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KLog.e("中间数据被点击");
            }
        });


        dl.setDragListener(new DragLayout.DragListener() {
            @Override
            public void onOpen() {
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onDrag(float percent) {

            }
        });

        // These menu entries share mMenuOnClick, which closes the drawer and then dispatches on
        // the view id. Entry 6 and back_view instead move the ViewSwitcher forward or back to its
        // first child.
        findViewById(R.id.ripple_layout_0).setOnClickListener(mMenuOnClick);
        findViewById(R.id.ripple_layout_1).setOnClickListener(mMenuOnClick);
        findViewById(R.id.ripple_layout_3).setOnClickListener(mMenuOnClick);
        findViewById(R.id.ripple_layout_4).setOnClickListener(mMenuOnClick);
        findViewById(R.id.ripple_layout_5).setOnClickListener(mMenuOnClick);
        findViewById(R.id.ripple_layout_7).setOnClickListener(mMenuOnClick);
        findViewById(R.id.ripple_layout_6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewSwitcher.showNext();
            }
        });
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewSwitcher.setDisplayedChild(0);
            }
        });


        MainFragmentAdapter adapter = new MainFragmentAdapter(mActivity, getSupportFragmentManager());

        CircleIndicator defaultIndicator = (CircleIndicator) findViewById(R.id.indicator_default);
        viewPager.setAdapter(adapter);
        defaultIndicator.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // An offscreen limit equal to the page count keeps every page's fragment alive while
        // swiping, so no panel is rebuilt.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        // The listener is set on the indicator, which is bound to the pager. It updates the title
        // icon and text to match the selected page.
        defaultIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mImageView.setImageResource(modelsImage[position]);

                titleShow.setText(getString(modelsText[position]));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Runs once per calendar day. If the stored "thisday" time is not today, which includes
        // the fallback used when nothing is stored, it simulates a tap on ivMore and then stores
        // the current time so later launches that day skip it.
        if (!DateUtils.isToday(Remember.getLong("thisday", 1112))) {
            ivMore.performClick();
            Remember.putLong("thisday", System.currentTimeMillis());
        }

        // The hint overlay stays visible on each launch until iKnow stores "showOnce".
        if (!Remember.getBoolean("showOnce", false)) {
            showOnce.setVisibility(View.VISIBLE);
        } else {
            showOnce.setVisibility(View.GONE);
        }
        // Setting any click listener makes the overlay clickable, so taps on it are consumed
        // rather than reaching the views below.
        showOnce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        shareIcon = new File(FileUtils.getFilePath(Constants.TEMP_DIR_NAME), ICON_FILE_NAME).getAbsolutePath();
        // The icon is written once from the bundled share_image at quality 100; later launches
        // reuse the existing file.
        if (!FileUtil.isFileExist(shareIcon)) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_image);
            FileUtil.writeImage(bitmap, shareIcon, 100);
        }

        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
        // Xiaomi devices keep MiPush and turn Umeng push off; all others do the reverse
        if (Build.MANUFACTURER.startsWith("Xiaomi")) {
            KLog.e("这是小米机型 regId :  " + MiPushClient.getRegId(mActivity));
            mPushAgent.disable(new IUmengCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(String s, String s1) {
                }
            });
        } else {
            KLog.e("这是非小米机型" + MiPushClient.getRegId(mActivity));
            // On other devices MiPush is unregistered before Umeng push is enabled, so only one
            // channel stays active.
            MiPushClient.unregisterPush(mActivity);
            mPushAgent.enable(new IUmengCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(String s, String s1) {
                }
            });
        }

        // Starts the update check with its own UI; the completion callback takes no further
        // action.
        BDAutoUpdateSDK.uiUpdateAction(this, new MyUICheckUpdateCallback());
    }

    private class MyUICheckUpdateCallback implements UICheckUpdateCallback {

        @Override
        public void onCheckComplete() {

        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String reg = intent.getStringExtra("weixin");
            // Any non-null "weixin" extra reloads the user from App and updates the header as
            // onResume does, plus a success toast. If App still has no user, nothing changes.
            if (reg != null) {
                user = App.getInstance().getUser_2();
                if (user != null) {
                    ImageLoadHelper.getInstance().LoadCircularImage(mActivity, user.avatar, R.drawable.icon, userAvatar);
                    name.setText(PersonDetailsFragment.fixString(user.name, "无名氏"));
                    loginStaus.setImageResource(R.drawable.ic_user_icon);
                    ToastUtils.showToast(mActivity, "登录成功");

                    logInOrOut.setVisibility(View.VISIBLE);
                }
            }

            // "shareBack" carries an image path, compressed to 88x88 for the flipped face. isFlip
            // is set before toggling so that onFlipEnd flips the view back once.
            if (intent.hasExtra("shareBack")) {
                isFlip = true;
                Bitmap bitmap = ImageTumbUtils.compressBySize(intent.getStringExtra("shareBack"), 88, 88);
                mFlipImageView.setFlippedDrawable(new BitmapDrawable(bitmap));
                mFlipImageView.toggleFlip();
            }
        }
    }

    /**
     * True only from a "shareBack" flip until its end. onFlipEnd then toggles back and resets it,
     * so the second flip's end does not toggle again.
     */
    private boolean isFlip = false;

    private void initUmengSdk() {

        mFlipImageView.setOnFlipListener(new FlipImageView.OnFlipListener() {
            @Override
            public void onClick(FlipImageView view) {
                startActivity(new Intent(mActivity, UserAlbumActivity.class));
            }

            @Override
            public void onFlipStart(FlipImageView view) {

            }

            @Override
            public void onFlipEnd(FlipImageView view) {
                // Reverses a flip started by onNewIntent. Clearing isFlip afterwards stops the
                // reverse flip from repeating.
                if (isFlip) {
                    mFlipImageView.toggleFlip();
                }
                isFlip = false;
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume, so returning from login or the profile screen shows the
        // current session in the header.
        user = App.getInstance().getUser_2();
        if (user != null) {
            ImageLoadHelper.getInstance().LoadCircularImage(mActivity, user.avatar, R.drawable.icon, userAvatar);
            name.setText(PersonDetailsFragment.fixString(user.name, "无名氏"));
            loginStaus.setImageResource(R.drawable.ic_user_icon);
            logInOrOut.setVisibility(View.VISIBLE);
        } else {
            loginStaus.setImageResource(R.drawable.ic_user_login_to);
            logInOrOut.setVisibility(View.GONE);
            KLog.e("用户未登录");
        }
    }

    View.OnClickListener mMenuOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The drawer is closed before any menu action, including the ones that start another
            // activity.
            dl.close();
            switch (v.getId()) {

                case R.id.ripple_layout_0:
                    DataUtils.getInstance().openInpin(mActivity, true);
                    break;
                case R.id.ripple_layout_3:
                    startActivity(new Intent(mActivity, FeedbackActivity.class));
                    break;
                case R.id.ripple_layout_1:
                    startActivity(new Intent(mActivity, ReaderDailyActivity.class));
                    overridePendingTransition(R.anim.push_down_for_top, 0);
                    break;
                case R.id.ripple_layout_7:
                    ToastUtils.showToast(mActivity, "清理完成");
                    break;
                case R.id.ripple_layout_4:
                    shareType = 1;
                    shareToFriend();
                    break;
                case R.id.ripple_layout_5:
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Builds an ACTION_SEND with the share text and the icon file as a stream typed image/jpeg. If
     * attaching the stream throws, the type falls back to text/html with text only.
     */
    private void shareToFriend() {
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
            try {
                i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareIcon)));
                i.setType("image/jpeg");
            } catch (Exception e) {
                i.setType("text/html");
            }
            // The outer catch covers starting the chooser. Any failure there, such as no matching
            // activity, becomes a toast.
            startActivity(Intent.createChooser(i, "分享给好友"));
        } catch (Exception e) {
            ToastUtils.showToast(mActivity, "未找到可用于分享的应用");
        }
    }

    private RationaleListener mRationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle("特别提醒")
                    .setMessage("没有文件操作权限将不能使用部分应用内功能！")
                    .setPositiveButton("好，给你", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            rationale.resume();
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            rationale.cancel();
                        }
                    }).show();
        }
    };

    public void requestSDPermission() {
        // Asks for storage read and write under request code 100, and shows mRationaleListener's
        // dialog when a rationale is needed.
        AndPermission.with(this)
                .requestCode(100)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .rationale(mRationaleListener)
                .send();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to AndPermission, which matches it to the request and calls one
        // of these callbacks.
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new PermissionListener() {
            @Override
            public void onSucceed(int requestCode) {

            }

            @Override
            public void onFailed(int requestCode) {
            }
        });
    }
}
