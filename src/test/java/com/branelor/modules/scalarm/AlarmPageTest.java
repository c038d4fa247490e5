/*
 * Drives the alarm list page in the main activity through a full round. It adds alarms in the
 * editor activity, edits one, deletes one from the editor, switches one off and on, and deletes by
 * multi-selection, including after the page saves and restores its state. After each step it
 * checks the list rows, the empty view and how many alarms the alarm manager holds. Helpers carry
 * the editor's result back to the page by hand and lay out the list so that its rows exist.
 */
package com.branelor.modules.scalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.branelor.MainActivity;
import com.branelor.modules.scalarm.ui.ManageAlarmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmPageTest {

    /**
     * Set by the test before any helper runs; every helper reaches the page through these two
     * fields.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Runs the editor that the page started, lets it act, and brings its result back to the page.
     */
    private ManageAlarmActivity edit(EditorStep step) {
        // Takes the editor intent the page just started; the intent is consumed here, so each edit
        // must follow exactly one start.
        Intent request = shadowOf(activity).getNextStartedActivity();
        // Pausing and stopping the page mirrors it going behind the editor, so the restart and
        // resume afterwards run the page's return path.
        controller.pause().stop();
        ManageAlarmActivity editor = Robolectric.buildActivity(ManageAlarmActivity.class, request).setup().get();
        step.run(editor);
        // The editor's result code and intent reach the page as onActivityResult for the original
        // request.
        shadowOf(activity).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        controller.restart().resume();
        // Lets work posted while the page resumed finish before the caller asserts.
        ShadowLooper.idleMainLooper();
        return editor;
    }

    private interface EditorStep {
        void run(ManageAlarmActivity editor);
    }

    /**
     * Builds a step that sets the hour, minute 30, the label and optionally one weekday, then
     * saves; hour 7 later shows as 07:30.
     */
    private static EditorStep save(final int hour, final String label, final int weekDayIndex) {
        return new EditorStep() {
            @Override
            public void run(ManageAlarmActivity editor) {
                ((TimePicker) editor.findViewById(R.id.scalarm_time_picker)).setCurrentHour(hour);
                ((TimePicker) editor.findViewById(R.id.scalarm_time_picker)).setCurrentMinute(30);
                ((EditText) editor.findViewById(R.id.scalarm_label)).setText(label);
                // A weekDayIndex of -1 leaves the days untouched; otherwise the week-day row's
                // child at that position is clicked, and index 1 is shown later as Mon.
                if (weekDayIndex >= 0) {
                    ((LinearLayout) editor.findViewById(R.id.scalarm_week_days)).getChildAt(weekDayIndex).performClick();
                }
                editor.findViewById(R.id.scalarm_save).performClick();
            }
        };
    }

    /**
     * The list is measured and laid out at 480 by 800 pixels, because a RecyclerView creates view
     * holders only during layout, and without them findViewHolderForAdapterPosition returns null.
     */
    private View row(int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.scalarm_rv_alarm_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void addAlarm(int hour, String label, int weekDayIndex) {
        activity.findViewById(R.id.scalarm_actions_menu_button).performClick();
        activity.findViewById(R.id.scalarm_action_add).performClick();
        edit(save(hour, label, weekDayIndex));
    }

    private void deleteSelected() {
        // Idling first lets the selection UI settle before the delete button is clicked; the
        // positive button of the confirmation dialog carries out the delete.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.scalarm_delete_selected).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void alarmsAreAddedEditedSwitchedAndDeleted() {
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.PAGE_ID, "alarms")).setup();
        activity = controller.get();
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());

        // Wake up on weekday child 1 and Gym with no day are added in that order and appear as
        // rows 0 and 1.
        addAlarm(7, "Wake up", 1);
        addAlarm(8, "Gym", -1);
        assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());
        assertEquals("07:30", text(row(0), R.id.scalarm_alarm_time));
        assertEquals("Wake up", text(row(0), R.id.scalarm_alarm_label));
        assertEquals("Mon", text(row(0), R.id.scalarm_alarm_days));
        assertEquals("Gym", text(row(1), R.id.scalarm_alarm_label));
        assertEquals(2, shadowOf(alarmManager).getScheduledAlarms().size());

        // Tapping a row opens it in the editor, and saving there replaces the alarm in place, so
        // it stays row 0.
        row(0).performClick();
        edit(save(6, "Early", -1));
        assertEquals("06:30", text(row(0), R.id.scalarm_alarm_time));
        assertEquals("Early", text(row(0), R.id.scalarm_alarm_label));

        row(1).performClick();
        // Deleting from the editor removes the row and cancels its scheduled alarm.
        edit(new EditorStep() {
            @Override
            public void run(ManageAlarmActivity editor) {
                editor.findViewById(R.id.scalarm_delete).performClick();
            }
        });
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.scalarm_rv_alarm_list)).getAdapter().getItemCount());
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());

        // The switch both shows a toast and removes or re-adds the alarm in the alarm manager.
        CompoundButton onOff = (CompoundButton) row(0).findViewById(R.id.scalarm_alarm_switch);
        assertTrue(onOff.isChecked());
        onOff.performClick();
        assertEquals("Alarm is off", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(alarmManager).getScheduledAlarms().size());
        onOff.performClick();
        assertEquals("Alarm is on", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());

        // With Meeting added, the rows are Early and Meeting. Long clicks select both, the state
        // round trip below must keep that selection, and a third long click on row 1 deselects
        // Meeting, so only Early is deleted.
        addAlarm(9, "Meeting", 3);
        row(0).performLongClick();
        row(1).performLongClick();
        ShadowLooper.idleMainLooper();
        // Saving state and going through stop and restart checks that the selection survives the
        // page leaving the foreground.
        controller.pause().saveInstanceState(new Bundle()).stop().restart().resume();
        row(1).performLongClick();
        deleteSelected();
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.scalarm_rv_alarm_list)).getAdapter().getItemCount());
        assertEquals("Meeting", text(row(0), R.id.scalarm_alarm_label));
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());

        // Deleting the last alarm brings back the empty view and leaves nothing scheduled.
        row(0).performLongClick();
        deleteSelected();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
        assertEquals(0, shadowOf(alarmManager).getScheduledAlarms().size());
    }
}
