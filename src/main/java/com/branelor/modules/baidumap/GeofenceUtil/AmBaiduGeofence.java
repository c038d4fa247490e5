package com.branelor.modules.baidumap.GeofenceUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>AmBaiduGeofence</code> represents a data model which is used to
 * describe a single goefence.
 * <br><br>
 */
public class AmBaiduGeofence {

	/** Action type denoting the message. */
	public static final String ACTION_MESSAGE = "message";

	/**
	 * Bounds used by isValid. All checks are inclusive, so a latitude of exactly 90 or a radius of
	 * exactly 1 still passes.
	 */
	public static final float MIN_RADIUS = 1f;
	public static final double MIN_LATITUDE = -90;
	public static final double MAX_LATITUDE = 90;
	public static final double MIN_LONGITUDE = -180;
	public static final double MAX_LONGITUDE = 180;

	private String action;
	private Map<String, Object> actionParameters;
	private Date endDate;
	private String id;
	private double latitude;
	private double longitude;
	private String message;
	private float radius;
	private Date startDate;
	private String title;


	/**
	 * Transforms a JSON object into a {@link AmBaiduGeofence} object.
	 * @param json to be transformed into a {@link AmBaiduGeofence} object.
	 * @return {@link AmBaiduGeofence} object.
	 * @throws JSONException if there was an error during transforming JSON to
	 * {@link AmBaiduGeofence} object.
	 */
	public static AmBaiduGeofence fromJson( JSONObject json ) throws JSONException {
		// id, title, region and action are required, and a missing key or wrong type throws
		// JSONException. startDate, endDate, message and parameters are optional.
		AmBaiduGeofence geofence = new AmBaiduGeofence();

		geofence.id = json.getString( "id" );
		geofence.title = json.getString( "title" );

		JSONObject regionJSON = json.getJSONObject( "region" );
		geofence.latitude = regionJSON.getDouble( "latitude" );
		geofence.longitude = regionJSON.getDouble( "longitude" );
		// The radius is read as a double and narrowed to float, so only about 7 significant digits
		// are kept.
		geofence.radius = ( float ) regionJSON.getDouble( "radius" );

		// Dates are epoch milliseconds. An absent or JSON null value leaves the date null, and
		// isValid then skips the order check.
		if( json.has( "startDate" ) && !json.isNull( "startDate" ) ) {
			Date startDate = new Date( json.getLong( "startDate" ) );
			geofence.setStartDate( startDate );
		}

		if( json.has( "endDate" ) && !json.isNull( "endDate" ) ) {
			Date endDate = new Date( json.getLong( "endDate" ) );
			geofence.setEndDate( endDate );
		}

		JSONObject actionJSON = json.getJSONObject( "action" );
		geofence.action = actionJSON.getString( "type" );
		if( actionJSON.has( "message" ) ) {
			geofence.message = actionJSON.getString( "message" );
		}

		// The map is always created, even with no parameters, so getActionParameters is non-null
		// after parsing.
		geofence.actionParameters = new HashMap<String, Object>();
		if( actionJSON.has( "parameters" ) ) {
			JSONObject parametersJSON = actionJSON.getJSONObject( "parameters" );
			Iterator<String> keys = parametersJSON.keys();
			while( keys.hasNext() ) {
				String key = keys.next();
				Object value = parametersJSON.get( key );
				geofence.actionParameters.put( key, value );
			}
		}

		// This runs after the copy loop, so the action's message replaces any "message" key given
		// inside parameters.
		if( geofence.message != null ) {
			geofence.actionParameters.put( ACTION_MESSAGE, geofence.message );
		}

		return geofence;
	}

	/**
	 * Returns the type of action that should be taken upon geofence trigger.
	 * @return the type of action that should be taken upon geofence trigger.
	 */
	public String getAction() {
		return action;
	}

	/**
	 * Returns the map of action parameters.
	 * @return the map of action parameters.
	 */
	public Map<String, Object> getActionParameters() {
		return actionParameters;
	}

	/**
	 * Returns the end date of geofence when it should be kicked off.
	 * @return the end date of geofence when it should be kicked off.
	 */
	public Date getEndDate() {
		return endDate;
	}

	/**
	 * Returns the unique ID of geofence.
	 * @return the unique ID of geofence.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Returns the latitude of geofence center.
	 * @return the latitude of geofence center.
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * Returns the longitude of geofence center.
	 * @return the longitude of geofence center.
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * Returns the message.
	 * @return the message.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Returns the radius of the geofence.
	 * @return the radius of the geofence.
	 */
	public float getRadius() {
		return radius;
	}

	/**
	 * Returns the start date of geofence when it should be triggered.
	 * @return the start date of geofence when it should be triggered.
	 */
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Returns the title or short description of geofence.
	 * @return the title or short description of geofence.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Title, action and message are not checked. Example: latitude 90, longitude -180, radius 1
	 * and id "a" with no dates is valid; the same with radius 0.5 is not.
	 */
	public boolean isValid() {
		//Check latitude, longitude and radius:
		if( latitude > MAX_LATITUDE) return false;
		if( latitude < MIN_LATITUDE) return false;
		if( longitude > MAX_LONGITUDE) return false;
		if( longitude < MIN_LONGITUDE) return false;
		if( radius < MIN_RADIUS) return false;

		//Check that ID is not null / empty:
		if( null == id || id.trim().length() == 0 ) return false;

		//Check that the 'start date' is before the 'end date':
		if( startDate != null && endDate != null ) {
			long startTime = startDate.getTime();
			long endTime = endDate.getTime();
			// Equal start and end times are rejected. When only one date is set, the order check
			// is skipped.
			return startTime < endTime;
		}

		return true;
	}

	/**
	 * Sets the type of action that should be taken upon geofence trigger.
	 * @param action that should be taken upon geofence trigger.
	 */
	public void setAction( String action ) {
		this.action = action;
	}

	/**
	 * Sets the map of action parameters.
	 * @param actionParameters - the map of action parameters.
	 */
	public void setActionParameters( Map<String, Object> actionParameters ) {
		this.actionParameters = actionParameters;
	}

	/**
	 * Sets the end date of geofence when it should be kicked off.
	 * @param endDate of geofence when it should be kicked off.
	 */
	public void setEndDate( Date endDate ) {
		this.endDate = endDate;
	}

	/**
	 * Sets the unique ID of the geofence.
	 * @param id of geofence.
	 */
	public void setId( String id ) {
		this.id = id;
	}

	/**
	 * Sets the latitude of geofence center.
	 * @param latitude of geofence center.
	 */
	public void setLatitude( double latitude ) {
		this.latitude = latitude;
	}

	/**
	 * Sets the longitude of geofence center.
	 * @param longitude of geofence center.
	 */
	public void setLongitude( double longitude ) {
		this.longitude = longitude;
	}

	/**
	 * Sets the message.
	 * @param message to be set.
	 */
	public void setMessage( String message ) {
		this.message = message;
	}

	/**
	 * Sets the radius of geofence.
	 * @param radius of geofence.
	 */
	public void setRadius( float radius ) {
		this.radius = radius;
	}

	/**
	 * Sets the start date of geofence when it should be triggered.
	 * @param startDate date of geofence when it should be triggered.
	 */
	public void setStartDate( Date startDate ) {
		this.startDate = startDate;
	}

	/**
	 * Sets the title or short description of geofence.
	 * @param title title or short description of geofence.
	 */
	public void setTitle( String title ) {
		this.title = title;
	}

	/**
	 * Method return a JSON object containing the geofence to serialize.
	 *
	 * @return a JSON object representing the geofence.
	 *         Empty json containing no data is returned in case of error.
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();

		try {
			json.put( "id", getId() );
			json.put( "title", getTitle() );

			// The region is nested the same way fromJson reads it.
			JSONObject regionJSON = new JSONObject();
			regionJSON.put("latitude", getLatitude());
			regionJSON.put("longitude", getLongitude());
			regionJSON.put("radius", getRadius());
			json.put( "region", regionJSON );

			if( getStartDate() != null ) {
				json.put( "startDate", getStartDate().getTime() );
			}

			if( getEndDate() != null ) {
				json.put( "endDate", getEndDate().getTime() );
			}
		} catch( JSONException e ) {
            e.printStackTrace();
			return new JSONObject();
		}

		return json;
	}

	@Override
	public String toString() {
		// Starts with CRLF so that each geofence begins on its own line when a list of them is
		// logged.
		return "\r\nSCGeofence [id=" + id + ", title=" + title + ", latitude="
				+ latitude + ", longitude=" + longitude + ", radius="
				+ radius + "]";
	}

}
