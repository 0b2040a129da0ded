/*
 * Builds a multipart form POST with the file under the field "file" and queues it on one shared
 * OkHttpClient; the listener hears progress 0 before sending, then either onError or progress 100
 * followed by onSucess with the URL read from the reply's data.url.
 */
package com.evvotec.zeroandroid.utils;

import com.evvotec.zeroandroid.http.HostSetting;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads an image file to the picture store and hands back the URL it is kept under. The listener
 * is called on okhttp's thread.
 */
public class QiniuUploadUitls {
    private static final String UPLOAD_URL = HostSetting.rebase("http://upload.app-backend.example/upload");
    private static QiniuUploadUitls instance;
    private final OkHttpClient client = new OkHttpClient();

    public interface QiniuUploadUitlsListener {
        void onSucess(String fileUrl);

        void onProgress(int progress);

        void onError(int errorCode, String msg);
    }

    public static synchronized QiniuUploadUitls getInstance() {
        if (instance == null) {
            instance = new QiniuUploadUitls();
        }
        return instance;
    }

    public void uploadImageFile(File file, final QiniuUploadUitlsListener listener) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                .build();
        // Runs on the caller's thread before the request is queued; every later callback comes
        // from okhttp's thread.
        listener.onProgress(0);
        client.newCall(new Request.Builder().url(UPLOAD_URL).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure has no HTTP status, so it is reported with code -1.
                listener.onError(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-2xx status passes its code and reason phrase to onError.
                    if (!response.isSuccessful()) {
                        listener.onError(response.code(), response.message());
                        return;
                    }
                    String url;
                    try {
                        // A body that is not JSON, is empty or lacks data.url throws a
                        // RuntimeException here (syntax error, null pointer or class cast), which
                        // becomes onError with -1.
                        JsonObject reply = new Gson().fromJson(response.body().string(), JsonObject.class);
                        url = reply.getAsJsonObject("data").get("url").getAsString();
                    } catch (RuntimeException e) {
                        listener.onError(-1, e.getMessage());
                        return;
                    }
                    listener.onProgress(100);
                    listener.onSucess(url);
                } finally {
                    // Closing in finally releases the response on every path, including both early
                    // returns.
                    response.close();
                }
            }
        });
    }
}
