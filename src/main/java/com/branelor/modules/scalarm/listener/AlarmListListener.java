/*
 * Callbacks for alarm rows: a tap, the on/off switch and a long press. The adapter passes the same
 * selected count as both checkItemListSize and badgeCount.
 */
package com.branelor.modules.scalarm.listener;

import com.branelor.modules.scalarm.model.ManageAlarmData;

import java.util.List;

public interface AlarmListListener {

    /**
     * A long press toggled the selection of a row.
     */
    void onSelectionChanged(int itemPosition, int checkItemListSize, int badgeCount, boolean selected,
                            List<ManageAlarmData> alarmsList);

    void onItemClick(ManageAlarmData alarmData, int position);

    void onAlarmSwitched(ManageAlarmData alarmData, boolean isChecked, int itemPosition);
}
