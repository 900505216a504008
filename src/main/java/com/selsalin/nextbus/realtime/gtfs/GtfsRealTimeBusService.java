/*
 * Downloads a GTFS-realtime protobuf feed from the configured vehicle-position endpoint and turns
 * the entities that match the requested route and directions into a VehicleLocations collection.
 * getRealTimeVehicleLocation opens the URL and parses the FeedMessage.
 * handleVehiclePositionMessage then filters the entities, builds a VehicleLocation for each match
 * and lets the injected IVehicleHandler decide, against the stop list, whether to keep it.
 * Subclasses can override convertBearing to change bearings before they are stored.
 */
package com.selsalin.nextbus.realtime.gtfs;

import android.content.Context;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.transit.realtime.GtfsRealtime;
import com.selsalin.nextbus.data.Route;
import com.selsalin.nextbus.data.Stop;
import com.selsalin.nextbus.data.VehicleLocation;
import com.selsalin.nextbus.data.VehicleLocations;
import com.selsalin.nextbus.realtime.IRealTimeBusService;
import com.selsalin.nextbus.realtime.IVehicleHandler;
import com.selsalin.nextbus.realtime.ServiceProviderConfig;
import com.selsalin.nextbus.utils.AnalyticsHelper;
import com.selsalin.nextbus.utils.WebClientException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Set;

public class GtfsRealTimeBusService implements IRealTimeBusService {


    private Context context;

    private ServiceProviderConfig config;
    private final IVehicleHandler vehicleHandler;

    public GtfsRealTimeBusService(Context context, ServiceProviderConfig config, IVehicleHandler vehicleHandler) {
        this.context = context;
        this.config = config;
        this.vehicleHandler = vehicleHandler;
    }

    @Override
    public VehicleLocations getRealTimeVehicleLocation(String providerName, Route route, Set<Integer> directionIds, List<Stop> stops) throws IOException, WebClientException {

        URL url = new URL(this.config.getPositionEndPoint());
        // Connection and read errors propagate to the caller as IOException; only a malformed
        // protobuf payload is caught below.
        try (InputStream in = url.openStream()) {
            GtfsRealtime.FeedMessage feedMessage = GtfsRealtime.FeedMessage.parseFrom(in);
            return handleVehiclePositionMessage(route, directionIds, stops, feedMessage);
        } catch (InvalidProtocolBufferException e) {
            AnalyticsHelper.getInstance(this.context).logException("failed to get rt vehicle position from URL " + this.config.getPositionEndPoint(), e);
            return new VehicleLocations(getVehicleHandler());
        }
    }

    protected VehicleLocations handleVehiclePositionMessage(Route route, Set<Integer> directionIds, List<Stop> stops, GtfsRealtime.FeedMessage feedMessage) {
        VehicleLocations vehicleLocations = new VehicleLocations(this.getVehicleHandler());
        VehicleLocation vehicleLocation;
        for (GtfsRealtime.FeedEntity entity : feedMessage.getEntityList()) {
            GtfsRealtime.VehiclePosition vehiclePosition = entity.getVehicle();
            if (vehiclePosition == null) continue;
            GtfsRealtime.Position position = vehiclePosition.getPosition();
            String stopPointName = vehiclePosition.getStopId();
            GtfsRealtime.TripDescriptor tripDescriptor = vehiclePosition.getTrip();

            // Protobuf getters return empty defaults rather than null, so an entity without a
            // vehicle, or a vehicle whose trip has neither trip id nor route id, is dropped here.
            if ((!tripDescriptor.hasTripId()) && !tripDescriptor.hasRouteId()) {
                continue;
            }
            // A vehicle identified only by trip id skips this route check and is kept unless its
            // direction fails below.
            if (tripDescriptor.hasRouteId() && !tripDescriptor.getRouteId().equals(route.getRouteId())) {
                continue;
            }
            // With directionIds {0}, a vehicle on direction 1 is skipped, but one whose trip has
            // no direction id passes.
            if (tripDescriptor.hasDirectionId() && !directionIds.contains(tripDescriptor.getDirectionId())) {
                continue;
            }

            vehicleLocation = new VehicleLocation();
            // A missing position gives 0.0 for both coordinates, from the protobuf defaults.
            vehicleLocation.setLocations(position.getLatitude(), position.getLongitude());

            if (position.hasBearing()) {
                vehicleLocation.setBearing(convertBearing(position.getBearing()));
            } else {
                vehicleLocation.setNoBearing();
            }

            vehicleLocation.setStopPointName(stopPointName);

            // The handler makes the final choice using the stop list; a rejected vehicle is
            // dropped without logging.
            if (this.vehicleHandler.accept(vehicleLocation, stops)) {
                vehicleLocations.addLocation(vehicleLocation);
            }
        }
        return vehicleLocations;
    }


    /**
     * Returns its input unchanged; a subclass can override it to adjust the feed's bearing before
     * it is stored.
     */
    protected double convertBearing(double bearing) {
        // no conversion.
        return bearing;
    }

    public ServiceProviderConfig getConfig() {
        return this.config;
    }

    @Override
    public IVehicleHandler getVehicleHandler() {
        return this.vehicleHandler;
    }


}
