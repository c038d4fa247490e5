/*
 * SQLite store for alarm rows. onCreate builds the single table using the column names that
 * AlarmUtils.cursorToAlarmList reads back. Insert and update both go through values(), which fills
 * every column except the id. The caller supplies the database name, so each name is its own
 * database file.
 */
package com.branelor.modules.scalarm.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.branelor.modules.scalarm.model.ManageAlarmData;

/**
 * The alarms of one page, in their own database.
 */
public class AlarmDatabaseHelper extends SQLiteOpenHelper {

    public static final String TABLE = "alarms";
    public static final String ID = "_id";
    public static final String HOUR = "hour";
    public static final String MINUTE = "minute";
    public static final String LABEL = "label";
    public static final String WEEK_DAYS = "week_days";
    public static final String DATE = "date";
    public static final String REPEAT = "repeat";
    public static final String VIBRATE = "vibrate";
    public static final String ENABLED = "enabled";
    public static final String REQUEST_ID = "request_id";

    public AlarmDatabaseHelper(Context context, String name) {
        // The schema is version 1 and onUpgrade does nothing. Raising this number would call that
        // empty onUpgrade, so the existing table would keep its current columns.
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + HOUR + " INTEGER, " + MINUTE + " INTEGER, " + LABEL + " TEXT, " + WEEK_DAYS + " TEXT, "
                + DATE + " INTEGER, " + REPEAT + " INTEGER, " + VIBRATE + " INTEGER, " + ENABLED + " INTEGER, "
                + REQUEST_ID + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor getAllAlarms() {
        // Rows come back ordered by the autoincrement id, which is insertion order. The caller
        // receives the open cursor and has to close it.
        return getReadableDatabase().query(TABLE, null, null, null, null, null, ID);
    }

    /**
     * Stores a new alarm and gives it its id.
     */
    public long insertAlarm(ManageAlarmData alarm) {
        // SQLiteDatabase.insert returns -1 on failure, and that value is then stored as the
        // alarm's id.
        alarm.setId(getWritableDatabase().insert(TABLE, null, values(alarm)));
        return alarm.getId();
    }

    public int updateAlarm(ManageAlarmData alarm) {
        // Returns the number of rows changed, which is 0 when no row has this alarm's id.
        return getWritableDatabase().update(TABLE, values(alarm), ID + " = ?",
                new String[]{String.valueOf(alarm.getId())});
    }

    public int deleteAlarm(long id) {
        return getWritableDatabase().delete(TABLE, ID + " = ?", new String[]{String.valueOf(id)});
    }

    private static ContentValues values(ManageAlarmData alarm) {
        ContentValues values = new ContentValues();
        values.put(HOUR, alarm.getHour());
        values.put(MINUTE, alarm.getMinute());
        values.put(LABEL, alarm.getLabel());
        values.put(WEEK_DAYS, alarm.getWeekDays());
        values.put(DATE, alarm.getDate());
        // Boolean values are stored as 1 or 0, which matches the == 1 checks in cursorToAlarmList.
        values.put(REPEAT, alarm.getRepeat());
        values.put(VIBRATE, alarm.getVibrate());
        values.put(ENABLED, alarm.getEnabled());
        values.put(REQUEST_ID, alarm.getRequestId());
        return values;
    }
}
