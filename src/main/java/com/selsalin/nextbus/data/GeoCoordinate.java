/*
 * Holds a point as integer microdegrees and measures the haversine distance between points, which
 * the nearness sorting and the 50-metre same-location test both use.
 */
package com.selsalin.nextbus.data;

import java.io.Serializable;
import java.util.Locale;

/**
 * A point in microdegrees (degrees * 1E6).
 */
public class GeoCoordinate implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final double EARTH_RADIUS_METERS = 6371000.0;
	/**
	 * Two points closer than this are virtually the same location.
	 */
	private static final float SAME_LOCATION_METERS = 50.0f;

	private final int latitude;
	private final int longtitude;

	/**
	 * Degrees are rounded to the nearest microdegree, e.g. 43.6532 becomes 43653200.
	 */
	public GeoCoordinate(double latDeg, double lngDeg) {
		this((int) Math.round(latDeg * 1E6), (int) Math.round(lngDeg * 1E6));
	}

	public GeoCoordinate(int latE6, int lngE6) {
		latitude = latE6;
		longtitude = lngE6;
	}

	public int getLatitude() {
		return latitude;
	}

	public int getLongtitude() {
		return longtitude;
	}

	/**
	 * Great-circle (haversine) distance in metres.
	 */
	public float distance(GeoCoordinate other) {
		double lat1 = Math.toRadians(latitude / 1E6);
		double lat2 = Math.toRadians(other.latitude / 1E6);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians((other.longtitude - longtitude) / 1E6);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Example: two points 1000 microdegrees of latitude apart on one meridian give 2 * 6371000
		// * asin(sin(0.0000087)), about 111.2 metres.
		return (float) (2 * EARTH_RADIUS_METERS * Math.asin(Math.sqrt(a)));
	}

	public boolean isVirtuallyTheSameLocation(GeoCoordinate other) {
		// A null other counts as a different location, so the first fix LocationListenerHelper
		// receives always reads as changed.
		return other != null && distance(other) < SAME_LOCATION_METERS;
	}

	public String toString() {
		return String.format(Locale.ROOT, "%.6f,%.6f", latitude / 1E6, longtitude / 1E6);
	}
}
