/*
 * Renders a route's name badge, its description and its service-alert button in Android views. The
 * route text is the short name, or the long name when the short name is empty. renderRouteView
 * compares that text with the long name to decide whether the separate description line is worth
 * showing. renderAlert looks up an alert through the real-time service factory and hides the
 * button on every path that yields no alert. Subclasses reach the AppProperties obtained at
 * construction through getProps.
 */
package com.selsalin.nextbus.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.selsalin.nextbus.data.Route;
import com.selsalin.nextbus.data.ServiceAlert;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.realtime.AbstractRtServiceFactory;
import com.selsalin.nextbus.realtime.IBusAlertService;
import com.selsalin.nextbus.realtime.RtServiceFactoryBuilder;
import com.selsalin.nextbus.utils.AppProperties;

import java.io.IOException;

public abstract class BaseRouteDisplay implements IRouteDisplay
{
    private static final String TAG = BaseRouteDisplay.class.getName();
    private final Context context;
    private final AppProperties props;

    public BaseRouteDisplay(Context context)
    {
        this.context = context;
        props = AppProperties.getInstance(context);
    }

    @Override
    public String getRouteText(Route route)
    {
        // Returns "" for a null route. A route with short name "" and long name "Main St" gives
        // "Main St".
        String text = "";
        if (route != null)
        {
            text = route.getShortName();
            // Fall back to the long name when the route has no short name
            if (text.isEmpty())
            {
                text = getRouteDescription(route);
            }
        }

        return text;
    }

    @Override
    public String getRouteDescription(Route route)
    {
        String text = "";
        if (route != null)
        {
            text = route.getLongName();
        }

        return text;
    }

    @Override
    public void renderRouteView(Route route, TextView icon, TextView nameView, TextView description)
    {
        // A null route leaves all views unchanged.
        if (route == null)
        {
            return;
        }

        // The icon view is optional, but nameView is always written to and must not be null.
        if (icon != null) {
            icon.setCompoundDrawablesWithIntrinsicBounds(AgentIconFactory.createAgentDrawableSelector(context)
                                                                 .getRouteDisplayIcon(route.getAgentId()), null, null, null);
        }
        String name = getRouteText(route);
        nameView.setText(name);
        // Color.parseColor throws IllegalArgumentException if the route's text or background color
        // string is not a recognized color.
        nameView.setTextColor(Color.parseColor(route.getRouteTxtColor()));
        int color = Color.parseColor(route.getRouteBkColor());
        // Gives the name a rounded background, radius 15 on all corners, filled with the route's
        // background color.
        ShapeAppearanceModel shapeAppearanceModel = new ShapeAppearanceModel().toBuilder().setAllCorners(CornerFamily.ROUNDED,
                                                                                                         15.0F).build();
        MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable(shapeAppearanceModel);
        shapeDrawable.setFillColor(ColorStateList.valueOf(color));
        ViewCompat.setBackground(nameView, shapeDrawable);
        String descr = getRouteDescription(route);
        // When the name already is the long name, as happens when the short name is empty, the
        // description line is hidden so the same text isn't shown twice.
        if (!name.equals(descr) && (description != null))
        {
            description.setVisibility(View.VISIBLE);
            description.setText(descr);
        }
        else if (description != null)
        {
            description.setVisibility(View.GONE);
        }
    }

    /**
     * WARN and ALERT get their own icons; every other severity falls back to the info icon.
     */
    private Drawable getAlertIcon(ServiceAlert alert)
    {
        Drawable icon;
        switch (alert.getSeverity())
        {
            case WARN:
                icon = context.getDrawable(R.drawable.ic_warning);
                break;
            case ALERT:
                icon = context.getDrawable(R.drawable.ic_alert);
                break;
            default:
                icon = context.getDrawable(R.drawable.ic_info);
                break;
        }

        return icon;
    }

    @Override
    public void renderAlert(ImageButton alertView, Route route)
    {
        // Each branch that finds no factory, no alert service or no alert, or that hits an
        // IOException, hides the button, so it never keeps showing an alert from an earlier call.
        AbstractRtServiceFactory factory = RtServiceFactoryBuilder.create(context);
        if (factory != null)
        {
            try
            {
                IBusAlertService alertService = factory.createAlertService();
                if (alertService != null)
                {
                    ServiceAlert alert = alertService.getAlert(route);
                    if (alert != null)
                    {
                        alertView.setVisibility(View.VISIBLE);
                        // The message is kept as the view's tag. The click listener captures the
                        // same alert and icon to open a dialog titled with the severity name.
                        alertView.setTag(alert.getMessage(""));
                        final Drawable alertIcon = getAlertIcon(alert);
                        alertView.setBackground(alertIcon);
                        alertView.setOnClickListener(v -> {
                            new AlertDialog.Builder(context)
                                    .setMessage(alert.getMessage(""))
                                    .setTitle(alert.getSeverity().name())
                                    .setIcon(alertIcon)
                                    .create().show();
                        });
                    }
                    else
                    {
                        alertView.setVisibility(View.GONE);
                    }
                }
                else
                {
                    alertView.setVisibility(View.GONE);
                }
            }
            catch (IOException e)
            {
                Log.e(TAG, "renderAlert: ", e);
                alertView.setVisibility(View.GONE);
            }
        }
        else
        {
                alertView.setVisibility(View.GONE);
        }
    }

    public AppProperties getProps()
    {
        return props;
    }
}
