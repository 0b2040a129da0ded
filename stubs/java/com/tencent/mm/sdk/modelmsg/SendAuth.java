// Stand-in for the Tencent mm sdk (WeChat open SDK, not served): the sign-in request and its answer.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
    public static final int TYPE = 1;

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    /**
     * Carries no country or url, which the WeChat SDK's SendAuth.Resp also has, so neither is set
     * nor bundled.
     */
    public static class Resp extends BaseResp {
        public String code;
        public String state;
        public String lang;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_wxapi_sendauth_resp_token", code);
            bundle.putString("_wxapi_sendauth_resp_state", state);
            bundle.putString("_wxapi_sendauth_resp_lang", lang);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            code = bundle.getString("_wxapi_sendauth_resp_token");
            state = bundle.getString("_wxapi_sendauth_resp_state");
            lang = bundle.getString("_wxapi_sendauth_resp_lang");
        }
    }
}
