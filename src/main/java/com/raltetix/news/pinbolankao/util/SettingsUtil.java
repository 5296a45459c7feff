/*
 * Static helpers for the app's notification state: one reads whether notifications are allowed,
 * the other opens the system page for this package.
 */
package com.raltetix.news.pinbolankao.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

/**
 * 系统设置工具
 */
public class SettingsUtil {

    /**
     * 通知是否已开启
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 打开本应用的通知设置界面
     */
    public static void openNotificationSettings(Context context) {
        // EXTRA_APP_PACKAGE picks which app's notification page opens.
        context.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName()));
    }
}
