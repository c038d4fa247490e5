/*
 * Maps a page of type "alarm" to AlarmListFragment, with arguments that give each page its own
 * database file. Any other type yields null, and MainActivity then leaves its content unchanged.
 */
package com.branelor.modules.scalarm;

import android.content.Context;
import android.os.Bundle;

import com.branelor.BaseModuleDelegate;
import com.branelor.FragmentInfo;
import com.branelor.PageInfo;
import com.branelor.modules.scalarm.ui.AlarmListFragment;

public class ModuleDelegate extends BaseModuleDelegate {

    /**
     * An alarm page keeps its alarms in its own database.
     */
    @Override
    public FragmentInfo getPageFragmentInfo(Context context, PageInfo page) {
        if (page.getType().equals("alarm")) {
            Bundle data = new Bundle();
            data.putString("PAGE_ID", page.getId());
            // Example: page id "home" uses the database file scalarm_home.db.
            data.putString("DATA_BASE_NAME", "scalarm_" + page.getId() + ".db");
            data.putString("DATA_BASE_INDEX", page.getId());
            data.putString("PREFERENCE_DB_NAME", "scalarm_databases");
            return new FragmentInfo(AlarmListFragment.class.getName(), data);
        }
        return null;
    }
}
