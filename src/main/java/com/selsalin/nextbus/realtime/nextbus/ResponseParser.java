/*
 * Turns a vehicleLocations answer into VehicleLocations. Gson maps the answer onto private mirror
 * classes, an Error object becomes NextBusResponseException, and the vehicle value is turned into
 * an array. Vehicles outside the requested directions are dropped and the rest are copied into
 * VehicleLocation objects. Any JSON problem surfaces as XmlPullParserException.
 */
package com.selsalin.nextbus.realtime.nextbus;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.selsalin.nextbus.data.VehicleLocation;
import com.selsalin.nextbus.data.VehicleLocations;
import com.selsalin.nextbus.realtime.IVehicleHandler;
import com.selsalin.nextbus.realtime.nextbus.model.NextBusResponseException;

import java.io.Reader;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the publicJSONFeed answers. That feed gives every value as a string, and a list of one
 * as the object itself.
 */
public class ResponseParser
{
    /**
     * A Gson instance can be reused, so each parser keeps one.
     */
    private final Gson gson = new Gson();

    private static class Feed
    {
        /**
         * Kept as a raw JsonElement because the feed sends either an array or a single object.
         */
        private JsonElement vehicle;
        /**
         * Named to match the feed's capitalised "Error" key, since Gson maps by field name.
         */
        private FeedError Error;
    }

    private static class FeedError
    {
        private String content;
    }

    private static class Vehicle
    {
        private String id;
        /**
         * Gson also reads numeric fields from quoted strings, which is how this feed's values
         * arrive.
         */
        private double lat;
        private double lon;
        private double heading;
        private double speedKmHr;
        /**
         * A missing key leaves 0 here; a missing heading also leaves 0, which then reads as a real
         * bearing.
         */
        private int secsSinceReport;
        private String dirTag;
    }

    /**
     * A negative heading means the feed has none.
     */
    public VehicleLocations parseVehicleLocationInJson(Reader reader, NextBusDataHandler dataHandler, IVehicleHandler vehicleHandler) throws XmlPullParserException, NextBusResponseException
    {
        Vehicle[] vehicles;
        try
        {
            // fromJson returns null for empty input, which is reported as a parse failure.
            Feed feed = gson.fromJson(reader, Feed.class);
            if (feed == null)
            {
                throw new XmlPullParserException("empty vehicleLocations feed");
            }
            if (feed.Error != null)
            {
                throw new NextBusResponseException(feed.Error.content);
            }
            if (feed.vehicle == null)
            {
                vehicles = new Vehicle[0];
            }
            else if (feed.vehicle.isJsonArray())
            {
                // Example: "vehicle":[{...},{...}] gives two entries, while "vehicle":{...} gives
                // one.
                vehicles = gson.fromJson(feed.vehicle, Vehicle[].class);
            }
            else
            {
                vehicles = new Vehicle[] {gson.fromJson(feed.vehicle, Vehicle.class)};
            }
        }
        catch (JsonParseException e)
        {
            // Keeps the Gson exception as the cause so its details stay visible.
            throw new XmlPullParserException(e.getMessage(), null, e);
        }

        VehicleLocations result = new VehicleLocations(vehicleHandler);
        for (Vehicle vehicle : vehicles)
        {
            // A vehicle without a dirTag that carries a requested direction is dropped.
            if (!dataHandler.isRequestedDirection(vehicle.dirTag))
            {
                continue;
            }
            VehicleLocation location = new VehicleLocation();
            location.setId(vehicle.id);
            location.setLocations(vehicle.lat, vehicle.lon);
            if (vehicle.heading < 0)
            {
                location.setNoBearing();
            }
            else
            {
                location.setBearing(vehicle.heading);
            }
            location.setSpeed(vehicle.speedKmHr);
            location.setSecSinceReport(vehicle.secsSinceReport);
            result.addLocation(location);
        }
        return result;
    }
}
