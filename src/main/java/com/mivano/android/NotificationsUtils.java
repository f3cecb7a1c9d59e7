/*
 * Reports whether notifications are enabled for this app, as returned by
 * NotificationManager.areNotificationsEnabled.
 */
package com.mivano.android;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 通知权限检测
 */
public class NotificationsUtils {
    public static boolean isNotificationEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager.areNotificationsEnabled();
    }
}
