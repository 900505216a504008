package com.selsalin.nextbus.data;

import java.util.Date;

/**
 * One scheduled departure at a stop.
 */
public class StopDepartureTime {

	private final Time departureTime;

	public StopDepartureTime(Time departureTime) {
		this.departureTime = departureTime;
	}

	public Time getDepartureTime() {
		return departureTime;
	}

	/**
	 * Seconds from serverTime's time of day to this departure; zero or less has departed.
	 */
	public int getDeparutreInSeconds(Date serverTime) {
		return departureTime.getSeconds() - new Time(serverTime).getSeconds();
	}

	public String toString() {
		return departureTime.toString();
	}
}
