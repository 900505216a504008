/*
 * Holds one provider's settings as read from the JSON asset: three feed endpoint URLs, an API key
 * and two handler class names. Gson fills these fields directly by matching JSON keys to field
 * names, so renaming a field changes which key is read. A key missing from the JSON leaves its
 * field null.
 */
package com.selsalin.nextbus.realtime;

public class ServiceProviderConfig {

    private String alertEndPoint;
    private String apiKey;
    /**
     * Kept only as text; nothing in this class loads or checks the named class.
     */
    private String feedHandlerClassName;
    private String positionEndPoint;
    private String tripUpdatesEndPoint;
    private String vehicleHandlerClassName;

    public String getAlertEndPoint() {
        return alertEndPoint;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getFeedHandlerClassName() {
        return feedHandlerClassName;
    }

    public String getPositionEndPoint() {
        return positionEndPoint;
    }

    public String getTripUpdatesEndPoint() {
        return tripUpdatesEndPoint;
    }

    public String getVehicleHandlerClassName() {
        return vehicleHandlerClassName;
    }

    public void setAlertEndPoint(String alertEndPoint) {
        this.alertEndPoint = alertEndPoint;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setFeedHandlerClassName(String feedHandlerClassName) {
        this.feedHandlerClassName = feedHandlerClassName;
    }

    public void setPositionEndPoint(String positionEndPoint) {
        this.positionEndPoint = positionEndPoint;
    }

    public void setTripUpdatesEndPoint(String tripUpdatesEndPoint) {
        this.tripUpdatesEndPoint = tripUpdatesEndPoint;
    }

    public void setVehicleHandlerClassName(String vehicleHandlerClassName) {
        this.vehicleHandlerClassName = vehicleHandlerClassName;
    }


}
