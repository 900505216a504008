/*
 * Exercises VehicleLocations and VehicleLocation against four stops set due north of one another
 * on one longitude, with the third as the selected stop, and one east trip scheduled at 11:50 and
 * 12:10. The vehicle helper registers each vehicle with the stop it is at and its position. The
 * tests then check the closest-vehicle search, per-vehicle stop info, bearing normalisation and
 * the bounding box.
 */
package com.selsalin.nextbus.data;

import static org.junit.Assert.*;

import android.util.Pair;

import com.selsalin.nextbus.realtime.DefaultVehicleHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VehicleLocationsTest {

	private final List<Stop> stops = Arrays.asList(stop(1, 39.950), stop(2, 39.955), stop(3, 39.960), stop(4, 39.965));
	private final Stop target = stops.get(2);
	/**
	 * The stops are 0.005 degrees apart, so this is the distance between any two neighbours, and
	 * the tests compare distances as multiples of it within 1.
	 */
	private final float leg = target.toCoordinate().distance(stops.get(1).toCoordinate());
	private final Date noon = at(0);
	private final RouteDepatureTimes dep = new RouteDepatureTimes(target, null);
	private final VehicleLocations vehicles = new VehicleLocations(new DefaultVehicleHandler());

	public VehicleLocationsTest() {
		TripDepartureTimes trip = new TripDepartureTimes((short) 1, "East");
		// 11 * 3600 + 3000 seconds is 11:50 and the next line's 12 * 3600 + 600 is 12:10, so from
		// noon the next scheduled time is 12:10.
		trip.addDepartureTime(new StopDepartureTime(new Time(11 * 3600 + 3000)));
		trip.addDepartureTime(new StopDepartureTime(new Time(12 * 3600 + 600)));
		dep.setTripDepartureTimes(Arrays.asList(trip));
	}

	@Test
	public void closestApproachingVehicleAndItsArrival() {
		VehicleLocation passed = vehicle("S4", 0), twoAway = vehicle("S1", 0), oneAway = vehicle("S2", 0);
		// S2 is one stop before the selected S3, S1 is two before it and S4 is already past it
		// (-1), so the S2 vehicle is the closest approaching one and gets the 12:10 departure.
		assertSame(oneAway, vehicles.getClosestVehicleInfo(noon, stops, target, dep));
		assertEquals(1, oneAway.getNumberOfStopsAwayFromSelectedStop());
		assertEquals(2 * leg, twoAway.getDistanceFromSelectedStop(), 1);
		assertEquals(-1, passed.getNumberOfStopsAwayFromSelectedStop());
		assertEquals("12:10", oneAway.getEstimatedArrivalTime().toString());
	}

	@Test
	public void arrivalEstimateRules() {
		VehicleLocation atStop = vehicle("S3", 0);
		// A vehicle already at the selected stop keeps the distance set on it and takes its
		// expected arrival time, 12:03.
		atStop.setDistanceFromStop(100f);
		atStop.setExpectedArrivalTime(at(3));
		atStop.calcStopInfo(stops, target, dep, noon);
		assertEquals(100f, atStop.getDistanceFromSelectedStop(), 0.01);
		assertEquals("12:03", atStop.getEstimatedArrivalTime().toString());

		VehicleLocation late = vehicle("S2", 0);
		late.setAimedArrivalTime(noon);
		// The vehicle is expected 15 minutes after its aimed time, and the test expects its
		// estimate to be the 11:50 trip rather than 12:10.
		late.setExpectedArrivalTime(at(15));
		late.calcStopInfo(stops, target, dep, noon);
		assertEquals("11:50", late.getEstimatedArrivalTime().toString());

		VehicleLocation unnamed = vehicle(null, 39.955);
		unnamed.calcStopInfo(stops, target, dep, noon);
		assertEquals(leg, unnamed.getDistanceFromSelectedStop(), 1);
		assertEquals("12:10", unnamed.getEstimatedArrivalTime().toString());
	}

	@Test
	public void bearingAndHeadingRounding() {
		VehicleLocation v = new VehicleLocation();
		// Each case gives the bearing set, the bearing read back within 0-360 and the icon index
		// in 45-degree sectors: -90 becomes 270 (6), 450 becomes 90 (2), 22 rounds down to 0, 23
		// rounds up to 1, and 350 rounds to 8, which wraps to 0.
		for ( int[] c : new int[][] {{-90, 270, 6}, {450, 90, 2}, {22, 22, 0}, {23, 23, 1}, {350, 350, 0}} ) {
			v.setBearing(c[0]);
			assertEquals(c[1], v.getBearing(), 0);
			assertEquals(c[2], v.getHeadingIconIndex());
		}
	}

	@Test
	public void boundAroundTheStopAndTheVehicles() {
		vehicle(null, 39.950);
		vehicle(null, 39.955);
		// The box runs from the southernmost vehicle at 39.950 to the stop at 39.960; every point
		// shares the longitude.
		Pair<GeoCoordinate, GeoCoordinate> bound = vehicles.getBound(target.toCoordinate());
		assertEquals("39.950000,-75.160000 39.960000,-75.160000", bound.first + " " + bound.second);
	}

	private static Stop stop(int id, double lat) {
		return new Stop(id, "S" + id, "Stop " + id, new GeoCoordinate(lat, -75.160));
	}

	private VehicleLocation vehicle(String stopPointName, double lat) {
		VehicleLocation v = new VehicleLocation();
		v.setStopPointName(stopPointName);
		v.setLocations(lat, -75.160);
		vehicles.addLocation(v);
		return v;
	}

	private static Date at(int minutesAfterNoon) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 12);
		c.set(Calendar.MINUTE, minutesAfterNoon);
		c.set(Calendar.SECOND, 0);
		return c.getTime();
	}
}
