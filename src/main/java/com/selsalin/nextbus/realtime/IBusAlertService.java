package com.selsalin.nextbus.realtime;

import com.selsalin.nextbus.data.Route;
import com.selsalin.nextbus.data.ServiceAlert;

import java.io.IOException;

public interface IBusAlertService {

    /**
     * The route's current alert, or null when it has none.
     */
    ServiceAlert getAlert(Route route) throws IOException;
}
