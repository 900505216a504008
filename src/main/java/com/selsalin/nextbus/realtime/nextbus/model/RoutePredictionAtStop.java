/*
 * Pairs a stop with the route predictions at it. The list stays null until setRoutePredictions is
 * called, so readers must check for null.
 */
package com.selsalin.nextbus.realtime.nextbus.model;

import com.selsalin.nextbus.data.Stop;

import java.io.Serializable;
import java.util.List;

public class RoutePredictionAtStop implements Serializable
{
    private static final long serialVersionUID = 5371868401525375687L;

    private Stop stop;
    private List<RoutePrediction> routePredictions;

    public RoutePredictionAtStop(Stop stop)
    {
        super();
        this.stop = stop;
    }

    public List<RoutePrediction> getRoutePredictions()
    {
        return routePredictions;
    }

    public Stop getStop()
    {
        return stop;
    }

    /**
     * Stores the given list reference as it is.
     */
    public void setRoutePredictions(List<RoutePrediction> p)
    {
        routePredictions = p;
    }
}
