/*
 * Feeds a ListView one row per route at a stop and keeps each row's save/unsave button in step
 * with the favourites database. getView inflates or reuses a row, binds it through a
 * RouteStopViewHolder and starts that row's prediction load. A button click goes to
 * toggleFavourite, which writes the database, updates the in-memory saved set and the button text,
 * then tells the optional listener.
 */
package com.selsalin.nextbus.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.selsalin.nextbus.data.DataAccessLayer;
import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.lib.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of routes at stops, each bound by a RouteStopViewHolder, with a save/unsave button.
 */
public class RouteListItemAdapter extends BaseAdapter
{
    private final Activity activity;
    private final Context context;
    private final List<RouteDepatureTimes> items;
    /**
     * Holds the rows that are favourites now; HashSet membership rests on the equals and hashCode
     * of RouteDepatureTimes.
     */
    private final Set<RouteDepatureTimes> saved = new HashSet<>();
    private FavItemChangedListener favItemChangeListener;

    /**
     * favourites: the rows are saved favourites, so their buttons start as "unsave".
     */
    public RouteListItemAdapter(Activity activity, Context context, boolean favourites, List<RouteDepatureTimes> items)
    {
        this.activity = activity;
        this.context = context;
        this.items = items;
        if (favourites)
        {
            // Every row is seeded as saved when the list shows favourites, so getView labels them
            // all unsave.
            saved.addAll(items);
        }
    }

    public void setFavItemChangeListener(FavItemChangedListener favItemChangeListener)
    {
        this.favItemChangeListener = favItemChangeListener;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        RouteStopViewHolder holder;
        if (view == null)
        {
            view = LayoutInflater.from(activity).inflate(R.layout.routestopfragment, parent, false);
            // The holder's constructor stores itself as the view's tag, which the else branch
            // reads back when the view is reused.
            holder = new RouteStopViewHolder(activity, context, view, true);
        }
        else
        {
            holder = (RouteStopViewHolder) view.getTag();
        }
        RouteDepatureTimes dep = items.get(position);
        holder.setStopAndRouteTitle(dep);
        // Each bind starts a new background load, including when a reused row is bound again.
        holder.requestPrediction(dep);
        Button favButton = view.findViewById(R.id.btnFav);
        favButton.setText(saved.contains(dep) ? R.string.unsave : R.string.save);
        // The listener is set again on every bind so that a reused button acts on the row it now
        // shows.
        favButton.setOnClickListener(v -> toggleFavourite(dep, favButton));
        return view;
    }

    private void toggleFavourite(RouteDepatureTimes dep, Button favButton)
    {
        DataAccessLayer dataLayer = DataLayerFactory.getDataAccessLayer(context);
        // remove returns true only when the row was saved, so one call both tests and unsaves.
        if (saved.remove(dep))
        {
            // Delete takes the stop then the route, while save takes the route then the stop, as
            // DataAccessLayerTest checks.
            dataLayer.deleteFavoriteRouteStop(dep.getStop().getId(), dep.getRoute().getId());
            favButton.setText(R.string.save);
        }
        else
        {
            dataLayer.saveFavoriteRouteStop(dep.getRoute().getId(), dep.getStop().getId());
            saved.add(dep);
            favButton.setText(R.string.unsave);
        }
        if (favItemChangeListener != null)
        {
            favItemChangeListener.onFavItemChanged();
        }
    }
}
