/*
 * Shows a Baidu map for one page, with a marker for each location listed under that page in
 * app.xml. onCreate initializes the SDK and reads the page id and title. onCreateView registers a
 * receiver for key-check broadcasts and starts LocationLoadTask, which fills the shared locations
 * list on a background thread. When the task finishes, setupMap runs on the main thread and calls
 * addMarkers, which settles the map type and zoom, places the markers and centers on the first
 * one. Tapping a marker shows its name and description in an info window, and tapping that window
 * opens the location's target.
 */
package com.branelor.modules.baidumap;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.branelor.AppConfig;
import com.branelor.BaseFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BaiduMapFragment extends BaseFragment{
	/**
	 * Null means the current view's map is not set up yet: onViewCreated and onDestroy clear it,
	 * and setupMap fills it.
	 */
	BaiduMap baiduMap;
	MapView mapView;

	private ImageButton mapTypeButton;
	/**
	 * Registered in onCreateView and unregistered in onDestroyView, so each view registers exactly
	 * one receiver.
	 */
	private ValidationReceiver validationReceiver;
	private InfoWindow infoWindow;

	private boolean hasLoaded = false;
	private boolean saveNeeded = true;

	/**
	 * Rebuilt on each addMarkers call; bindInfoWindow and the info window click look up a marker's
	 * location here.
	 */
	protected HashMap<Marker, LocationModel> markerLocations;
	protected List<Marker> markers;
	/**
	 * Set by a marker click and cleared by a map click; the info window click reads its target
	 * through this marker.
	 */
	protected Marker selectedMarker;
	private String pageTitle;
	private String pageId;
	/**
	 * Zoom from parseZoom, in the range 0 to 20, used to center on the first marker.
	 */
	private Integer initialZoom;
	/**
	 * Holds a BaiduMap type constant; null until restored from saved state or taken from the
	 * arguments.
	 */
	private Integer mapType;

	/**
	 * Written by LocationLoadTask on a background thread and read by addMarkers only after the
	 * task completes.
	 */
	private ArrayList<LocationModel> locations;
	private double camLatitude;
	private double camLongitude;

	private int zoomLevel;
	/**
	 * Inflated once per view and reused for every info window; its tag caches an InfoWindowHolder.
	 */
	private LinearLayout infoWindowView;

	/**
	 * Fills the info window view with the title and description of the clicked marker
	 */
	private void bindInfoWindow(LinearLayout view, Marker marker) {
		// The marker must be one that addMarkers put into markerLocations.
		String title = markerLocations.get(marker).name;
		String description = markerLocations.get(marker).description;

		// Use a holder so we don't need to search for views over and over
		if (view.getTag() == null) {
			InfoWindowHolder holder = new InfoWindowHolder();
			holder.title = (TextView) view.findViewById(R.id.p_title);
			holder.description = (TextView) view.findViewById(R.id.p_description);

			view.setTag(holder);
		}

		InfoWindowHolder holder = (InfoWindowHolder) view.getTag();

		// Set text
		if (!isEmpty(title))
			holder.title.setText(title);
		else
			holder.title.setText("");

		if (!isEmpty(description))
			holder.description.setText(description);
		else
			holder.description.setText("");

	}

	/**
	 * Only null or zero length counts as empty; a string of spaces does not.
	 */
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	private int parseZoom(String gMapZoom) {
		try {
			// Integer.parseInt throws NumberFormatException for null or non-numeric text, so a
			// missing value falls back to zoom 14.
			int zoom = Integer.parseInt(gMapZoom);
			if (zoom > 100) {
				zoom = 100;
			}
			if (zoom < 0) {
				zoom = 0;
			}
			// Maps a zoom value from 0-100 to 0-20
			int fZoom = Math.round(zoom / 5.0F);
			return fZoom;
		} catch (NumberFormatException e) {
			return 14;
		}
	}

	/**
	 * Sets up the map the first time the fragment is loaded
	 */
	private void setupMap() {

		// Runs only while baiduMap is null. onViewCreated resets it, so each new view is set up
		// once. Does nothing once the view is gone.
		if (baiduMap == null && getView() != null) {
			mapView = (MapView) getView().findViewById(R.id.bmapView);
			baiduMap = mapView.getMap();
			if (baiduMap != null) {
				// Runs only once a map exists; the locations list has already been filled by the
				// finished task.
				addMarkers();
			}
		}

	}

	/**
	 * Applies the stored map type to the map and the button
	 */
	private void applyMapType() {
		// mapType must be non-null, since unboxing a null throws. Any type but satellite means
		// normal. The button shows the type it would switch to.
		if (mapType == BaiduMap.MAP_TYPE_SATELLITE) {
			baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
			this.mapTypeButton.setImageResource(R.drawable.baidumap_ic_map_24dp);
		} else{
			baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			this.mapTypeButton.setImageResource(R.drawable.baidumap_ic_satellite_24dp);
		}
	}

	/**
	 * Any type other than satellite counts as normal and switches to satellite; the icon shows the
	 * type the next tap would give.
	 */
	private void toggleMapType() {
		if (baiduMap.getMapType() == BaiduMap.MAP_TYPE_SATELLITE) {
			baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			mapTypeButton.setImageResource(R.drawable.baidumap_ic_satellite_24dp);
		} else {
			baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
			mapTypeButton.setImageResource(R.drawable.baidumap_ic_map_24dp);
		}
	}

    /**
     * Click listener for the custom created map type button
     */
    View.OnClickListener mapTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleMapType();
        }
    };

	/**
	 * A public no-argument constructor lets the framework re-create the fragment from its class
	 * name.
	 */
	public BaiduMapFragment() {
	}

	/**
	 * pageId and mapType are taken from the arguments only when unset, so a restored mapType wins.
	 * initialZoom is always recomputed from the arguments. A mapType of "normal" gives normal,
	 * any other non-empty value gives satellite, and a missing one gives normal.
	 */
	protected void addMarkers() {
		// Get arguments if they are available
		Bundle args = getArguments();
		if (args != null) {
			if (pageId == null && !isEmpty(args.getString("page_id")))
				pageId = args.getString("page_id");

			if (mapType == null) {
				if (!isEmpty(args.getString("mapType")))
					mapType = (args.getString("mapType").equals("normal")) ? BaiduMap.MAP_TYPE_NORMAL : BaiduMap.MAP_TYPE_SATELLITE;
				else {
					mapType = BaiduMap.MAP_TYPE_NORMAL;

				}
			}

			// Unlike pageId and mapType, the zoom is re-parsed on every call; a missing "gmapzoom"
			// gives 14.
			initialZoom = parseZoom(args.getString("gmapzoom"));
		}
		// An empty list adds no markers and leaves the camera unchanged.
		if (locations == null)
			locations = new ArrayList<>();

		// A fresh map means markers from an earlier view never remain as keys.
		markerLocations = new HashMap<>(locations.size());
		baiduMap.setMyLocationEnabled(true);

		// Runs after mapType is settled above, so the map and the button agree.
		applyMapType();

		overlays = new ArrayList<>();

		final LatLngBounds.Builder latLngBounds = new LatLngBounds.Builder();
		int locCount = 0;
		// Add all of the determined markers to the map;
		for (final LocationModel markerModel : locations) {
			LatLng latLng = new LatLng(markerModel.latitude,
					markerModel.longitude);
			Log.d("lat=>" + markerModel.latitude, "long=>" + markerModel.longitude);
			BitmapDescriptor descriptor = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_gcoding);
			MarkerOptions markerOptions = new MarkerOptions().position(latLng)
					.icon(descriptor);
			// The one marker of this location, kept in overlays and as the key of markerLocations.
			final Marker marker = (Marker) baiduMap.addOverlay(markerOptions);
			overlays.add(marker);

			// The map keeps one marker click listener; setting it on each pass installs the same
			// handler, so every marker shares it.
			baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(final Marker marker) {
					// Closes any open window first, so at most one is shown.
					baiduMap.hideInfoWindow();
					selectedMarker = marker;
					// The view is filled before BitmapDescriptorFactory.fromView turns it into a
					// bitmap below, so the window shows this marker's text.
					bindInfoWindow(infoWindowView, marker);

					LatLng ll = marker.getPosition();
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick() {
							// Trims the target and removes newline characters before deciding how
							// to open it.
							String stringUrl = markerLocations.get(selectedMarker).target.trim().replace("\n", "");

							if (!isEmpty(stringUrl)) {
								Log.d("stringUrl=>", stringUrl);
								if (stringUrl != null && ((stringUrl.trim()).length() != 0)) {
									String url = stringUrl;
									// A target with no slash is treated as a page id and resolved
									// by AppConfig: "about" becomes a page URL, while "docs/about"
									// is opened as it stands.
									if (stringUrl.indexOf("/") == -1)
										url = AppConfig.getInstance().getPageUrl(stringUrl);

									AppConfig.getInstance().openUrl(url, BaiduMapFragment.this);
								}
							}
						}
					};

					// -90 is the vertical offset of the window from the marker's position.
					infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(infoWindowView), ll, -90, listener);
					baiduMap.showInfoWindow(infoWindow);

					// Returning true marks the click as handled.
					return true;
				}
			});
			Log.d("Marker index", Integer.toString(locCount));


            markerLocations.put(marker, markerModel);

				// Zoom to the first marker
				if (locCount == 0) {
					MapStatusUpdate center = MapStatusUpdateFactory.newLatLngZoom(latLng, initialZoom);
					baiduMap.setMapStatus(center);
				}

			locCount++;

		}

		// Handle the click even listeners
		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng latLng) {
				// Tapping the map outside a marker clears the selection and closes the window.
				selectedMarker = null;
				baiduMap.hideInfoWindow();
			}

			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				// Returning false leaves POI clicks unhandled here.
				return false;
			}
		});

		baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				Log.d("Map is ", "Loaded");
			}
		});

		baiduMap.setOnMapRenderCallbadk(new BaiduMap.OnMapRenderCallback() {
			@Override
			public void onMapRenderFinished() {
				Log.d("Map is ", "Rendered");
			}
		});

	}

	/**
	 * Called when this fragment is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK has to be initialized before the MapView in the layout is inflated in
		// onCreateView.
		SDKInitializer.initialize(getActivity().getApplicationContext());

		setHasOptionsMenu(true);

		Bundle args = getArguments();
		if (args != null) {
			// Fragment parameters
			pageId = args.getString("page_id");
			pageTitle = args.getString("page_title");
		}

		selectedMarker = null;
	}

	/**
	 * Called when the fragment's view is created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.setTitle(pageTitle);

		// Inflate this fragment's XML layout
		View view = inflater.inflate(R.layout.baidumap_fragment_module, container, false);

		// These action names match the ones ValidationReceiver checks.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check ok");
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");

		validationReceiver = new ValidationReceiver();
		getActivity().registerReceiver(validationReceiver, iFilter);

		// XML parsing runs off the main thread; setupMap is called when it finishes.
		LocationLoadTask task = new LocationLoadTask();
		task.execute();

		// Inflated with no parent because it only serves as the source of an info window bitmap.
		infoWindowView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.baidumap_infowindow, null);

		// Set the markers
		markers = new ArrayList<>();

		return view;
	}

	/**
	 * Overlays that have been added to the map by the addMarkers function
	 */
	List<com.baidu.mapapi.map.Overlay> overlays = null;

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The MapView is destroyed with the fragment so it releases the map.
		this.baiduMap = null;
		if (this.mapView != null) {
			this.mapView.onDestroy();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView.
		getActivity().unregisterReceiver(this.validationReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		// MapView has to receive the fragment's pause and resume calls.
		if (this.mapView != null) {
			this.mapView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.mapView != null) {
			this.mapView.onResume();
		}
	}

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
		if (this.baiduMap != null) {
			// Stores the live map type under the key that onViewCreated reads back.
			savedInstanceState.putInt("mapType", (this.baiduMap.getMapType()));
			this.saveNeeded = true;
		}

		super.onSaveInstanceState(savedInstanceState);
	}

    /**
     * Binds the views and restores the saved state
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

		this.mapView = (MapView) view.findViewById(R.id.bmapView);

		// Set the custom map type button and its click listener
		this.mapTypeButton = (ImageButton) view.findViewById(R.id.buttonBaiduMapType);
		this.mapTypeButton.setOnClickListener(mapTypeClickListener);

		// Cleared so that setupMap takes the map from this view's new MapView.
		this.baiduMap = null;

		// Restore the saved state
		if (savedInstanceState != null) {
			// A restored type leaves mapType non-null, so addMarkers keeps it instead of taking
			// the type from the arguments.
			this.mapType = savedInstanceState.getInt("mapType");
			// A missing key gives null and so zoom 14; addMarkers recomputes the zoom from the
			// arguments in any case.
			this.initialZoom = parseZoom(savedInstanceState.getString("gmapzoom"));
			this.camLongitude = savedInstanceState.getDouble("camLongitude");
			this.camLatitude = savedInstanceState.getDouble("camLatitude");
			this.zoomLevel = savedInstanceState.getInt("zoomLevel");
		}
	}

    /**
     * Reads the page's locations from app.xml into the fragment's locations list, then triggers
     * setupMap on the main thread.
     */
    private class LocationLoadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            Log.d("PreExceute","On pre Exceute......");
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String result = null;
			Log.d("DoINBackGround","On doInBackground...init");

			// Starts a new list, so an early return still leaves an empty, non-null list for
			// addMarkers.
			BaiduMapFragment.this.locations = new ArrayList<LocationModel>();

			InputStream appConfigInputStream = AppConfig.getInstance().openFile("app.xml");
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

			DocumentBuilder dBuilder = null;
			try {
				dBuilder = dbFactory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			Document xmlDocument = null;
			try {
				xmlDocument = dBuilder.parse(appConfigInputStream);
			} catch (SAXException e) {
				e.printStackTrace();
				// A parse failure returns null, but onPostExecute still runs and the map is set up
				// with no markers.
				return result;
			} catch (IOException | IllegalArgumentException e) {
				e.printStackTrace();
				return result;
			} finally {
				try {
					// The stream is closed whether or not parsing succeeded.
					if (appConfigInputStream != null) appConfigInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			XPath xPath =  XPathFactory.newInstance().newXPath();

			// Selects location elements under the page whose id equals pageId and whose type is
			// bmap and module is BaiduMap; for id "p1" this is
			// //page[@id='p1'][@type='bmap'][@module='BaiduMap']/locations/location.
			String expression = "//page[@id='" + pageId + "'][@type='bmap'][@module='BaiduMap']/locations/location";

			NodeList listLocation = null;
			try {
				listLocation = (NodeList) xPath.evaluate(expression, xmlDocument, XPathConstants.NODESET);
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}

			//Read Locations XML
			if (listLocation != null && listLocation.getLength() > 0) {
				for (int i=0; i < listLocation.getLength(); i++) {
					if (listLocation.item(i).getNodeType() == Node.ELEMENT_NODE) {
						Element tElement = ((Element)listLocation.item(i));
						if (tElement.getNodeName().equals("location")) {
							LocationModel location = new LocationModel();
							for (int j=0; j < tElement.getChildNodes().getLength(); j++) {
								// Whitespace text nodes are skipped and unknown tags are ignored;
								// if a tag repeats, the last value wins.
								if (!tElement.getChildNodes().item(j).getNodeName().equals("#text")) {

									if (tElement.getChildNodes().item(j).getNodeName().equals("name")) {
										location.name = tElement.getChildNodes().item(j).getFirstChild().getNodeValue();
									} else if (tElement.getChildNodes().item(j).getNodeName().equals("latitude")) {
										// The ltarget and ldescription tags fill target and
										// description; latitude and longitude are parsed with
										// Double.valueOf.
										location.latitude = Double.valueOf(tElement.getChildNodes().item(j).getFirstChild().getNodeValue());
									} else if (tElement.getChildNodes().item(j).getNodeName().equals("longitude")) {
										location.longitude = Double.valueOf(tElement.getChildNodes().item(j).getFirstChild().getNodeValue());
									} else if (tElement.getChildNodes().item(j).getNodeName().equals("ltarget")) {
										location.target = tElement.getChildNodes().item(j).getFirstChild().getNodeValue();
									} else if (tElement.getChildNodes().item(j).getNodeName().equals("imageurl")) {
										location.imageUrl = tElement.getChildNodes().item(j).getFirstChild().getNodeValue();
									} else if (tElement.getChildNodes().item(j).getNodeName().equals("ldescription")) {
										location.description = tElement.getChildNodes().item(j).getFirstChild().getNodeValue();
									}
								}
							}
							BaiduMapFragment.this.locations.add(location);
						}
					}
				}
			}

            // onLocationsLoaded ignores this value; the result only signals that loading has
            // finished.
            result = "You are at PostExecute";
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, where map calls are made.
            onLocationsLoaded(result);
        }

        protected void onLocationsLoaded(String result) {
            setupMap();
        }

    }

	public class ValidationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String data = "";
			// A failed key check shows a dialog that cannot be cancelled; every recognized action
			// logs a message, and any other action is ignored.
			if (action.equals("permission check error")) {

				new AlertDialog.Builder(BaiduMapFragment.this.getActivity()).setTitle("API Key Error!")
						.setMessage("API Key is not valid").setCancelable(false)
						.setPositiveButton("OK", null).create().show();


				data = "key validation error! Please check the key 'baidumap_api_key' provided in the strings.xml file";
			} else if (action.equals("permission check ok")) {
				data = "key verification success! function can be used normally";

			} else if (action.equals("network error")) {
				data = "Network Error";
			} else {
				return;
			}
			Log.v("BaiduMapFragment", data);
		}
	}

}
