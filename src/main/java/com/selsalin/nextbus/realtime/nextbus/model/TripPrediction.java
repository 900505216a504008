/*
 * Collects the predictions for one trip in the order they are added, with a title that stays null
 * until setTripTitle is called.
 */
package com.selsalin.nextbus.realtime.nextbus.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TripPrediction implements Serializable
{
    private static final long serialVersionUID = 3006346960122464993L;
    /**
     * Starts empty and is never replaced; getPredictions returns this same list, so callers can
     * read and change it directly.
     */
    private List<Prediction> predictions = new ArrayList<>();
    private String tripTitle;

    public void addPrediction(Prediction p) {
        predictions.add(p);
    }

    public void addPrediction(int s, int m) {
        predictions.add(new Prediction(s,m));
    }

    @Override
    public String toString() {
        return "trip=" + tripTitle + ", predictions=" +
               predictions.toString();
    }

    public List<Prediction> getPredictions() {
        return predictions;
    }

    public String getTripTitle() {
        return tripTitle;
    }

    public void setTripTitle(String tripTitle) {
        this.tripTitle = tripTitle;
    }
}
