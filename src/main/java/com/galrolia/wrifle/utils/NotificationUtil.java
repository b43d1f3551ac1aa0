/*
 * Posts notifications that open MainActivity when tapped, either with a given title and message or
 * styled as a message from a fixed sender. Both methods build a notification, then set green light
 * blinking, a vibration pattern and the content intent directly on the built Notification object.
 * They then post it under the caller's id, replacing any notification already shown with that id.
 */
package com.galrolia.wrifle.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.galrolia.wrifle.R;
import com.galrolia.wrifle.ui.MainActivity;

public class NotificationUtil {

    /**
     * ノーティフィケーションで表示
     * @param title
     * @param message
     * @param notificationId
     */
    public static void showNotification(Context context, String title, String message, int notificationId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_notification_app);
        // A null or empty title or message is skipped rather than set, leaving that field blank.
        if (StringUtil.isNotEmpty(title)) {
            builder.setContentTitle(title);
        }
        if (StringUtil.isNotEmpty(message)) {
            builder.setTicker(message);
            builder.setContentText(message);
        }

        // The pattern holds only an initial 0 ms delay and no vibrate period.
        final long[] vibrate_ptn = {0};

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // The light is green, on for 300 ms and off for 1000 ms; FLAG_SHOW_LIGHTS is what makes
        // these fields take effect.
        notification.ledARGB = Color.GREEN;
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.vibrate = vibrate_ptn;
        // With request code 0 and flags 0, both methods build the same PendingIntent for
        // MainActivity.
        notification.contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), 0);
        mNotificationManager.notify(notificationId, notification);
    }

    /**
     * 新しい通知スタイル
     * @param context
     */
    public static void talkNotification(Context context, String message, int notificationId) {
        // Uses the platform Notification.Builder rather than the compat builder, and also sets the
        // app icon as the large icon.
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.ic_notification_app);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_app));
        // The title is a fixed string, and the ticker wraps the message in quote brackets after
        // the same sender name.
        builder.setContentTitle("たろう(Wrifle開発者)");
        if (StringUtil.isNotEmpty(message)) {
            builder.setTicker("たろう「" + message + "」");
            builder.setContentText(message);
        }

        final long[] vibrate_ptn = {0};

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        notification.ledARGB = Color.GREEN;
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.vibrate = vibrate_ptn;
        notification.contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), 0);
        mNotificationManager.notify(notificationId, notification);
    }
}
