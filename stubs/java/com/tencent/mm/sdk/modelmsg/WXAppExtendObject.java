// Stand-in for the Tencent mm sdk (WeChat open SDK, not served): app data carried in a message.
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
    public String filePath;
}
