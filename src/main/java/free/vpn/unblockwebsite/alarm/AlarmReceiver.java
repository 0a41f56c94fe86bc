/*
 * Schedules a daily broadcast to this receiver and, each time it fires, posts a connect reminder
 * unless the VPN reports connected. On Android 8 and later, setNotificationAlarm must have created
 * the "reminder" channel before onReceive posts on it. Tapping the reminder opens the app's
 * launcher screen.
 */
package free.vpn.unblockwebsite.alarm;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import free.vpn.unblockwebsite.R;

import unnamed.VpnManager;

/**
 * Daily reminder to connect, shown while the VPN is off. Scheduled on every home screen start,
 * so it comes a day after the last one.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String CHANNEL = "reminder";

    public static void setAlarm(Context context) {
        // The request code and intent are the same on every call, so FLAG_UPDATE_CURRENT reuses
        // one PendingIntent. Rescheduling therefore replaces the alarm instead of adding a second
        // one.
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, alarm);
    }

    /** Creates the channel the reminder is posted on (Android 8 and later). */
    public static void setNotificationAlarm(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        VpnManager vpnManager = VpnManager.getCurrentInstance();
        // When no VpnManager instance exists yet, the VPN counts as off and the reminder is shown.
        if (vpnManager != null && vpnManager.isConnected()) return;
        // The reminder uses fixed id 1, so a new reminder replaces an unread one rather than
        // stacking.
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NotificationManagerCompat.from(context).notify(1, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.op_connect))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}
