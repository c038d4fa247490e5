package com.branelor.modules.scalarm.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.branelor.modules.scalarm.model.ManageAlarmData;
import com.branelor.modules.scalarm.utils.database.AlarmDatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmUtils {

    /**
     * The week day of an alarm with no week days: it goes off at the next occurrence of its time.
     */
    public static final int NEXT_OCCURRENCE = 0;
    public static final String ACTION_ALARM = "com.branelor.modules.scalarm.ALARM";
    public static final String EXTRA_ALARM_ID = "ALARM_ID";
    public static final String EXTRA_LABEL = "ALARM_LABEL";
    public static final String EXTRA_VIBRATE = "ALARM_VIBRATE";
    /**
     * The vibrate argument of scheduleAlarm for an alarm that vibrates.
     */
    public static final int VIBRATE_ON = 2;

    public static List<ManageAlarmData> cursorToAlarmList(Cursor cursor) {
        List<ManageAlarmData> alarms = new ArrayList<>();
        while (cursor.moveToNext()) {
            ManageAlarmData alarm = new ManageAlarmData();
            alarm.setId(cursor.getLong(cursor.getColumnIndexOrThrow(AlarmDatabaseHelper.ID)));
            alarm.setHour(cursor.getInt(cursor.getColumnIndexOrThrow(AlarmDatabaseHelper.HOUR)));
            alarm.setMinute(cursor.getInt(cursor.getColumnIndexOrThrow(AlarmDatabaseHelper.MINUTE)));
            alarm.setLabel(cursor.getString(cursor.getColumnIndexOrThrow(AlarmDatabaseHelper.LABEL)));
            alarm.setWeekDays(cursor.getString(cursor.getColumnIndexOrThrow(AlarmDatabaseHelper.WEEK_DAYS)));
            alarm.setDate(cursor.getLong(cursor.getColumnIndexOrThrow(AlarmDatabaseHelper.DATE)));
            alarm.setRepeat(cursor.getInt(cursor.getColumnIndexOrThrow(AlarmDatabaseHelper.REPEAT)) == 1);
            alarm.setVibrate(cursor.getInt(cursor.getColumnIndexOrThrow(AlarmDatabaseHelper.VIBRATE)) == 1);
            alarm.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(AlarmDatabaseHelper.ENABLED)) == 1);
            alarm.setRequestId(cursor.getInt(cursor.getColumnIndexOrThrow(AlarmDatabaseHelper.REQUEST_ID)));
            alarms.add(alarm);
        }
        return alarms;
    }

    /**
     * The Calendar week days of "2,4,6"; NEXT_OCCURRENCE alone when there are none.
     */
    public static List<Integer> parseWeekDays(String weekDays) {
        List<Integer> days = new ArrayList<>();
        if (weekDays != null) {
            for (String day : weekDays.split(",")) {
                if (!day.trim().isEmpty()) {
                    days.add(Integer.parseInt(day.trim()));
                }
            }
        }
        if (days.isEmpty()) {
            days.add(NEXT_OCCURRENCE);
        }
        return days;
    }

    /**
     * The id of an alarm's notification, from the date it was set, its number of week days and
     * whether it repeats.
     */
    public static int calculateAlarmId(long date, int weekDaysCount, boolean repeat) {
        return (int) ((date / 1000) % 10000000) * 10 + weekDaysCount + (repeat ? 8 : 0);
    }

    /**
     * The next time at that hour and minute on that week day (any day for NEXT_OCCURRENCE), after
     * now.
     */
    public static long nextAlarmTime(int hour, int minute, int weekDay) {
        Calendar now = Calendar.getInstance();
        Calendar time = (Calendar) now.clone();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        if (weekDay != NEXT_OCCURRENCE) {
            time.add(Calendar.DAY_OF_YEAR, (weekDay - now.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        }
        if (!time.after(now)) {
            time.add(Calendar.DAY_OF_YEAR, weekDay == NEXT_OCCURRENCE ? 1 : 7);
        }
        return time.getTimeInMillis();
    }

    private static Intent alarmIntent(Context context) {
        return new Intent(context, AlarmReceiver.class).setAction(ACTION_ALARM);
    }

    /**
     * Schedules the alarm with this database id with AlarmManager: weekly on a week day, once for
     * NEXT_OCCURRENCE. Returns the id it is scheduled under, -1 when it cannot be.
     */
    public static int scheduleAlarm(Context context, int id, int hour, int minute, long alarmDbId, int weekDay,
                                    int requestId, String label, int vibrate, String dataBaseName) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return -1;
        }
        Intent intent = alarmIntent(context)
                .putExtra(EXTRA_ALARM_ID, id)
                .putExtra(EXTRA_LABEL, label)
                .putExtra(EXTRA_VIBRATE, vibrate == VIBRATE_ON);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) alarmDbId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long time = nextAlarmTime(hour, minute, weekDay);
        if (weekDay == NEXT_OCCURRENCE) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY * 7, pendingIntent);
        }
        return (int) alarmDbId;
    }

    /**
     * Cancels what scheduleAlarm scheduled for this database id; true also when nothing was.
     */
    public static boolean cancelAlarm(Context context, int alarmDbId) {
        if (context == null) {
            return false;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmDbId, alarmIntent(context),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            pendingIntent.cancel();
        }
        return true;
    }
}
