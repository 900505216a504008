/*
 * Holds a stop as read from the stop table: its database key, agency stop code, name and
 * microdegree coordinate. It serializes together with its GeoCoordinate, which is Serializable
 * too.
 */
package com.selsalin.nextbus.data;

import java.io.Serializable;

public class Stop implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int id;
	private final String stopId;
	private final String name;
	private final GeoCoordinate coordinate;

	/**
	 * id is the database key, stopId the agency's stop code.
	 */
	public Stop(int id, String stopId, String name, GeoCoordinate coordinate) {
		this.id = id;
		this.stopId = stopId;
		this.name = name;
		this.coordinate = coordinate;
	}

	public int getId() {
		return id;
	}

	public String getStopId() {
		return stopId;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the same immutable GeoCoordinate on every call.
	 */
	public GeoCoordinate toCoordinate() {
		return coordinate;
	}
}
