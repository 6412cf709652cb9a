/*
 * Downloads an update APK from the "apk_url" extra and then opens the system installer on it.
 * onStartCommand hands the work to a new background thread, because Android forbids network calls
 * on the main thread. That thread calls downloadApk, then installApk only if a file came back,
 * then stops the service for its start id. The service is start-only: binding returns null.
 */
package cn.com.quamelio.runman.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import cn.com.quamelio.runman.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Description 新版本安装包下载服务
 * 1.下载 "apk_url" 指向的安装包到外部存储的下载目录
 * 2.下载完成后打开系统安装界面
 * 3.停止服务
 */
public class DownApkService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent or a missing or empty URL ends this start at once, with no download.
        final String apkUrl = intent == null ? null : intent.getStringExtra("apk_url");
        if (TextUtils.isEmpty(apkUrl)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Thread(new Runnable() {
            public void run() {
                File apk = downloadApk(apkUrl);
                if (apk != null) {
                    installApk(apk);
                }
                // Runs whether or not the download succeeded. stopSelf(startId) stops the service
                // only if no newer start has arrived, so an overlapping request keeps it alive.
                stopSelf(startId);
            }
        }).start();
        // Not sticky: if the process is killed mid-download, the system does not restart the
        // service.
        return START_NOT_STICKY;
    }

    /**
     * 下载安装包，文件名取自下载地址，失败返回null
     */
    private File downloadApk(String apkUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(apkUrl).openConnection();
            // Allows 15 s to connect and 30 s of silence per read. A timeout surfaces as an
            // IOException and ends in the catch branch.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.d("安装包下载失败:" + conn.getResponseCode());
                return null;
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            dir.mkdirs();
            // For example, a URL ending in /files/app-release.apk gives app-release.apk. A URL
            // with no path segment falls back to runman.apk. An existing file with that name is
            // overwritten.
            String name = Uri.parse(apkUrl).getLastPathSegment();
            File apk = new File(dir, TextUtils.isEmpty(name) ? "runman.apk" : name);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            try {
                byte[] buffer = new byte[8192];
                int len;
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
            return apk;
        } catch (IOException e) {
            Logger.d("安装包下载失败:" + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 打开系统安装界面
     */
    private void installApk(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // Needed because the activity is started from a Service context, which has no task of its
        // own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
