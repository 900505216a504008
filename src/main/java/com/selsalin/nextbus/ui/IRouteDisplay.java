package com.selsalin.nextbus.ui;

import android.widget.ImageButton;
import android.widget.TextView;

import com.selsalin.nextbus.data.Route;

/**
 * How a route's label and its service alert are shown.
 */
public interface IRouteDisplay
{
    String getRouteText(Route route);

    String getRouteDescription(Route route);

    void renderRouteView(Route route, TextView icon, TextView nameView, TextView description);

    void renderAlert(ImageButton alertView, Route route);
}
