/*
 * Posts and removes a single status-bar notification for the app. postNotification builds an
 * auto-cancelling notification with vibration and the default notification sound. It always posts
 * under the app_name string resource id, so each new post replaces the previous one.
 * cancelNotification without an id removes that same notification.
 */
package com.cyroza.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.text.TextUtils;

import com.cyroza.applibrary.R;

public class NotifyManager
{

    public static void postNotification(Context context, int iconId, String title, String text, PendingIntent pIntent)
    {

        // A null or empty title falls back to the app name.
        CharSequence contentTitle = TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title;

        /**
         * 构造一个通知Builder
         */
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(iconId)
                .setContentTitle(contentTitle)
                .setContentText(text)
                .setAutoCancel(true)
                .setVibrate(new long[]{0, 500})
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pIntent);
        Notification notification = builder.build();
        // 通过通知管理器发送通知
        NotificationManager mNM = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        /**
         * 发出通知
         */
        mNM.notify(R.string.app_name, notification);

    }

    public static void cancelNotification(Context context)
    {
        cancelNotification(context, R.string.app_name);
    }

    public static void cancelNotification(Context context, int id)
    {
        NotificationManager mNM = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        mNM.cancel(id);
    }
}
