/*
 * Builds realtime services by reflection from the class names in each agent's provider config, and
 * builds the GTFS-realtime alert service over the whole config map. The alert handler, trip update
 * handler and trip update service come back null. createVehiclePositionService makes the vehicle
 * handler first, then hands it to the feed service's constructor through newInstance.
 */
package com.selsalin.nextbus.realtime;

import android.content.Context;
import android.util.Log;

import com.selsalin.nextbus.data.Route;
import com.selsalin.nextbus.realtime.gtfs.GtfsRealTimeAlertService;

import java.io.IOException;
import java.lang.reflect.Constructor;

/**
 * Makes each agent's realtime service and vehicle handler from the classes its provider config names.
 */
public class RtServiceFactory extends AbstractRtServiceFactory {
    private static final String TAG = RtServiceFactory.class.getName();

    public RtServiceFactory(Context context) {
        super(context);
    }

    @Override
    public IAlertHandler createAlertHandler() {
        return null;
    }

    @Override
    public ITripUpdateHandler createTripUpdateHandler() {
        return null;
    }

    @Override
    public IRealTimeBusService createVehiclePositionService(Route route) {
        try {
            ServiceProviderConfig config = getServiceProviderConfig(route.getAgentId(), getContext());
            // No config means the agent has no realtime feed, reported as null.
            if (config == null) {
                return null;
            }
            // The handler is built with a null handler argument, so only the context and the
            // config can reach its constructor.
            IVehicleHandler handler = (IVehicleHandler) newInstance(config.getVehicleHandlerClassName(), config, null);
            return (IRealTimeBusService) newInstance(config.getFeedHandlerClassName(), config, handler);
        } catch (IOException | ReflectiveOperationException ex) {
            // Lookup and reflection failures are logged and become a null service, so callers see
            // them the same way as a missing config.
            Log.e(TAG, "createVehiclePositionService: cannot create the service of agent " + route.getAgentId(), ex);
            return null;
        }
    }

    @Override
    public IBusAlertService createAlertService() {
        // The whole map is passed; the service picks the config for each route when it is called.
        return new GtfsRealTimeAlertService(serviceProviderConfigMap);
    }

    @Override
    public ITripUpdateService createTripUpdateService() {
        return null;
    }

    /**
     * Uses the constructor whose parameters are all among (Context, ServiceProviderConfig,
     * IVehicleHandler), passing each the argument of its type.
     */
    private Object newInstance(String className, ServiceProviderConfig config, IVehicleHandler handler) throws ReflectiveOperationException {
        Class<?>[] types = {Context.class, ServiceProviderConfig.class, IVehicleHandler.class};
        Object[] values = {getContext(), config, handler};
        // Example: a constructor (ServiceProviderConfig, IVehicleHandler) gets [config, handler]
        // and matches 2 of 2; one of (Context, String) matches 1 of 2 and is skipped. A
        // no-argument constructor matches 0 of 0 and is taken too. getConstructors lists public
        // constructors in no fixed order, so when several fit, which one is used is not set.
        for (Constructor<?> constructor : Class.forName(className).getConstructors()) {
            Class<?>[] parameterTypes = constructor.getParameterTypes();
            Object[] args = new Object[parameterTypes.length];
            int matched = 0;
            for (int i = 0; i < parameterTypes.length; i++) {
                for (int j = 0; j < types.length; j++) {
                    // Types must be identical, not merely assignable, so a parameter declared as a
                    // supertype or subtype stays unfilled.
                    if (parameterTypes[i] == types[j]) {
                        args[i] = values[j];
                        matched++;
                    }
                }
            }
            if (matched == parameterTypes.length) {
                return constructor.newInstance(args);
            }
        }
        // Reached only when no public constructor fits.
        throw new NoSuchMethodException(className + ": no constructor of (Context, ServiceProviderConfig, IVehicleHandler)");
    }
}
