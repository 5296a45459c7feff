/*
 * Service that downloads the update file named by the url extra, then asks for permission to
 * install unknown apps. As an IntentService it handles intents one at a time on a worker thread
 * and stops itself when none remain. onCreate goes foreground with a low-importance notification.
 * onHandleIntent saves the file, records its path in preferences and posts the permission request
 * to the main activity.
 */
package com.raltetix.news.pinbolankao.requestnet.download;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.raltetix.news.pinbolankao.AheadNews2Application;
import com.raltetix.news.pinbolankao.R;
import com.raltetix.news.pinbolankao.util.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 前台服务, 下载新版本apk, 完成后请求安装权限
 */
public class DownLoadService extends IntentService {

    private static final String CHANNEL_ID = "download";

    public DownLoadService() {
        super("DownLoadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                getString(R.string.download_channel), NotificationManager.IMPORTANCE_LOW));
        // Going foreground in onCreate happens before any intent is handled; 1 is the notification
        // id.
        startForeground(1, new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.downloading))
                .build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        // 保存到file_paths.xml中的download目录
        File file = new File(getFilesDir(), "download/update.apk");
        // A missing or malformed url, an HTTP error or a write failure all land in the catch,
        // which returns before the path is saved or permission is asked.
        try (InputStream in = new URL(url).openStream()) {
            file.getParentFile().mkdirs();
            // REPLACE_EXISTING overwrites a file left by an earlier download instead of failing.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            LogUtil.error("download", e.getMessage());
            return;
        }
        // commit writes synchronously, so the path is stored before the main thread's request
        // runs.
        getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).edit()
                .putString("PREF_KEY_INSTALL_APK_UIL", file.getAbsolutePath()).commit();
        // 在主线程请求安装未知来源应用的权限, 结果在主页的onActivityResult中安装
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // 0x55 is the request code this result comes back under.
                AheadNews2Application.getInstance().mainActivity.startActivityForResult(
                        new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName())), 0x55);
            }
        });
    }
}
