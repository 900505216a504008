/*
 * Wraps the platform LocationManager to supply a current position, falling back to a configured
 * default location, and to derive a rectangular search box around that position. init() must run
 * first, because it stores the manager, the chosen provider name and the default that every other
 * instance method reads. Bounds are built from getLastKnownLocation(), and addListener() registers
 * for updates from the same provider.
 */
package com.selsalin.nextbus.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;
import android.util.Pair;

import com.selsalin.nextbus.data.GeoCoordinate;
import com.selsalin.nextbus.utils.AppProperties;

/**
 * This class provides functions that interact with cell phone location service, such as
 * LocationManager.
 */
public class LocationHelper {
	/**
	 * Default half-width of the box built by getNearby(), applied unchanged to both latitude and
	 * longitude.
	 */
	private static final int RANGE = 5000;
	private static String TAG = "LocationHelper";
	private LocationManager _locationMgr;
	private String _providerName;
	private GeoCoordinate _defaultLocation;

	public void init(Context context) {
		_locationMgr = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// Passing true limits the choice to enabled providers, so null means no enabled provider
		// meets the criteria; every later method checks for it.
		_providerName = _locationMgr.getBestProvider(criteria, true);

		if (_providerName == null) {
			Log.d(TAG,
					"No provider is found. User did not enable any location service");
		} else {
			Log.d(TAG, "get best provider " + _providerName);
		}

		this._defaultLocation = AppProperties.getInstance(context)
				.getDefaultLocation();

	}
	
	/**
	 * Returns the default location when no provider was chosen or the provider has no fix yet;
	 * otherwise returns a new coordinate copied from the fix.
	 */
	public GeoCoordinate getLastKnownLocation() {
		if (_providerName == null) {
			return this._defaultLocation;
		}
		Location loc = _locationMgr.getLastKnownLocation(_providerName);
		// If a provider can be found but no recent location is available,
		// fall back to the default location
		if (loc == null) {
			Log.d(TAG, "Cannot get last known location from " + _providerName
					+ ", use default");
			return this._defaultLocation;
		} else {
			double lat = loc.getLatitude();
			double lon = loc.getLongitude();
			GeoCoordinate coord = new GeoCoordinate(lat, lon);
			Log.d(TAG,
					String.format("last location is (%f,%f)", lat, lon));
			return coord;
		}
	}
	
	public Pair<GeoCoordinate, GeoCoordinate> getNearby() {
		return getNearby(RANGE, RANGE);
	}
	
	public Pair<GeoCoordinate, GeoCoordinate> getNearby(int latitudeRange, int longitudeRange) {
		GeoCoordinate loc = getLastKnownLocation();
		return getNearby(loc, latitudeRange, longitudeRange);
	}
	
	/**
	 * Subtracts the ranges for the south-west corner and adds them for the north-east one: (10,
	 * 20) with ranges 1 and 2 gives (9, 18) and (11, 22). A null location yields null, which
	 * callers treat as having no location.
	 */
	public static Pair<GeoCoordinate, GeoCoordinate> getNearby(GeoCoordinate loc, int latitudeRange, int longitudeRange) {
		if (loc == null) {
			return null;
		}
		GeoCoordinate southWest = new GeoCoordinate(loc.getLatitude() - latitudeRange, loc.getLongtitude() - longitudeRange);
		GeoCoordinate northEast = new GeoCoordinate(loc.getLatitude() + latitudeRange, loc.getLongtitude() + longitudeRange);
		return new Pair<GeoCoordinate, GeoCoordinate>(southWest, northEast);
	}
	
	public static Pair<GeoCoordinate, GeoCoordinate> getNearby(GeoCoordinate loc) {
		return getNearby(loc, RANGE, RANGE);
	}

	public void addListener(LocationListener locationListener) {
		if (_providerName == null) {
			return;
		}
		// the listener's onLocationChanged() gets called on updates
		_locationMgr.requestLocationUpdates(_providerName, 10000, 100,
				locationListener);
	}
}
