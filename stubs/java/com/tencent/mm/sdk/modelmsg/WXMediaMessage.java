// Stand-in for the Tencent mm sdk (WeChat open SDK, not served): a message with one media object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public interface IMediaObject {
    }

    public String description;
    public IMediaObject mediaObject;
    public byte[] thumbData;
}
