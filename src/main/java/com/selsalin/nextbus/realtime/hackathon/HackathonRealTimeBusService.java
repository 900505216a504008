/*
 * Fetches vehicle positions as JSON over HTTP from the configured endpoint and turns them into
 * VehicleLocations. getRealTimeVehicleLocation picks a bus or a train path from the route's agency
 * id. parseResponse decodes the body into TransitViewResponse and passes each vehicle through the
 * IVehicleHandler filter.
 */
package com.selsalin.nextbus.realtime.hackathon;

import android.content.Context;

import com.google.gson.Gson;
import com.selsalin.nextbus.data.Route;
import com.selsalin.nextbus.data.Stop;
import com.selsalin.nextbus.data.VehicleLocation;
import com.selsalin.nextbus.data.VehicleLocations;
import com.selsalin.nextbus.realtime.IRealTimeBusService;
import com.selsalin.nextbus.realtime.IVehicleHandler;
import com.selsalin.nextbus.realtime.ServiceProviderConfig;
import com.selsalin.nextbus.utils.HttpWebClient;
import com.selsalin.nextbus.utils.WebClientException;

import java.io.IOException;
import java.util.List;
import java.util.Set;

public class HackathonRealTimeBusService implements IRealTimeBusService {

    private Context context;

    private ServiceProviderConfig config;
    private final IVehicleHandler vehicleHandler;

    public HackathonRealTimeBusService(Context context, ServiceProviderConfig config, IVehicleHandler vehicleHandler) {
        this.context = context;
        this.config = config;
        this.vehicleHandler = vehicleHandler;
    }

    @Override
    public VehicleLocations getRealTimeVehicleLocation(String agency, Route route, Set<Integer> directionIds, List<Stop> stops) throws IOException, WebClientException {
        String url = this.config.getPositionEndPoint();
        HttpWebClient httpWebClient;
        // Agency id 1 selects the per-route bus path, and any other id selects the single train
        // path: with endpoint E and route id 42 the URL is E/TransitView/42 or E/TrainView.
        if ( route.getAgentId() == 1 ) {
            // bus
            url = String.format("%s/TransitView/%s", url, route.getRouteId());
            httpWebClient = HttpWebClient.createHttpGet(url);
            String data = httpWebClient.getOutput();
            return parseResponse(directionIds, data, stops);
        }
        else {
            url = url + "/TrainView";
            httpWebClient = HttpWebClient.createHttpGet(url);
            String data = httpWebClient.getOutput();
            // Both branches decode the body with the same TransitViewResponse shape, which reads
            // the vehicles from its "bus" key.
            return parseResponse(directionIds, data, stops);
        }
    }


    @Override
    public IVehicleHandler getVehicleHandler() {
        return this.vehicleHandler;
    }

    protected VehicleLocations parseResponse(Set<Integer> directionIds, String data, List<Stop> stops) {
        Gson gson = new Gson();
        TransitViewResponse response = gson.fromJson(data, TransitViewResponse.class);

        VehicleLocations vehicleLocations = new VehicleLocations(this.getVehicleHandler());
        // An empty body gives a null result from Gson, and a missing or empty bus list fails
        // isValid; either way the caller gets an empty collection, not an error.
        if (response != null && response.isValid()) {

            VehicleLocation vehicleLocation;
            for (TransitViewResponse.BusLoc busLoc : response.getBus()) {
                vehicleLocation = new VehicleLocation();
                // Only position and next stop id are copied; the feed's heading and direction are
                // not set on the location.
                vehicleLocation.setLocations(busLoc.getLat(), busLoc.getLng());
                vehicleLocation.setStopPointName(busLoc.getNext_stop_id());
                if (vehicleHandler.accept(vehicleLocation, stops)) {
                    vehicleLocations.addLocation(vehicleLocation);
                }
            }
        }
        return vehicleLocations;
    }

}
