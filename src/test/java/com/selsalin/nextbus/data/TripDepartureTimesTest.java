/*
 * Tests how a TripDepartureTimes splits its times around a given moment into previous, next and
 * later, both as texts and as display objects. Dates are built as seconds after today's midnight.
 */
package com.selsalin.nextbus.data;

import static org.junit.Assert.*;

import android.util.Pair;

import com.selsalin.nextbus.DepatureTimeDisplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TripDepartureTimesTest {

	private static final int NOON = 12 * 3600;

	@Test
	public void previousNextAndLaterTexts() {
		TripDepartureTimes trip = trip(NOON - 600, NOON, NOON + 299, NOON + 600);
		// join appends the other trip's times in their given order, so "later" shows 12:10, 12:30,
		// 12:10, unsorted and with the duplicate. getDepartureTimes returns them sorted without
		// the duplicate.
		trip.join(trip(NOON + 1800, NOON + 600));
		Date noon = at(NOON);

		Pair<StopDepartureTime, ArrayList<String>> texts = trip.getDepartureTime(noon, "min");
		// At noon the noon departure counts as previous. The one 299 s ahead is next, shown as 4
		// min (rounded down), and times are shown to the minute.
		assertEquals("[12:00, 12:04(4 min), 12:10  12:30  12:10  ]", texts.second.toString());
		assertEquals(new Time(NOON + 299), texts.first.getDepartureTime());
		assertEquals("[12:00:00, 12:04:59( < 1 min), 12:10:00  12:30:00  12:10:00  ]",
				trip.getDepartureTime(at(NOON + 250), "min", new SimpleDateFormat("HH:mm:ss")).second.toString());

		assertEquals("[12:00, 12:04, 12:10, 12:30, 12:10]", shown(trip.getDepatureTimes(noon)));
		assertEquals("[11:50, 12:00, 12:04, 12:10, 12:30]", trip.getDepartureTimes().toString());
	}

	@Test
	public void aDepartureAt300SecondsIsLaterNotNext() {
		TripDepartureTimes trip = trip(NOON + 300);
		Pair<StopDepartureTime, ArrayList<String>> texts = trip.getDepartureTime(at(NOON), "min");
		// A departure 300 s ahead is not next, because next needs under 300 s; one second later
		// the same time becomes next.
		assertNull(texts.first);
		assertEquals("[, , 12:05  ]", texts.second.toString());
		assertEquals("[null, null, 12:05]", shown(trip.getDepatureTimes(at(NOON))));
		assertEquals("[, 12:05(4 min), ]", trip.getDepartureTime(at(NOON + 1), "min").second.toString());
		// With no later times, the display list has two entries instead of three.
		assertEquals("[null, 12:05]", shown(trip.getDepatureTimes(at(NOON + 1))));
	}

	private static TripDepartureTimes trip(int... seconds) {
		TripDepartureTimes trip = new TripDepartureTimes((short) 1, "East");
		for ( int s : seconds ) {
			trip.addDepartureTime(new StopDepartureTime(new Time(s)));
		}
		return trip;
	}

	private static Date at(int secondOfDay) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		// Calendar is lenient, so a SECOND value of 43200 rolls over to 12:00:00.
		c.set(Calendar.SECOND, secondOfDay);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	private static String shown(List<DepatureTimeDisplay> displays) {
		List<Time> times = new ArrayList<Time>();
		for ( DepatureTimeDisplay d : displays ) {
			times.add(d == null ? null : d.getDepartureTime().getDepartureTime());
		}
		return times.toString();
	}
}
