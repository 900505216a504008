/*
 * Shows the user's saved stops with their upcoming departures. onCreateView() initialises a
 * LocationHelper, inflates the layout and starts AsyncFavStopRequest, which reads the last known
 * location and queries the data layer off the main thread. onPostExecute() then fills the list
 * with a RouteListItemAdapter that reports favourite changes back to onFavItemChanged(), and that
 * method reloads the list through the same task. Helper methods switch the visibility of the
 * progress bar, the list and the empty-state layout around each run.
 */
package com.selsalin.nextbus.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import com.selsalin.nextbus.utils.Logger;

import java.util.List;

/**
 * This displays the information of favorite stops a user saved.
 */
public class FavStopsFragment extends Fragment implements
		FavItemChangedListener {
	private final static String TAG = "FavStops";

	private View mainFragment = null;
	private LocationHelper _location;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The helper is initialised before populateFavoriteStops(), because the background task
		// reads its location.
		_location = new LocationHelper();
		_location.init(getActivity());
		mainFragment = inflater.inflate(R.layout.favbusstopsfragment,
				container, false);
		populateFavoriteStops();
		return mainFragment;
	}

	@Override 
	public void onPause() {
		Log.d(TAG, "OnPause");
		super.onPause();
	}

	/**
	 * Reload the favorite stop list if its layout is present.
	 */
	public void repopulateFavoriteStops() {
		Log.d(TAG, "repopulate favorite stops.");
		// The reload is skipped while the list view is not in the activity's layout, because
		// onPostExecute() would have no view to fill.
		if (getActivity().findViewById(R.id.favstoplist) == null) {
			Log.d(TAG, "cannot find fav stop list layout");
			return;
		}
		populateFavoriteStops();
	}

	private void populateFavoriteStops() {
		Log.d(TAG, "populate favourate stops, hashcode=" + this.hashCode());
		Activity activity = getActivity();
		// No task starts while the fragment is detached, because the task needs an activity
		// context.
		if (activity != null) {
			new AsyncFavStopRequest(activity).execute();
		}
	}

	protected void showStopList(boolean show) {
		// hide the "no favorite stops" layout when the list is shown
		View nothingLayout = mainFragment.findViewById(R.id.layoutNoFavStops);
		// This mapping is the reverse of the one in showProgress(): show=true makes the
		// empty-state layout INVISIBLE but makes the progress bar VISIBLE.
		int visibility = show ? View.INVISIBLE : View.VISIBLE;
		if (nothingLayout != null) {
			nothingLayout.setVisibility(visibility);
		}
	}

	protected void showProgress(boolean show) {
		View progress = mainFragment.findViewById(R.id.progressLoading);
		int visibility = show ? View.VISIBLE : View.INVISIBLE;
		if (progress != null) {
			progress.setVisibility(visibility);
		}
	}

	public void forceRefresh() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		RouteStopViewHolder.fresh(activity, mainFragment.findViewById(R.id.favstoplist));
	}
	
	class AsyncFavStopRequest extends
			AsyncTask<Void, Void, List<RouteDepatureTimes>> {

		private Throwable error = null;
		private final Context ctx;

		public AsyncFavStopRequest(Context ctx) {
			this.ctx = ctx;
		}

		public void execute() {
			this.execute((Void) null);
		}

		@Override
		protected void onPreExecute() {
			showProgress(true);
			super.onPreExecute();
		}

		@Override
		protected List<RouteDepatureTimes> doInBackground(Void... params) {
			Logger.info(TAG, "execute AsyncNearbyStopScheduleRequests");
			/**
			 * 1. Get last known location 2. Call the data access layer to get
			 * the routedepatureTimes.
			 */
			try {
				// Any RuntimeException from the location or data layer is stored in error and
				// turned into a dialog on the main thread in onPostExecute(), so it is never
				// thrown from the worker thread.
				GeoCoordinate coord = _location.getLastKnownLocation();
				DataAccessLayer dataLayer = DataLayerFactory.getDataAccessLayer(ctx);
				List<RouteDepatureTimes> rtd = dataLayer.getFavStopInfo(
						NextBusConfig.maxTimePerTripForDisplay(),
						NextBusConfig.currentDate(), coord);
				return rtd;
			} catch (RuntimeException e) {
				error = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<RouteDepatureTimes> routeStopDeps) {
			Logger.debug(TAG, "onPostExecute");
			// The no-favourites layout is hidden before the result is checked; the empty case
			// below makes it visible again.
			showStopList(true);
			/**
			 * Show exception when error is not null
			 */
			if (error != null) {
				ErrorMessageDialog msg = new ErrorMessageDialog();
				msg.setThrowable(error);
				// On this path the result list is null, so it must not be read before this check
				// returns.
				msg.show(getFragmentManager(), "Error");
				return;
			}

			Activity a = getActivity();
			if (a != null) {
				final ListView routeArray = a
						.findViewById(R.id.favstoplist);
				if (routeArray == null) {
					return;
				}
				Context ctx = a.getApplicationContext();
				// An empty result shows the no-favourites layout and removes the list from the
				// layout, any other shows the list again. The adapter is still set below.
				if (routeStopDeps.size() == 0) {
					showStopList(false);
					routeArray.setVisibility(View.GONE);
				} else {
					routeArray.setVisibility(View.VISIBLE);
				}
                RouteListItemAdapter adapter = new RouteListItemAdapter(a, ctx,
                        true, routeStopDeps);
                adapter.setFavItemChangeListener(FavStopsFragment.this);
				routeArray.setAdapter(adapter);
			}
			showProgress(false);
		}
	}

	@Override
	public void onFavItemChanged() {
		repopulateFavoriteStops();
	}

}
