/*
 * Shows one route at one stop, taken from the ROUTE_ID and STOP_ID extras of the activity's
 * intent, with a button that adds the pair to the favourites or removes it.
 * populateRouteStopInfo() inflates a route-stop row, lets RouteStopViewHolder fill its titles and
 * request predictions, and appends the row to the info layout. It then labels the button from
 * isThisFavorate(). saveFavorate() uses the same check to choose between delete and save, then
 * relabels the button.
 */
package com.selsalin.nextbus.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selsalin.nextbus.data.DataAccessLayer;
import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.Route;
import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.data.Stop;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.utils.Logger;

import java.util.Date;
import java.util.List;

public class RouteInfoFragment extends Fragment {
	private static final String TAG = "RouteInfoFragment";
	private View fragmentView = null;
	
	private int routeId;
	private int stopId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.debug(TAG,"create for the first time");
		View fragView = inflater.inflate(R.layout.routeinfofragment,
				container, false);
		this.fragmentView = fragView;
		fragView.findViewById(R.id.btnAddFav).setOnClickListener(v -> saveFavorate());
		Intent intent = getActivity().getIntent();
		// A missing extra yields 0, which is then passed to getStop() and getRoute() like any
		// other id.
		routeId = intent.getIntExtra("ROUTE_ID", 0);
		stopId = intent.getIntExtra("STOP_ID", 0);
		populateRouteStopInfo(fragView.findViewById(R.id.routeInfoLayout));

		return fragView;
	}

	@Override
	public void onPause() {
		Logger.debug(TAG,"OnPause");
		super.onPause();
	}

	@Override
	public void onStart() {
		Logger.debug(TAG,"OnStart");
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Logger.debug(TAG,"onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	public void forceRefresh() {
		Logger.info(TAG, "force refresh NearbyFragment");
		LinearLayout routeInfoLayout = getActivity().findViewById(R.id.routeInfoLayout);
		if (routeInfoLayout != null) {
			// Old rows are cleared first, because populateRouteStopInfo() only appends.
			routeInfoLayout.removeAllViews();
			this.populateRouteStopInfo(routeInfoLayout);
		}
	}
	
	public void saveFavorate(){
		
		Context context= getActivity().getApplicationContext();
		DataAccessLayer dataLayer =  DataLayerFactory.getDataAccessLayer(context);
		// Acts as a toggle: the favourite state is read again from the data layer on each click
		// instead of being kept in a field.
		if (this.isThisFavorate())
		{
			dataLayer.deleteFavoriteRouteStop(stopId, routeId);
			this.changeFavButtonBackgroudn(false);
		}
		else
		{
			dataLayer.saveFavoriteRouteStop(routeId, stopId);
			this.changeFavButtonBackgroudn(true);
		}
	}

	protected boolean isThisFavorate() {
		Context context= getActivity().getApplicationContext();
		DataAccessLayer dataLayer =  DataLayerFactory.getDataAccessLayer(context);
		// The state is found by scanning the whole favourites list for an entry that matches both
		// routeId and stopId. The list is fetched with 10, the current date and a null location as
		// arguments.
		List<RouteDepatureTimes> favList = dataLayer.getFavStopInfo(10, new Date(), null);
		
		for(RouteDepatureTimes entry : favList)
		{
			if((entry.getRoute().getId()==routeId)&&(entry.getStop().getId()==stopId))
			{
				return true; 
			} 
		}	

		return false;
	}

	protected void changeFavButtonBackgroudn(boolean isFav) {
		Button addFavButton = fragmentView.findViewById(R.id.btnAddFav);
		// The label names the action the next click will take, so a pair that is already a
		// favourite shows unsave.
		if(isFav)
			addFavButton.setText(R.string.unsave);
		else
			addFavButton.setText(R.string.save);
	}
	
	protected void populateRouteStopInfo(LinearLayout routeInfoLayout) {
		Logger.debug(TAG,"create route info fragment for route %d and stop %d", routeId, stopId);
		Activity activity = this.getActivity();
		if (activity == null) {
			return;
		}
		
		Context context = activity.getApplicationContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		// The row is inflated without a parent, so it is attached explicitly with addView() below.
		View layout = inflater.inflate(R.layout.routestopfragment, null);
		RouteStopViewHolder holder = new RouteStopViewHolder(activity, context, layout, false);
		
		DataAccessLayer dataLayer = DataLayerFactory.getDataAccessLayer(context);
		// the stop information is required to build the view
		
		Stop stop = dataLayer.getStop(stopId);
		// Without a stop, nothing is added and the button label is left as it was.
		if (stop == null) {
			Logger.error(TAG, "Cannot get stop for stopTag %d", stopId);
			return;
		}
		Route route = dataLayer.getRoute(routeId);		
		RouteDepatureTimes dep = new RouteDepatureTimes(stop, route);
		holder.setStopAndRouteTitle(dep);
		holder.requestPrediction(dep);
		routeInfoLayout.addView(layout);
		this.changeFavButtonBackgroudn(this.isThisFavorate());
	}
}
