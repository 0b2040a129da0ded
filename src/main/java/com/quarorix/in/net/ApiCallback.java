/*
 * Three callback hooks for reporting an error with a site id, a response, or a result.
 */
package com.quarorix.in.net;

public interface ApiCallback {
    public  void onError(int errorCode, long siteId,String errorMessage,QuarorixInImageLoader.ProgressListener listener);

    public  void onResponse(int responseCode,int responseId,Object data);

    public  void onResult(int responseCode,Object result);

}
