/*
 * Collects the vehicle locations from one refresh together with the time they were loaded. It
 * builds a latitude/longitude bounding box around the vehicles and a stop, and passes
 * closest-vehicle selection to the IVehicleHandler given at construction.
 */
package com.selsalin.nextbus.data;

import android.util.Pair;

import com.selsalin.nextbus.realtime.IVehicleHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VehicleLocations {

	private List<VehicleLocation> locations = new ArrayList<VehicleLocation>();
	private long lastUpdatedTime;
	private IVehicleHandler handler;

	public VehicleLocations(IVehicleHandler handler) {
		this.handler = handler;
	}

	public void addLocation(VehicleLocation location) {
		locations.add(location);
	}

	public int size() {
		return locations.size();
	}

	/**
	 * The box starts at the stop's coordinates and is widened by each vehicle, returning (min lat,
	 * min lng) and (max lat, max lng). With no vehicles both corners equal the stop. Every vehicle
	 * needs a location set, because an unset one is null and is read here.
	 */
	public Pair<GeoCoordinate, GeoCoordinate> getBound(GeoCoordinate gstop) {

		int lineStartLat = (gstop.getLatitude() < Integer.MAX_VALUE ? gstop.getLatitude() : Integer.MAX_VALUE);
		lineStartLat = Math.min(gstop.getLatitude(), lineStartLat);

		int lineStartLng = Math.min(gstop.getLongtitude(), Integer.MAX_VALUE);
		int lineEndLat = Math.max(gstop.getLatitude(), Integer.MIN_VALUE + 1);
		int lineEndLng = Math.max(gstop.getLongtitude(), Integer.MIN_VALUE + 1);
		lineStartLng = Math.min(gstop.getLongtitude(), lineStartLng);

		for ( VehicleLocation vehicleLocation : locations ) {

			GeoCoordinate vlocation = vehicleLocation.getLocations();

			lineStartLat = Math.min(vlocation.getLatitude(), lineStartLat);
			lineStartLng = Math.min(vlocation.getLongtitude(), lineStartLng);

			lineEndLat = Math.max(vlocation.getLatitude(), lineEndLat);
			lineEndLng = Math.max(vlocation.getLongtitude(), lineEndLng);
		}

		GeoCoordinate startC = new GeoCoordinate(lineStartLat, lineStartLng);
		GeoCoordinate endC = new GeoCoordinate(lineEndLat, lineEndLng);

		return new Pair<GeoCoordinate, GeoCoordinate>(startC, endC);
	}
	
	/**
	 * Returns null when there is no handler; otherwise returns whatever the handler picks, passing
	 * it this collection.
	 */
	public VehicleLocation getClosestVehicleInfo(Date serverTime, List<Stop> allStops, Stop targetStop, RouteDepatureTimes departureTimes) {
		if ( handler == null ) {
			return null;
		}
		
		return handler.getClosestVehicleLocation(this, serverTime, allStops, targetStop, departureTimes);
	}
	
	public long getLastUpdatedTime() {
		return lastUpdatedTime;
	}

	/**
	 * Returns the live list, so additions by the caller show up in size and getBound.
	 */
	public List<VehicleLocation> getLocations() {
		return locations;
	}
	
	public void setLastUpdatedTime(long lastVehicleLocationReload) {
		lastUpdatedTime = lastVehicleLocationReload;
	}
	
}
