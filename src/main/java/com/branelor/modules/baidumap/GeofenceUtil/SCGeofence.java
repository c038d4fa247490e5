/*
 * Holds one circular geofence (id, title, center, radius, optional start/end dates) plus an action
 * type, optional message and parameter map. fromJson fills every field from a JSON object and
 * throws JSONException on missing required keys. isValid checks coordinate ranges, minimum radius,
 * a non-blank id and date order. toGoogleGeofence turns the center, radius and id into a Play
 * services Geofence but does not call isValid and does not carry the dates.
 */
package com.branelor.modules.baidumap.GeofenceUtil;

import com.google.android.gms.location.Geofence;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains all infomation for a SCGeofence constructed from a JSONObject
 * (
 * "region":{
 *         "latitude":...,
 *         "longitude":...,
 *         "radius":...
 * },
 * "startDate":UTC_time,
 * "endDate":UTC_time,
 * "id":"...",
 * "title":"...",
 * "action":{
 *         "type":"message",
 *         "message":"...",
 *         "parameters":{
 *             "..."="...",
 *         }
 * })
 */
public class SCGeofence {
    /**
     * Sentinel values; -999 lies below MIN_LATITUDE and MIN_LONGITUDE, so a coordinate set to one
     * of them makes isValid return false.
     */
    public static final int INVALID_INT_VALUE = -999;
    public static final long INVALID_LONG_VALUE = -999L;
    public static final float INVALID_FLOAT_VALUE = -999.0f;

    public static final String ACTION_MESSAGE = "message";
    public static final double MIN_LATITUDE  = -90.0;
    public static final double MAX_LATITUDE  =  90.0;
    public static final double MIN_LONGITUDE = -180.0;
    public static final double MAX_LONGITUDE =  180.0;
    /**
     * Radius is compared in the same unit passed to setCircularRegion; 0.5 fails isValid, 1
     * passes.
     */
    public static final float MIN_RADIUS     = 1;

    private String id;
    private String title;
    private double latitude, longitude;
    private float radius;
    private Date startDate;
    private Date endDate;
    private String action;
    private String message;
    private Map<String, Object> actionParameters;

    /**
     * Creates a new SCGeofence from a JSON object.
     * @param json JSON object with geofence data
     * @return new instance created from JSON object
     * @throws org.json.JSONException if json does not contain proper data
     */
    public static SCGeofence fromJson(JSONObject json) throws JSONException {
        SCGeofence result = new SCGeofence();
        // id, title, region and its three numbers are required; any missing key throws
        // JSONException from the get call.
        result.id = json.getString("id");
        result.title = json.getString("title");
        JSONObject region = json.getJSONObject("region");
        result.latitude = region.getDouble("latitude");
        result.longitude = region.getDouble("longitude");
        // The JSON double is narrowed to float to match the field and setCircularRegion.
        result.radius = (float)region.getDouble("radius");
        // A missing or JSON-null date leaves the field null, which isValid treats as no bound; the
        // number is read as milliseconds for the Date constructor.
        if (json.has("startDate") && !json.isNull("startDate")) {
            result.setStartDate(new Date(json.getLong("startDate")));
        }
        if (json.has("endDate") && !json.isNull("endDate")) {
            result.setEndDate(new Date(json.getLong("endDate")));
        }

        // action and its type are required, unlike message and parameters.
        JSONObject action = json.getJSONObject("action");
        result.action = action.getString("type");
        if (action.has("message")) {
            result.message = action.getString("message");
        }
        // Always created, so after fromJson getActionParameters is non-null even when the JSON has
        // no parameters.
        result.actionParameters = new HashMap<String, Object>();
        JSONObject parameters;
        if (action.has("parameters")) {
            parameters = action.getJSONObject("parameters");
            for (Iterator iterator = parameters.keys(); iterator.hasNext();) {
                String key = (String)iterator.next();
                // Values keep whatever type JSONObject.get returns (String, Number, Boolean,
                // nested JSONObject and so on), not converted to strings.
                result.actionParameters.put(key, parameters.get(key));
            }
        }
        // Runs after the parameter copy, so the message replaces any parameter that also used the
        // key "message".
        if (result.message != null) {
            result.actionParameters.put(ACTION_MESSAGE, result.message);
        }
        return result;
    }

    /**
     * Package-private; builds a geofence keyed by id, so two instances with the same id map to the
     * same request id.
     */
    Geofence toGoogleGeofence(){
        return new Geofence.Builder().
                setRequestId(getId()).
                setNotificationResponsiveness(2 * 500).
                setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).
                setCircularRegion(getLatitude(), getLongitude(), getRadius()).
                setExpirationDuration(Geofence.NEVER_EXPIRE).build();
    }

    public String getAction() {
        return action;
    }

    public Map<String, Object> getActionParameters() {
        return actionParameters;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMessage() {
        return message;
    }

    public float getRadius() {
        return radius;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "SCGeofence [id=" + id + ", title=" + title + ", latitude=" + latitude + ", longitude=" + longitude
                   + ", radius=" + radius + "]";
    }

    /**
     * Checks whether this geofence is valid.
     *
     * @return <code>true</code> if the geofence parameters are valid, <code>false</code> otherwise
     */
    public boolean isValid() {
        if (latitude > MAX_LATITUDE || latitude < MIN_LATITUDE) {
            return false;
        }

        if (longitude > MAX_LONGITUDE || longitude < MIN_LONGITUDE) {
            return false;
        }

        if (radius < MIN_RADIUS) {
            return false;
        }

        // An id of only spaces, such as "  ", trims to length 0 and fails.
        if (id == null || id.trim().length() == 0) {
            return false;
        }

        // The start must be strictly before the end: both at 1000 ms gives before() false and
        // returns false; a missing date skips this check.
        if (startDate != null && endDate != null && !startDate.before(endDate)) {
            return false;
        }

        return true;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActionParameters(Map<String, Object> actionParameters) {
        this.actionParameters = actionParameters;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
