/*
 * Checks that the other geofence type parses the shared JSON fixture, validates it, and converts
 * to a Google Play services Geofence that keeps the id as its request id.
 */
package com.branelor.modules.baidumap.GeofenceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branelor.modules.baidumap.GeofenceTest;
import com.google.android.gms.location.Geofence;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SCGeofenceTest {

    @Test
    public void parsesValidatesAndBecomesAGoogleGeofence() throws JSONException {
        SCGeofence geofence = SCGeofence.fromJson(GeofenceTest.geofenceJson());
        assertTrue(geofence.isValid());
        assertEquals("Hi", geofence.getActionParameters().get("message"));

        Geofence google = geofence.toGoogleGeofence();
        assertEquals("a", google.getRequestId());

        // A start date equal to the end date makes this geofence invalid too.
        geofence.setStartDate(geofence.getEndDate());
        assertFalse(geofence.isValid());
    }
}
