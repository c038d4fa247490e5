/*
 * Edits one alarm through a 24-hour time picker, a label field, one check box per week day and a
 * vibrate box, then hands the result back to the caller. onCreate builds the day boxes and, when
 * editing, fills every control from the parcelled alarm. save reads the controls back, writes the
 * alarm to the page's database, schedules it through AlarmUtils when it is enabled, and finishes
 * with the alarm in the result. Delete does not touch the database: it only returns the id and
 * position for the caller to act on.
 */
package com.branelor.modules.scalarm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.branelor.BaseActivity;
import com.branelor.modules.scalarm.R;
import com.branelor.modules.scalarm.model.ManageAlarmData;
import com.branelor.modules.scalarm.utils.AlarmUtils;
import com.branelor.modules.scalarm.utils.database.AlarmDatabaseHelper;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;

/**
 * The alarm editor. Request 1 adds an alarm: it is saved, scheduled and returned with result code
 * 1. Request 2 edits the alarm it is given: saved and returned with result code 1, or deleted
 * with RESULT_OK. An alarm with week days repeats on them every week.
 */
public class ManageAlarmActivity extends BaseActivity {

    static final int RESULT_SAVED = 1;

    private ManageAlarmData alarm;
    private String dataBaseName;
    private int position;
    private boolean adding;
    private TimePicker timePicker;
    private EditText labelView;
    private LinearLayout weekDaysView;
    private CheckBox vibrateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scalarm_activity_manage_alarm);
        Intent intent = getIntent();
        dataBaseName = intent.getStringExtra("DATA_BASE_NAME");
        position = intent.getIntExtra("ITEM_POSITION", -1);
        // Any REQUEST_CODE other than 1 means editing, and a missing extra counts as adding.
        adding = intent.getIntExtra("REQUEST_CODE", 1) == 1;
        timePicker = (TimePicker) findViewById(R.id.scalarm_time_picker);
        timePicker.setIs24HourView(true);
        labelView = (EditText) findViewById(R.id.scalarm_label);
        weekDaysView = (LinearLayout) findViewById(R.id.scalarm_week_days);
        vibrateView = (CheckBox) findViewById(R.id.scalarm_vibrate);

        String[] dayNames = DateFormatSymbols.getInstance().getShortWeekdays();
        // Calendar.SUNDAY to SATURDAY run from 1 to 7. Each box's tag is that number, which is
        // what save writes into weekDays and what findViewWithTag looks up.
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            CheckBox dayView = new CheckBox(this);
            dayView.setText(dayNames[day]);
            dayView.setTag(day);
            weekDaysView.addView(dayView);
        }

        if (adding) {
            alarm = new ManageAlarmData();
            // Stores the creation time on the new alarm; save later passes it to calculateAlarmId.
            alarm.setDate(System.currentTimeMillis());
            findViewById(R.id.scalarm_delete).setVisibility(View.GONE);
        } else {
            alarm = intent.getParcelableExtra("MANAGE_ALARM_DATA");
            timePicker.setCurrentHour(alarm.getHour());
            timePicker.setCurrentMinute(alarm.getMinute());
            labelView.setText(alarm.getLabel());
            vibrateView.setChecked(alarm.getVibrate());
            for (int day : AlarmUtils.parseWeekDays(alarm.getWeekDays())) {
                View dayView = weekDaysView.findViewWithTag(day);
                // Parsed days that have no matching box are ignored.
                if (dayView != null) {
                    ((CheckBox) dayView).setChecked(true);
                }
            }
        }

        findViewById(R.id.scalarm_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.scalarm_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK rather than RESULT_SAVED, so the caller can tell a delete from
                // a save by the result code alone.
                setResult(Activity.RESULT_OK, new Intent()
                        .putExtra("DELETE_THIS_ALARM", true)
                        .putExtra("DELETE_ITEM_POSITION", position)
                        .putExtra("ALARM_DB_ID", alarm.getId()));
                finish();
            }
        });
    }

    private void save() {
        StringBuilder weekDays = new StringBuilder();
        // The boxes are in Sunday-to-Saturday order, so ticking Monday and Wednesday gives "2,4".
        for (int i = 0; i < weekDaysView.getChildCount(); i++) {
            CheckBox dayView = (CheckBox) weekDaysView.getChildAt(i);
            if (dayView.isChecked()) {
                weekDays.append(weekDays.length() > 0 ? "," : "").append(dayView.getTag());
            }
        }
        alarm.setHour(timePicker.getCurrentHour());
        alarm.setMinute(timePicker.getCurrentMinute());
        alarm.setLabel(labelView.getText().toString());
        alarm.setWeekDays(weekDays.toString());
        // The alarm repeats exactly when at least one day is ticked.
        alarm.setRepeat(weekDays.length() > 0);
        alarm.setVibrate(vibrateView.isChecked());

        AlarmDatabaseHelper database = new AlarmDatabaseHelper(this, dataBaseName);
        if (adding) {
            // A new alarm starts enabled, while an edited alarm keeps the enabled state it arrived
            // with.
            alarm.setEnabled(true);
            database.insertAlarm(alarm);
        } else {
            database.updateAlarm(alarm);
        }
        if (alarm.getEnabled()) {
            List<Integer> days = AlarmUtils.parseWeekDays(alarm.getWeekDays());
            AlarmUtils.scheduleAlarm(this, AlarmUtils.calculateAlarmId(alarm.getDate(), days.size(), alarm.getRepeat()),
                    alarm.getHour(), alarm.getMinute(), alarm.getId(), days.get(0), -1, alarm.getLabel(),
                    alarm.getVibrate() ? AlarmUtils.VIBRATE_ON : 1, dataBaseName);
        }
        database.close();

        // MODIFY_THIS_ALARM lets the caller tell an edit from a new alarm, and
        // MODIFY_ITEM_POSITION is -1 when the caller passed no ITEM_POSITION.
        setResult(RESULT_SAVED, new Intent()
                .putExtra("MANAGE_ALARM_DATA", alarm)
                .putExtra("MODIFY_THIS_ALARM", !adding)
                .putExtra("MODIFY_ITEM_POSITION", position));
        finish();
    }
}
