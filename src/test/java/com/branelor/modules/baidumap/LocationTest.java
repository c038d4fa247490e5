/*
 * Exercises the location picker activity and the location service against a fake geocoder that
 * holds two Beijing places. The picker test follows a GPS fix, turns a tap on the map and a camera
 * move into addresses, looks up a search intent by name, and returns the chosen place. The second
 * test shows that search still works after recreation and that cancel returns nothing. The service
 * test checks the broadcast sent for a network fix, and fix() is shared with the geofence tests to
 * push a location through the shadow location manager.
 */
package com.branelor.modules.baidumap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.branelor.modules.baidumap.BaiduUtil.BaiduLocationDetectorActivity;
import com.branelor.modules.baidumap.BaiduUtil.BaiduLocationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocodingBackend.class)
public class LocationTest {

    private static final String PICK = "com.branelor.location.ACTION_PICK_LOCATION";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The place list is static, so it is reset before each test; the square also gets a
        // thoroughfare, which the service puts into its address text.
        GeocodingBackend.places.clear();
        GeocodingBackend.place("Tiananmen Square, Dongcheng, Beijing", 39.9055, 116.3976).setThoroughfare("Chang'an Avenue");
        GeocodingBackend.place("Temple of Heaven, Dongcheng, Beijing", 39.8822, 116.4066);
    }

    /**
     * Builds a fix with 20 metres accuracy and current wall-clock and elapsed-realtime times,
     * hands it to the listeners registered for that provider, then drains the main looper so their
     * callbacks run.
     */
    static void fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pickerFollowsTheDeviceFindsAnAddressAndReturnsIt() {
        ActivityController<BaiduLocationDetectorActivity> controller = Robolectric.buildActivity(
                BaiduLocationDetectorActivity.class, new Intent(PICK).setClass(app, BaiduLocationDetectorActivity.class)).setup();
        BaiduLocationDetectorActivity activity = controller.get();
        ShadowLooper.idleMainLooper();

        // The request button starts listening for location, and the GPS fix that follows is shown
        // as latitude and longitude text.
        activity.findViewById(R.id.request).performClick();
        fix(LocationManager.GPS_PROVIDER, 39.9055, 116.3976);
        assertEquals("39.9055", text(activity, R.id.latitude));
        assertEquals("116.3976", text(activity, R.id.longitude));

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap on the wrapper around the map,
        // and the tap turns the current position into the address text.
        activity.findViewById(R.id.baidu_touchable_map_wrapper).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.findViewById(R.id.baidu_touchable_map_wrapper).dispatchTouchEvent(
                MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        assertEquals("Tiananmen Square, Dongcheng, Beijing", text(activity, R.id.address));

        // After a new request, moving the camera to the temple at zoom 10 changes the address, so
        // the address follows the map centre after a camera move.
        activity.findViewById(R.id.request).performClick();
        ShadowLooper.idleMainLooper();
        BaiduMap map = ((MapView) activity.findViewById(R.id.bmapViewDetector)).getMap();
        map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(39.8822, 116.4066), 10));
        ShadowLooper.idleMainLooper();
        assertEquals("Temple of Heaven, Dongcheng, Beijing", text(activity, R.id.address));

        // A search intent delivered to the running activity is looked up by name, and the
        // lowercase query still matches.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "tiananmen"));
        ShadowLooper.idleMainLooper();
        assertEquals("Tiananmen Square, Dongcheng, Beijing", text(activity, R.id.address));

        // Done returns RESULT_OK with the address and the coordinates of the last place found.
        activity.findViewById(R.id.baidu_done_button).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Tiananmen Square, Dongcheng, Beijing", result.getStringExtra("address"));
        assertEquals(39.9055, result.getDoubleExtra("latitude", 0), 0);
        assertEquals(116.3976, result.getDoubleExtra("longitude", 0), 0);
    }

    @Test
    public void pickerSearchesAfterRecreationAndCancelReturnsNothing() {
        ActivityController<BaiduLocationDetectorActivity> controller = Robolectric.buildActivity(BaiduLocationDetectorActivity.class,
                new Intent(PICK).setClass(app, BaiduLocationDetectorActivity.class)).setup();
        // Recreating before the search checks that search handling still works once the activity
        // has been recreated.
        controller.recreate();
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "temple of heaven"));
        ShadowLooper.idleMainLooper();
        // The activity is read after recreate, because recreation replaces the activity instance.
        BaiduLocationDetectorActivity activity = controller.get();
        assertEquals("Temple of Heaven, Dongcheng, Beijing", text(activity, R.id.address));

        activity.findViewById(R.id.baidu_cancel_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void locationServiceBroadcastsTheAddressOfANetworkFix() {
        Robolectric.buildService(BaiduLocationService.class).create();
        // Gives the square a street number, which comes last in the broadcast address.
        GeocodingBackend.places.get(0).setSubThoroughfare("1");
        fix(LocationManager.NETWORK_PROVIDER, 39.9055, 116.3976);

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast is checked.
        Intent sent = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.branelor.modules.baidumap.BaiduUtil.action.getLocation", sent.getAction());
        // The expected text joins country, one Beijing, district, street and number with a comma
        // and a space, though the fake place sets both its admin area and its locality to Beijing.
        assertEquals("China, Beijing, Dongcheng, Chang'an Avenue, 1", sent.getStringExtra("received_address"));
        // Coordinates are sent as double extras next to the address.
        assertEquals(39.9055, sent.getDoubleExtra("received_latitude", 0), 0);
        assertEquals(116.3976, sent.getDoubleExtra("received_longitute", 0), 0);
    }
}
