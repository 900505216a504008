/*
 * Implementations are built by RtServiceFactory from the class that a provider config names, and
 * they receive that config's vehicle handler.
 */
package com.selsalin.nextbus.realtime;

import com.selsalin.nextbus.data.Route;
import com.selsalin.nextbus.data.Stop;
import com.selsalin.nextbus.data.VehicleLocations;
import com.selsalin.nextbus.utils.WebClientException;

import java.io.IOException;
import java.util.List;
import java.util.Set;

/**
 * A realtime feed of vehicle positions.
 */
public interface IRealTimeBusService {

    VehicleLocations getRealTimeVehicleLocation(String agencyTag, Route route, Set<Integer> directionIds, List<Stop> stops) throws IOException, WebClientException;

    IVehicleHandler getVehicleHandler();
}
