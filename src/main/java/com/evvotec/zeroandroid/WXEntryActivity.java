/*
 * Receives WeChat SDK callbacks for the app. onCreate and onNewIntent hand each incoming intent to
 * the IWXAPI, which calls back onReq or onResp. A successful login response starts two chained
 * HTTP calls: the first exchanges the auth code for an access token, and the second uses that
 * token to fetch the user profile, whose JSON is passed to LoginActivity. Values are saved through
 * Remember under "pre_weixin_" keys as they arrive. Cancel and deny responses show a toast and
 * close the activity, while other outcomes leave it open.
 */
package com.evvotec.zeroandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.evvotec.zeroandroid.http.HostSetting;
import com.evvotec.zeroandroid.ui.user.login.LoginActivity;
import com.evvotec.zeroandroid.utils.Remember;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.socks.library.KLog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Created in onCreate and reused by onNewIntent, so onNewIntent relies on onCreate having
	 * already run on this instance.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		// Gives the launching intent to the SDK with this activity as the handler for the
		// resulting onReq or onResp callback.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() in step with the latest delivery, since onCreate only saw
		// the first intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		KLog.i(req.toString());
		// Request types other than these two are only logged above.
		switch (req.getType()) {
		case 3: // 微信请求获取内容
			handleGetMessage();
			break;
		case 4: // 微信请求显示内容
			showMessage((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
	}

	private void handleGetMessage() {

	}

	private void showMessage(ShowMessageFromWX.Req req) {
		WXMediaMessage msg = req.message;
		// Both casts assume the request carries an app-extend media object, and the assembled text
		// is only logged, never shown on screen.
		WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;

		StringBuffer msg1 = new StringBuffer(); // 组织一个待显示的消息内容
		msg1.append("description: ");
		msg1.append(msg.description);
		msg1.append("\n");
		msg1.append("extInfo: ");
		msg1.append(obj.extInfo);
		msg1.append("\n");
		msg1.append("filePath: ");
		msg1.append(obj.filePath);

		KLog.i(msg1.toString());
	}

	@Override
	public void onResp(BaseResp resp) {
		KLog.i(resp.toString());
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			try {
				// The cast sits inside the try, so a successful response that is not an auth
				// response ends in the outer catch without any network call.
				SendAuth.Resp r = (SendAuth.Resp) resp;
				// The code, state and lang are stored before any request, so they stay saved even
				// if the token exchange later fails.
				Remember.putString("pre_weixin_code", r.code);
				Remember.putString("pre_weixin_state", r.state);
				Remember.putString("pre_weixin_lang", r.lang);
				String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
						+ "YOUR_WX_APP_ID"
						+ "&secret="
						+ "YOUR_WX_APP_SECRET"
						+ "&code="
						+ r.code
						+ "&grant_type=authorization_code";
				// The callback runs asynchronously and onResp returns right after enqueuing, so
				// the activity stays open until a callback finishes it.
				OkGo.post(HostSetting.rebase(url)).execute(new StringCallback() {
					@Override
					public void onSuccess(String result, Call call, Response response) {
						try {
							// getString throws when a key is missing, so a reply without "unionid"
							// has already stored the token and openid before jumping to the catch
							// that closes the activity.
							JSONObject object = new JSONObject(result);
							Remember.putString(
									"pre_weixin_access_token",
									object.getString("access_token"));
							Remember.putString(
									"pre_weixin_access_openid",
									object.getString("openid"));
							Remember.putString(
									"pre_weixin_access_unionid",
									object.getString("unionid"));
							String url = "https://api.weixin.qq.com/sns/userinfo?access_token="
									+ object.getString("access_token")
									+ "&openid="
									+ object.getString("openid");
							// The profile request reuses the access token and openid parsed from
							// the token reply.
							OkGo.get(HostSetting.rebase(url)).execute(
									new StringCallback() {

										@Override
										public void onSuccess(String result,
												Call call, Response response) {
											try {
												final Intent intent = new Intent(
														WXEntryActivity.this,
														LoginActivity.class);
												// The profile JSON is passed as an unparsed string
												// under the "weixin" extra.
												intent.putExtra("weixin",
														result);
												KLog.i("weixin" + result);
												startActivity(intent);
												overridePendingTransition(
														R.anim.change_in,
														R.anim.change_out);
												// This activity is finished here on success; on a
												// failed or unparsable profile response it stays open.
												WXEntryActivity.this.finish();
											} catch (Exception e) {

											}
										}

										@Override
										public void onError(Call call,
												Response response, Exception e) {

										}
									});
						} catch (Exception e) {
							e.printStackTrace();
							// finish runs before overridePendingTransition so the custom animation
							// applies to this closing.
							finish();
							overridePendingTransition(R.anim.change_in, R.anim.change_out);
						}
					}

					@Override
					public void onError(Call call, Response response, Exception e) {

					}
				});
			} catch (Exception e) {
				// Only this catch and the token-parsing catch log anything; the other nested
				// handlers swallow errors silently.
				e.printStackTrace();			
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			// Cancel and deny use the same close sequence and differ only in the toast text.
			Toast.makeText(WXEntryActivity.this, R.string.errcode_cancel, Toast.LENGTH_LONG)
					.show();
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Toast.makeText(WXEntryActivity.this, R.string.errcode_deny, Toast.LENGTH_LONG)
					.show();
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		// Any other error code neither toasts nor finishes.
		default:
			break;
		}
	}

}
