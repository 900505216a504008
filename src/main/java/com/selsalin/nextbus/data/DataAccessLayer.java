/*
 * Stores stops, routes, route-stop sequences, departures and favourites in one SQLite file,
 * answers the library's read queries and writes the favourites. Cursors become objects through
 * readStop and readRoute, which read fixed runs of columns laid out by STOP_COLUMNS and
 * ROUTE_COLUMNS, so each pair must change together. The nearby and favourite queries build
 * RouteDepatureTimes pairs. getFavStopInfo then fills each pair through getTripDepartureTimes, and
 * getRouteStops resolves every stop of a direction with getStop. Nearness is haversine distance
 * from a given point, sorted in Java after the rows are read.
 */
package com.selsalin.nextbus.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The stops, routes, schedules and favourites of the library, in one SQLite database. An app's
 * data import fills the stop, route, route_stops and departure tables.
 */
public class DataAccessLayer extends SQLiteOpenHelper {

	private static final String DB_NAME = "nextbus.db";
	private static final int DB_VERSION = 1;
	/**
	 * Five columns in the order readStop reads them; when these come first in a select, a route's
	 * columns start at index 5, which getFavStopInfo relies on.
	 */
	private static final String STOP_COLUMNS = "s._id, s.stop_id, s.name, s.lat, s.lng";
	/**
	 * Eight columns in the order readRoute reads them.
	 */
	private static final String ROUTE_COLUMNS = "r._id, r.route_id, r.short_name, r.long_name, r.agent_id, r.agency_tag, r.txt_color, r.bk_color";

	DataAccessLayer(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// lat and lng hold microdegrees, as GeoCoordinate's int constructor takes them, so the box
		// query compares integers.
		db.execSQL("CREATE TABLE stop (_id INTEGER PRIMARY KEY, stop_id TEXT, name TEXT, lat INTEGER, lng INTEGER)");
		db.execSQL("CREATE TABLE route (_id INTEGER PRIMARY KEY, route_id TEXT, short_name TEXT, long_name TEXT,"
				+ " agent_id INTEGER, agency_tag TEXT, txt_color TEXT, bk_color TEXT)");
		// One row per route and direction; stops holds a serialized stop sequence that
		// getRouteStops decodes with TripStop.deserialize.
		db.execSQL("CREATE TABLE route_stops (route INTEGER, direction INTEGER, stops BLOB, PRIMARY KEY (route, direction))");
		// time is seconds since midnight, the same scale as Time.getSeconds, so it compares
		// directly with the current time of day.
		db.execSQL("CREATE TABLE departure (route INTEGER, stop INTEGER, direction INTEGER, service_id INTEGER,"
				+ " headsign TEXT, time INTEGER)");
		// The composite key lets a route-stop pair appear at most once.
		db.execSQL("CREATE TABLE favorite (route INTEGER, stop INTEGER, PRIMARY KEY (route, stop))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The stops inside the box, nearest to loc first, at most maxStops of them; one entry for each
	 * route that departs from each stop. The entries carry no departures.
	 */
	public List<RouteDepatureTimes> getNearbyStopsAndRoutes(int maxStops, GeoCoordinate sw, GeoCoordinate ne, GeoCoordinate loc) {
		SQLiteDatabase db = getReadableDatabase();
		List<Stop> stops = new ArrayList<Stop>();
		// The box test needs sw to hold the smaller latitude and longitude; BETWEEN includes both
		// ends.
		try (Cursor c = db.rawQuery("SELECT " + STOP_COLUMNS + " FROM stop s WHERE s.lat BETWEEN ? AND ? AND s.lng BETWEEN ? AND ?",
				args(sw.getLatitude(), ne.getLatitude(), sw.getLongtitude(), ne.getLongtitude()))) {
			while ( c.moveToNext() ) {
				stops.add(readStop(c, 0));
			}
		}
		// Sorting every boxed stop before trimming keeps the nearest ones, not the first rows the
		// database returns.
		Collections.sort(stops, nearestTo(loc));

		List<RouteDepatureTimes> result = new ArrayList<RouteDepatureTimes>();
		// Example: 14 stops in the box with maxStops 10 keep the 10 nearest; 3 stops keep all 3.
		for ( Stop stop : stops.subList(0, Math.min(maxStops, stops.size())) ) {
			// A route is listed at a stop only if it has at least one departure row there.
			try (Cursor c = db.rawQuery("SELECT " + ROUTE_COLUMNS + " FROM route r"
					+ " WHERE r._id IN (SELECT route FROM departure WHERE stop = ?) ORDER BY r.short_name", args(stop.getId()))) {
				while ( c.moveToNext() ) {
					result.add(new RouteDepatureTimes(stop, readRoute(c, 0)));
				}
			}
		}
		return result;
	}

	/**
	 * Each saved route-stop pair with its trips' departures; nearest to loc first, or in the order
	 * saved when loc is null.
	 */
	public List<RouteDepatureTimes> getFavStopInfo(int maxTimePerTrip, Date date, GeoCoordinate loc) {
		List<RouteDepatureTimes> favorites = new ArrayList<RouteDepatureTimes>();
		// The inner joins drop favourites whose stop or route row is missing; rows come out in the
		// favourite table's rowid order.
		try (Cursor c = getReadableDatabase().rawQuery("SELECT " + STOP_COLUMNS + ", " + ROUTE_COLUMNS
				+ " FROM favorite f JOIN stop s ON s._id = f.stop JOIN route r ON r._id = f.route ORDER BY f.rowid", null)) {
			while ( c.moveToNext() ) {
				favorites.add(new RouteDepatureTimes(readStop(c, 0), readRoute(c, 5)));
			}
		}
		// Departures are loaded before sorting, so the sort only reorders entries that are already
		// filled.
		for ( RouteDepatureTimes favorite : favorites ) {
			favorite.setTripDepartureTimes(getTripDepartureTimes(favorite.getRoute().getId(), favorite.getStop().getId(),
					date, maxTimePerTrip));
		}
		if ( loc != null ) {
			Comparator<Stop> nearest = nearestTo(loc);
			// Collections.sort is stable, so favourites at equal distance keep their saved order.
			Collections.sort(favorites, (a, b) -> nearest.compare(a.getStop(), b.getStop()));
		}
		return favorites;
	}

	public void saveFavoriteRouteStop(int routeId, int stopId) {
		// OR IGNORE turns saving an existing pair into a no-op that keeps its current row and
		// place.
		getWritableDatabase().execSQL("INSERT OR IGNORE INTO favorite (route, stop) VALUES (?, ?)",
				new Object[] {routeId, stopId});
	}

	/**
	 * Takes the stop first and the route second, the reverse of saveFavoriteRouteStop.
	 */
	public void deleteFavoriteRouteStop(int stopId, int routeId) {
		getWritableDatabase().execSQL("DELETE FROM favorite WHERE route = ? AND stop = ?",
				new Object[] {routeId, stopId});
	}

	public Stop getStop(int id) {
		try (Cursor c = getReadableDatabase().rawQuery("SELECT " + STOP_COLUMNS + " FROM stop s WHERE s._id = ?", args(id))) {
			// null when no row has that key.
			return c.moveToFirst() ? readStop(c, 0) : null;
		}
	}

	public Route getRoute(int id) {
		try (Cursor c = getReadableDatabase().rawQuery("SELECT " + ROUTE_COLUMNS + " FROM route r WHERE r._id = ?", args(id))) {
			// null when no row has that key.
			return c.moveToFirst() ? readRoute(c, 0) : null;
		}
	}

	/**
	 * One entry per trip (service id and head sign) of the route at the stop: its last departure
	 * at or before date's time of day, then at most maxTimePerTrip after it, in time order.
	 */
	public List<TripDepartureTimes> getTripDepartureTimes(int routeId, int stopId, Date date, int maxTimePerTrip) {
		// Only the time of day of date is used; the day itself plays no part.
		int now = new Time(date).getSeconds();
		List<TripDepartureTimes> trips = new ArrayList<TripDepartureTimes>();
		try (Cursor c = getReadableDatabase().rawQuery("SELECT service_id, headsign, time FROM departure"
				+ " WHERE route = ? AND stop = ? ORDER BY service_id, headsign, time", args(routeId, stopId))) {
			// Rows arrive grouped by trip and sorted by time within each group, so a new group
			// starts whenever the service id or head sign differs from the previous row; coming
			// counts the future departures kept for the current group.
			TripDepartureTimes trip = null;
			int coming = 0;
			while ( c.moveToNext() ) {
				short serviceId = c.getShort(0);
				String headsign = c.getString(1);
				if ( trip == null || trip.getServiceId() != serviceId || !trip.getTripHeadSign().equals(headsign) ) {
					trip = new TripDepartureTimes(serviceId, headsign);
					trips.add(trip);
					coming = 0;
				}
				int time = c.getInt(2);
				// Example with now 28800 (8:00) and maxTimePerTrip 3: times 27000 and 28800 leave
				// only 28800, then 30000, 31000 and 32000 are added and 33000 is dropped. Past
				// rows come before future ones, so clearing never removes a future departure.
				if ( time <= now ) {
					// a later past departure replaces the one kept so far
					trip.getRouteDepartureTimes().clear();
					trip.addDepartureTime(new StopDepartureTime(new Time(time)));
				} else if ( coming < maxTimePerTrip ) {
					trip.addDepartureTime(new StopDepartureTime(new Time(time)));
					++coming;
				}
			}
		}
		return trips;
	}

	/**
	 * The directions in which the route departs from the stop.
	 */
	public Set<Integer> getDirectionIds(int routeId, int stopId) {
		Set<Integer> directions = new HashSet<Integer>();
		try (Cursor c = getReadableDatabase().rawQuery("SELECT DISTINCT direction FROM departure WHERE route = ? AND stop = ?",
				args(routeId, stopId))) {
			while ( c.moveToNext() ) {
				directions.add(c.getInt(0));
			}
		}
		return directions;
	}

	/**
	 * The stops of each of the route's directions, in their order along the route.
	 */
	public List<Stop> getRouteStops(int routeId, Set<Integer> directionIds) {
		List<Stop> stops = new ArrayList<Stop>();
		// Stops of all directions go into one list, one direction after another, in the set's
		// iteration order.
		for ( int direction : directionIds ) {
			byte[] blob = null;
			try (Cursor c = getReadableDatabase().rawQuery("SELECT stops FROM route_stops WHERE route = ? AND direction = ?",
					args(routeId, direction))) {
				if ( c.moveToFirst() ) {
					blob = c.getBlob(0);
				}
			}
			// blob stays null when the route has no row for this direction.
			for ( TripStop tripStop : TripStop.deserialize(blob) ) {
				stops.add(getStop(tripStop.getStopId()));
			}
		}
		return stops;
	}

	private static Comparator<Stop> nearestTo(GeoCoordinate loc) {
		// Orders stops by their distance from loc in metres, nearest first.
		return (a, b) -> Float.compare(loc.distance(a.toCoordinate()), loc.distance(b.toCoordinate()));
	}

	/**
	 * rawQuery binds its arguments as strings, so the ints are converted here.
	 */
	private static String[] args(int... values) {
		String[] args = new String[values.length];
		for ( int i = 0; i < values.length; ++i ) {
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}

	private static Stop readStop(Cursor c, int i) {
		return new Stop(c.getInt(i), c.getString(i + 1), c.getString(i + 2), new GeoCoordinate(c.getInt(i + 3), c.getInt(i + 4)));
	}

	private static Route readRoute(Cursor c, int i) {
		return new Route(c.getInt(i), c.getString(i + 1), c.getString(i + 2), c.getString(i + 3), c.getInt(i + 4),
				c.getString(i + 5), c.getString(i + 6), c.getString(i + 7));
	}
}
