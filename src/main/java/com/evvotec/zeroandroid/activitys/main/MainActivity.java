/*
 * Hosts the home screen: a drag-open side menu, a title bar, and a pager whose page choice sets
 * the title image and text. onCreate stores the screen size and subscribes to the event bus, while
 * initView (via initConfig) runs one-off setup: default data, card sizes, image loader, push and
 * update, and the share image file. initData then wires the clicks, fills the pager and shows the
 * login state. currentUser, the logInOrOut label and the album row's visibility are kept in step
 * by initData, onNewIntent and loginOrOut. onNewIntent also handles returns from login and from
 * sharing.
 */
package com.evvotec.zeroandroid.activitys.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.evvotec.zeroandroid.App;
import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.adapters.HomePagerAdapter;
import com.evvotec.zeroandroid.activitys.ad.AdShowActivity;
import com.evvotec.zeroandroid.activitys.readerdaily.ReaderDailyActivity;
import com.evvotec.zeroandroid.activitys.user.AlbumManagerActivity;
import com.evvotec.zeroandroid.activitys.user.LoginActivity;
import com.evvotec.zeroandroid.activitys.user.UserAlbumActivity;
import com.evvotec.zeroandroid.base.MainBaseActivity;
import com.evvotec.zeroandroid.datas.AppConstants;
import com.evvotec.zeroandroid.datas.DataManager;
import com.evvotec.zeroandroid.datas.eventbus.EventBusHelper;
import com.evvotec.zeroandroid.datas.eventbus.EventBusModel;
import com.evvotec.zeroandroid.datas.model.User;
import com.evvotec.zeroandroid.utils.BitmapUtils;
import com.evvotec.zeroandroid.utils.ClickHelper;
import com.evvotec.zeroandroid.utils.DensityUtils;
import com.evvotec.zeroandroid.utils.FileUtils;
import com.evvotec.zeroandroid.utils.ImageLoaderHelper;
import com.evvotec.zeroandroid.utils.Logger;
import com.evvotec.zeroandroid.utils.PreferenceUtils;
import com.evvotec.zeroandroid.utils.StorageUtils;
import com.evvotec.zeroandroid.utils.ToastUtils;
import com.evvotec.zeroandroid.views.CircleIndicator;
import com.evvotec.zeroandroid.views.CircularImageView;
import com.evvotec.zeroandroid.views.FlipImageView;
import com.evvotec.zeroandroid.views.MaterialRippleLayout;
import com.evvotec.zeroandroid.views.draglayout.DragLayout;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;

/**
 * 主界面
 */
public class MainActivity extends MainBaseActivity implements EventBusHelper.EventBusListener {

    public final static int REQUEST_CODE_5 = 0x05;
    public final static int REQUEST_LOGIN = 0x06;
    public final static int REQUEST_ALBUM_MANAGER = 0x07;
    public final static int REQUEST_CODE_8 = 0x08;

    /**
     * Both names are resolved to full paths in initConfig: the temp file goes to the cache dir or
     * the image dir, and the share file always goes to the image dir.
     */
    public final static String TEMP_IMAGE_FILE_NAME = "zero_image_temp.png";
    public final static String SHARE_IMAGE_FILE_NAME = "share_zero.png";

    private File tempImageFile;

    @Bind(R.id.iv_top_left_action)
    ImageView leftAction;

    @OnClick(R.id.iv_top_left_action)
    void DlToggle() {
        // Opens the side menu when closed and closes it when open.
        dl.toggle();
    }

    @Bind(R.id.showOnce)
    RelativeLayout showOnce;

    @OnClick(R.id.ic_action_iknow)
    void iKnow() {
        // Persists that the guide overlay was dismissed; initData reads this same "showOnce" key
        // to keep the overlay hidden on later launches.
        PreferenceUtils.putBoolean("showOnce", true);
        showOnce.setVisibility(View.GONE);
    }

    @Bind(R.id.iv_top_right_action)
    FlipImageView mFlipImageView;

    @Bind(R.id.tv_log_out)
    TextView logInOrOut;

    @OnClick(R.id.tv_log_out)
    void loginOrOut() {

        // The login state is read from the label text. That works because every path that changes
        // the user also sets this label to s_log_in or s_log_out.
        if (logInOrOut.getText().toString().trim().equals(getString(R.string.s_log_in))) {
            // 去登录
            dl.close();
            startActivityForResult(new Intent(currentActivity, LoginActivity.class), REQUEST_LOGIN);
        } else {
            dl.close();
            // Logging out clears the user both app-wide and in this activity, then resets the
            // avatar, name, label and album row to the logged-out look.
            App.getInstance().setUser((User) null);
            currentUser = null;
            userAvatar.setImageResource(R.drawable.icon);
            name.setText(getString(R.string.app_name));

            ToastUtils.show((Context) currentActivity,getString(R.string.s_logout_success));

            logInOrOut.setText(getString(R.string.s_log_in));
            materialRippleLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 当前的用户
     */
    private User currentUser;

    @Bind(R.id.iv_text_view_title)
    TextView titleShow;

    @Bind(R.id.ic_action_mid_icon)
    ImageView ivMidAction;

    @Bind(R.id.iv_action_more)
    ImageView ivMore;

    @Bind(R.id.pager_panel)
    ViewPager viewPager;

    @Bind(R.id.mrl_album_manager)
    MaterialRippleLayout materialRippleLayout;

    @Bind(R.id.iv_user_avatar)
    CircularImageView userAvatar;

    @Bind(R.id.tv_user_name)
    TextView name;

    @OnClick(R.id.id_user_layout)
    void startPerson() {
    }

    @Bind(R.id.dl)
    DragLayout dl;

    @Bind(R.id.iv_model)
    ImageView mImageView;

    private PushAgent pushAgent;

    private int roundCornerRadius = 0;

    private boolean shareWeixinFirst;

    private int pendingShareType = 0;

    /**
     * Both arrays are indexed by the selected pager page, so the pager must have at most three
     * pages or onPageSelected will index past their end.
     */
    private int[] imageResIds = {R.drawable.ic_fang, R.drawable.ic_yuan, R.drawable.ic_chang};
    private int[] titleResIds = {R.string.s_fang, R.string.s_yuan, R.string.s_long};

    /**
     * Set when a share result arrives, so that the flip it triggers is undone once, in onFlipEnd.
     */
    private boolean shareBackPending = false;

    /**
     * Every menu tap closes the drawer first, whichever row was hit; an id with no case below does
     * nothing more.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dl.close();
            switch (v.getId()) {
                case R.id.ripple_layout_0: {

                    // 跳转到广告
                    Intent intent = new Intent(currentActivity, AdShowActivity.class);
                    startActivity(intent);
                }
                break;
                case R.id.ripple_layout_01: {

                    // A logged-out user is sent to login and the album screen is skipped, because
                    // return leaves the listener before the album intent is built.
                    if (currentUser == null) {

                        startActivityForResult(new Intent(currentActivity, LoginActivity.class), REQUEST_LOGIN);
                        return;
                    }

                    Intent intent = new Intent(currentActivity, AlbumManagerActivity.class);
                    startActivityForResult(intent, REQUEST_ALBUM_MANAGER);

                }
                break;
                case R.id.ripple_layout_3: {
                    startActivity(new Intent(currentActivity, FeedbackActivity.class));
                }
                break;
                case R.id.ripple_layout_4: {
                    pendingShareType = 1;
                    shareImage();
                }
                break;
                case R.id.ripple_layout_5: {
                    // Opens this app's own store page through a market: URI built from the package
                    // name.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goToMarket);

                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.zero_activity_main;
    }

    @Override
    protected void initView() {
        initConfig();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A "weixin" extra marks a return from login: the user is re-read from App, and the header
        // and menu switch to the logged-in state only if one is now set.
        if (intent != null) {

            if (intent.getStringExtra("weixin") != null) {

                // 登录返回事件
                currentUser = App.getInstance().getUser();
                if (currentUser != null) {
                    ImageLoaderHelper.getInstance().displayImage(currentActivity, currentUser.avatar, R.drawable.icon, userAvatar);
                    name.setText(currentUser.name);

                    ToastUtils.show((Context) currentActivity,"登录成功");

                    logInOrOut.setText(getString(R.string.s_log_out));
                    materialRippleLayout.setVisibility(View.VISIBLE);
                }
            }

            // A "shareBack" extra carries an image path, which is decoded with 88 and 88 passed as
            // the bounds and shown as the flipped face. The flip is then started, and
            // shareBackPending makes onFlipEnd flip it back.
            if (intent.hasExtra("shareBack")) {

                shareBackPending = true;

                String avatar = intent.getStringExtra("shareBack");

                Bitmap bitmap = BitmapUtils.decodeBitmap(avatar, 88, 88);

                mFlipImageView.setFlippedDrawable(new BitmapDrawable(bitmap));

                mFlipImageView.toggleFlip();

            }


        }

    }

    String shareImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 添加监听
        EventBusHelper.getInstance().addListener(this);

        // 注册事件
        EventBusHelper.getInstance().register(this);


        // Screen width and height go into preferences as "screenW" and "screenH" for code that
        // reads them by key.
        int[] whPair = DensityUtils.getScreenSize(currentActivity);

        PreferenceUtils.putInt("screenW", whPair[0]);
        PreferenceUtils.putInt("screenH", whPair[1]);

    }

    private void initConfig() {

        // "isAdapter" makes initDefaultData run only on the first launch; once the flag is stored,
        // later launches skip it.
        boolean isInit = PreferenceUtils.getBoolean("isAdapter", false);
        if (!isInit) {

            DataManager.getInstance().initDefaultData();

            //主要为了适配
            PreferenceUtils.putBoolean("isAdapter", true);
        }

        int[] whPair = DensityUtils.getScreenSize(currentActivity);

        // 按屏幕高度计算卡片尺寸
        int cH = (int) (whPair[1] * 0.642);
        // The card height is 64.2% of the screen height, and the width is 73% of that truncated
        // height. For example, a 1920 px screen gives cH = (int) 1232.64 = 1232 and cW = (int)
        // 899.36 = 899.
        PreferenceUtils.putInt("main_card_h", cH);

        int cW = (int) (cH * 0.73);
        PreferenceUtils.putInt("main_card_w", cW);


        shareWeixinFirst = PreferenceUtils.getBoolean("share_weixin_first", false);

        roundCornerRadius = DensityUtils.dp2px(this, 20.0f);

        // The chained values are passed as they stand: 3, 104857600 (100 * 1024 * 1024), 300 and
        // QueueProcessingType.LIFO.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(104857600)
                .diskCacheFileCount(300)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        ImageLoader.getInstance().init(configuration);

        // Any exception from push or update setup is only printed, so the temp file and share
        // image below are still prepared. The flip listener, which is set at the end of
        // initPushAndUpdate, is skipped when an earlier step throws.
        try {
            initPushAndUpdate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // Without mounted external storage the temp image goes to the app's cache dir; otherwise
        // it goes to the image dir.
        if ("mounted".equals(Environment.getExternalStorageState()) == false) {
            tempImageFile = new File(getCacheDir(), TEMP_IMAGE_FILE_NAME);
        } else {
            tempImageFile = new File(StorageUtils.getDirectory(AppConstants.IMAGE_DIR), TEMP_IMAGE_FILE_NAME);
        }

        // Unlike the temp file, the share path always points into the image dir, whatever the
        // storage state.
        shareImagePath = new File(StorageUtils.getDirectory(AppConstants.IMAGE_DIR), SHARE_IMAGE_FILE_NAME).getAbsolutePath();

        // The bundled share_image drawable is written out only when the file is absent, at quality
        // 100, so an existing file is reused as it is.
        if (!FileUtils.exists(shareImagePath)) {
            Logger.log("写入Icon");
            FileUtils.saveBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.share_image), shareImagePath, 100);
        }


    }

    private void initPushAndUpdate() {
        // 非 WiFi 网络下也检查更新
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);

        pushAgent = PushAgent.getInstance(this);

        // 向Umeng 发送本次启动
        pushAgent.onAppStart();

        // Registration results go to the callback held by App, so the token read just below may
        // still be empty on this call.
        pushAgent.enable(App.umengRegisterCallback);

        String formatInfo = String.format("enabled:%s  isRegistered:%s  DeviceToken:%s",
                pushAgent.isEnabled(), pushAgent.isRegistered(), pushAgent.getRegistrationId());
        String device_token = pushAgent.getRegistrationId();

        // A token is stored only when it is longer than 18 characters, so an empty or short id
        // never overwrites a saved one.
        if (!TextUtils.isEmpty(device_token) && device_token.length() > 18) {
            PreferenceUtils.putString("umeng_token", device_token);
        }

        String updateStatus = String.format("enabled:%s  isRegistered:%s",
                pushAgent.isEnabled(), pushAgent.isRegistered());

        Logger.log("formatInfo:" + formatInfo + "updateStatus:" + updateStatus);

        // 通过 UmengRegistrar 再取一次 device token
        String device_token2 = UmengRegistrar.getRegistrationId(currentActivity);
        Logger.log("device_token1：" + device_token2);
        // The token from UmengRegistrar passes the same length check and is written last, so it
        // overrides the PushAgent token when both are valid.
        if (!TextUtils.isEmpty(device_token2) && device_token2.length() > 18) {
            PreferenceUtils.putString("umeng_token", device_token2);
        }

        // A plain tap on the flip image opens the user's album. Flip events only matter for the
        // share-back case.
        mFlipImageView.setOnFlipListener(new FlipImageView.OnFlipListener() {
            @Override
            public void onClick(FlipImageView view) {

                startActivity(new Intent(currentActivity,UserAlbumActivity.class));
            }

            @Override
            public void onFlipStart(FlipImageView view) {
            }

            @Override
            public void onFlipEnd(FlipImageView view) {
                // After a share-back, the first flip end sees the flag set, flips back and clears
                // it. The second flip end then finds it false, so the image stops on its original
                // face.
                if (shareBackPending) {
                    mFlipImageView.toggleFlip();
                }
                shareBackPending = false;
            }
        });

    }

    @Override
    protected void initData() {

        ClickHelper.getInstance().bindClick(ivMore, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击更多数据
                startActivity(new Intent(currentActivity, ReaderDailyActivity.class));
                overridePendingTransition(R.anim.push_down_for_top, 0);
            }
        });

        ClickHelper.getInstance().bindClick(ivMidAction, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("中间数据被点击");

            }
        });

        // The drag callbacks only log; the value logged is 1 - offset.
        dl.setDragListener(new DragLayout.DragListener() {
            @Override
            public void onOpen() {

            }

            @Override
            public void onClose() {

            }

            @Override
            public void onDrag(float offset) {

                Logger.log("位移偏量：" + (1 - offset));

            }
        });

        // All seven menu rows share one listener, which branches on the view id.
        findViewById(R.id.ripple_layout_01).setOnClickListener(menuClickListener);

        findViewById(R.id.ripple_layout_0).setOnClickListener(menuClickListener);
        findViewById(R.id.ripple_layout_1).setOnClickListener(menuClickListener);
        findViewById(R.id.ripple_layout_2).setOnClickListener(menuClickListener);

        findViewById(R.id.ripple_layout_3).setOnClickListener(menuClickListener);
        findViewById(R.id.ripple_layout_4).setOnClickListener(menuClickListener);

        findViewById(R.id.ripple_layout_5).setOnClickListener(menuClickListener);

        HomePagerAdapter homePagerAdapter = new HomePagerAdapter(currentActivity, getSupportFragmentManager());
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator_default);
        viewPager.setAdapter(homePagerAdapter);
        indicator.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // The limit equals the page count, so every page stays alive while the user swipes.
        viewPager.setOffscreenPageLimit(homePagerAdapter.getCount());

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                mImageView.setImageResource(imageResIds[i]);
                titleShow.setText(getString(titleResIds[i]));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Sets the header and menu from the stored user: with a user, the avatar, name, log-out
        // label and album row are shown; without one, the log-in label shows and the album row is
        // hidden.
        currentUser = App.getInstance().getUser();

        if (currentUser != null) {
            ImageLoaderHelper.getInstance().displayImage(currentActivity, currentUser.avatar, R.drawable.icon, userAvatar);
            name.setText(currentUser.name);
            logInOrOut.setText(getString(R.string.s_log_out));
            materialRippleLayout.setVisibility(View.VISIBLE);
        } else {
            logInOrOut.setText(getString(R.string.s_log_in));
            Logger.log("用户未登录");
            materialRippleLayout.setVisibility(View.GONE);
        }

        // 每天首次进入时打开每日阅读
        if (!DateUtils.isToday(PreferenceUtils.getLong("thisday", 1112l))) {
            // This runs ivMore's click listener as though it were tapped, opening the daily reader
            // on the first entry of each day. The 1112 fallback is not today, so a first run with
            // no saved date also opens it.
            ivMore.performClick();
            PreferenceUtils.putLong("thisday", System.currentTimeMillis());
        }

        // 是否已展示过引导层
        boolean isFirst = PreferenceUtils.getBoolean("showOnce", false);
        if (!isFirst) {
            showOnce.setVisibility(View.VISIBLE);

        } else {
            showOnce.setVisibility(View.GONE);
        }

        // The empty listener makes the overlay clickable, so taps on it are consumed instead of
        // reaching the screen underneath; only iKnow dismisses it.
        showOnce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

    }

    @Override
    protected void onDestroy() {
        // Undoes the register call from onCreate; the listener added with addListener is not
        // removed here.
        super.onDestroy();

        // 注销监听
        EventBusHelper.getInstance().unregister(this);

    }

    /**
     * Event bus deliveries are accepted and ignored.
     */
    @Override
    public void onEventAsync(EventBusModel event) {

    }

    /**
     * Offers the share text and the image at shareImagePath to any app that accepts ACTION_SEND.
     * If starting the chooser throws, a toast says no sharing app was found.
     */
    private void shareImage() {
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareImagePath)));
            shareIntent.setType("image/jpeg");
            startActivity(Intent.createChooser(shareIntent, "分享给好友"));
        } catch (Exception ex) {
            ToastUtils.show((Context) currentActivity,"未找到可用于分享的应用");
        }
    }


}
