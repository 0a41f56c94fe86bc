/*
 * Posts the app's connection notifications on one low-importance channel. On Android 8 and later
 * the channel is created the first time any method asks for the manager. showNotification must run
 * before updateNotification, because it stores the title that later traffic updates reuse. Both
 * post under the same id, so each post replaces the previous one. The network reminder has its own
 * id and sits beside the state notification.
 */
package com.free.base.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.free.base.bean.NotificationBaseParam;

import free.vpn.unblockwebsite.R;

/**
 * The ongoing connection notification: its title is the state, and while connected the traffic
 * line and the country are added. A network change while not connected posts a reminder.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "vpn_state";
    /**
     * Posting again with an id replaces that notification, and cancelNotification removes only the
     * state one.
     */
    private static final int STATE_ID = 1001;
    private static final int NETWORK_ID = 1002;
    /**
     * Title from the last showNotification call. It is null until then, and updates made before
     * that carry no title.
     */
    private static String stateTitle;

    private static NotificationManager getManager(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The check runs on every call, but the channel is created only once. Before Android 8
        // channels do not exist and the id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        return manager;
    }

    private static NotificationCompat.Builder builder(Context context, String title) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setOnlyAlertOnce(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch intent the notification is still posted, only with no tap action.
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder;
    }

    public static void showNotification(Context context, String title) {
        stateTitle = title;
        getManager(context).notify(STATE_ID, builder(context, title).setOngoing(true).build());
    }

    public static void updateNotification(NotificationBaseParam param) {
        Context context = param.getContext();
        NotificationCompat.Builder builder = builder(context, stateTitle)
                .setOngoing(true)
                .setContentText(param.getExtra())
                .setSubText(param.getCountryName());
        // Sound and vibration are opt-in per update. setOnlyAlertOnce still keeps an already shown
        // notification from alerting again.
        if (param.isSoundAndVibrate()) {
            builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        }
        getManager(context).notify(STATE_ID, builder.build());
    }

    public static void cancelNotification(Context context) {
        getManager(context).cancel(STATE_ID);
    }

    public static void handleNetworkChange(Context context) {
        getManager(context).notify(NETWORK_ID, builder(context, context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.vpn_state_default))
                .setAutoCancel(true)
                .build());
    }
}
