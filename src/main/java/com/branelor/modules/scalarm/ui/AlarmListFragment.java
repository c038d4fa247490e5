/*
 * Shows the alarms stored in one named alarm database as a RecyclerView list. From it the user can
 * switch each alarm on or off, open an alarm for editing, add a new one, or delete several at once
 * through a contextual action bar. createAdapter is the hub: it builds an adapter over the
 * in-memory alarms list, reading the database only while that list is null. It also attaches a
 * listener whose callbacks schedule or cancel alarms through AlarmUtils, update the database and
 * drive the action mode. The listener, the action mode callback and the save and restore methods
 * all share the selection state held in selectableMode, deleteItemPositions and selectedAlarms.
 * Results from ManageAlarmActivity arrive in onActivityResult, where request code 1 means a new
 * alarm and 2 an edited or deleted one, and onCreate must run before onCreateView and onResume,
 * since both use the database it opens.
 */
package com.branelor.modules.scalarm.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branelor.BaseFragment;
import com.branelor.modules.scalarm.R;
import com.branelor.modules.scalarm.adapter.AlarmListAdapter;
import com.branelor.modules.scalarm.listener.AlarmListListener;
import com.branelor.modules.scalarm.model.ManageAlarmData;
import com.branelor.modules.scalarm.utils.AlarmUtils;
import com.branelor.modules.scalarm.utils.DatabasePreferences;
import com.branelor.modules.scalarm.utils.customfloatingactionsmenu.CustomFloatingActionsMenu;
import com.branelor.modules.scalarm.utils.customfloatingactionsmenu.SCAlarmFloatingActionButton;
import com.branelor.modules.scalarm.utils.database.AlarmDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class AlarmListFragment extends BaseFragment {
    public static final String TAG = AlarmListFragment.class.getSimpleName();

    /**
     * Opened in onCreate, or again in onResume if still null, for the database named by
     * dataBaseName, and closed in onDestroy.
     */
    private AlarmDatabaseHelper database;
    /**
     * Alarms to delete, built from deleteItemPositions only when deletion is confirmed or state is
     * saved.
     */
    private List<ManageAlarmData> selectedAlarms;
    private AlarmListAdapter adapter;
    /**
     * Holds the last toast so showToast can cancel it; onCreate starts it as an empty Toast so the
     * first cancel has an object to act on.
     */
    private Toast toast;
    private String dataBaseName;
    /**
     * Adapter positions of the selected rows, in selection order; the action bar title shows its
     * size.
     */
    private List<Integer> deleteItemPositions;
    private CustomFloatingActionsMenu actionsMenu;
    private RecyclerView alarmList;
    private TextView emptyView;
    private ActionMode actionMode;
    /**
     * In-memory copy of the alarms; while it is null createAdapter fills it from the database,
     * otherwise the existing list is reused.
     */
    private List<ManageAlarmData> alarms = null;
    /**
     * True from onCreateActionMode until onDestroyActionMode; while true, item taps toggle
     * selection and switch changes are ignored.
     */
    private Boolean selectableMode = false;
    private String pageId;

    // Action mode used for selecting and deleting several alarms at once
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public void onDestroyActionMode(ActionMode actionModeBar) {
            boolean isSelected = false;
            for (int i = 0; i < alarms.size(); i++) {
                alarms.get(i).setSelected(isSelected);
            }
            adapter.setAlarms(alarms);
            selectedAlarms.clear();
            deleteItemPositions.clear();
            selectableMode = isSelected;
            adapter.notifyDataSetChanged();
            if (actionsMenu.getVisibility() == View.GONE) {
                actionsMenu.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionModeBar, Menu menu) {
            // Kept so the listener can set the title and finish the bar later.
            actionMode = actionModeBar;
            MenuInflater inflater = actionMode.getMenuInflater();
            inflater.inflate(R.menu.scalarm_multi_deleting_menu, menu);
            selectableMode = true;
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionModeBar, MenuItem item) {
            Context context = getContext();
            // Without a context no dialog is shown and the action bar stays open.
            if (context != null) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                dialogBuilder.setTitle(getContext().getResources().getString(R.string.scalarm_deletion_alert_dialog_title))
                        .setMessage(getContext().getResources().getString(R.string.scalarm_deletion_alert_dialog_message))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Positions are turned into alarms only on confirmation, against
                                // the adapter's current list. Entries that onSaveInstanceState
                                // added to selectedAlarms are dropped first.
                                selectedAlarms.clear();
                                for (int i = 0; i < deleteItemPositions.size(); i++) {
                                    selectedAlarms.add(adapter.getAlarm(deleteItemPositions.get(i)));
                                }
                                // An alarm's database row is deleted only when
                                // AlarmUtils.cancelAlarm returns true for its id, which is
                                // narrowed from long to int.
                                for (int i = 0; i < selectedAlarms.size(); i++) {
                                    if (AlarmUtils.cancelAlarm(getContext(), (int)selectedAlarms.get(i).getId())) {
                                        database.deleteAlarm(selectedAlarms.get(i).getId());
                                    }
                                }

                                // updateEmptyView follows the removal so the empty text appears
                                // once the last alarm is gone.
                                adapter.removeAlarms(selectedAlarms);
                                updateEmptyView();
                                // The selection flags and lists are reset before finish()
                                // dismisses the bar.
                                actionModeCallback.onDestroyActionMode(actionMode);
                                actionMode.finish();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                actionModeCallback.onDestroyActionMode(actionMode);
                                actionMode.finish();
                            }
                        })
                        .show();
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionModeBar, Menu menu) {
            // Returning false tells the framework the menu needs no update.
            return false;
        }
    };

    private List<ManageAlarmData> toAlarmList(Cursor cursor) {
        return AlarmUtils.cursorToAlarmList(cursor);
    }

    private void showToast(String text) {
        // Cancelling the previous toast keeps quick switch changes from queuing several messages.
        toast.cancel();
        toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void refreshList() {
        // Each call installs a new adapter, so the alarm list and the listener are rebound
        // together.
        alarmList.setAdapter(createAdapter());
        updateEmptyView();
    }

    /**
     * Only the first call after alarms is null turns the cursor into a list; later calls reuse the
     * in-memory list, though a cursor is still queried and closed.
     */
    public AlarmListAdapter createAdapter(){
        Cursor cursor;
        AlarmListAdapter alarmListAdapter;

        final Context context = getContext();
        cursor = database.getAllAlarms();
        if(cursor.getCount() == -1) {
            alarmListAdapter = new AlarmListAdapter();
        }else {
            if (alarms == null) {
                List<ManageAlarmData> alarmList = toAlarmList(cursor);

                if (!cursor.isClosed()) {
                    cursor.close();
                }
                alarms = alarmList;
                alarmListAdapter = new AlarmListAdapter(alarms);
            } else {
                alarmListAdapter = new AlarmListAdapter(alarms);
            }
        }
        cursor.close();
        // Stored in the field before the listener is set, because the listener, updateEmptyView
        // and onActivityResult all reach the adapter through this field.
        adapter = alarmListAdapter;

        adapter.notifyDataSetChanged();
        adapter.setListener(new AlarmListListener() {
            @Override
            public void onSelectionChanged(int itemPosition, int checkItemListSize, int badgeCount, boolean selected,
                           List<ManageAlarmData> alarmsList) {

                // The first selection opens the action bar; startSupportActionMode runs
                // onCreateActionMode at once, so actionMode and selectableMode are set before the
                // title lines below use them.
                if(!selectableMode) {
                    AppCompatActivity scalarmModuleCompatActivity = (AppCompatActivity) getContext();
                    if(scalarmModuleCompatActivity != null){
                        scalarmModuleCompatActivity.startSupportActionMode(actionModeCallback);
                    }
                }
                if (actionsMenu.getVisibility() == View.VISIBLE) {
                    actionsMenu.setVisibility(View.GONE);
                }
                // The adapter's list, which carries the selection flags, becomes the fragment's
                // list.
                alarms = alarmsList;
                List<Integer> checkItemList = deleteItemPositions;
                if (selected) {
                    // Example: selecting row 2 and then row 5 gives [2, 5], and the title becomes
                    // the count 2 followed by the scalarm_selected string.
                    checkItemList.add(itemPosition);
                    if (context != null) {
                        actionMode.setTitle(deleteItemPositions.size() + " " +
                                context.getResources().getString(R.string.scalarm_selected));
                    }
                } else {
                    if (checkItemList.size() > 0) {
                        // Integer.valueOf makes remove drop the value rather than the element at
                        // that index: with [2, 5], deselecting row 5 leaves [2], whereas remove(5)
                        // would be out of range.
                        deleteItemPositions.remove(Integer.valueOf(itemPosition));
                        if (context != null) {
                            actionMode.setTitle(deleteItemPositions.size() + " " +
                                    context.getResources().getString(R.string.scalarm_selected));
                        }
                        // Deselecting the last row closes the bar, and onDestroyActionMode then
                        // clears the selection.
                        if (deleteItemPositions.size() == 0) {
                            actionMode.finish();
                        }
                    }
                }
            }

            @Override
            public void onItemClick(ManageAlarmData alarmData, int position) {
                if(!selectableMode) {
                    if (actionsMenu.isExpanded()) {
                        actionsMenu.collapse();
                    }
                    Intent intent = new Intent(context, ManageAlarmActivity.class);
                    intent.putExtra("ITEM_POSITION", position);
                    intent.putExtra("MANAGE_ALARM_DATA", alarmData);
                    intent.putExtra("REQUEST_CODE", 2);
                    intent.putExtra("DATA_BASE_NAME", dataBaseName);
                    startActivityForResult(intent, 2);
                }else{
                    // In selection mode a click toggles the selection like a long click
                    alarmList.findViewHolderForAdapterPosition(position).itemView.performLongClick();
                }
            }

            @Override
            public void onAlarmSwitched(ManageAlarmData alarmData, boolean isChecked, int itemPosition) {
                if(!selectableMode) {
                    if (isChecked) {
                        // The weekday string is parsed into a list; its size, the date and the
                        // repeat flag give the id the alarm is scheduled under, and its first
                        // element is passed as the day.
                        List<Integer> weekDays = AlarmUtils.parseWeekDays(alarmData.getWeekDays());
                        int id = AlarmUtils.calculateAlarmId(alarmData.getDate(), weekDays.size(),
                                alarmData.getRepeat());
                        // If there is no context or scheduling returns -1, the method returns
                        // before the alarm is marked enabled or written to the database.
                        if (context == null || AlarmUtils.scheduleAlarm(context, id, alarmData.getHour(),
                                alarmData.getMinute(), alarmData.getId(), weekDays.get(0), -1, alarmData.getLabel(),
                                alarmData.getVibrate() ? AlarmUtils.VIBRATE_ON : 1, dataBaseName) == -1) {
                            return;
                        }
                        alarmData.setEnabled(true);
                        alarmData.setRequestId(-1);
                        database.updateAlarm(alarmData);

                        showToast(context.getResources().getString(R.string.scalarm_alarm_on));

                    }else {
                        // A failed cancel leaves both the alarm object and the database as they
                        // were.
                        boolean isCanceled = AlarmUtils.cancelAlarm(context, (int) alarmData.getId());
                        if (!isCanceled) {
                            return;
                        }
                        alarmData.setEnabled(false);
                        // Without a context the alarm is marked disabled in memory but never
                        // saved.
                        if(context == null) {
                            return;
                        }
                        alarmData.setRequestId(-1);
                        database.updateAlarm(alarmData);

                        showToast(context.getResources().getString(R.string.scalarm_alarm_off));

                    }
                }
            }
        });

        return adapter;
    }

    public void updateEmptyView(){
            // Shows the empty text instead of the list when the adapter has no rows; adapter,
            // alarmList and emptyView must already be set.
            if( adapter.getItemCount() == 0 ){
                alarmList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }else{
                alarmList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 2) {
            // RESULT_OK carries a deletion; RESULT_SAVED carries a modification.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    boolean isDeleted = data.getBooleanExtra("DELETE_THIS_ALARM", false);
                    if (isDeleted) {
                        // The position identifies the row in the list, while the database id is
                        // used only to cancel the scheduled alarm.
                        int positionItem = data.getIntExtra("DELETE_ITEM_POSITION", -1);
                        int alarmId = (int) data.getLongExtra("ALARM_DB_ID", -1);
                        boolean cancelAlarm = AlarmUtils.cancelAlarm(getContext(), alarmId);

                        if (cancelAlarm) {
                            // A position of -1 skips the database and list update, although the
                            // alarm has already been cancelled.
                            if (positionItem > -1) {
                                if (getContext() != null) {
                                    // The row to delete is taken from the same position in a fresh
                                    // database read, so this relies on database order matching
                                    // adapter order.
                                    Cursor cursor = database.getAllAlarms();
                                    List<ManageAlarmData> alarmList = toAlarmList(cursor);

                                    database.deleteAlarm(alarmList.get(positionItem).getId());
                                    adapter.removeAlarm(positionItem);
                                    if(cursor != null && !cursor.isClosed()) {
                                        cursor.close();
                                    }
                                }
                                // Runs whether or not a context was available.
                                updateEmptyView();
                            }
                        }
                    }
                }
            } else if (resultCode == ManageAlarmActivity.RESULT_SAVED) {
                if (data != null) {
                    ManageAlarmData alarmData = data.getParcelableExtra("MANAGE_ALARM_DATA");
                    boolean isModified = data.getBooleanExtra("MODIFY_THIS_ALARM", false);
                    if (!isModified) {
                        return;
                    }
                    int position = data.getIntExtra("MODIFY_ITEM_POSITION", -1);
                    // Without a position the adapter reloads its alarms through refreshAlarms
                    // instead of redrawing one row.
                    if (position <= -1) {
                        adapter.refreshAlarms();
                        return;
                    }
                    // The edited alarm replaces the in-memory entry and the list goes back to the
                    // adapter before that row is redrawn.
                    alarms.set(position, alarmData);
                    adapter.setAlarms(alarms);
                    if(getContext()==null){
                        return;
                    }
                    adapter.updateAlarm(position);
                }
            }

        }else if(requestCode == 1){
            // A new alarm is appended to the in-memory list without rereading the database.
            if(resultCode == ManageAlarmActivity.RESULT_SAVED){
                ManageAlarmData alarmData  = data.getParcelableExtra("MANAGE_ALARM_DATA");
                alarms.add(alarmData);
                adapter.setAlarms(alarms);
                // A returned modified flag with a valid position also redraws that row.
                boolean isModified = data.getBooleanExtra("MODIFY_THIS_ALARM", false);
                if (!isModified) {
                    return;
                }
                int position = data.getIntExtra("MODIFY_ITEM_POSITION", -1);
                if (position <= -1) {
                    return;
                }
                if(getContext()==null){
                    return;
                }
                adapter.updateAlarm(position);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Context context = getContext();
        Bundle bundle = getArguments();
        if(bundle != null){
            pageId = bundle.getString("PAGE_ID");
            dataBaseName = bundle.getString("DATA_BASE_NAME");
            String dataBaseIndex = bundle.getString("DATA_BASE_INDEX");
            String preferenceDbName = bundle.getString("PREFERENCE_DB_NAME");

            if(context != null) {
                DatabasePreferences.saveDatabaseName(preferenceDbName, dataBaseName,dataBaseIndex, context );
            }
        }
        database = new AlarmDatabaseHelper(context, dataBaseName);
        toast = new Toast(getContext());

        if (savedInstanceState != null) {
            // Restored before super.onCreate so that onCreateView knows whether to build the
            // adapter immediately.
            selectableMode = savedInstanceState.getBoolean("SELECTABLE_MODE");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scalarm_fragment_start_page, container, false);
        // The selection lists are recreated with each view; onViewStateRestored later replaces
        // deleteItemPositions with the saved list.
        deleteItemPositions = new ArrayList<>();
        selectedAlarms = new ArrayList<>();

        actionsMenu = (CustomFloatingActionsMenu)view.findViewById(R.id.scalarm_multiple_actions);
        SCAlarmFloatingActionButton addAlarmActionButton = (SCAlarmFloatingActionButton)view.findViewById(R.id.scalarm_action_add);
        LinearLayout linearLayoutLogo = (LinearLayout)view.findViewById(R.id.scalarm_ll_start_page_logo);
        alarmList = (RecyclerView) view.findViewById(R.id.scalarm_rv_alarm_list);
        android.support.v4.view.ViewCompat.setNestedScrollingEnabled(alarmList, false);
        emptyView = (TextView) view.findViewById(R.id.emptyView);
        alarmList.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        alarmList.setLayoutManager(layoutManager);
        // In selection mode the adapter is not built here: onViewStateRestored first restores the
        // alarms with their flags, and onResume then builds the adapter from them.
        if(!selectableMode) {
            refreshList();
        }

        addAlarmActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(actionsMenu.isExpanded()){
                    actionsMenu.collapse();
                }
                Intent intent = new Intent(getContext(), ManageAlarmActivity.class);
                intent.putExtra("DATA_BASE_NAME", dataBaseName);
                // Request code 1 marks a new alarm, which onActivityResult appends to the list.
                intent.putExtra("REQUEST_CODE", 1);
                intent.putExtra("PAGE_ID", pageId);
                startActivityForResult(intent, 1);
            }
        });

        linearLayoutLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the logo only redraws the current rows.
                adapter.notifyDataSetChanged();
            }
        });


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closed after super.onDestroy, once the fragment no longer uses it.
        database.close();
    }

    @Override
    public void onResume() {

        Context context = getContext();

        if(deleteItemPositions == null){
            deleteItemPositions = new ArrayList<>();
        }
        if(null == selectedAlarms){
            selectedAlarms = new ArrayList<>();
        }
        if(null == database){
            database = new AlarmDatabaseHelper(context,dataBaseName);
        }
        if(context != null) {
            if (!selectableMode) {
                Cursor cursor = database.getAllAlarms();
                alarms = toAlarmList(cursor);
                cursor.close();
                // Pushes the fresh list into the adapter that onCreateView created; refreshList
                // then replaces that adapter with a new one over the same list.
                adapter.setAlarms(alarms);
            }
        }

        refreshList();
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Mark the selected alarms so the selection survives recreation
        if(selectedAlarms != null) {
            if (selectedAlarms.size()>0) {
                for (int i = 0; i < selectedAlarms.size(); i++) {
                    // indexOf matches entries by equals, so each selected alarm must still be
                    // present in alarms.
                    alarms.get(alarms.indexOf(selectedAlarms.get(i))).setSelected(true);
                }
            }else{
                if(deleteItemPositions != null) {
                    // When nothing has been collected yet, the positions are turned into alarms
                    // here.
                    for (int i = 0; i < deleteItemPositions.size(); i++) {
                        selectedAlarms.add(adapter.getAlarm(deleteItemPositions.get(i)));
                    }
                }
                for (int i = 0; i < selectedAlarms.size(); i++) {
                    alarms.get(alarms.indexOf(selectedAlarms.get(i))).setSelected(true);
                }
            }
        }
        outState.putBoolean("SELECTABLE_MODE", selectableMode);
        // Both casts require the lists to be ArrayList instances.
        outState.putIntegerArrayList("DELETE_POSITION_LIST", (ArrayList<Integer>)deleteItemPositions);
        outState.putParcelableArrayList("ALARM_LIST", (ArrayList<ManageAlarmData>) alarms);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState != null){
            selectableMode = savedInstanceState.getBoolean("SELECTABLE_MODE");
            deleteItemPositions = savedInstanceState.getIntegerArrayList("DELETE_POSITION_LIST");
            alarms = savedInstanceState.getParcelableArrayList("ALARM_LIST");
            if(selectableMode){
                AppCompatActivity scalarmModuleCompatActivity = (AppCompatActivity) getContext();
                if(scalarmModuleCompatActivity != null) {
                    scalarmModuleCompatActivity.startSupportActionMode(actionModeCallback);
                    // Example: three restored positions give the count 3 followed by the
                    // scalarm_selected string.
                    actionMode.setTitle(deleteItemPositions.size() + " " +
                            getContext().getResources().getString(R.string.scalarm_selected));
                }
            }
        }
    }
}
