package com.selsalin.nextbus.data;

import java.util.ArrayList;

/**
 * The departures of one route at one stop, in the order they were added. The ids name that route
 * and stop for the reader; the list does not keep them.
 */
public class RouteDepartureTimes extends ArrayList<StopDepartureTime> {

	private static final long serialVersionUID = 1L;

	public RouteDepartureTimes(int routeId, int stopId) {
		super();
	}
}
