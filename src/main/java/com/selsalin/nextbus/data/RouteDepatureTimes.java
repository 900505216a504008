package com.selsalin.nextbus.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One route at one stop, with the departures of each of its trips there.
 */
public class RouteDepatureTimes {

	private final Stop stop;
	private final Route route;
	private List<TripDepartureTimes> tripDepartureTimes = new ArrayList<TripDepartureTimes>();

	public RouteDepatureTimes(Stop stop, Route route) {
		this.stop = stop;
		this.route = route;
	}

	public Stop getStop() {
		return stop;
	}

	public Route getRoute() {
		return route;
	}

	public List<TripDepartureTimes> getTripDepartureTimes() {
		return tripDepartureTimes;
	}

	public void setTripDepartureTimes(List<TripDepartureTimes> tripDepartureTimes) {
		this.tripDepartureTimes = tripDepartureTimes;
	}

	/**
	 * The earliest scheduled departure of any trip that, shifted by delaySec, is still ahead of
	 * serverTime; null when none is.
	 */
	public Time getImmediateNextScheduledTime(Date serverTime, int delaySec) {
		Time next = null;
		for ( TripDepartureTimes trip : tripDepartureTimes ) {
			for ( StopDepartureTime departure : trip.getRouteDepartureTimes() ) {
				if ( departure.getDeparutreInSeconds(serverTime) + delaySec > 0
						&& (next == null || departure.getDepartureTime().compareTo(next) < 0) ) {
					next = departure.getDepartureTime();
				}
			}
		}
		return next;
	}
}
