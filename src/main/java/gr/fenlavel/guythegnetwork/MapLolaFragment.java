/*
 * Shows nearby users as mood-based pins on a Google map, with a search bar that finds users by
 * username or moves the map to a geocoded place. onCreate asks the network service for users near
 * the saved location. Results come back as EventBus events that fill lolasFound. Because the map
 * loads on its own schedule through getMapAsync, seeIfMapIsReady waits until both mapInitialized
 * and usersAreLoaded are true before setUpMap draws the pins. Later camera moves and location
 * fixes ask for users inside the visible bounds, and markerMap and markersToIDS link each drawn
 * pin back to its user for the info bubble and the profile screen.
 */
package gr.fenlavel.guythegnetwork;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import gr.fenlavel.guythegnetwork.Adapters.ListAdapter;
import gr.fenlavel.guythegnetwork.Services.EventsProvider;
import gr.fenlavel.guythegnetwork.Services.NetworkOperationsService;
import gr.fenlavel.guythegnetwork.Singletons.Singleton;
import gr.fenlavel.guythegnetwork.Utils.Constants;
import gr.fenlavel.guythegnetwork.Utils.GPSTracker;
import gr.fenlavel.guythegnetwork.Utils.Lolas;
import gr.fenlavel.guythegnetwork.Utils.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * As a LocationSource it keeps the listener handed to activate and passes each fix from
 * onLocationChanged on to it; while no listener is held, fixes are ignored.
 */
public class MapLolaFragment extends Fragment implements LocationListener, 
		LocationSource, OnMapReadyCallback {
	private CharSequence mTitle;
	/**
	 * The application context, set in onCreate and used for the singleton, toasts, fonts and
	 * network calls.
	 */
	private Context mContext;
	private String TAG = "Map";
	private View mapView;
	private Utilities mUtilities;
	/**
	 * Null until onMapReady runs; setUpMapIfNeeded uses that null to decide whether to look for a
	 * map fragment again.
	 */
	private GoogleMap mMap;
	private RelativeLayout mMapLayout;
	private ProgressBar proggress;
	private EditText searchEditext;
	private ImageView searchCancel, searchLocation, searchBy;
	private InputMethodManager imm, inputMgr;
	private AlertDialog alertDialog, netalert;
	private Marker mCurrentMarker;
	private FrameLayout contentView;
	private ImageView online;
	/**
	 * locationSaved is where onMapReady and setUpMap point the camera, so it must be non-null
	 * before the map is ready; onCreate fills it from the singleton.
	 */
	private Location mCustomUserLocation, locationSaved;
	/**
	 * Links each pin from the last setUpMap drawing to its user; the info window adapter reads it
	 * to fill the bubble.
	 */
	private HashMap<Marker, Lolas> markerMap;
	/**
	 * Links each pin to its user id, read when the info bubble is clicked to open that profile.
	 */
	private HashMap<Marker, String> markersToIDS;
	/**
	 * Resource lookup for one mood, with keys such as "marker", reloaded for each user drawn.
	 */
	private HashMap<String, Integer> moodHashMap;
	/**
	 * checkProgressNear is true from the request in onCreate until NearUsersSuccessEvent arrives;
	 * while it is true, camera and location changes start no bounded searches.
	 */
	private boolean checkProgressNear = false, networkFlag = false;
	private PopupWindow pwindow;
	private View mInfoWindow, moodBubble;
	private LinearLayout outBubble, searchLayout, userListLayout;
	private TextView username, bmood, mPlatanas;
	private CircleImageView profileImage;
	private ListView list;
	/**
	 * A pool of texts; one is picked at random when a username search fails.
	 */
	private ArrayList<String> resultMessages;
	private String profpath;
	/**
	 * mapInitialized and usersAreLoaded together gate the drawing in seeIfMapIsReady;
	 * customShownLocation asks the next setUpMap to zoom to locationSaved and open one user's
	 * bubble.
	 */
	private boolean inmessages = false, customShownLocation = false,
			openGrid = false, checkprogresswithboundaries = false,
			onPause = false, mapInitialized = false, usersAreLoaded = false;
	/**
	 * The latest user list to draw, replaced by every near-user event handler.
	 */
	private ArrayList<Lolas> lolasFound;
	/**
	 * Records how lolasFound was filled: "search", "simple" or "location".
	 */
	private String use;
	private Lolas currUser;
	private Random mRandom = new Random();
	private ListAdapter adapter;
	private LocationManager locationManager;

	/**
	 * Set by activate and cleared by deactivate; onLocationChanged does nothing while it is null.
	 */
	private LocationSource.OnLocationChangedListener mListener;

	/**
	 * Android rebuilds fragments through this public no-argument constructor, so setup is done in
	 * onCreate instead.
	 */
	public MapLolaFragment() {
		Log.e(TAG, "new mapFragment");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handlers read mContext and currUser, so both are set before the bus registration
		// below.
		mContext = getActivity().getApplicationContext();
		mUtilities = new Utilities(mContext);
		currUser = mUtilities.getCurrentUser();
		// Registering sticky with priority 1 delivers any pending ShowLocationStickyEvent at once.
		// mContext and currUser must be set before this line, because the handlers use them.
		EventBus.getDefault().registerSticky(this, 1); // bus
														// register
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Both maps are created here, before any event can call setUpMap, which clears them.
		markerMap = new HashMap<Marker, Lolas>();
		markersToIDS = new HashMap<Marker, String>();
		resultMessages = new ArrayList<String>();
		resultMessages.add("Welcome to the void. There is nothing here.");
		resultMessages.add("If you are looking for nothing, well, you found it!");
		resultMessages.add("Sincerely, we didn’t find anything.");
		resultMessages.add("Try something similar with different words maybe??");
		resultMessages.add(" Nothing about that here. Sorry...");
		resultMessages
				.add(" You are pretty good in finding words that don’t exist!");
		resultMessages.add("Tragically, nothing.");
		resultMessages.add("Hmm, we didn’t see anything about that.");
		resultMessages.add("May, just maybe, you spelled it wrong??");
		resultMessages.add("Nope, nothing.");
		resultMessages.add("Sorry, we didn’t 'get' that.");
		resultMessages.add("Sadly, nothing.");
		resultMessages.add("Nothing, nothing, nothing...");
		resultMessages
				.add("Please don’t get upset, but we didn’t find that.");
		resultMessages
				.add("Welcome to void. If you were looking for that, congrats, you found it!");

		// The branch of the NearUsersSuccessEvent handler that is not "search" reads its list from
		// the singleton, so that list starts empty here.
		ArrayList<Lolas> nearUsers = new ArrayList<Lolas>();

		Singleton.getInstance(mContext).setNearUsers(nearUsers);
		Log.d(TAG + " Nears", "on create getting nears from the beginning");

		// getUserCurrectLocation must return a location here, because its latitude is read at once
		// and onMapReady later centers on it.
		locationSaved = Singleton.getInstance(mContext)
				.getUserCurrectLocation();
		String lat = String.valueOf(locationSaved.getLatitude());
		String lng = String.valueOf(locationSaved.getLongitude());
		// The position goes as "lat+lng" text, for example 37.98 and 23.72 give "37.98+23.72". The
		// "simple" tag sends the result handler down the branch that is not "search".
		NetworkOperationsService.startNearUsersByID(mContext, lat + "+" + lng,
				currUser.getUserid(), "simple");
		// From here until NearUsersSuccessEvent arrives, camera and location changes do not start
		// bounded searches.
		checkProgressNear = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Each view used later by the listeners and bus handlers is looked up once and cached in a
		// field.
		mapView = inflater.inflate(R.layout.fragment_map, container, false);
		contentView = (FrameLayout) mapView.findViewById(R.id.map_view);
		mMapLayout = (RelativeLayout) mapView.findViewById(R.id.map_layout);
		proggress = (ProgressBar) mapView.findViewById(R.id.search_progressbar);
		searchBy = (ImageView) mapView.findViewById(R.id.search_by_image);
		searchCancel = (ImageView) mapView.findViewById(R.id.searchbar_arrow);
		// The tag records which icon searchCancel shows: "arrow" for the search icon, "x" for the
		// delete icon. The keyboard listener and the click listener read it to decide whether to
		// reset the bar.
		searchCancel.setTag("arrow");
		searchEditext = (EditText) mapView.findViewById(R.id.search_edittext);
		searchLocation = (ImageView) mapView.findViewById(R.id.find_my_loc);
		searchLayout = (LinearLayout) mapView
				.findViewById(R.id.search_main_layout);
		userListLayout = (LinearLayout) mapView
				.findViewById(R.id.userList_main_layout);
		mPlatanas = (TextView) mapView.findViewById(R.id.platanas_message);
		// Inflated once with no parent and reused for every marker; getInfoWindow rewrites its
		// child views each time a bubble opens.
		mInfoWindow = getActivity().getLayoutInflater().inflate(
				R.layout.map_info_window, null);
		profileImage = (CircleImageView) mInfoWindow
				.findViewById(R.id.bubble_profile_pic);
		username = (TextView) mInfoWindow.findViewById(R.id.bubble_username);
		bmood = (TextView) mInfoWindow.findViewById(R.id.bubble_mood_text);
		moodBubble = mInfoWindow.findViewById(R.id.mood_bubble);
		online = (ImageView) mInfoWindow.findViewById(R.id.bubble_online_iv);
		searchEditext
				.setTypeface(mUtilities.getFont(mContext, 2));
		mPlatanas
				.setTypeface(mUtilities.getFont(mContext, 1));

		// Map lookup and listener setup need the views found above, so they come last.
		setUpMapIfNeeded();
		setOnClickListeners();
		return mapView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPause unregisters, so this registers again; sticky events posted while paused are
		// delivered now, with default priority.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().registerSticky(this); // bus
		}
		Log.e(TAG, "----------------------------------!");
		Log.e(TAG, "on map resume!");

	}

	@Override
	public void onPause() {
		super.onPause();
		super.onPause();
		// Unregistering here means no bus handler touches the views while the fragment is not in
		// the foreground.
		if (EventBus.getDefault().isRegistered(this)) { // unregister
			// bus
			EventBus.getDefault().unregister(this);
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// onPause has usually unregistered already, so the isRegistered check keeps this from
		// unregistering twice.
		if (EventBus.getDefault().isRegistered(this)) { // unregister
			// bus
			EventBus.getDefault().unregister(this);
		}
	}

	/* BUS EVENTS */
	public void onEventMainThread(EventsProvider.ShowLocationStickyEvent event) {
		// Delivered on the main thread because it moves the map camera. The flag makes the next
		// setUpMap zoom to this location and open the shown user's bubble.
		customShownLocation = true;
		mCustomUserLocation = event.getUserLocation();
		// The location also becomes the singleton's current location and locationSaved, so
		// onMapReady centers here if the map is not ready yet.
		Singleton.getInstance(mContext).setUserCurrectLocation(
				mCustomUserLocation);
		locationSaved = mCustomUserLocation;
		if (mMap != null) {
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					mCustomUserLocation.getLatitude(), mCustomUserLocation
							.getLongitude()), 12));
		} else {
			// With no map yet, the camera is not moved here; onMapReady later centers on
			// locationSaved.
			setUpMapIfNeeded();
		}

		Log.d("Map EventBus", "all sticky events were removed");
		// Removing the sticky event keeps the re-registration in onResume from delivering it a
		// second time.
		EventBus.getDefault().removeStickyEvent(event);
	}

	public void onEvent(EventsProvider.NearUsersSuccessEvent event) {
		Log.d(TAG, "nearusers by id found");
		// For "search", the users come from the event. For any other use they come from the
		// singleton's near-user list, without the current user, so no pin is drawn for them.
		use = event.getUse();
		checkProgressNear = false;
		// Clearing checkProgressNear lets camera moves start bounded searches from now on.
		usersAreLoaded = true;
		if (use.equals("search")) {
			lolasFound = event.getLolasfound();
		} else {
			lolasFound = Singleton.getInstance(mContext).getNearUsers();
			if (lolasFound != null) {
				// The loop stops right after the removal, so the for-each does not go on over a
				// list that has just changed.
				for (Lolas lola : lolasFound) {
					if (lola.getUserid().equals(currUser.getUserid())) {
						Singleton.getInstance(mContext).getNearUsers()
								.remove(lola);
						break;
					}
				}
			}
			// The singleton's id list also drops the current user's id; remove(Object) takes out
			// its first occurrence.
			ArrayList<String> nearusersIDS = Singleton.getInstance(mContext).getNearusersIDS();
			if (nearusersIDS.contains(currUser.getUserid())) {
				nearusersIDS.remove(currUser.getUserid());
			}

		}
		// If the map is not ready yet, nothing is drawn now; onMapReady calls seeIfMapIsReady
		// again at its end.
		seeIfMapIsReady();
		EventBus.getDefault().removeStickyEvent(event);
	}

	public void onEvent(EventsProvider.NearUsersSuccessEventPlus event) {
		// Only "failure" and "success" change the view; any other message is ignored.
		if (event.getMessage().equals("failure")) {
			proggress.setVisibility(View.INVISIBLE);
			mPlatanas.setVisibility(View.VISIBLE);
			// nextInt over the 15 messages gives an index from 0 to 14, so any message can be
			// shown.
			mPlatanas.setText(resultMessages.get(mRandom.nextInt(resultMessages
					.size())));
		} else if (event.getMessage().equals("success")) {
			// After the first success, list is non-null, and from then on the keyboard listener no
			// longer resets the search bar when the keyboard closes.
			list = (ListView) mapView.findViewById(R.id.list);
			adapter = new ListAdapter(mContext, event.getFoundLolas(), "List");
			list.setAdapter(adapter);
			list.setVisibility(View.VISIBLE);
			proggress.setVisibility(View.GONE);
			mPlatanas.setVisibility(View.GONE);
		}
	}

	public void onEvent(EventsProvider.NearUsersSuccessBoundaries event) {
		Log.d(TAG, "near users with boundaries found");
		// A failed bounded search changes nothing, so the pins already on the map stay.
		if (event.isSuccess()) {
			usersAreLoaded = true;
			// Does nothing if the map already exists; otherwise it starts the map loading, and
			// onMapReady draws these users later.
			setUpMapIfNeeded();
			use = "location";
			lolasFound = event.getUsersOBJS();
			seeIfMapIsReady();
		}
	}

	/**
	 * Both the user handlers and onMapReady end here, so whichever finishes last draws. Once both
	 * flags are true, every later user event redraws at once.
	 */
	private void seeIfMapIsReady() {
		if (mapInitialized && usersAreLoaded) {
			Log.e(TAG, "map is ready, users are loaded!");
			setUpMap(lolasFound, use);
		}
	}

	/**
	 * Looks for the map fragment first in the activity's fragment manager, then in the child
	 * manager, and only then makes a new instance. getMapAsync later calls onMapReady on this
	 * fragment.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the MapFragment.
			if (servicesAvailable()) {
				Log.e(TAG, "services are available. Map starting...");
				MapFragment mapFragment = (MapFragment) getActivity()
						.getFragmentManager().findFragmentById(R.id.map);
				if (mapFragment == null) {
					Log.e(TAG,
							"firstly mapfragment was null , so we use the childfragmentmanager");
					mapFragment = ((MapFragment) getChildFragmentManager()
							.findFragmentById(R.id.map));
					if (mapFragment == null) {
						Log.e(TAG,
								"map fragment nothing worked, new instance..");
						mapFragment = MapFragment.newInstance();
						getFragmentManager().beginTransaction().add(R.id.map,
								mapFragment);
					}

				}
				mapFragment.getMapAsync(this);
			}
		}
	}

	/**
	 * When this returns false, mMap stays null and mapInitialized stays false, so seeIfMapIsReady
	 * never draws.
	 */
	private boolean servicesAvailable() {
		GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);

		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(mContext);
		// Any status other than SUCCESS means no map is set up. Recoverable errors are only
		// logged, and other errors get a toast.
		if (status != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
				Log.e("Splash Error at servicesAvailable", String.valueOf(status));
			} else {
				Toast.makeText(mContext, "This device is not supported.",
						Toast.LENGTH_LONG).show();
			}
			return false;
		}
		return true;
	}

	/**
	 * Rebuilds every pin from the given list. Only seeIfMapIsReady calls it, after onMapReady has
	 * set mMap.
	 */
	private void setUpMap(ArrayList<Lolas> lolasFound, String use) {
		Log.e(TAG, "in setupmap with users " + lolasFound.size());
		// The pins of the last drawing go before these users are drawn.
		mMap.clear();
		markerMap.clear();
		markersToIDS.clear();
		if (lolasFound != null && lolasFound.size() > 0) {
			for (int u = 0; u < lolasFound.size(); u++) {
				String locationText = lolasFound.get(u).getLocation()
						.toString();
				// Pins are skipped for users at the zero position, so they do not pile up at 0,0.
				if (locationText == null
						|| (lolasFound.get(u).getLocation().getLatitude() == 0
								&& lolasFound.get(u).getLocation().getLongitude() == 0))
					continue;
				// Thumbnails are made before drawing because getInfoWindow shows
				// lola.getThumbnail() when a pin's bubble opens.
				lolasFound.get(u).createPicturethumb(); // create
															// thumbnails
				String mood = lolasFound.get(u).getMood();
				// The mood's lookup must hold a "marker" entry; its int is the drawable resource
				// used for the pin.
				moodHashMap = Singleton.getInstance(mContext).getCon()
						.getHashmap(mood);
				int icon = moodHashMap.get("marker");
				double lat = lolasFound.get(u).getLocation()
						.getLatitude();
				double lon = lolasFound.get(u).getLocation()
						.getLongitude();

				Marker pin = mMap.addMarker(new MarkerOptions()
						.position(new LatLng(lat, lon)).icon(
								BitmapDescriptorFactory
										.fromResource(icon)));
				// Each addMarker returns a new Marker, so each drawn user gets one entry in both
				// maps, even when two users share an id.
				markerMap.put(pin, lolasFound.get(u));// marker -
													// Lolas
				markersToIDS.put(pin, lolasFound.get(u).getUserid());
			}
		} else {
			Log.e(TAG, "NO lolas found ");
		}

		// /// show the custom user, if one was requested
		if (customShownLocation
				|| Singleton.getInstance(mContext).isCustomUserShown()) {

			// Both the local flag and the singleton flag are cleared, so the zoom and the bubble
			// happen only once per request.
			Singleton.getInstance(mContext).setCustomUserShown(false);
			Log.e("Map Eventbus", "zooming to new user location");
			customShownLocation = false;
			Lolas customLolaShown = Singleton.getInstance(mContext)
					.getTempMsgUser();

			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					locationSaved.getLatitude(), locationSaved.getLongitude()),
					12));
			Marker marker = null;
			// The search is linear over the pins. If the requested user was not drawn, for example
			// because they sit at 0,0, no bubble opens.
			for (Marker mark : markerMap.keySet()) {
				if (markerMap.get(mark).getUserid()
						.equals(customLolaShown.getUserid())) {
					marker = mark;
					break;
				}
			}
			if (marker != null && !marker.isInfoWindowShown()) {
				marker.showInfoWindow();
			}

		}
		// Clears the mark that camera and location changes set when they start a bounded search.
		checkprogresswithboundaries = false;
	}

	@Override
	public void onLocationChanged(Location location) {

		// Fixes are saved and acted on only while the map holds a listener through activate.
		if (mListener != null) {
			mListener.onLocationChanged(location);
			// Each fix becomes the singleton's current location and centers the camera at zoom 12.
			Singleton.getInstance(mContext).setUserCurrectLocation(location);
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					location.getLatitude(), location.getLongitude()), 12));
			if (!checkProgressNear) {
				Log.d(TAG,
						"location view changed. we are getting nearby again.");
				checkprogresswithboundaries = true;
				LatLngBounds curScreen = mMap.getProjection().getVisibleRegion().latLngBounds;
				// The bounds go as south latitude, north latitude, west longitude, east longitude,
				// in that order.
				NetworkOperationsService.startFindingNearsWithBoundaries(
						mContext,
						String.valueOf(curScreen.southwest.latitude),
						String.valueOf(curScreen.northeast.latitude),
						String.valueOf(curScreen.southwest.longitude),
						String.valueOf(curScreen.northeast.longitude), 500);
			}
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
	}

	@Override
	public void deactivate() {
		mListener = null;
	}

	private void showMessage(String message, String lg) {
		// Any text other than "long" gives a short toast.
		int duration = lg.equals("long") ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		Toast.makeText(mContext, message, duration).show();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		Log.e(TAG, "Map ready!");
		// mapInitialized is set here, before the users may have arrived; the seeIfMapIsReady call
		// at the end covers the case where they came first.
		mapInitialized = true;
		mMap = googleMap;
		mMap.setMyLocationEnabled(true);
		// Centers on locationSaved at zoom 10, wider than the zoom 12 used for searches and shown
		// users.
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
				locationSaved.getLatitude(), locationSaved.getLongitude()), 10));

		// Because getInfoWindow returns a view, the map uses it for the whole bubble and never
		// calls getInfoContents.
		mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}

			@Override
			public View getInfoWindow(Marker marker) {
				// Each marker on the map comes from setUpMap, so markerMap holds its user.
				Lolas lola = markerMap.get(marker);

				ImageView shadow = (ImageView) mInfoWindow
						.findViewById(R.id.bubble_profile_shadow);
				shadow.setImageBitmap(mUtilities.downscaleBitmapUsingDensities(
						mContext, 1, R.drawable.mapusershadow));
				Constants con = Singleton.getInstance(mContext).getCon();
				String mood = lola.getMood();
				HashMap<String, Integer> moodHashMap = con.getHashmap(mood);
				// The mood's lookup supplies the "bubble_out" background and, below, the
				// "bubble_mood" drawable.
				int drawableBubble = moodHashMap.get("bubble_out");
				Bitmap bubbleBitmap = mUtilities.downscaleBitmapUsingDensities(
						mContext, 1, drawableBubble);
				BitmapDrawable bubbleDrawable = new BitmapDrawable(bubbleBitmap);
				outBubble = (LinearLayout) mInfoWindow
						.findViewById(R.id.out_bubble);
				
				outBubble.setBackground(bubbleDrawable);
				username.setText(lola.getUsername());
				bmood.setText("feeling " +  mood);

				moodBubble.setBackground(getResources().getDrawable(
						moodHashMap.get("bubble_mood")));
				// The online icon is hidden with GONE, not INVISIBLE, so it takes no space when
				// the user is unavailable.
				if (lola.isAvailable()) {
					online.setVisibility(View.VISIBLE);
				} else {
					online.setVisibility(View.GONE);
				}

				profileImage.setImageBitmap(lola.getThumbnail());
				// Returning the view containing InfoWindow contents
				return mInfoWindow;

			}
		});

		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Returning true consumes the click, so the map skips its default of centering on
				// the marker; the bubble is toggled here instead.
				if (!marker.isInfoWindowShown()) {
					marker.showInfoWindow();
				} else {
					marker.hideInfoWindow();
				}
				return true;
			}
		});

		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				// The username comes from the shared bubble view, which holds the last bubble
				// drawn, and the id comes from markersToIDS for the clicked marker.
				String userid = markersToIDS.get(marker);
				startActivity(new Intent(getActivity().getBaseContext(),
						ProfileActivity.class)
						.setAction(
								"gr.fenlavel.guythegnetwork.ACTIONSPINS")
						.putExtra(
								"gr.fenlavel.guythegnetwork.EXTRA_MESSAGE",
								username.getText())
						.putExtra("gr.fenlavel.guythegnetwork.userid",
								userid));
			}
		});

		mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition cameraPosition) {

				// The camera target is turned into a Location so it can be stored as the
				// singleton's current location.
				if (cameraPosition != null) {
					LatLng target = cameraPosition.target;
					Log.d("MAP", String.valueOf(target.latitude)
							+ String.valueOf(target.longitude));
					Location cameraLocation = new Location("");
					cameraLocation.setLatitude(target.latitude);
					cameraLocation.setLongitude(target.longitude);

					// If no current user was loaded, it is loaded again and given a location from
					// GPSTracker and a place name.
					if (currUser == null) {
						currUser = mUtilities.getCurrentUser();
						GPSTracker gpsTracker = new GPSTracker(mContext);
						Location loc = new Location("");
						double lat = gpsTracker.getLatitude();
						double lng = gpsTracker.getLongitude();
						loc.setLatitude(lat);
						loc.setLongitude(lng);
						currUser.setLocation(loc);
						currUser.setLocationName(mUtilities
								.getLocationName(loc.getLatitude(),
										loc.getLongitude(), mContext));

					}

					// The current location follows the camera, so later requests that read the
					// singleton start from the last camera target.
					Singleton.getInstance(mContext).setUserCurrectLocation(
							cameraLocation);

					// Skipped while the first near-user request is still pending. Otherwise each
					// camera change asks for users in the visible bounds; a successful reply
					// arrives as NearUsersSuccessBoundaries and redraws all pins.
					if (!checkProgressNear) {
						Log.d("MapEvents",
								"camera view changed. we are getting nearby again.");
						checkprogresswithboundaries = true;
						LatLngBounds curScreen = mMap.getProjection()
								.getVisibleRegion().latLngBounds;
						NetworkOperationsService.startFindingNearsWithBoundaries(
								mContext,
								String.valueOf(curScreen.southwest.latitude),
								String.valueOf(curScreen.northeast.latitude),
								String.valueOf(curScreen.southwest.longitude),
								String.valueOf(curScreen.northeast.longitude),
								500);
					}

				}
				Log.d("MAP zoom is : ", String.valueOf(cameraPosition.zoom));
			}

		});
		seeIfMapIsReady();
	}
	
	

	private void setOnClickListeners() {

		// Runs on every layout pass, including when the soft keyboard resizes the window, and uses
		// that to switch the search bar's icon.
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					public void onGlobalLayout() {
						Rect visibleFrame = new Rect();
						contentView.getWindowVisibleDisplayFrame(visibleFrame);
						int screenHeight = contentView.getRootView()
								.getHeight();

						// visibleFrame.bottom is the position above soft keypad or device
						// button.
						// if keypad is shown, the visibleFrame.bottom is smaller than
						// that before.
						int keypadHeight = screenHeight - visibleFrame.bottom;
						// The keyboard counts as open when more than 15% of the root height is
						// hidden. For example, on a 1920-pixel root, visibleFrame.bottom below 1632 means
						// open.
						if (keypadHeight > screenHeight * 0.15) {
							// keyboard is opened
							searchCancel.setVisibility(View.VISIBLE);
							// With the keyboard open, the bar shows the delete icon and the tag
							// "x".
							searchCancel
									.setImageBitmap(mUtilities
											.downscaleBitmapUsingDensities(
													mContext,
													1,
													R.drawable.mapsearchdelete));
							searchCancel.setTag("x");
						} else {
							// With the keyboard closed, the bar is reset only if the spinner is
							// GONE, no result list has been made yet, and the delete icon is
							// showing.
							if (proggress.getVisibility() == View.GONE
									&& list == null
									&& searchCancel.getTag().equals("x")) {
								searchEditext.setText(null);
								searchCancel.setVisibility(View.INVISIBLE);
								searchCancel
										.setImageBitmap(mUtilities
												.downscaleBitmapUsingDensities(
														mContext,
														1,
														R.drawable.mapsearchicon));
								searchCancel.setTag("arrow");
							}

						}
					}

				});

		searchCancel.setOnClickListener(new View.OnClickListener() {
			// If a result list is showing, it is hidden together with the message; if no list
			// exists yet, only the spinner is hidden.
			public void onClick(View v) {
				if (list != null) { // IF list shown, hide it
					if (list.getVisibility() == View.VISIBLE) {
						list.setVisibility(View.GONE);
						mPlatanas.setVisibility(View.GONE);
					}
				} else {
					proggress.setVisibility(View.INVISIBLE);
				}
				// Only the delete icon ("x") clears the text and resets the bar. With the arrow
				// icon, only the list or spinner step above runs.
				if (searchCancel.getTag().equals("x")) {
					searchEditext.setText(null);
					searchCancel.setVisibility(View.INVISIBLE);
					searchCancel
							.setImageBitmap(mUtilities
									.downscaleBitmapUsingDensities(mContext, 1,
											R.drawable.mapsearchicon));
					searchCancel.setTag("arrow");

					userListLayout
							.setBackgroundColor(getResources().getColor(
									android.R.color.transparent));
					proggress.setVisibility(View.GONE);
					mPlatanas.setVisibility(View.GONE);

					imm.hideSoftInputFromWindow(
							searchEditext.getWindowToken(), 0);
				}
			}
		});

		searchLocation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The trimmed text must have at least 3 characters; for example "ab " trims to
				// "ab" and only gets the toast.
				if (searchEditext.getText().toString().trim().length() >= 3) {
					// The hint text is the search mode, set by the searchBy button: "Find
					// username..." contains "username", "Find location..." does not.
					if (searchEditext.getHint().toString()
							.contains("username")) {

						if (list != null) {
							if (list.getVisibility() == View.VISIBLE) {
								list.setVisibility(View.GONE);
								mPlatanas.setVisibility(View.GONE);
							}
						}

						// Shows the spinner and dims the list area while the username search runs;
						// the reply arrives as NearUsersSuccessEventPlus.
						proggress.setVisibility(View.VISIBLE);
						userListLayout.setBackgroundColor(Color
								.parseColor("#8C000000"));
						imm.hideSoftInputFromWindow(
								searchEditext.getWindowToken(), 0);

						String searchedUsername = searchEditext.getText()
								.toString().trim();
						String lat = String.valueOf(currUser.getLocation()
								.getLatitude());
						String lng = String.valueOf(currUser.getLocation()
								.getLongitude());
						new NetworkOperationsService();
						// The search sends the current user's position as "lat+lng", the trimmed
						// name and the current user's id.
						NetworkOperationsService.startNearUsersByUsername(
								mContext, lat + "+" + lng, searchedUsername,
								currUser.getUserid());
					} else {
						if (searchEditext.getText().toString().length() >= 3) {
							Geocoder geocoder = new Geocoder(mContext,
									Locale.getDefault());
							try {
								// Asks the Geocoder for up to 5 matches and uses only the first.
								List<Address> addresses = geocoder
										.getFromLocationName(searchEditext
												.getText().toString(), 5);
								if (!addresses.isEmpty()) {
									double lat = addresses.get(0)
											.getLatitude();
									double lng = addresses.get(0)
											.getLongitude();
									Location place = new Location("");
									place.setLatitude(lat);
									place.setLongitude(lng);

									// The "search" tag makes NearUsersSuccessEvent draw the users
									// from the event's own list.
									NetworkOperationsService
											.startNearUsersByID(
													mContext,
													String.valueOf(lat)
															+ "+"
															+ String
																	.valueOf(lng),
													currUser
															.getUserid(),
													"search");
									mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
											lat, lng), 12));
									// The place becomes the singleton's current location, like a
									// camera move.
									Singleton
											.getInstance(mContext)
											.setUserCurrectLocation(place);
								} else {
									showMessage(
											"We didn't find the place you are looking for.. Try again!",
											"short");
								}
							} catch (IOException e) {
								e.printStackTrace();
								showMessage("Check your internet connection and try again later!", "short");
							}
						} else {
							showMessage("No locations found", "short");
						}
					}
				} else {
					showMessage(
							"Type at least 3 characters to search for a username",
							"short");
				}
			}
		});

		searchBy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Switches between the two modes by changing the hint that the searchLocation
				// click reads, and shows the matching icon.
				if (searchEditext.getHint().toString()
						.contains("username")) {
					searchBy.setImageBitmap(mUtilities
							.downscaleBitmapUsingDensities(mContext, 1,
									R.drawable.mapsearchbylocation));
					searchEditext
							.setHint("Find location...");
				} else {
					searchBy.setImageBitmap(mUtilities
							.downscaleBitmapUsingDensities(mContext, 1,
									R.drawable.map_search_guy));
					searchEditext
							.setHint("Find username...");
				}
			}
		});

		searchEditext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping the field shows the delete icon at once, before the keyboard listener
				// notices the keyboard.
				searchCancel.setImageBitmap(mUtilities
						.downscaleBitmapUsingDensities(mContext, 1,
								R.drawable.mapsearchdelete));
				searchCancel.setTag("x");
			}
		});
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// The inner map fragment is removed when this view goes, so a new onCreateView can add or
		// find a map under R.id.map again. A map in the child manager, or none, leaves nothing
		// to remove.
		Fragment fragment = getFragmentManager().findFragmentById(R.id.map);
		if (fragment == null) return;
		FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();

		ft.remove(fragment);
		ft.commitAllowingStateLoss();
	}

}
