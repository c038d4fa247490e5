/*
 * Tests the geofence service and the geofence model. The service test starts the service twice and
 * feeds it network fixes a minute apart. It checks that each entry into the Tiananmen Square fence
 * posts one notification, that tapping it opens the fence message in the main activity, and that
 * destroying the service removes its location request. The other tests check that boot starts the
 * service and that a geofence parses from JSON, validates its fields and serializes back.
 */
package com.branelor.modules.baidumap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import com.branelor.MainActivity;
import com.branelor.modules.baidumap.GeofenceUtil.AmBaiduGeofence;
import com.branelor.modules.baidumap.GeofenceUtil.BaiduGeofenceManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Background tasks run on the calling thread, so any work the service starts finishes
        // inside the test step.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void fixAfterAMinute(double latitude, double longitude) {
        // Moves the paused main looper clock forward by 61 seconds, so delayed work due within
        // that time runs before the next fix arrives.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        LocationTest.fix(LocationManager.NETWORK_PROVIDER, latitude, longitude);
    }

    @Test
    public void notifiesOnEnteringAGeofenceAndOpensItsMessage() {
        ServiceController<BaiduGeofenceManager> service = Robolectric.buildService(BaiduGeofenceManager.class,
                new Intent().putExtra("isGeofencingEnabled", true)).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        // A second start command must not add a second location listener; the assert below expects
        // one network request.
        service.startCommand(0, 2);
        ShadowLooper.idleMainLooper();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(manager).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());

        // Entering the fence posts one notification titled with the fence's name.
        fixAfterAMinute(39.9060, 116.3980);
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Tiananmen Square", shadowOf(notification).getContentTitle().toString());

        // Clearing lets the next asserts count only new notifications; a second fix inside the
        // fence posts nothing, because the device has not left it.
        notifications.cancelAll();
        fixAfterAMinute(39.9056, 116.3977);
        assertEquals(0, shadowOf(notifications).size());
        // 39.9300 is about 2.7 km north of the square, so this fix leaves the fence, and the next
        // one enters it again and notifies again.
        fixAfterAMinute(39.9300, 116.3976);
        fixAfterAMinute(39.9055, 116.3976);
        assertEquals(1, shadowOf(notifications).size());

        // The saved intent is what the notification's pending intent would launch, so building the
        // activity from it shows the page a user who taps the notification would see.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals("Tiananmen Square", screen.getTitle().toString());
        assertEquals("Welcome to Tiananmen Square.", ((TextView) screen.findViewById(R.id.text)).getText().toString());

        service.destroy();
        assertEquals(0, shadowOf(manager).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
    }

    @Test
    public void bootStartsTheGeofenceService() {
        // Clears services started during setup, so the next started service is the one the boot
        // broadcast caused.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(BaiduGeofenceManager.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Shared with the Google geofence test. Latitude 90 and longitude -180 sit on the edges of
     * their valid ranges, and the action carries a message both directly and among its parameters.
     */
    public static JSONObject geofenceJson() throws JSONException {
        return new JSONObject("{\"id\":\"a\",\"title\":\"A\","
                + "\"region\":{\"latitude\":90,\"longitude\":-180,\"radius\":1},"
                + "\"startDate\":1000,\"endDate\":2000,"
                + "\"action\":{\"type\":\"message\",\"message\":\"Hi\",\"parameters\":{\"message\":\"old\",\"page\":\"map\"}}}");
    }

    @Test
    public void geofencesParseValidateAndSerialize() throws JSONException {
        AmBaiduGeofence geofence = AmBaiduGeofence.fromJson(geofenceJson());
        assertTrue(geofence.isValid());
        // The action's own message, Hi, replaces the old value stored under the same key in the
        // parameters.
        assertEquals("Hi", geofence.getActionParameters().get("message"));
        assertEquals("map", geofence.getActionParameters().get("page"));

        JSONObject json = geofence.toJSON();
        assertEquals(90, json.getJSONObject("region").getDouble("latitude"), 0);
        assertEquals(1000, json.getLong("startDate"));
        assertEquals(2000, json.getLong("endDate"));

        // Each change below breaks one rule and is undone before the next one: a radius of 0.5
        // fails where 1 passes, latitude 90.01 is past the pole, an end date equal to the start
        // date fails, and a blank id fails.
        geofence.setRadius(0.5f);
        assertFalse(geofence.isValid());
        geofence.setRadius(1);
        geofence.setLatitude(90.01);
        assertFalse(geofence.isValid());
        geofence.setLatitude(0);
        geofence.setEndDate(geofence.getStartDate());
        assertFalse(geofence.isValid());
        geofence.setEndDate(null);
        geofence.setId(" ");
        assertFalse(geofence.isValid());

        JSONObject noRegion = geofenceJson();
        // A geofence without a region fails to parse with JSONException.
        noRegion.remove("region");
        try {
            AmBaiduGeofence.fromJson(noRegion);
            fail();
        } catch (JSONException expected) {
        }
    }
}
