/*
 * Drives the map page inside the main activity from end to end. It checks the markers and the
 * camera built from the loaded locations, the map type button, the info window shown when a marker
 * is tapped, and where a click on that window leads. A second test lets the page's single
 * background load finish only after the activity is destroyed, to show that the late result is
 * dropped without an error.
 */
package com.branelor.modules.baidumap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.branelor.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaiduMapPageTest {

    @Before
    public void setUp() {
        // Runs each background task on the calling thread, so the location load has finished by
        // the time setup() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void mapPageShowsTheLocationsAndOpensTheirTargets() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.PAGE_ID, "map")).setup().get();
        // Drains work posted during setup, such as showing the dialog, before the asserts run.
        ShadowLooper.idleMainLooper();

        assertEquals("API Key is not valid", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
        LatLng square = new LatLng(39.9055, 116.3976);
        LatLng temple = new LatLng(39.8822, 116.4066);
        assertEquals(2, map.getOverlays().size());
        assertEquals(square, ((Marker) map.getOverlays().get(0)).getPosition());
        assertEquals(temple, ((Marker) map.getOverlays().get(1)).getPosition());
        // The camera starts on the first marker at zoom 14.
        assertEquals(square, map.getMapStatus().target);
        assertEquals(14f, map.getMapStatus().zoom, 0);

        assertEquals(BaiduMap.MAP_TYPE_NORMAL, map.getMapType());
        activity.findViewById(R.id.buttonBaiduMapType).performClick();
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());

        BaiduMapFragment fragment = (BaiduMapFragment) activity.getSupportFragmentManager().findFragmentById(com.branelor.R.id.main_content);
        // The model is edited after the markers exist, and the window text below shows the new
        // value, so the description is read from this model when the marker is tapped, not when
        // the marker was made.
        fragment.markerLocations.get(map.getOverlays().get(0)).description = "Open 100% of days";
        map.tap(square);
        assertEquals(square, map.getInfoWindow().getPosition());
        // The window view is private, so it is read by reflection.
        Field field = BaiduMapFragment.class.getDeclaredField("infoWindowView");
        field.setAccessible(true);
        LinearLayout infoWindowView = (LinearLayout) field.get(fragment);
        assertEquals("Tiananmen Square", ((TextView) infoWindowView.findViewById(R.id.p_title)).getText().toString());
        assertEquals("Open 100% of days", ((TextView) infoWindowView.findViewById(R.id.p_description)).getText().toString());
        map.clickInfoWindow();
        // The square's target is another page of this app, opened in the main activity with the
        // map page id.
        assertEquals("map", shadowOf(activity).getNextStartedActivity().getStringExtra(MainActivity.PAGE_ID));

        map.tap(temple);
        map.clickInfoWindow();
        // getNextStartedActivity removes the intent it returns, so this call sees only the intent
        // sent for the temple.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://en.wikipedia.org/wiki/Temple_of_Heaven", web.getDataString());

        // A tap away from both markers closes the open window.
        map.tap(new LatLng(0, 0));
        assertNull(map.getInfoWindow());
    }

    @Test
    public void locationsLoadedAfterThePageIsGoneAreDropped() {
        List<Runnable> loads = new ArrayList<>();
        // Queues the background work instead of running it, so it can be released after the page
        // is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.PAGE_ID, "map")).setup();
        controller.destroy();

        // Setup started exactly one load.
        assertEquals(1, loads.size());
        loads.forEach(Runnable::run);
        // No assertion follows: the test passes as long as delivering the late result to the
        // destroyed page throws nothing.
        ShadowLooper.idleMainLooper();
    }
}
