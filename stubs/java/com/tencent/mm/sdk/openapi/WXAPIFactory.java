// Stand-in for the Tencent mm sdk (WeChat open SDK, not served). WeChat itself is a sign-in service
// that is not rebuilt: this IWXAPI plays its part on the device. A sign-in request (SendAuth.Req) is
// answered at once with an authorization code, delivered the way WeChat delivers it, to the app's
// <package>.wxapi.WXEntryActivity; handleIntent turns such an intent back into the answer. A picture
// message (SendMessageToWX.Req with a WXImageObject) is handed to WeChat's app with an ACTION_SEND
// intent, to a chat or the moments as the user picks there; sendReq is false when that app is missing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored here, unlike the SDK, which then checks the installed WeChat app's
     * signature.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registered = appId;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req instanceof SendMessageToWX.Req && registered != null) {
                    return sharePicture(context, (SendMessageToWX.Req) req);
                }
                if (!(req instanceof SendAuth.Req) || registered == null) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                resp.code = UUID.randomUUID().toString().replace("-", "");
                resp.state = ((SendAuth.Req) req).state;
                resp.lang = "zh_CN";
                resp.transaction = req.transaction;
                Bundle extras = new Bundle();
                resp.toBundle(extras);
                Intent intent = new Intent().setClassName(context.getPackageName(),
                        context.getPackageName() + ".wxapi.WXEntryActivity").putExtras(extras);
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            // Only sign-in answers come back here. A share never gets a SendMessageToWX answer,
            // and onReq is never called, unlike WeChat, which reports both.
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || extras.getInt("_wxapi_command_type") != SendAuth.TYPE) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.fromBundle(extras);
                handler.onResp(resp);
                return true;
            }
        };
    }

    private static boolean sharePicture(Context context, SendMessageToWX.Req req) {
        if (req.message == null || !(req.message.mediaObject instanceof WXImageObject)) {
            return false;
        }
        WXImageObject image = (WXImageObject) req.message.mediaObject;
        File file = image.imagePath == null ? null : new File(image.imagePath);
        if ((file == null || !file.exists()) && image.imageData != null) {
            file = new File(context.getCacheDir(), "wx_share_" + req.transaction + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(image.imageData);
            } catch (IOException e) {
                return false;
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mm").setType("image/*");
        if (file == null || !file.exists() || intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }
}
