/* Stand-in for the netease NOS Android upload library (not served by any registry): see README "Stand-ins". */
package com.netease.cloud.nos.android.core;

/** Where a file goes: bucket, object name, the token that allows it, and its content type. */
public class WanNOSObject {
    String nosBucketName;
    String nosObjectName;
    String uploadToken;
    String contentType;

    public void setNosBucketName(String nosBucketName) {
        this.nosBucketName = nosBucketName;
    }

    public void setNosObjectName(String nosObjectName) {
        this.nosObjectName = nosObjectName;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
