/*
 * Runs when the broadcast set up by AlarmUtils.scheduleAlarm fires. It reads the alarm id, label
 * and vibrate flag from the extras under the keys AlarmUtils defines, so both classes must use the
 * same keys. It posts the notification on a high-importance channel, then may vibrate for one
 * second.
 */
package com.branelor.modules.scalarm.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.branelor.modules.scalarm.R;

/**
 * An alarm going off: a notification with its label, and a vibration if it asks for one.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String CHANNEL = "scalarm";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26 on. Creating a channel whose id already
        // exists does nothing, so running this on every alarm is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.scalarm_alarm_channel), NotificationManager.IMPORTANCE_HIGH));
        }
        // The notification id comes from EXTRA_ALARM_ID and defaults to 0. Two alarms with the
        // same id replace each other's notification instead of showing two.
        manager.notify(intent.getIntExtra(AlarmUtils.EXTRA_ALARM_ID, 0), new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(context.getString(R.string.scalarm_alarm_channel))
                .setContentText(intent.getStringExtra(AlarmUtils.EXTRA_LABEL))
                .setAutoCancel(true)
                .build());
        // scheduleAlarm stores this extra as vibrate == VIBRATE_ON. If the extra is missing, the
        // alarm does not vibrate.
        if (intent.getBooleanExtra(AlarmUtils.EXTRA_VIBRATE, false)) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(1000);
            }
        }
    }
}
