/*
 * Maps a SIRI vehicle-monitoring JSON answer, as Gson fills it, into VehicleLocation objects. The
 * nested private classes mirror the JSON tree Siri, ServiceDelivery, VehicleMonitoringDelivery,
 * VehicleActivity, MonitoredVehicleJourney, so field names must stay equal to the keys. A caller
 * checks isValid first, because getVehicleActivities walks the tree down to the delivery list
 * without null checks. Each activity then yields its location and can be filtered by direction.
 */
package com.selsalin.nextbus.realtime.siri;

import com.selsalin.nextbus.data.VehicleLocation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Gson model of a SIRI vehicle-monitoring answer. Field names are the JSON keys; Gson reads the
 * ISO-8601 times into the Date fields.
 */
public class SiriResponse
{
    private Body Siri;

    /**
     * Valid when the answer holds a vehicle-monitoring delivery.
     */
    public boolean isValid() {
        return Siri != null && Siri.ServiceDelivery != null && Siri.ServiceDelivery.VehicleMonitoringDelivery != null;
    }

    /**
     * The activities of every delivery.
     */
    public List<VehicleActivityItem> getVehicleActivities() {
        List<VehicleActivityItem> activities = new ArrayList<>();
        // Deliveries without a VehicleActivity list are skipped, so a valid answer with no
        // vehicles gives an empty list.
        for (Delivery delivery : Siri.ServiceDelivery.VehicleMonitoringDelivery) {
            if (delivery.VehicleActivity != null) {
                activities.addAll(delivery.VehicleActivity);
            }
        }
        return activities;
    }

    public static class VehicleActivityItem
    {
        private Journey MonitoredVehicleJourney;

        /**
         * Optional parts stay unset. A missing Bearing is marked with setNoBearing. Stop name and
         * times are copied only when MonitoredCall is present, and distances only when its
         * Extensions.Distances is present as well.
         */
        public VehicleLocation getVehicleLocation() {
            Journey journey = MonitoredVehicleJourney;
            VehicleLocation location = new VehicleLocation();
            location.setId(journey.VehicleRef);
            location.setLocations(journey.VehicleLocation.Latitude, journey.VehicleLocation.Longitude);
            if (journey.Bearing != null) {
                location.setBearing(journey.Bearing);
            } else {
                location.setNoBearing();
            }
            Call call = journey.MonitoredCall;
            if (call != null) {
                location.setStopPointName(call.StopPointRef);
                location.setAimedArrivalTime(call.AimedArrivalTime);
                location.setExpectedArrivalTime(call.ExpectedArrivalTime);
                if (call.Extensions != null && call.Extensions.Distances != null) {
                    location.setDistanceFromStop(call.Extensions.Distances.DistanceFromCall);
                    location.setNumberOfStopsAway(call.Extensions.Distances.StopsFromCall);
                }
            }
            return location;
        }

        /**
         * False when the journey has no DirectionRef, so a vehicle of unknown direction never
         * counts as going the same way. For example, DirectionRef 1 with ids {0, 1} gives true.
         */
        public boolean isTravellingTheSameDirection(Set<Integer> directionIds) {
            return MonitoredVehicleJourney.DirectionRef != null && directionIds.contains(MonitoredVehicleJourney.DirectionRef);
        }
    }

    private static class Body
    {
        private ServiceDeliveryItem ServiceDelivery;
    }

    private static class ServiceDeliveryItem
    {
        private List<Delivery> VehicleMonitoringDelivery;
    }

    private static class Delivery
    {
        private List<VehicleActivityItem> VehicleActivity;
    }

    private static class Journey
    {
        private String VehicleRef;
        /**
         * Given as a string, e.g. "1"; Gson parses it.
         */
        private Integer DirectionRef;
        private Coordinates VehicleLocation;
        private Double Bearing;
        private Call MonitoredCall;
    }

    private static class Coordinates
    {
        private double Latitude;
        private double Longitude;
    }

    private static class Call
    {
        private String StopPointRef;
        private Date AimedArrivalTime;
        private Date ExpectedArrivalTime;
        private CallExtensions Extensions;
    }

    private static class CallExtensions
    {
        private Distances Distances;
    }

    private static class Distances
    {
        /**
         * These are primitives, so a key missing inside Distances leaves the value at 0.
         */
        private double DistanceFromCall;
        private int StopsFromCall;
    }
}
