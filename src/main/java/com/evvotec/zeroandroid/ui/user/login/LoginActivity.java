package com.evvotec.zeroandroid.ui.user.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evvotec.zeroandroid.App;
import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.model.User;
import com.evvotec.zeroandroid.ui.main.MainActivity;
import com.evvotec.zeroandroid.utils.ToastUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in with WeChat: asks WeChat for an authorization; WXEntryActivity turns the answer into the
 * WeChat profile and hands it back here as "weixin", which becomes the app's user.
 */
public class LoginActivity extends BaseActivity {

    /** The app id that WXEntryActivity registers too. */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    @Override
    protected int provideViewLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {

    }

    @Override
    protected void init() {
        getViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getViewById(R.id.btn_weixin_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // registerApp has to run before sendReq so that WeChat connects the request to
                // this app id, which WXEntryActivity also uses.
                IWXAPI api = WXAPIFactory.createWXAPI(mActivity, WX_APP_ID, false);
                api.registerApp(WX_APP_ID);
                SendAuth.Req req = new SendAuth.Req();
                // This scope lets the answer be used for the profile, including nickname and
                // headimgurl. WeChat returns the state unchanged with its answer.
                req.scope = "snsapi_userinfo";
                req.state = "zero_login";
                api.sendReq(req);
            }
        });
        // Handles a screen that is started with the WeChat answer already in its intent. Without a
        // "weixin" extra, the screen just opens.
        loginWith(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The WeChat answer can also reach this screen while it is already running. It arrives
        // here instead of through init.
        loginWith(intent);
    }

    /**
     * Keeps the user of a "weixin" profile and brings the main screen back with it, where
     * onNewIntent shows the user.
     */
    private void loginWith(Intent intent) {
        String weixin = intent.getStringExtra("weixin");
        if (weixin == null) {
            return;
        }
        try {
            JSONObject info = new JSONObject(weixin);
            // Only openid is required; without it, getString throws and the sign-in fails with a
            // toast. A missing nickname or headimgurl becomes "", and a missing sex becomes "0".
            App.getInstance().setUser(new User(info.getString("openid"), info.optString("nickname"), "weixin",
                    "", String.valueOf(info.optInt("sex")), "0", "0", info.optString("headimgurl"), "android"));
            // CLEAR_TOP with SINGLE_TOP reuses the MainActivity already in the stack, and drops
            // the screens above it. That MainActivity then gets the profile in onNewIntent instead
            // of being created again.
            startActivity(new Intent(mActivity, MainActivity.class).putExtra("weixin", weixin)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            setResult(RESULT_OK);
        } catch (JSONException e) {
            ToastUtils.showToast(mActivity, getString(R.string.s_login_failed));
        }
        // The screen closes after a failed parse as well as after a successful one.
        finish();
    }
}
