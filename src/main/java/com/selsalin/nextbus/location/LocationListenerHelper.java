package com.selsalin.nextbus.location;

import android.location.Location;
import android.os.Bundle;

import com.selsalin.nextbus.data.GeoCoordinate;
import com.selsalin.nextbus.utils.Logger;

/**
 * The location updates a screen gets, and whether they matter to it.
 */
public class LocationListenerHelper {
	private static final String TAG = "LocationListenerHelper";
	private GeoCoordinate _lastLocation;

	/**
	 * True when the new location is not virtually the same as the last one reported.
	 */
	public boolean onLocationChanged(Location location, LocationHelper helper) {
		GeoCoordinate coord = new GeoCoordinate(location.getLatitude(), location.getLongitude());
		boolean changed = !coord.isVirtuallyTheSameLocation(_lastLocation);
		Logger.debug(TAG, "location %s, changed=%b", coord, changed);
		_lastLocation = coord;
		return changed;
	}

	public void onProviderDisabled(String provider, LocationHelper helper) {
		Logger.debug(TAG, "provider %s disabled", provider);
	}

	public void onProviderEnabled(String provider, LocationHelper helper) {
		Logger.debug(TAG, "provider %s enabled", provider);
	}

	public void onStatusChanged(String provider, int status, Bundle extras, LocationHelper helper) {
		Logger.debug(TAG, "provider %s status %d", provider, status);
	}
}
