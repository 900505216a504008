/*
 * Binds one route at one stop to a row view and fills it in two stages. setStopAndRouteTitle draws
 * the stop name, route label and alert at once. requestPrediction starts a PredictionRequest that
 * loads the schedule and the closest realtime vehicle off the UI thread. onPostExecute then writes
 * the trip lines and vehicle text, but only when the holder still shows the same
 * RouteDepatureTimes object. fresh reruns the load for the rows on screen.
 */
package com.selsalin.nextbus.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selsalin.nextbus.data.DataAccessLayer;
import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.NextBusConfig;
import com.selsalin.nextbus.data.Route;
import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.data.Stop;
import com.selsalin.nextbus.data.TripDepartureTimes;
import com.selsalin.nextbus.data.VehicleLocation;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.realtime.IRealTimeBusService;
import com.selsalin.nextbus.realtime.RtServiceFactoryBuilder;
import com.selsalin.nextbus.utils.WebClientException;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Binds one route at one stop to a routestopfragment view: its title, then its schedule and its
 * closest vehicle, loaded in the background. The view's tag holds the holder.
 */
public class RouteStopViewHolder
{
    private static final String TAG = RouteStopViewHolder.class.getName();
    private final Activity activity;
    private final Context context;
    private final TextView stopName;
    private final TextView routeName;
    private final TextView routeDescription;
    private final ImageButton alertButton;
    private final LinearLayout tripList;
    private final TextView vehicleText;
    private final IRouteDisplay routeDisplay;
    /**
     * Holds the row last passed to requestPrediction; results for any other row are dropped, and
     * fresh reloads this one.
     */
    private RouteDepatureTimes shown;

    /**
     * withFavButton shows the row's own save/unsave button; a screen that has its own hides it.
     */
    public RouteStopViewHolder(Activity activity, Context context, View view, boolean withFavButton)
    {
        this.activity = activity;
        this.context = context;
        stopName = view.findViewById(R.id.txtStopName);
        routeName = view.findViewById(R.id.txtRouteName);
        routeDescription = view.findViewById(R.id.txtRouteDescription);
        alertButton = view.findViewById(R.id.btnAlert);
        tripList = view.findViewById(R.id.tripList);
        vehicleText = view.findViewById(R.id.txtVehicle);
        view.findViewById(R.id.btnFav).setVisibility(withFavButton ? View.VISIBLE : View.GONE);
        // The alert dialog needs the activity.
        routeDisplay = new RouteDisplay(activity);
        view.setTag(this);
    }

    public void setStopAndRouteTitle(RouteDepatureTimes dep)
    {
        stopName.setText(dep.getStop().getName());
        routeDisplay.renderRouteView(dep.getRoute(), routeName, routeName, routeDescription);
        routeDisplay.renderAlert(alertButton, dep.getRoute());
    }

    public void requestPrediction(RouteDepatureTimes dep)
    {
        // Set before the task starts, so an older task still running for this holder finds itself
        // stale when it finishes.
        shown = dep;
        new PredictionRequest(dep).execute();
    }

    /**
     * Requests again the predictions of the rows the list shows; callable from any thread.
     */
    public static void fresh(Activity activity, ListView list)
    {
        activity.runOnUiThread(() -> {
            // Only the list's child views are visited, that is, the rows currently laid out; items
            // scrolled away are not reloaded.
            for (int i = 0; i < list.getChildCount(); i++)
            {
                RouteStopViewHolder holder = (RouteStopViewHolder) list.getChildAt(i).getTag();
                holder.requestPrediction(holder.shown);
            }
        });
    }

    private String describe(VehicleLocation vehicle, DateFormat timeFormat)
    {
        List<String> parts = new ArrayList<>();
        // A negative count leaves out the stops part. A stops count together with an arrival gives
        // both texts joined by ", ", and neither gives an empty string.
        int stops = vehicle.getNumberOfStopsAwayFromSelectedStop();
        if (stops >= 0)
        {
            parts.add(context.getResources().getQuantityString(R.plurals.stops_away, stops, stops));
        }
        if (vehicle.getEstimatedArrivalTime() != null)
        {
            parts.add(context.getString(R.string.arrival, vehicle.getEstimatedArrivalTime().toString(timeFormat)));
        }
        return TextUtils.join(", ", parts);
    }

    private class PredictionRequest extends AsyncTask<Void, Void, VehicleLocation>
    {
        private final RouteDepatureTimes dep;
        /**
         * Taken once when the task is built, so the schedule query, the choice of closest vehicle
         * and the minute texts all use the same instant.
         */
        private final Date serverTime = NextBusConfig.currentDate();
        private Exception realtimeError;

        PredictionRequest(RouteDepatureTimes dep)
        {
            this.dep = dep;
        }

        @Override
        protected VehicleLocation doInBackground(Void... params)
        {
            Route route = dep.getRoute();
            Stop stop = dep.getStop();
            DataAccessLayer dataLayer = DataLayerFactory.getDataAccessLayer(context);
            // The schedule is stored on dep before any realtime work, so the trip lines still show
            // when there is no realtime service or the request fails.
            dep.setTripDepartureTimes(dataLayer.getTripDepartureTimes(route.getId(), stop.getId(), serverTime,
                                                                      NextBusConfig.maxTimePerTripForDisplay()));
            IRealTimeBusService service = RtServiceFactoryBuilder.create(context).createVehiclePositionService(route);
            if (service == null)
            {
                // With no realtime service for the route there is no vehicle, and onPostExecute
                // shows an empty vehicle text.
                return null;
            }
            // In DataAccessLayerTest, stop 2 of route 8 gives only direction 1 even though it
            // appears in both stored directions, so routeStops then holds only that direction's
            // stops.
            Set<Integer> directionIds = dataLayer.getDirectionIds(route.getId(), stop.getId());
            List<Stop> routeStops = dataLayer.getRouteStops(route.getId(), directionIds);
            try
            {
                return service.getRealTimeVehicleLocation(route.getAgencyTag(), route, directionIds, routeStops)
                              .getClosestVehicleInfo(serverTime, routeStops, stop, dep);
            }
            catch (IOException | WebClientException e)
            {
                Log.e(TAG, "requestPrediction: ", e);
                realtimeError = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(VehicleLocation vehicle)
        {
            // A recycled row may show another route by now.
            if (dep != shown)
            {
                return;
            }
            String min = context.getString(R.string.min);
            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
            // Cleared first so that a rebind or reload replaces the trip lines instead of adding
            // to them.
            tripList.removeAllViews();
            for (TripDepartureTimes trip : dep.getTripDepartureTimes())
            {
                // second holds the previous, next and later texts in that order, as
                // TripDepartureTimesTest shows; the three fill trip_departures after the headsign.
                List<String> texts = trip.getDepartureTime(serverTime, min, timeFormat).second;
                TextView tripView = new TextView(activity);
                tripView.setText(context.getString(R.string.trip_departures, trip.getTripHeadSign(), texts.get(0),
                                                   texts.get(1), texts.get(2)));
                tripList.addView(tripView);
            }
            if (realtimeError != null)
            {
                // A fetch error takes the place of the vehicle text; ErrorMessageDialog maps the
                // exception to a message resource.
                vehicleText.setText(ErrorMessageDialog.getErrorMessageResourceId(realtimeError));
            }
            else
            {
                vehicleText.setText(vehicle == null ? "" : describe(vehicle, timeFormat));
            }
        }
    }
}
