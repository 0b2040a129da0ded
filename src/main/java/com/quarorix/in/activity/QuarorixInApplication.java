/*
 * A lazily created process-wide singleton holding the host Application, screen metrics, the
 * MultiController, identity strings, and a table of product configs keyed by integer type.
 * setApplication must come first: every method that goes through getApplication exits the process
 * when no Application is set. init derives the image size and screen width, starts the controller,
 * loads visitor info and registers the products. switchProduct and saveCurrentProductInfo write
 * through to the SDK config and save it, while loadProductInfos copies saved ProductInfo back into
 * the registered configs. Static helpers read version data from the package manager, returning
 * null or 0 on failure.
 */
package com.quarorix.in.activity;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.quarorix.in.R;
import com.quarorix.in.controller.MultiController;
import com.quarorix.in.entity.ProductInfo;
import com.quarorix.in.entity.VisitorInfo;
import com.quarorix.in.net.HttpUtils;
import com.quarorix.in.net.QuarorixInImageLoader;
import com.quarorix.in.b.CalendarConfig;
import com.quarorix.in.b.FaPhBookConfig;
import com.quarorix.in.b.FramedPictureConfig;
import com.quarorix.in.b.LomoConfig;
import com.quarorix.in.b.PShellConfig;
import com.quarorix.in.b.PShellSimpleConfig;
import com.quarorix.in.b.PhBookConfig;
import com.quarorix.in.b.PillowConfig;
import com.quarorix.in.b.ProductConfig;
import com.quarorix.in.b.SixInchPhotoConfig;
import com.quarorix.in.b.TshirtConfig;
import com.quarorix.in.sdk.Config;
import com.quarorix.in.sdk.CustomAlbumProvider;
import com.quarorix.in.sdk.QuarorixInSDK;
import com.quarorix.in.sdk.TokenProvider;
import com.quarorix.in.util2.OrderPayHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QuarorixInApplication {

    public Application application;

    /**
     * Either set explicitly or filled lazily by getConfig from the SDK.
     */
    private Config config;

    public Application getApplication() {
        // Logs and terminates the process instead of returning null, so callers never see a null
        // Application.
        if (this.application == null) {
            Log.e(TAG, "host app not initialized");
            System.exit(0);
        }
        return this.application;
    }

    public static final String TAG = "QuarorixInApplication";

    /**
     * Created by getInstance. The static version helpers read this field directly, so they depend
     * on getInstance and setApplication having run first.
     */
    private static QuarorixInApplication instance = null;
    private MultiController controller;
    /**
     * Written once in init and declared volatile so that getters on other threads see the values.
     */
    private volatile int screenWidthPx;
    private volatile int screenWidthDp;

    private VisitorInfo visitorInfo;
    private CustomAlbumProvider albumProvider;
    private TokenProvider tokenProvider;

    private String appKey;
    private String appChannel;
    private String deviceId;
    private String appName;
    private String imageHost;

    private int brandType;

    /**
     * Defaults to 0, the Lomo key, so getCurrentProduct returns that config before any switch,
     * once registerProducts has run.
     */
    private int currentProductType;
    /**
     * Filled by registerProducts with keys 0 to 9. Lookups of any other key return null.
     */
    private Map<Integer, ProductConfig> productMap = new HashMap<>();

    /**
     * Synchronized so that concurrent first calls still build a single instance.
     */
    public static synchronized QuarorixInApplication getInstance() {

        if (instance == null) {
            Log.e(TAG, "create QuarorixInApplication");
            instance = new QuarorixInApplication();
        }

        return instance;
    }

    public void init() {
        // 1.2 times the screen height in pixels, truncated. For example, 1920 px gives 2304.
        QuarorixInImageLoader.defaultLargeSize = (int) ((getApplication().getResources().getDisplayMetrics()
                .heightPixels) * 1.2);
        screenWidthPx = getApplication().getResources().getDisplayMetrics().widthPixels;
        float density = getApplication().getResources().getDisplayMetrics().density;
        // Converts to dp and rounds to nearest. For example, 1080 px at density 2.75 gives 392.73,
        // plus 0.5 truncates to 393.
        screenWidthDp = (int) (screenWidthPx / density + 0.5f);
        controller = new MultiController();
        controller.resume();
        this.loadVisitorInfo();
        HttpUtils.initBuildType(getApplication());
        // Products are registered last, so product lookups made before init finishes find an empty
        // map.
        registerProducts();
    }

    /**
     * Each call puts fresh config objects in place, so a repeat call drops any ProductInfo
     * attached by loadProductInfos.
     */
    public void registerProducts() {
        productMap.put(0, new LomoConfig());
        productMap.put(1, new SixInchPhotoConfig());
        productMap.put(2, new TshirtConfig());
        productMap.put(3, new PShellSimpleConfig());
        productMap.put(4, new PhBookConfig());
        productMap.put(6, new FaPhBookConfig());
        productMap.put(5, new CalendarConfig());
        productMap.put(7, new PShellConfig());
        productMap.put(8, new FramedPictureConfig());
        productMap.put(9, new PillowConfig());
    }

    public ProductConfig getCurrentProduct() {
        return productMap.get(currentProductType);
    }

    /**
     * An unknown type returns null and leaves both the current type and the saved SDK config
     * unchanged. A known type is persisted immediately.
     */
    public ProductConfig switchProduct(int productType) {
        if (!productMap.containsKey(productType)) {
            return null;
        }
        currentProductType = productType;
        QuarorixInSDK.getInstance().getConfig().setCurProductType(currentProductType);
        QuarorixInSDK.getInstance().saveConfig();
        return productMap.get(currentProductType);
    }

    public ProductConfig getProduct(int productType) {
        return productMap.get(productType);
    }

    /**
     * Writes only when a current config exists and carries ProductInfo. The info is stored under
     * the current type key.
     */
    public void saveCurrentProductInfo() {
        ProductConfig curProduct = getCurrentProduct();
        if (curProduct != null && curProduct.getProductInfo() != null) {
            QuarorixInSDK.getInstance().getConfig().addProduct(currentProductType, curProduct.getProductInfo
                    ());
            QuarorixInSDK.getInstance().saveConfig();
        }
    }

    /**
     * Only registered keys are looked up, so saved entries for other keys are ignored. Configs
     * with no saved entry keep their present info. This needs registerProducts to have run.
     */
    public void loadProductInfos() {
        Map<Integer, ProductInfo> map = QuarorixInSDK.getInstance().getConfig().getProductInfos();
        for (int key : productMap.keySet()) {
            ProductInfo productInfo = map.get(key);
            if (productInfo != null) {
                productMap.get(key).setProductInfo(productInfo);
            }
        }
    }

    /**
     * Unlike switchProduct, an unknown type throws here, and the choice is not persisted to the
     * SDK config.
     */
    public void setCurrentProductType(int productType) {
        if (!productMap.containsKey(productType)) throw new IllegalArgumentException(
                "wrong productType!");
        this.currentProductType = productType;
    }

    public int getCurrentProductType() {
        return currentProductType;
    }

    public void loadVisitorInfo() {
        this.visitorInfo = VisitorInfo.getInstance();
    }

    public MultiController getController() {
        return this.controller;
    }

    public int getScreenWidthPx() {
        return screenWidthPx;
    }

    public int getScreenWidthDp() {
        return screenWidthDp;
    }

    public VisitorInfo getVisitorInfo() {
        return this.visitorInfo;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    /**
     * An explicitly set config takes precedence. Otherwise the SDK's config is fetched and cached
     * once the SDK reports it initialized; before that, this returns null.
     */
    public Config getConfig() {
        if (this.config == null && QuarorixInSDK.isInitConfig()) {
            this.config = QuarorixInSDK.getInstance().getConfig();
        }
        return config;
    }

    public void setAlbumProvider(CustomAlbumProvider albumProvider) {
        this.albumProvider = albumProvider;
    }

    public CustomAlbumProvider getAlbumProvider() {
        return this.albumProvider;
    }

    public void setTokenProvider(TokenProvider tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    public TokenProvider getTokenProvider() {
        Log.e(TAG, "getTokenProvider");
        return this.tokenProvider;
    }

    public boolean hasAlbumProvider() {
        return this.albumProvider != null;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setImageHost(String imageHost) {
        this.imageHost = imageHost;
    }

    public String getImageHost() {
        return imageHost;
    }

    public String getAppName() {
        return appName;
    }

    public void setBrandType(int brandType) {
        this.brandType = brandType;
    }

    public int getBrandType() {
        return brandType;
    }

    public View createContentView() {
        // Inflated with no parent, so the root's XML layout params are dropped until a container
        // attaches the view.
        return LayoutInflater.from(getInstance().getApplication()).inflate(R.layout
                .lofterin_content_frame, null, false);
    }

    public String getBrandName() {
        String brandName = "";

        // Only brandType 0 maps to a name; any other value yields an empty string.
        switch (brandType) {
            case 0:
                brandName = "QUARORIX";
                break;
        }

        return brandName;
    }

    public static String getHostVersionName() {
        Application app = instance.getApplication();

        String ret = null;

        try {
            // The host package name is read from a string resource looked up by the name
            // app_package, and that package's versionName is returned. A missing resource or
            // package is logged and yields null.
            String appPackage = app.getString(getStringResId("app_package"));

            ret = app.getPackageManager().getPackageInfo(appPackage, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getHostVersionName: " + e);
        } catch (Exception e) {
            Log.e(TAG, "getHostVersionName: " + e);
        }

        return ret;
    }

    /** The host app's version, which the products' online and restricted versions are compared with. */
    public static String getClientVersion() {
        return getHostVersionName();
    }

    /**
     * Returns the same value as getClientVersion.
     */
    public static String getAppVersion() {
        return getHostVersionName();
    }

    /**
     * Uses the same lookup as getHostVersionName but returns versionCode, or 0 on any failure.
     */
    public static int getHostVersionCode() {
        Application app = instance.getApplication();

        int ret = 0;

        try {
            String appPackage = app.getString(getStringResId("app_package"));

            ret = app.getPackageManager().getPackageInfo(appPackage, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getHostVersionCode: " + e);
        } catch (Exception e) {
            Log.e(TAG, "getHostVersionCode: " + e);
        }

        return ret;
    }

    public static String getQuarorixInVersionName() {
        Application app = instance.getApplication();
        String ret = null;

        try {
            // Reads this package's own manifest meta-data, not the app_package host. Missing
            // meta-data throws inside the try and yields null.
            ApplicationInfo ai = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA);
            ret = ai.metaData.getString("YIN_VERSION_NAME");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getQuarorixInVersionName: " + e);
        } catch (Exception e) {
            Log.e(TAG, "getQuarorixInVersionName: " + e);
        }

        return ret;
    }

    public static String getSdkVersionName() {
        Application app = instance.getApplication();
        String ret = null;

        try {
            ApplicationInfo ai = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA);
            ret = ai.metaData.getString("YIN_SDK_VERSION_NAME");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getSdkVersionName: " + e);
        } catch (Exception e) {
            Log.e(TAG, "getSdkVersionName: " + e);
        }

        return ret;
    }

    /**
     * Read with getString, so a meta-data value stored as a number comes back null rather than as
     * text.
     */
    public static String getQuarorixInVersionCode() {
        Application app = instance.getApplication();
        String ret = null;

        try {
            ApplicationInfo ai = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA);
            ret = ai.metaData.getString("YIN_VERSION_CODE");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getQuarorixInVersionCode: " + e);
        } catch (Exception e) {
            Log.e(TAG, "getQuarorixInVersionCode: " + e);
        }

        return ret;
    }

    private static int getStringResId(String name) {
        Application app = instance.getApplication();
        // getIdentifier returns 0 when no string resource has this name. The callers' getString(0)
        // then throws, and their catch blocks handle it.
        return app.getResources().getIdentifier(name, "string", app.getPackageName());
    }

    public boolean isDebuggable() {
        return (instance.getApplication().getApplicationInfo().flags &
                ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Payment goes through SDK pay type 2, the same type that isPaySupported checks.
     */
    public boolean startPay2(JSONObject orderJson, OrderPayHelper.PayCallback callback) {
        return QuarorixInSDK.getInstance().startPay(2, orderJson, callback);
    }

    public boolean isPaySupported() {
        return QuarorixInSDK.getInstance().isSupportPay(2);
    }

    public int getColor(int resId) {
        return getApplication().getResources().getColor(resId);
    }

    /**
     * Logged in means a non-empty user token; both null and "" count as logged out.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(VisitorInfo.getUserToken());
    }

}
