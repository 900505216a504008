/*
 * Adapter for a RecyclerView in which each row is one trip: a colored header with the trip's title
 * above an inner ListView of its departure times. The header colors are set through setters and
 * applied once, when a row holder is created. Binding only changes the header text and builds a
 * new TripScheduleItemAdapter2 from a copy of the trip's times. A null trip list shows as no rows.
 */
package com.selsalin.nextbus.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selsalin.nextbus.data.Time;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.ui.model.TripDepartureTimesModel;

import java.util.ArrayList;
import java.util.List;

public class TripDepartureTimeRecyclerViewAdapter extends RecyclerView.Adapter<TripDepartureTimeRecyclerViewAdapter.ItemRowHolder>
{
    /**
     * Kept by reference, so later changes to the caller's list show up only after the adapter is
     * notified.
     */
    private final List<TripDepartureTimesModel> allTrips;
    private final Context context;
    private String tripHeaderBkColor;
    private String tripHeaderTextColor;

    public TripDepartureTimeRecyclerViewAdapter(List<TripDepartureTimesModel> alltrips, Context context)
    {
        this.allTrips = alltrips;
        this.context = context;
    }

    public static class ItemRowHolder extends RecyclerView.ViewHolder
    {
        protected TextView tripHeader;
        protected ListView tripTimes;

        public ItemRowHolder(View view, String tripHeaderBkColor, String tripHeaderTextColor)
        {
            super(view);

            this.tripHeader = view.findViewById(R.id.trip_header);
            // Both colors must be set before the first holder is created, because they are parsed
            // here and a null or malformed string makes Color.parseColor fail. Holders that
            // already exist keep their old colors.
            tripHeader.setTextColor(Color.parseColor(tripHeaderTextColor));
            GuiRenderHelper.setRoundedCorner(tripHeader, tripHeaderBkColor);
            this.tripTimes = view.findViewById(R.id.fullScheduleList);
        }
    }

    @Override
    public TripDepartureTimeRecyclerViewAdapter.ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View view = LayoutInflater.from(context)
                                  .inflate(R.layout.trip_departure_time_recycler_view_item, viewGroup, false);
        return new ItemRowHolder(view, tripHeaderBkColor, tripHeaderTextColor);
    }

    @Override
    public void onBindViewHolder(ItemRowHolder itemRowHolder, int i)
    {
        if (allTrips == null)
        {
            return;
        }
        TripDepartureTimesModel model = allTrips.get(i);
        itemRowHolder.tripHeader.setText(model.getTripHeader());
        List<Time> times = model.getDepartureTimes().getDepartureTimes();

        // A copy, so the item adapter does not share the model's list.
        ArrayList<Time> items = new ArrayList<>(times);

        final TripScheduleItemAdapter2 itemAdapter = new TripScheduleItemAdapter2(context, items);
        itemRowHolder.tripTimes.setAdapter(itemAdapter);
    }

    @Override
    public int getItemCount()
    {
        return allTrips == null ? 0 : allTrips.size();
    }

    public void setTripHeaderBkColor(String tripHeaderBkColor)
    {
        this.tripHeaderBkColor = tripHeaderBkColor;
    }

    public void setTripHeaderTextColor(String tripHeaderTextColor)
    {
        this.tripHeaderTextColor = tripHeaderTextColor;
    }
}
