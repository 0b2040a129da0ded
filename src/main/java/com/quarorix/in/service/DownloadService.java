/*
 * Runs on the IntentService worker thread, one intent at a time, and streams the URL into a file.
 * Progress notifications use an id taken from the URL's hash, so each post replaces the previous
 * one. The download ends with one notification that names the file or gives a failure text.
 */
package com.quarorix.in.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the host app's newer APK (extras url, apkName, appName, icon) into the downloads folder
 * and tells the progress and the end in a notification.
 */
public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        String appName = intent.getStringExtra("appName");
        int icon = intent.getIntExtra("icon", android.R.drawable.stat_sys_download_done);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "download")
                .setSmallIcon(icon).setContentTitle(appName);
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir returns null when external storage is unavailable, so the file then
        // goes to internal storage.
        File file = new File(dir == null ? getFilesDir() : dir, intent.getStringExtra("apkName"));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // This is -1 when the server sends no length, which leaves the progress bar hidden.
            long length = connection.getContentLength();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[16384];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    if (length > 0) {
                        // The percentage is computed in long, so large files don't overflow: 5 MB
                        // of 20 MB gives 25.
                        manager.notify(url.hashCode(), notification.setProgress(100, (int) (done * 100 / length), false).build());
                    }
                }
            }
            // A zero maximum removes the progress bar from the final notification.
            notification.setProgress(0, 0, false).setContentText(file.getPath());
        } catch (Exception e) {
            notification.setProgress(0, 0, false).setContentText("下载失败");
        }
        // This is also reached after a failure, so a failed download replaces the progress
        // notification as well.
        manager.notify(url.hashCode(), notification.build());
    }
}
