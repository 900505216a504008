/*
 * Robolectric tests of DataAccessLayer queries on data that TestDb seeds before each test. They
 * cover the nearby lookup within a bounding box, saving and deleting favourites, trip departure
 * windows, and the directions of a route with their stop order. Most results are compared as "stop
 * name, route short name" texts built by names.
 */
package com.selsalin.nextbus.data;

import static org.junit.Assert.*;

import android.content.Context;

import com.selsalin.nextbus.TestDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DataAccessLayerTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private final DataAccessLayer dal = DataLayerFactory.getDataAccessLayer(ctx);

	@Before
	public void seed() {
		// All four stops share one longitude, so distance depends on latitude alone. Near, Mid and
		// Far lie 0.001, 0.005 and 0.010 degrees north of the test location, and Outside lies
		// beyond the box.
		TestDb.stop(ctx, 1, "S1", "Far", 39.960, -75.160);
		TestDb.stop(ctx, 2, "S2", "Near", 39.951, -75.160);
		TestDb.stop(ctx, 3, "S3", "Mid", 39.955, -75.160);
		TestDb.stop(ctx, 4, "S4", "Outside", 40.5, -75.160);
		TestDb.route(ctx, 7, "42", "42", "Main", 1, "A", null, null);
		TestDb.route(ctx, 8, "43", "43", "Pine", 1, "A", null, null);
		// Route 42 (id 7) runs at every stop in direction 0; route 43 (id 8) runs only at Near, in
		// direction 1.
		for ( int stop = 1; stop <= 4; ++stop ) {
			TestDb.departure(ctx, 7, stop, 0, 1, "East", 600);
		}
		TestDb.departure(ctx, 8, 2, 1, 1, "West", 600);
	}

	@Test
	public void nearbyStopsAreInsideTheBoxNearestFirstAndCapped() {
		GeoCoordinate sw = new GeoCoordinate(39.9, -75.2), ne = new GeoCoordinate(40.0, -75.1);
		GeoCoordinate loc = new GeoCoordinate(39.950, -75.160);
		// The limit counts stops, not rows. A limit of 2 gives Near with both its routes plus Mid,
		// three rows in all. A limit of 10 gives every stop inside the box.
		assertEquals("[Near 42, Near 43, Mid 42]", names(dal.getNearbyStopsAndRoutes(2, sw, ne, loc)));
		assertEquals("[Near 42, Near 43, Mid 42, Far 42]", names(dal.getNearbyStopsAndRoutes(10, sw, ne, loc)));
	}

	@Test
	public void favouritesAreSavedRouteFirstAndDeletedStopFirst() {
		dal.saveFavoriteRouteStop(8, 2);
		dal.saveFavoriteRouteStop(7, 1);
		// With no location the pairs come back in the order they were saved here. With a point
		// next to Far, the nearest pair comes first.
		List<RouteDepatureTimes> favs = dal.getFavStopInfo(3, new Date(), null);
		assertEquals("[Near 43, Far 42]", names(favs));
		assertEquals("West", favs.get(0).getTripDepartureTimes().get(0).getTripHeadSign());
		assertEquals("[Far 42, Near 43]", names(dal.getFavStopInfo(3, new Date(), new GeoCoordinate(39.961, -75.160))));

		dal.deleteFavoriteRouteStop(2, 8);
		assertEquals("[Far 42]", names(dal.getFavStopInfo(3, new Date(), null)));
		assertEquals("Mid", dal.getStop(3).getName());
		assertEquals("Pine", dal.getRoute(8).getLongName());
		assertNull(dal.getStop(99));
	}

	@Test
	public void tripDeparturesKeepTheLastPastOneAndCapTheRest() {
		for ( int s : new int[] {-600, -120, 120, 1200, 1800} ) {
			TestDb.departure(ctx, 8, 3, 0, 2, "West", s);
		}
		TestDb.departure(ctx, 8, 3, 0, 1, "West", 300);
		Date now = new Date();
		List<String> trips = new ArrayList<String>();
		for ( TripDepartureTimes trip : dal.getTripDepartureTimes(8, 3, now, 2) ) {
			List<Long> minutes = new ArrayList<Long>();
			for ( StopDepartureTime d : trip.getRouteDepartureTimes() ) {
				minutes.add(Math.round(d.getDeparutreInSeconds(now) / 60.0));
			}
			trips.add(trip.getServiceId() + " " + minutes);
		}
		// Trips are split by service id. Service 2 keeps only its latest past time (-2 min), and
		// its future times are cut to the limit of 2, which drops the one at 30 min.
		assertEquals("[1 [5], 2 [-2, 2, 20]]", trips.toString());
	}

	@Test
	public void directionsAndTheirStopsInOrder() {
		TestDb.routeStops(ctx, 8, 0, 1, 2, 3);
		TestDb.routeStops(ctx, 8, 1, 3, 2, 1);
		// Stop 2 is in both stored directions, yet only direction 1 comes back, matching route
		// 43's seeded departure at Near.
		Set<Integer> directions = dal.getDirectionIds(8, 2);
		assertEquals(Collections.singleton(1), directions);
		List<String> stops = new ArrayList<String>();
		for ( Stop s : dal.getRouteStops(8, directions) ) {
			stops.add(s.getStopId());
		}
		assertEquals("[S3, S2, S1]", stops.toString());
		assertTrue(dal.getRouteStops(8, Collections.singleton(5)).isEmpty());
	}

	private static String names(List<RouteDepatureTimes> deps) {
		List<String> names = new ArrayList<String>();
		for ( RouteDepatureTimes d : deps ) {
			names.add(d.getStop().getName() + " " + d.getRoute().getShortName());
		}
		return names.toString();
	}
}
