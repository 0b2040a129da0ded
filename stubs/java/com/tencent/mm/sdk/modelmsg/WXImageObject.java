// Stand-in for the Tencent mm sdk (WeChat open SDK, not served): a picture carried in a message, by its bytes, file or URL.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;
    public String imagePath;
    public String imageUrl;
}
