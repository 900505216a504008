/*
 * Lists stops around the device's position and keeps the list current as the position changes. The
 * fragment is itself the LocationListener: it is registered in onCreateView() and removed in
 * onDestroyView(). Location events pass through LocationListenerHelper, and a relevant change
 * starts AsyncNearbyStopRequest. That task builds a search box with LocationHelper.getNearby(),
 * asks the data layer for the stops inside it and records the location it used in _currLocation.
 * onResume() compares that value with the latest fix to decide whether to reload.
 */
package com.selsalin.nextbus.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selsalin.nextbus.data.DataAccessLayer;
import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.GeoCoordinate;
import com.selsalin.nextbus.data.NextBusConfig;
import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.location.LocationHelper;
import com.selsalin.nextbus.location.LocationListenerHelper;
import com.selsalin.nextbus.utils.Logger;

import java.util.List;

/**
 * This class provides functions to process the information for nearby stops.
 */
public class NearByFragment extends Fragment implements LocationListener {
	private View _nearbyFragment;
	private LocationHelper _location;
	private final static String TAG = "NearByFragment";
	private final LocationListenerHelper _listenerHelper = new LocationListenerHelper();
	/**
	 * Written by the background task and read on the main thread in onResume(), hence volatile. It
	 * stays null until the first query that finds a location, and that forces a load on the first
	 * resume.
	 */
	private volatile GeoCoordinate _currLocation = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_location = new LocationHelper();
		_location.init(this.getActivity());
		// Must come after init(), because addListener() does nothing when no provider was chosen.
		_location.addListener(this);

		_nearbyFragment = inflater.inflate(R.layout.nearbyfragment, container,
				false);
		return _nearbyFragment;
	}

	@Override
	public void onDestroyView() {
		// The listener added in onCreateView() goes with the view.
		((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "OnResume - check if current location is changed");
		// Reloads when no query has completed yet, or when the last known location is no longer
		// virtually the same as the one last queried.
		if (_currLocation == null
				|| !_currLocation.isVirtuallyTheSameLocation(_location
						.getLastKnownLocation())) {
			Log.d(TAG, "OnResume - current location changed");
			populateNearByStops(_nearbyFragment, true);
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.d(TAG, "OnStart");
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	public void loadMoreNearbyStops() {
		populateNearByStops(_nearbyFragment, false);
	}

	private void populateNearByStops(View nearbyFragment, boolean reset) {
		showStopList(false);
		Activity activity = this.getActivity();
		if (activity != null) {
			new AsyncNearbyStopRequest(activity).execute();
		}
	}

	ListView getStopList() {
		return _nearbyFragment.findViewById(R.id.stopList);
	}

	protected void showStopList(final boolean show) {
		if (this.getActivity() == null) {
			return;
		}
		this.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View progressBar = getActivity().findViewById(
						R.id.progressLoading);
				// Despite its name, this toggles the progress bar: show=false makes it VISIBLE
				// while loading, and show=true hides it once results arrive. Posting through
				// runOnUiThread lets callers run on any thread.
				int visibility = show ? View.INVISIBLE : View.VISIBLE;
				progressBar.setVisibility(visibility);
			}

		});

	}

	@Override
	public void onLocationChanged(Location location) {
		// A new query starts only when LocationListenerHelper reports the change as relevant.
		if (_listenerHelper.onLocationChanged(location, _location)) {
			populateNearByStops(_nearbyFragment, true);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		_listenerHelper.onProviderDisabled(provider, _location);
	}

	@Override
	public void onProviderEnabled(String provider) {
		_listenerHelper.onProviderEnabled(provider, _location);
		// Enabling a provider always triggers a reload, whatever the helper does with the event.
		populateNearByStops(_nearbyFragment, true);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		_listenerHelper.onStatusChanged(provider, status, extras, _location);
	}

	public void forceRefresh() {
		Logger.info(TAG, "force refresh NearbyFragment");
		Activity activity = this.getActivity();
		if (activity == null) {
			return;
		}
		RouteStopViewHolder.fresh(activity, _nearbyFragment.findViewById(R.id.stopList));
	}

	class AsyncNearbyStopRequest extends
			AsyncTask<Void, Void, List<RouteDepatureTimes>> {

		private Throwable error = null;
		private final Context ctx;

		public AsyncNearbyStopRequest(Context ctx) {
			this.ctx = ctx;
		}

		public void execute() {
			this.execute((Void) null);
		}

		@Override
		protected void onPreExecute() {
			showStopList(false); // show the progress indicator
			super.onPreExecute();
		}

		@Override
		protected List<RouteDepatureTimes> doInBackground(Void... params) {
			Logger.info(TAG, "execute AsyncNearbyStopScheduleRequests");
			/**
			 * 1. Get last known location 2. Call the data access layer to get
			 * the routedepatureTimes.
			 */
			GeoCoordinate loc = _location.getLastKnownLocation();

			Log.d(TAG, "run - check if current location is changed");
			Log.d(TAG, "current location changed");
			// The box comes from a separate getLastKnownLocation() call with RANGE on both axes.
			// Null here means no location at all, and the task ends without setting error.
			Pair<GeoCoordinate, GeoCoordinate> nearbyCoord = _location
					.getNearby();
			if (nearbyCoord == null) {
				return null;
			}
			// Recorded only once bounds exist, so a lookup with no location keeps the previous
			// value for onResume() to compare against.
			_currLocation = loc;
			GeoCoordinate southWest = nearbyCoord.first;
			GeoCoordinate northEast = nearbyCoord.second;

			try {
				DataAccessLayer dataLayer = DataLayerFactory
						.getDataAccessLayer(this.ctx);
				List<RouteDepatureTimes> rtd = dataLayer
						.getNearbyStopsAndRoutes(NextBusConfig.maxStopArraySize(),
								southWest, northEast, loc);
				Log.d(TAG,
						String.format("Found %d stop info between (%s),(%s)",
								rtd.size(), southWest.toString(),
								northEast.toString()));
				return rtd;
			} catch (RuntimeException e) {
				error = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<RouteDepatureTimes> routeStopDeps) {
			Logger.debug(TAG, "onPostExecute");
			showStopList(true);
			/**
			 * Show exception when error is not null
			 */
			if (error != null) {
				ErrorMessageDialog msg = new ErrorMessageDialog();
				msg.setThrowable(error);
				msg.show(getFragmentManager(), "Nearby Error");
				Logger.error(TAG, "cannot get nearby", error);
				return;
			}

			// Reached when no location was available; this case is logged instead of shown as a
			// dialog.
			if (routeStopDeps == null) {
				Logger.error(TAG,
						"no result returned from AsyncNearbyStopRequest");
				return;
			}
			Activity a = getActivity();
			if (a != null) {
				final View noNearbyRouteLayout = a
						.findViewById(R.id.txtNoNearbyRoutes);
				// An empty list shows the no-nearby-routes text, and the adapter is still replaced
				// so that old rows are cleared.
				if (routeStopDeps.size() == 0) {
					noNearbyRouteLayout.setVisibility(View.VISIBLE);
				} else {
					noNearbyRouteLayout.setVisibility(View.INVISIBLE);
				}
				final ListView stopArray = a
						.findViewById(R.id.stopList);
				Context ctx = a.getApplicationContext();

				stopArray.setAdapter(new RouteListItemAdapter(a, ctx, false,
						routeStopDeps));
			}
		}
	}
}
