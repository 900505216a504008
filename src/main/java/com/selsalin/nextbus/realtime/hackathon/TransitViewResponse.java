/*
 * Gson target for the TransitView JSON body: a top-level "bus" array whose objects map onto
 * BusLoc. Field names must equal the JSON keys exactly, capitalised ones such as BlockID and
 * Offset included, because no name annotations are used; renaming a field leaves it unfilled
 * without any error. An absent numeric key leaves its field at 0, and an absent string stays null.
 */
package com.selsalin.nextbus.realtime.hackathon;

import java.util.List;

public class TransitViewResponse {
    /**
     * Null when the body has no "bus" key, so getBus can return null; callers check isValid before
     * iterating.
     */
    private List<BusLoc> bus;

    public List<BusLoc> getBus() {
        return bus;
    }


    /**
     * True only for a present, non-empty list: "bus": [] gives false, and the service then returns
     * no vehicles.
     */
    public boolean isValid() {
        return ((this.bus != null ) && (!this.bus.isEmpty()));
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing TransitViewResponse; Gson
     * creates one for each element of the bus array.
     */
    public class BusLoc {
        private String BlockID;
        private String	Direction;
        private String	estimated_seat_availability;
        private double heading;
        private String	label;
        private double	lat;
        /**
         * Declared int, so a fractional JSON number under this key, or under the other int keys,
         * makes Gson fail the whole parse rather than truncate.
         */
        private int late;
        private double	lng;
        /**
         * Copied into each VehicleLocation as its stop point name.
         */
        private String next_stop_id;
        private String	next_stop_name;
        private int	Offset;
        private int Offset_sec;
        private int	timestamp;
        private String	trip;
        private String VehicleId;

        public String getBlockID() {
            return BlockID;
        }

        public String getDirection() {
            return Direction;
        }

        public String getEstimated_seat_availability() {
            return estimated_seat_availability;
        }

        public double getHeading() {
            return heading;
        }

        public String getLabel() {
            return label;
        }

        public double getLat() {
            return lat;
        }

        public int getLate() {
            return late;
        }

        public double getLng() {
            return lng;
        }

        public String getNext_stop_id() {
            return next_stop_id;
        }

        public String getNext_stop_name() {
            return next_stop_name;
        }

        public int getOffset() {
            return Offset;
        }

        public int getOffset_sec() {
            return Offset_sec;
        }

        public int getTimestamp() {
            return timestamp;
        }

        public String getTrip() {
            return trip;
        }

        public String getVehicleId() {
            return VehicleId;
        }

        public void setBlockID(String blockID) {
            BlockID = blockID;
        }

        public void setDirection(String direction) {
            Direction = direction;
        }

        public void setEstimated_seat_availability(String estimated_seat_availability) {
            this.estimated_seat_availability = estimated_seat_availability;
        }

        public void setHeading(double heading) {
            this.heading = heading;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public void setLate(int late) {
            this.late = late;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public void setNext_stop_id(String next_stop_id) {
            this.next_stop_id = next_stop_id;
        }

        public void setNext_stop_name(String next_stop_name) {
            this.next_stop_name = next_stop_name;
        }

        public void setOffset(int offset) {
            Offset = offset;
        }

        public void setOffset_sec(int offset_sec) {
            Offset_sec = offset_sec;
        }

        public void setTimestamp(int timestamp) {
            this.timestamp = timestamp;
        }

        public void setTrip(String trip) {
            this.trip = trip;
        }

        public void setVehicleId(String vehicleId) {
            VehicleId = vehicleId;
        }
    }
}
