/*
 * Reads a JSON asset that maps agency ids, as strings, to ServiceProviderConfig objects and keeps
 * the result in a static map shared by every factory instance. Each construction reads the asset
 * again and replaces that map. Subclasses create the alert, trip-update and vehicle-position
 * services and fetch their provider settings through getServiceProviderConfig.
 */
package com.selsalin.nextbus.realtime;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selsalin.nextbus.data.Route;
import com.selsalin.nextbus.utils.AnalyticsHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.Map;

public abstract class AbstractRtServiceFactory {
    private static final String TAG = AbstractRtServiceFactory.class.getName();

    private final Context context;

    /**
     * Static, so the last successful load applies to all instances; if a read throws, the field
     * keeps an earlier load, or null if none succeeded.
     */
    protected static Map<String, ServiceProviderConfig> serviceProviderConfigMap;

    public AbstractRtServiceFactory(Context context) {
        this.context = context;
        try {
            serviceProviderConfigMap = getServiceProviderMap(context);
        } catch (IOException ex) {
            Log.e(TAG, "RtServiceFactory: failed to create RtServiceFactory", ex);
        }
    }

    public abstract IAlertHandler createAlertHandler();

    public abstract ITripUpdateHandler createTripUpdateHandler();

    public abstract IRealTimeBusService createVehiclePositionService(Route route);


    public abstract IBusAlertService createAlertService();

    public abstract ITripUpdateService createTripUpdateService();

    private Map<String, ServiceProviderConfig> getServiceProviderMap(Context context) throws IOException {
        Map<String, ServiceProviderConfig> payLoadMap = null;
        AssetManager assetManager = context.getAssets();
        try (InputStream inputStream = assetManager.open("bus_service_provider.json")) {
            Reader reader = new InputStreamReader(inputStream);
            // The anonymous TypeToken subclass keeps the generic map type at runtime, so Gson
            // builds ServiceProviderConfig values rather than plain maps.
            Type mapType = new TypeToken<Map<String, ServiceProviderConfig>>() {
            }.getType();
            payLoadMap = new Gson().fromJson(reader, mapType);
        }
        return payLoadMap;
    }

    public Context getContext() {
        return context;
    }

    protected ServiceProviderConfig getServiceProviderConfig(int agentId, Context context) throws IOException {

        if (serviceProviderConfigMap == null) {
            AnalyticsHelper.getInstance(context).logException("Cannot find provider map");
            return null;
        }
        // Keys are the agency id as decimal text, so agentId 7 looks up "7"; an id not in the
        // asset yields null.
        return serviceProviderConfigMap.get(String.valueOf(agentId));
    }
}
