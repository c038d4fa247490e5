/*
 * Checks alarm rules without any screen: parsing a weekday list, working out the next firing time,
 * cancelling, storing alarms in the database and reading them back as models, and what the
 * receiver does when an alarm goes off.
 */
package com.branelor.modules.scalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.branelor.modules.scalarm.model.ManageAlarmData;
import com.branelor.modules.scalarm.utils.AlarmReceiver;
import com.branelor.modules.scalarm.utils.AlarmUtils;
import com.branelor.modules.scalarm.utils.database.AlarmDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A repeating, vibrating 6:45 alarm with a fixed date; only the label and the weekday text
     * change between uses.
     */
    private static ManageAlarmData alarm(String label, String weekDays) {
        ManageAlarmData alarm = new ManageAlarmData();
        alarm.setHour(6);
        alarm.setMinute(45);
        alarm.setLabel(label);
        alarm.setWeekDays(weekDays);
        alarm.setDate(1700000000000L);
        alarm.setRepeat(true);
        alarm.setVibrate(true);
        return alarm;
    }

    @Test
    public void weekDaysParseToAtLeastOneDay() {
        // Spaces around the commas are ignored, and the numbers keep their given order.
        assertEquals(Arrays.asList(2, 4, 6), AlarmUtils.parseWeekDays("2, 4,6"));
        // An empty string gives the single entry NEXT_OCCURRENCE rather than an empty list.
        assertEquals(Arrays.asList(AlarmUtils.NEXT_OCCURRENCE), AlarmUtils.parseWeekDays(""));
    }

    @Test
    public void alarmsComeNextOnTheirWeekDay() {
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(AlarmUtils.nextAlarmTime(6, 45, Calendar.WEDNESDAY));
        assertEquals(Calendar.WEDNESDAY, next.get(Calendar.DAY_OF_WEEK));
        assertEquals(6, next.get(Calendar.HOUR_OF_DAY));
        // The next Wednesday 6:45 must lie after now and at most seven days ahead, so on a
        // Wednesday before 6:45 it is today.
        long inAWeek = System.currentTimeMillis() + 7L * 24 * 3600 * 1000;
        assertTrue(next.getTimeInMillis() > System.currentTimeMillis() && next.getTimeInMillis() <= inAWeek);
        // Cancelling is expected to report true for id 12345, which this test never scheduled.
        assertTrue(AlarmUtils.cancelAlarm(app, 12345));
    }

    @Test
    public void storedAlarmsReadBackAsAList() {
        AlarmDatabaseHelper database = new AlarmDatabaseHelper(app, "rules.db");
        database.insertAlarm(alarm("First", "2"));
        // Second is inserted with an empty weekday string, then enabled and updated through the
        // same object, so updateAlarm must find the row that insertAlarm created for it.
        ManageAlarmData second = alarm("Second", "");
        database.insertAlarm(second);
        second.setEnabled(true);
        database.updateAlarm(second);

        // Rows come back in insertion order with their weekday text and the updated enabled flag,
        // and the copy read back equals the object in memory.
        List<ManageAlarmData> alarms = AlarmUtils.cursorToAlarmList(database.getAllAlarms());
        assertEquals(2, alarms.size());
        assertEquals("First", alarms.get(0).getLabel());
        assertEquals("2", alarms.get(0).getWeekDays());
        assertEquals(true, alarms.get(1).getEnabled());
        assertEquals(second, alarms.get(1));
        database.close();
    }

    @Test
    public void anAlarmGoingOffNotifiesWithItsLabelAndVibrates() {
        // The receiver is called directly with the extras an alarm intent carries; alarm id 7
        // becomes the notification id, which is how the notification is looked up below.
        new AlarmReceiver().onReceive(app, new Intent(AlarmUtils.ACTION_ALARM)
                .putExtra(AlarmUtils.EXTRA_ALARM_ID, 7)
                .putExtra(AlarmUtils.EXTRA_LABEL, "Wake up")
                .putExtra(AlarmUtils.EXTRA_VIBRATE, true));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals("Wake up", shadowOf(notification).getContentText().toString());
        // Vibration follows from the vibrate extra being true.
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }
}
