/*
 * accept matches the stop point name a vehicle reports against each stop's agency code.
 * getClosestVehicleLocation first lets every vehicle work out its position relative to the target
 * stop, then keeps the approaching vehicle with the smallest distance to it.
 */
package com.selsalin.nextbus.realtime;

import android.text.TextUtils;

import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.data.Stop;
import com.selsalin.nextbus.data.VehicleLocation;
import com.selsalin.nextbus.data.VehicleLocations;

import java.util.Date;
import java.util.List;

/**
 * Keeps the vehicles heading to one of the route's stops and picks the nearest one approaching a stop.
 */
public class DefaultVehicleHandler implements IVehicleHandler {

    /**
     * A vehicle that names no stop is kept.
     */
    @Override
    public boolean accept(VehicleLocation vehicle, List<Stop> stops) {
        String stopPointName = vehicle.getStopPointName();
        // Both null and empty names pass.
        if (TextUtils.isEmpty(stopPointName)) {
            return true;
        }
        for (Stop stop : stops) {
            // The match is exact and case-sensitive, against the stop code rather than the
            // database key.
            if (stopPointName.equals(stop.getStopId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public VehicleLocation getClosestVehicleLocation(VehicleLocations vehicles, Date serverTime, List<Stop> allStops, Stop targetStop, RouteDepatureTimes departureTimes) {
        VehicleLocation closest = null;
        for (VehicleLocation vehicle : vehicles.getLocations()) {
            // Each vehicle's stop info is computed here, before its approach flag and distance are
            // read.
            vehicle.calcStopInfo(allStops, targetStop, departureTimes, serverTime);
            // The strict less-than keeps the first vehicle met when distances are equal; null is
            // returned when no vehicle approaches.
            if (vehicle.isThisVehicleApproachSelectedStop()
                    && (closest == null || vehicle.getDistanceFromSelectedStop() < closest.getDistanceFromSelectedStop())) {
                closest = vehicle;
            }
        }
        return closest;
    }
}
