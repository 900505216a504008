package com.selsalin.nextbus;

import com.selsalin.nextbus.data.StopDepartureTime;

/**
 * One departure as a row of the schedule shows it.
 */
public class DepatureTimeDisplay {

	private final StopDepartureTime departureTime;

	public DepatureTimeDisplay(StopDepartureTime departureTime) {
		this.departureTime = departureTime;
	}

	public StopDepartureTime getDepartureTime() {
		return departureTime;
	}
}
