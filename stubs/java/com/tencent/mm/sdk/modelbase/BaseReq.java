// Stand-in for the Tencent mm sdk (WeChat open SDK, not served): a request between the app and WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
