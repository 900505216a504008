/*
 * Fetches vehicle positions for one route from a vehicle-monitoring JSON endpoint, decodes the
 * body with Gson and keeps only vehicles moving in the requested directions. The endpoint and the
 * optional API key come from the ServiceProviderConfig at construction. The request and the parse
 * run one after the other on the calling thread, and parseResponse can also be called on its own
 * with a body that was already fetched.
 */
package com.selsalin.nextbus.realtime.siri;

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
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Set;

public class SiriRealTimeBusService implements IRealTimeBusService
{
    private String apiLevel = "basic";
    private String baseUrl;
    private String accessKey;
    private final int version = 2;
    private final IVehicleHandler vehicleHandler;

    public SiriRealTimeBusService(ServiceProviderConfig spc, IVehicleHandler vehicleHandler)
    {
        this.baseUrl = spc.getPositionEndPoint();
        this.accessKey = spc.getApiKey();
        this.vehicleHandler = vehicleHandler;
    }

    /**
     * Adds the key parameter only when a key is configured; without one the query has just
     * LineRef, the detail level "basic" and version 2.
     */
    private String getVehicleLocationUrl(String stopCode) throws UnsupportedEncodingException {
        return accessKey != null
                ? String.format("%s/vehicle-monitoring.json?key=%s&LineRef=%s&VehicleMonitoringDetailLevel=%s&version=%d",
                                baseUrl, accessKey, stopCode, apiLevel, version) :
                String.format("%s/vehicle-monitoring.json?LineRef=%s&VehicleMonitoringDetailLevel=%s&version=%d",
                              baseUrl, stopCode, apiLevel, version);
    }

    public VehicleLocations getRealTimeVehicleLocation(String agencyTag, Route route, Set<Integer> directionIds, List<Stop> stops) throws IOException, WebClientException {
        // The LineRef is the agency tag and the route id joined by an underscore, so agency "A"
        // with route id 7 gives "A_7".
        String url = getVehicleLocationUrl(agencyTag + "_" + route.getRouteId());
        HttpWebClient client = HttpWebClient.createHttpGet(url);
        return parseResponse(directionIds, client.getOutput());
    }

    protected VehicleLocations parseResponse(Set<Integer> directionIds, String output) {
        Gson gson = new Gson();
        SiriResponse response = gson.fromJson(output, SiriResponse.class);
        // An empty body makes Gson return null, and an invalid response skips the loop; in both
        // cases the caller gets an empty VehicleLocations rather than null.
        VehicleLocations result = new VehicleLocations(getVehicleHandler());
        if (response != null && response.isValid()) {
            for (SiriResponse.VehicleActivityItem item : response.getVehicleActivities()) {
                final VehicleLocation vehicleLocation = item.getVehicleLocation();
                // The request is already filtered by LineRef; keep only vehicles travelling in the requested directions.
                if (item.isTravellingTheSameDirection(directionIds))
                {
                    result.addLocation(vehicleLocation);
                }
            }
        }

        return result;
    }

    public IVehicleHandler getVehicleHandler() {
        return vehicleHandler;
    }
}
