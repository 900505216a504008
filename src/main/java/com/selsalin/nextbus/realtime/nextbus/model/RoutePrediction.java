/*
 * Holds the predicted trips for one route at one stop, along with the agency, route and stop
 * identifiers and a request status that tracks a fetch in progress.
 */
package com.selsalin.nextbus.realtime.nextbus.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoutePrediction implements Serializable
{
    private static final long serialVersionUID = -7047586072910681242L;

    /**
     * The setter accepts any value in any order; nothing here enforces the move from NOT_REQUESTED
     * to REQUESTING to RECEIVED_RESULT.
     */
    public enum RequestStatus
    {
        NOT_REQUESTED,
        REQUESTING,
        RECEIVED_RESULT
    }

    private String agent;
    private List<TripPrediction> predictions = new ArrayList<>();
    private String routeTag;
    /**
     * Null until setRouteTitleBecauseNoPrediction is called; the constructor never fills it.
     */
    private String routeTitleBecauseNoPrediction;
    private String routeTitle;
    private String stopTag;
    private String stopTitle;
    /**
     * Volatile, so a status written by one thread is seen by another thread reading it.
     */
    private volatile RequestStatus requestStatus = RequestStatus.NOT_REQUESTED;

    /**
     * The location argument becomes the stop tag, and title becomes the stop title.
     */
    public RoutePrediction(String agent, String routeTag, String routeTitle, String location, String title)
    {
        super();
        this.agent= agent;
        this.routeTitle = routeTitle;
        this.routeTag = routeTag;
        this.stopTag = location;
        this.stopTitle = title;
    }

    public String toString()
    {
        return "StopTag=" + stopTag + ", prediction=" + predictions.toString();
    }

    public String getAgent()
    {
         return agent;
    }

    public RequestStatus getRequestStatus()
    {
        return  requestStatus;
    }

    public String getRouteTag()
    {
        return routeTag;
    }

    public String getRouteTitle()
    {
        return routeTitle;
    }

    public String getRouteTitleBecauseNoPrediction()
    {
        return routeTitleBecauseNoPrediction;
    }

    public String getStopTag()
    {
        return  stopTag;
    }

    public String getStopTitle()
    {
        return  stopTitle;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object and in
     * toString.
     */
    public List<TripPrediction> getTripPrediction()
    {
        return predictions;
    }

    public void setRequestStatus(RequestStatus s)
    {
        requestStatus = s;
    }

    public void setRouteTitleBecauseNoPrediction(String s)
    {
        routeTitleBecauseNoPrediction = s;
    }

    public void setTripPrediction(List<TripPrediction> t)
    {
        predictions = t;
    }
}
