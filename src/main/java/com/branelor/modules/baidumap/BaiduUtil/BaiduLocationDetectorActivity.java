/*
 * Hosts a map fragment and sends search queries to it. onCreate sets up the Baidu map SDK before
 * inflating the layout, then either reuses the fragment already in the container or creates one
 * from the launch extras plus flags. The launch intent is handled once, on the first onResume,
 * while later intents arrive through onNewIntent and are handled at once. Both paths reach the
 * fragment through the field set in onCreate.
 */
package com.branelor.modules.baidumap.BaiduUtil;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.branelor.BaseActivity;
import com.branelor.modules.baidumap.R;

public class BaiduLocationDetectorActivity extends BaseActivity {

    private BaiduLocationDetectorFragment fragment;
    private boolean debug = true;
    /**
     * Keeps the launch intent from being searched on every resume. A recreated activity starts
     * with false again, so it handles its intent once more.
     */
    private boolean intentHandled = false;

    /**
     * Only ACTION_SEARCH intents act; the SearchManager.QUERY extra goes to the fragment and any
     * other action is ignored.
     */
    private void handleIntent(Intent intent) {
        if (debug) Log.v("BaiduLocDetectorActiv", "handleIntent");

        final String action = intent.getAction();
        if (Intent.ACTION_SEARCH.equals(action)) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            fragment.searchAddress(query);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (debug) Log.v("BaiduLocDetectorActiv", "onCreate");

        super.onCreate(savedInstanceState);

        // Initialize the Baidu map SDK
        SDKInitializer.initialize(getApplicationContext());

        // The layout must contain the baidu_fragment container used below.
        setContentView(R.layout.baidumap_activity_fragment);
        // After recreation the container may already hold a fragment, so a new one is only created
        // and added when it is empty. Searches go to the one it holds.
        fragment = (BaiduLocationDetectorFragment) getSupportFragmentManager().findFragmentById(R.id.baidu_fragment);
        if (fragment != null) {
            if (debug) Log.v("BaiduLocDetectorActiv", "Fragment already added...");
        } else {
            Bundle args = getIntent().getExtras();
            if (args == null) {
                args = new Bundle();
            }

            // This flag is always set, while the picker flag is added only when the launch action
            // equals the string below.
            args.putBoolean("ARG_USE_ACTIVITY_SEARCH", true);
            final String action = getIntent().getAction();
            if ("com.branelor.location.ACTION_PICK_LOCATION".equals(action)) {
                args.putBoolean("ARG_PICKER_MODE_ENABLED", true);
            }

            fragment = new BaiduLocationDetectorFragment();
            fragment.setArguments(args);

            getSupportFragmentManager().beginTransaction().add(R.id.baidu_fragment, fragment).commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (debug) Log.v("BaiduLocDetectorActiv", "onNewIntent");

        // Stores the new intent so that getIntent returns it from now on.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        if (debug) Log.v("BaiduLocDetectorActiv", "onResume");

        // The flag is set before the search, so only the first resume of this instance handles the
        // intent.
        if (!intentHandled) {
            intentHandled = true;
            handleIntent(getIntent());
        }

        super.onResume();
    }
}
