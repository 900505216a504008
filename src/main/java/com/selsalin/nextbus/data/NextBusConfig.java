package com.selsalin.nextbus.data;

import java.util.Date;

/**
 * The library's fixed limits.
 */
public class NextBusConfig {

	/**
	 * A departure less than this many seconds away is the "next" one; later ones are "later".
	 */
	public static int comingMinSeconds() {
		return 300;
	}

	/**
	 * Departures shown per trip, counted from now.
	 */
	public static int maxTimePerTripForDisplay() {
		return 3;
	}

	/**
	 * Nearby stops listed at most.
	 */
	public static int maxStopArraySize() {
		return 10;
	}

	public static Date currentDate() {
		return new Date();
	}
}
