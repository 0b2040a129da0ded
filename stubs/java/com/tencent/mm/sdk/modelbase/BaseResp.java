// Stand-in for the Tencent mm sdk (WeChat open SDK, not served): WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    /**
     * Lacks ERR_COMM, ERR_SENT_FAILED and ERR_UNSUPPORT, which the WeChat SDK defines.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
        bundle.putInt("_wxapi_baseresp_errcode", errCode);
        bundle.putString("_wxapi_baseresp_transaction", transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("_wxapi_baseresp_errcode");
        transaction = bundle.getString("_wxapi_baseresp_transaction");
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{type=" + getType() + ", errCode=" + errCode + "}";
    }
}
