/*
 * Fetches real-time vehicle positions for one route from the public JSON feed and hands them to
 * ResponseParser, together with a NextBusDataHandler built from the requested direction ids and
 * the vehicle handler given at construction. The request is synchronous: the whole response body
 * is read into a string before parsing starts. Parser and response errors reach callers as
 * WebClientException.
 */
package com.selsalin.nextbus.realtime.nextbus;

import com.selsalin.nextbus.data.Route;
import com.selsalin.nextbus.data.Stop;
import com.selsalin.nextbus.data.VehicleLocations;
import com.selsalin.nextbus.realtime.IRealTimeBusService;
import com.selsalin.nextbus.realtime.IVehicleHandler;
import com.selsalin.nextbus.realtime.nextbus.model.NextBusResponseException;
import com.selsalin.nextbus.utils.HttpWebClient;
import com.selsalin.nextbus.utils.WebClientException;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

public class NextBusRealTimeBusService implements IRealTimeBusService
{
    private static final String REQ_ROUTE_MESSAGE          = "https://retro.umoiq.com/service/publicJSONFeed?command=messages&a=%s&r=%s";
    private static final String REQ_ROUTE_SCHEDULE         = "https://retro.umoiq.com/service/publicJSONFeed?command=predictions&a=%s&s=%s&r=%s";
    private static final String REQ_URL = "https://retro.umoiq.com/service/publicJSONFeed?";
    private static final String REQ_VEHICLE_LOCATIONS = "https://retro.umoiq.com/service/publicJSONFeed?command=vehicleLocations&a=%s&r=%s&t=%d";
    /**
     * Supplied by the constructor and passed unchanged to every parse, so the parsed locations go
     * to the caller's handler.
     */
    private final IVehicleHandler vehicleHandler;

    public NextBusRealTimeBusService(IVehicleHandler handler) {
        vehicleHandler = handler;
    }

    @Override
    public VehicleLocations getRealTimeVehicleLocation(String agencyTag, Route route, Set<Integer> directionIds, List<Stop> stops) throws IOException, WebClientException
    {
        // The t parameter is the current time in whole seconds, so 1,234,567 ms becomes 1234. The
        // route goes in by short name, not by id.
        String url = String.format(REQ_VEHICLE_LOCATIONS, agencyTag, route.getShortName(), System.currentTimeMillis() / 1000);
        HttpWebClient client = HttpWebClient.createHttpGet(url);
        StringReader reader = new StringReader(client.getOutput());
                ResponseParser parser = new ResponseParser();
        try
        {
            return parser.parseVehicleLocationInJson(reader, new NextBusDataHandler(directionIds), getVehicleHandler());
        }
        catch (XmlPullParserException | NextBusResponseException e)
        {
            throw new WebClientException();
        }
    }

    @Override
    public IVehicleHandler getVehicleHandler() {
        return vehicleHandler;
    }
}
