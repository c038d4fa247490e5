/*
 * Saves a page's database name and index under two fixed keys in the named private
 * SharedPreferences file. apply() updates memory at once and writes to disk in the background.
 */
package com.branelor.modules.scalarm.utils;

import android.content.Context;

/**
 * Remembers the database of an alarm page.
 */
public class DatabasePreferences {

    public static final String DATA_BASE_NAME = "DATA_BASE_NAME";
    public static final String DATA_BASE_INDEX = "DATA_BASE_INDEX";

    public static void saveDatabaseName(String prefName, String dbName, String dbIndex, Context context) {
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit()
                .putString(DATA_BASE_NAME, dbName)
                .putString(DATA_BASE_INDEX, dbIndex)
                .apply();
    }
}
