/*
 * Clears this app's posted notifications through the system NotificationManager; the single static
 * method keeps no state and needs only a Context.
 */
package com.galrolia.wrifle.alarm;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 通知に関する処理
 */
public class AlarmReceiver {

    /**
     * NotificationUtilで表示した通知を全て削除する
     * @param context
     */
    public static void deleteNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
