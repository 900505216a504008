package com.selsalin.nextbus.utils;

import android.content.Context;

import com.selsalin.nextbus.data.GeoCoordinate;
import com.selsalin.nextbus.lib.R;

/**
 * The library's settings, read from resources an app can override.
 */
public class AppProperties {

	private static AppProperties instance;
	private final GeoCoordinate defaultLocation;

	private AppProperties(Context context) {
		defaultLocation = new GeoCoordinate(
				Double.parseDouble(context.getString(R.string.default_latitude)),
				Double.parseDouble(context.getString(R.string.default_longitude)));
	}

	public static synchronized AppProperties getInstance(Context context) {
		if ( instance == null ) {
			instance = new AppProperties(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Where the nearby stops are looked up while no location provider has a fix.
	 */
	public GeoCoordinate getDefaultLocation() {
		return defaultLocation;
	}
}
