package com.selsalin.nextbus.ui;

import android.content.Context;

/**
 * The route label as BaseRouteDisplay draws it.
 */
public class RouteDisplay extends BaseRouteDisplay
{
    public RouteDisplay(Context context)
    {
        super(context);
    }
}
