/* Stand-in for the netease NOS Android upload library (not served by any registry): see README "Stand-ins". */
package com.netease.cloud.nos.android.core;

/** How an upload ended: the HTTP code and the storage's answer (its callback message). */
public class CallRet {
    private final Object fileParam;
    private final String uploadContext;
    private final int httpCode;
    private final String response;

    CallRet(Object fileParam, String uploadContext, int httpCode, String response) {
        this.fileParam = fileParam;
        this.uploadContext = uploadContext;
        this.httpCode = httpCode;
        this.response = response;
    }

    public boolean isOK() {
        return httpCode == 200;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getResponse() {
        return response;
    }

    public String getCallbackRetMsg() {
        return isOK() ? response : null;
    }

    public String getUploadContext() {
        return uploadContext;
    }

    public Object getFileParam() {
        return fileParam;
    }
}
