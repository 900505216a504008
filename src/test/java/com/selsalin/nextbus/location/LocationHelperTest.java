/*
 * Tests LocationHelper over Robolectric's shadow LocationManager. A stored GPS fix becomes the
 * last known location and the centre of the nearby box. With no fix, or with location disabled, a
 * fixed default location is used instead, and in the disabled case no listener is registered.
 * LocationListenerHelper reports only moves that exceed a small distance.
 */
package com.selsalin.nextbus.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Pair;

import com.selsalin.nextbus.data.GeoCoordinate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private final ShadowLocationManager manager = shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE));
	/**
	 * A no-op listener, since only its registration is checked.
	 */
	private final LocationListener listener = location -> { };

	@Test
	public void theProvidersFixAndTheBoxAroundIt() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.0);
		fix.setLongitude(-75.0);
		manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		LocationHelper helper = helper();
		assertEquals("40.000000,-75.000000", helper.getLastKnownLocation().toString());

		Pair<GeoCoordinate, GeoCoordinate> box = helper.getNearby();
		// The box spans 0.005 degrees each way from the fix: 40.0 gives 39.995 to 40.005, and
		// -75.0 gives -75.005 to -74.995. A null centre gives null.
		assertEquals("39.995000,-75.005000 40.005000,-74.995000", box.first + " " + box.second);
		assertNull(LocationHelper.getNearby(null));

		helper.addListener(listener);
		assertTrue(manager.getLocationUpdateListeners().contains(listener));
	}

	@Test
	public void withoutAFixOrAProviderTheDefaultLocationAndNoListener() {
		// With no fix stored, the default 39.952,-75.164 is returned.
		assertEquals("39.952000,-75.164000", helper().getLastKnownLocation().toString());
		manager.setLocationEnabled(false);
		LocationHelper helper = helper();
		assertEquals("39.952000,-75.164000", helper.getLastKnownLocation().toString());
		helper.addListener(listener);
		assertTrue(manager.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void onlyAMoveBeyondTheSameLocationCounts() {
		LocationListenerHelper listenerHelper = new LocationListenerHelper();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.0);
		// Each call uses a new LocationHelper but the same listener helper, which carries the
		// state between calls. The first fix at 40.0 counts, a 0.0001-degree move from it does
		// not, and a 0.01-degree move does.
		assertTrue(listenerHelper.onLocationChanged(fix, helper()));
		fix.setLatitude(40.0001);
		assertFalse(listenerHelper.onLocationChanged(fix, helper()));
		fix.setLatitude(40.01);
		assertTrue(listenerHelper.onLocationChanged(fix, helper()));
	}

	private LocationHelper helper() {
		LocationHelper helper = new LocationHelper();
		helper.init(ctx);
		return helper;
	}
}
