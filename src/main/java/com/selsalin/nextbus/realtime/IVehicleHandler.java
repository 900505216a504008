package com.selsalin.nextbus.realtime;

import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.data.Stop;
import com.selsalin.nextbus.data.VehicleLocation;
import com.selsalin.nextbus.data.VehicleLocations;

import java.util.Date;
import java.util.List;

/**
 * Decides which vehicles of a feed belong to a route and which one is closest to a stop.
 */
public interface IVehicleHandler {

    boolean accept(VehicleLocation vehicle, List<Stop> stops);

    VehicleLocation getClosestVehicleLocation(VehicleLocations vehicles, Date serverTime, List<Stop> allStops, Stop targetStop, RouteDepatureTimes departureTimes);
}
