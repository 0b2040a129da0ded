/* Stand-in for the netease NOS Android upload library (not served by any registry): see README "Stand-ins". */
package com.netease.cloud.nos.android.core;

import android.content.Context;

import com.evvotec.zeroandroid.http.HostSetting;
import com.netease.cloud.nos.android.exception.InvalidParameterException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Puts a file into the object storage over HTTP: a PUT of its bytes to
 * {@code http://nos.shop.example/<bucket>/<object>} (HostSetting points it at the local server) with
 * the upload token in the x-nos-token header, in chunks of the configured size with a progress
 * report after each; the storage's answer is the callback message.
 */
public class WanAccelerator {
    public static final String NOS_HOST = "http://nos.shop.example/";

    private static AcceleratorConf conf = new AcceleratorConf();

    private WanAccelerator() {
    }

    public static void setConf(AcceleratorConf newConf) {
        conf = newConf;
    }

    public static UploadTaskExecutor putFileByHttp(Context context, final File file, final Object fileParam,
            final String uploadContext, final WanNOSObject object, final Callback callback)
            throws InvalidParameterException {
        if (file == null || !file.isFile() || object == null || object.uploadToken == null
                || object.nosBucketName == null || object.nosObjectName == null) {
            throw new InvalidParameterException("file, token, bucket and object name are needed");
        }
        final AcceleratorConf settings = conf;
        return new UploadTaskExecutor(new Callable<CallRet>() {
            @Override
            public CallRet call() {
                // A new context is made on every call, and the old one only reaches the callback,
                // so nothing resumes; the NOS SDK resumes an upload from its context.
                String newContext = UUID.randomUUID().toString();
                callback.onUploadContextCreate(fileParam, uploadContext, newContext);
                CallRet ret;
                try {
                    ret = put(file, fileParam, newContext, object, settings, callback);
                } catch (Exception e) {
                    ret = new CallRet(fileParam, newContext, 799, String.valueOf(e));
                }
                // onCanceled is never called here, unlike the NOS SDK, whose upload tasks can be
                // canceled.
                if (ret.isOK()) {
                    callback.onSuccess(ret);
                } else {
                    callback.onFailure(ret);
                }
                return ret;
            }
        });
    }

    private static CallRet put(File file, Object fileParam, String context, WanNOSObject object,
            AcceleratorConf settings, Callback callback) throws Exception {
        URL url = new URL(HostSetting.rebase(NOS_HOST + object.nosBucketName + "/" + object.nosObjectName));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(settings.connectionTimeout);
        conn.setReadTimeout(settings.soTimeout);
        conn.setRequestMethod("PUT");
        conn.setDoOutput(true);
        conn.setRequestProperty("x-nos-token", object.uploadToken);
        conn.setRequestProperty("Content-Type", object.contentType);
        long total = file.length();
        conn.setFixedLengthStreamingMode(total);
        long sent = 0;
        try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
            byte[] chunk = new byte[settings.chunkSize];
            for (int n; (n = in.read(chunk)) > 0; ) {
                out.write(chunk, 0, n);
                sent += n;
                callback.onProcess(fileParam, sent, total);
            }
        }
        int code = conn.getResponseCode();
        InputStream body = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        if (body != null) {
            byte[] buf = new byte[4096];
            for (int n; (n = body.read(buf)) > 0; ) {
                answer.write(buf, 0, n);
            }
            body.close();
        }
        conn.disconnect();
        return new CallRet(fileParam, context, code, answer.toString("UTF-8"));
    }
}
