/*
 * Pairs a trip header string with its departure times for the UI, both assigned only in the
 * constructor and exposed through getters.
 */
package com.selsalin.nextbus.ui.model;

import com.selsalin.nextbus.data.TripDepartureTimes;

public class TripDepartureTimesModel {

    private TripDepartureTimes departureTimes;
    private String tripHeader;

    /**
     * Keeps both references as passed, without null checks.
     */
    public TripDepartureTimesModel(String tripHeader, TripDepartureTimes departureTimes) {
        this.tripHeader = tripHeader;
        this.departureTimes = departureTimes;
    }

    public TripDepartureTimes getDepartureTimes() {
        return departureTimes;
    }

    public String getTripHeader() {
        return tripHeader;
    }
}
