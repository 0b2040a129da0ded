package com.quarorix.in.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.entity.VisitorInfo;
import com.quarorix.in.util2.OrderPayHelper;

import org.json.JSONObject;

/**
 * The shop's entry for a host app: sets the shop up with the host's config, keeps that config
 * (saved across starts, with the products the user chose) and hands payments to the host's
 * OnPayListener when it has one.
 */
public class QuarorixInSDK {
    private static final String PREFS = "quarorix_in_sdk";
    private static QuarorixInSDK instance;

    private final PayManager payManager = new PayManager();
    private Application application;
    private Config config;

    /**
     * Synchronized so that two threads calling first cannot create two instances.
     */
    public static synchronized QuarorixInSDK getInstance() {
        if (instance == null) {
            instance = new QuarorixInSDK();
        }
        return instance;
    }

    public static boolean isInitConfig() {
        // Answers false before init, without creating the instance as getInstance would.
        return instance != null && instance.config != null;
    }

    /**
     * Sets the shop up for the host: its application and config, the visitor's user, the products
     * chosen in an earlier start, then QuarorixInApplication.init().
     */
    public void init(Application application, Config config) {
        this.application = application;
        this.config = config;
        // Reads what saveConfig wrote in an earlier start. With nothing saved, the string is null
        // and Gson returns null.
        Config saved = new Gson().fromJson(prefs().getString("config", null), Config.class);
        if (saved != null) {
            // Only the saved products are taken, while app id, market and user come from the
            // host's new config. A saved product replaces the new config's product of the same
            // type.
            config.getProductInfos().putAll(saved.getProductInfos());
        }
        VisitorInfo.setUserId(config.getUserId());
        VisitorInfo.setUserToken(config.getUserToken());
        QuarorixInApplication app = QuarorixInApplication.getInstance();
        app.setApplication(application);
        app.setConfig(config);
        app.init();
        app.loadProductInfos();
    }

    public Config getConfig() {
        return config;
    }

    public void saveConfig() {
        // prefs() needs init to have set the application first. apply writes in the background.
        prefs().edit().putString("config", new Gson().toJson(config)).apply();
    }

    private SharedPreferences prefs() {
        return application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean startPay(int payType, JSONObject order, OrderPayHelper.PayCallback callback) {
        return payManager.startPay(order, callback);
    }

    public boolean isSupportPay(int payType) {
        return payManager.canPay();
    }
}
