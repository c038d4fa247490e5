/*
 * Binds a list of ManageAlarmData to RecyclerView rows and forwards row events to a single
 * AlarmListListener. The list is shared, not copied: the constructor and setAlarms keep the
 * caller's list, and removeAlarm, removeAlarms and the long-press toggle change it in place, so
 * the caller sees every change. Callers that change an alarm themselves report it through
 * updateAlarm or refreshAlarms, so the affected rows are rebound.
 */
package com.branelor.modules.scalarm.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.branelor.modules.scalarm.R;
import com.branelor.modules.scalarm.listener.AlarmListListener;
import com.branelor.modules.scalarm.model.ManageAlarmData;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The alarm rows: time, label and week days with an on/off switch. A tap opens an alarm, a long
 * press toggles its selection.
 */
public class AlarmListAdapter extends RecyclerView.Adapter<AlarmListAdapter.ViewHolder> {

    private static final int SELECTED_COLOR = Color.rgb(0xBB, 0xDE, 0xFB);

    private List<ManageAlarmData> alarms;
    private AlarmListListener listener;

    public AlarmListAdapter() {
        this(new ArrayList<ManageAlarmData>());
    }

    public AlarmListAdapter(List<ManageAlarmData> alarms) {
        this.alarms = alarms;
    }

    /**
     * Does not notify the view; call refreshAlarms afterwards so the list redraws.
     */
    public void setAlarms(List<ManageAlarmData> alarms) {
        this.alarms = alarms;
    }

    public ManageAlarmData getAlarm(int position) {
        return alarms.get(position);
    }

    public boolean removeAlarm(int position) {
        // Out-of-range positions, including -1, return false and leave the list untouched.
        if (position < 0 || position >= alarms.size()) {
            return false;
        }
        alarms.remove(position);
        notifyItemRemoved(position);
        return true;
    }

    public void removeAlarms(List<ManageAlarmData> removed) {
        // Matching goes through equals, so an alarm with the same database id is removed even when
        // it is a different object. The whole list is redrawn because the removed positions are
        // not known.
        alarms.removeAll(removed);
        notifyDataSetChanged();
    }

    /**
     * Expects the alarm at this position to be changed already; this call only rebinds its row.
     */
    public boolean updateAlarm(int position) {
        if (position < 0 || position >= alarms.size()) {
            return false;
        }
        notifyItemChanged(position);
        return true;
    }

    public void refreshAlarms() {
        notifyDataSetChanged();
    }

    public void setListener(AlarmListListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return alarms.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.scalarm_alarm_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ManageAlarmData alarm = alarms.get(position);
        holder.time.setText(String.format(Locale.US, "%02d:%02d", alarm.getHour(), alarm.getMinute()));
        holder.label.setText(alarm.getLabel());
        holder.days.setText(daysText(alarm.getWeekDays()));
        // A recycled holder may still carry the previous row's listener, and clearing it first
        // keeps setChecked from reporting a change for the wrong alarm.
        holder.onOff.setOnCheckedChangeListener(null);
        holder.onOff.setChecked(alarm.getEnabled());
        holder.itemView.setBackgroundColor(alarm.getSelected() ? SELECTED_COLOR : Color.TRANSPARENT);
        holder.onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (listener != null) {
                    // The position is read when the event happens, because rows may have moved or
                    // been removed since this holder was bound.
                    int position = holder.getAdapterPosition();
                    listener.onAlarmSwitched(alarms.get(position), isChecked, position);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    int position = holder.getAdapterPosition();
                    listener.onItemClick(alarms.get(position), position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                ManageAlarmData alarm = alarms.get(position);
                // The selection toggles even when no listener is set; only the callback depends on
                // the listener.
                alarm.setSelected(!alarm.getSelected());
                notifyItemChanged(position);
                if (listener != null) {
                    // Counts selected alarms across the whole list, so the listener gets the total
                    // rather than this row's change. Selecting a third alarm, for example, passes
                    // 3 as both count arguments.
                    int selectedCount = 0;
                    for (ManageAlarmData each : alarms) {
                        selectedCount += each.getSelected() ? 1 : 0;
                    }
                    listener.onSelectionChanged(position, selectedCount, selectedCount, alarm.getSelected(), alarms);
                }
                return true;
            }
        });
    }

    /**
     * "Mon Wed" for the week days "2,4".
     */
    static String daysText(String weekDays) {
        // getShortWeekdays is indexed by Calendar day number, from 1 for Sunday to 7 for Saturday.
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        StringBuilder text = new StringBuilder();
        for (String day : weekDays.split(",")) {
            // Blank parts, as in an empty string or a trailing comma, are skipped, so an alarm
            // without week days shows no day text.
            if (!day.trim().isEmpty()) {
                text.append(text.length() > 0 ? " " : "").append(names[Integer.parseInt(day.trim())]);
            }
        }
        return text.toString();
    }

    /**
     * Looks up the four row views once, when the holder is created, so that binding does not need
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView label;
        final TextView days;
        final SwitchCompat onOff;

        ViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.scalarm_alarm_time);
            label = (TextView) itemView.findViewById(R.id.scalarm_alarm_label);
            days = (TextView) itemView.findViewById(R.id.scalarm_alarm_days);
            onOff = (SwitchCompat) itemView.findViewById(R.id.scalarm_alarm_switch);
        }
    }
}
