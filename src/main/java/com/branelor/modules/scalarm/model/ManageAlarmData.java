/*
 * Holds one alarm's fields and carries them between activities as a Parcelable, as
 * ManageAlarmActivity does with its result. Writing and reading the parcel follow one fixed field
 * order, and the Boolean flags travel as the ints 1 or 0. Identity is the id alone: equals and
 * hashCode ignore every other field, which lets list removal match a changed copy of the same
 * alarm.
 */
package com.branelor.modules.scalarm.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One alarm: its time, label, week days (Calendar day numbers joined by commas, none for a single
 * alarm), the date it was set, and its flags. Two alarms are equal when they have the same
 * database id.
 */
public class ManageAlarmData implements Parcelable {

    /**
     * Database row id; it is 0 until set, and it is the only field that equals and hashCode
     * compare.
     */
    private long id;
    private int hour;
    private int minute;
    private String label = "";
    private String weekDays = "";
    private long date;
    /**
     * These flags must not be set to null, because writeToParcel unboxes them.
     */
    private Boolean repeat = false;
    private Boolean vibrate = false;
    private Boolean enabled = false;
    private int requestId = -1;
    /**
     * The list row's selection state; it is parcelled too, so a copy keeps its selection.
     */
    private Boolean selected = false;

    public ManageAlarmData() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so adding a field means
     * changing both methods together; otherwise every later field is read from the wrong place.
     */
    private ManageAlarmData(Parcel in) {
        id = in.readLong();
        hour = in.readInt();
        minute = in.readInt();
        label = in.readString();
        weekDays = in.readString();
        date = in.readLong();
        // Any value other than 1 reads as false.
        repeat = in.readInt() == 1;
        vibrate = in.readInt() == 1;
        enabled = in.readInt() == 1;
        requestId = in.readInt();
        selected = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeInt(hour);
        out.writeInt(minute);
        out.writeString(label);
        out.writeString(weekDays);
        out.writeLong(date);
        out.writeInt(repeat ? 1 : 0);
        out.writeInt(vibrate ? 1 : 0);
        out.writeInt(enabled ? 1 : 0);
        out.writeInt(requestId);
        out.writeInt(selected ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ManageAlarmData> CREATOR = new Parcelable.Creator<ManageAlarmData>() {
        @Override
        public ManageAlarmData createFromParcel(Parcel in) {
            return new ManageAlarmData(in);
        }

        @Override
        public ManageAlarmData[] newArray(int size) {
            return new ManageAlarmData[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Two alarms that both still have id 0 count as equal to each other.
        return o instanceof ManageAlarmData && ((ManageAlarmData) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(id).hashCode();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getWeekDays() {
        return weekDays;
    }

    public void setWeekDays(String weekDays) {
        this.weekDays = weekDays;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public Boolean getRepeat() {
        return repeat;
    }

    public void setRepeat(Boolean repeat) {
        this.repeat = repeat;
    }

    public Boolean getVibrate() {
        return vibrate;
    }

    public void setVibrate(Boolean vibrate) {
        this.vibrate = vibrate;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
