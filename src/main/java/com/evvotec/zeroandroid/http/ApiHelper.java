/*
 * Singleton that turns API paths into full URLs against HOST_ZERO and uploads a local picture
 * through QiniuUploadUitls. Upload results go to the caller's Handler as message 10012 with the
 * file URL, 10013 with progress or 10014 with the error text.
 */
package com.evvotec.zeroandroid.http;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.evvotec.zeroandroid.utils.QiniuUploadUitls;

import java.io.File;

/**
 * Api调用辅助类
 */
public class ApiHelper {
    public static final String HOST_ZERO = HostSetting.rebase("http://app-backend.example/index.php/ZeroApi/");

    private static volatile ApiHelper instance;

    private ApiHelper() {

    }

    /**
     * 获取单例
     */
    public static ApiHelper getInstance() {
        if (null == instance) {
            synchronized (ApiHelper.class) {
                if (null == instance) {
                    instance = new ApiHelper();
                }
            }
        }
        return instance;
    }

    public String getUrl(String relativeUrl) {
        // relativeUrl needs at least four characters, since substring(0, 4) throws otherwise.
        // Anything starting with "http", including "https", goes through HostSetting.rebase, while
        // "getUser" becomes HOST_ZERO + "getUser".
        String first4 = relativeUrl.substring(0, 4);
        return first4.equals("http") ? HostSetting.rebase(relativeUrl) : (HOST_ZERO + relativeUrl);
    }

    public void doUpdataPic(final Activity mActivity, final Handler mHandler, String picPath) {
        File file = new File(picPath);
        if (file != null && file.exists()) {
            QiniuUploadUitls.getInstance().uploadImageFile(file, new QiniuUploadUitls.QiniuUploadUitlsListener() {
                @Override
                public void onSucess(String fileUrl) {
                    mHandler.sendMessage(mHandler.obtainMessage(10012, fileUrl));
                }

                @Override
                public void onProgress(int progress) {
                    mHandler.sendMessage(mHandler.obtainMessage(10013, progress));
                }

                @Override
                public void onError(int errorCode, String msg) {
                    // Only msg reaches the Handler; errorCode is not passed on.
                    mHandler.sendMessage(mHandler.obtainMessage(10014, msg));
                }
            });
        } else {
            // When the file is missing, the user sees a toast and the Handler gets no message.
            Toast.makeText(mActivity, "没有图片", Toast.LENGTH_LONG).show();
        }
    }
}
