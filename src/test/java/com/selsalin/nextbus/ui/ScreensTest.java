/*
 * Drives the library's screens inside ExampleHostActivity under Robolectric. seed writes four
 * stops, route 42 through three of them, and departures into the test database. serve starts the
 * local feed server on a temporary JSON file, and start builds the activity and then calls settle.
 * Background AsyncTasks go to a paused executor, so nothing they load appears until settle runs
 * both the main looper and that executor. The intent extras pick the screen: no extra gives
 * nearby, SCREEN=fav gives favourites, and ROUTE_ID with STOP_ID gives one route at one stop.
 */
package com.selsalin.nextbus.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.shape.MaterialShapeDrawable;

import com.selsalin.nextbus.TestDb;
import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.data.StopDepartureTime;
import com.selsalin.nextbus.data.Time;
import com.selsalin.nextbus.data.TripDepartureTimes;
import com.selsalin.nextbus.example.ExampleHostActivity;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.ui.model.TripDepartureTimesModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The library's screens as a host activity shows them, over TestDb data and the stub feed server.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Static so that the static settle can run it. It holds queued AsyncTask work until runAll is
	 * called.
	 */
	static final PausedExecutorService executor = new PausedExecutorService();
	final Context ctx = RuntimeEnvironment.getApplication();
	HttpServer server;
	Path input;

	@Before
	public void seed() {
		// Must happen before any activity starts, so that every activity's AsyncTasks queue on
		// this executor.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		// S1, S2 and S3 lie within 0.005 degrees of the default location 39.952,-75.164, with S3
		// the nearest; S4 lies outside that box.
		TestDb.stop(ctx, 1, "S1", "Spring Garden", 39.956, -75.164);
		TestDb.stop(ctx, 2, "S2", "City Hall", 39.953, -75.164);
		TestDb.stop(ctx, 3, "S3", "Juniper", 39.9522, -75.1638);
		TestDb.stop(ctx, 4, "S4", "Far away", 39.97, -75.164);
		TestDb.route(ctx, 1, "42", "42", "Spruce", 1, "A", "#FFFFFF", "#0070C0");
		TestDb.routeStops(ctx, 1, 0, 1, 2, 3);
		TestDb.departure(ctx, 1, 3, 0, 1, "Downtown", -600);
		TestDb.departure(ctx, 1, 3, 0, 1, "Downtown", 150);
		TestDb.departure(ctx, 1, 3, 0, 1, "Downtown", 900);
		TestDb.departure(ctx, 1, 2, 0, 1, "Downtown", 60);
		TestDb.departure(ctx, 1, 4, 0, 1, "Downtown", 60);
	}

	@After
	public void stopServer() {
		// Null in tests that never call serve.
		if (server != null) {
			server.stop(0);
		}
	}

	void serve(String json) throws Exception {
		input = Files.createTempFile("feed", ".json");
		// Single quotes let the JSON sit inside Java strings. The file path stays in input so that
		// a test can rewrite the file, which FeedServer reads again on every request.
		Files.writeString(input, json.replace('\'', '"'));
		server = feedserver.FeedServer.start(18080, input);
	}

	static Activity start(Intent intent) {
		// setup takes the activity through to resumed, and settle then lets its loads finish.
		Activity activity = Robolectric.buildActivity(ExampleHostActivity.class, intent).setup().get();
		settle();
		return activity;
	}

	/** Runs the background work, then its results on the main thread, until none is left. */
	static void settle() {
		// A loop rather than one pass, because a result handled on the main thread can queue more
		// background work. It ends when runAll finds nothing queued.
		do {
			shadowOf(getMainLooper()).idle();
		} while (executor.runAll() > 0);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static String trip(View row) {
		// The first trip line in a row's tripList.
		return ((TextView) ((ViewGroup) row.findViewById(R.id.tripList)).getChildAt(0)).getText().toString();
	}

	@Test
	public void nearbyListsTheStopsInTheBoxNearestFirstWithScheduleAndVehicle() throws Exception {
		serve("{'vehicles':[{'id':'1001','route':'42','lat':39.953,'lon':-75.164,'stop':'S2'}]}");
		Activity activity = start(new Intent(ctx, ExampleHostActivity.class));
		ListView list = activity.findViewById(R.id.stopList);
		// Only S2 and S3 have departures inside the box, since S1 has none and S4 lies outside it.
		// That leaves two rows, with Juniper first as the nearer one.
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals("Juniper", text(row, R.id.txtStopName));
		assertEquals("42", text(row, R.id.txtRouteName));
		assertEquals("Save", text(row, R.id.btnFav));
		// The trip line is the headsign followed by departures separated by |, one of which is
		// shown as (2 min).
		assertTrue(trip(row), trip(row).matches("Downtown: .+ \\| .+\\(2 min\\) \\| .+  "));
		RouteDepatureTimes dep = (RouteDepatureTimes) list.getItemAtPosition(0);
		String next = dep.getTripDepartureTimes().get(0).getDepartureTimes().get(1)
				.toString(android.text.format.DateFormat.getTimeFormat(ctx));
		// The S2 vehicle is one stop before S3, and its arrival is the second departure of the
		// first trip, formatted with the device's time format.
		assertEquals("1 stop away, arrives " + next, text(row, R.id.txtVehicle));
		assertEquals("City Hall", text(list.getChildAt(1), R.id.txtStopName));
		assertTrue(text(list.getChildAt(1), R.id.txtVehicle).startsWith("0 stops away"));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.txtNoNearbyRoutes).getVisibility());

		// Emptying the feed file and refreshing must clear the vehicle line. The fragment sits
		// under id 1 in the host activity.
		Files.writeString(input, "{}");
		((NearByFragment) activity.getFragmentManager().findFragmentById(1)).forceRefresh();
		settle();
		assertEquals("", text(row, R.id.txtVehicle));

		// With no departures at all, the nearby list has nothing to show and the no-routes text
		// appears.
		TestDb.db(ctx).execSQL("DELETE FROM departure");
		activity = start(new Intent(ctx, ExampleHostActivity.class));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoNearbyRoutes).getVisibility());
	}

	@Test
	public void favouritesShowTheSavedPairsAndReloadWhenOneIsUnsaved() throws Exception {
		serve("{}");
		// Saves route 1 at stops 2 and 3.
		DataLayerFactory.getDataAccessLayer(ctx).saveFavoriteRouteStop(1, 2);
		DataLayerFactory.getDataAccessLayer(ctx).saveFavoriteRouteStop(1, 3);
		Activity activity = start(new Intent(ctx, ExampleHostActivity.class).putExtra("SCREEN", "fav"));
		ListView list = activity.findViewById(R.id.favstoplist);
		assertEquals(2, list.getChildCount());
		assertEquals("Juniper", text(list.getChildAt(0), R.id.txtStopName));
		assertEquals("Unsave", text(list.getChildAt(0), R.id.btnFav));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.layoutNoFavStops).getVisibility());

		// Unsaving removes that pair and reloads the list, leaving only City Hall.
		list.getChildAt(0).findViewById(R.id.btnFav).performClick();
		settle();
		assertEquals(1, list.getChildCount());
		assertEquals("City Hall", text(list.getChildAt(0), R.id.txtStopName));

		// Unsaving the last pair hides the list and shows the empty layout.
		list.getChildAt(0).findViewById(R.id.btnFav).performClick();
		settle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutNoFavStops).getVisibility());
		assertEquals(View.GONE, list.getVisibility());

		DataLayerFactory.getDataAccessLayer(ctx).saveFavoriteRouteStop(1, 2);
		((FavStopsFragment) activity.getFragmentManager().findFragmentById(1)).repopulateFavoriteStops();
		settle();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getChildCount());
	}

	@Test
	public void routeAtAStopShowsItsScheduleTheRealtimeErrorAndTogglesTheFavourite() {
		// no feed server: the realtime request fails, the schedule stays
		Activity activity = start(new Intent(ctx, ExampleHostActivity.class).putExtra("ROUTE_ID", 1).putExtra("STOP_ID", 3));
		View row = ((ViewGroup) activity.findViewById(R.id.routeInfoLayout)).getChildAt(0);
		assertEquals("Juniper", text(row, R.id.txtStopName));
		assertEquals("42", text(row, R.id.txtRouteName));
		// This screen hides the row's own save button and uses btnAddFav instead.
		assertEquals(View.GONE, row.findViewById(R.id.btnFav).getVisibility());
		assertTrue(trip(row), trip(row).contains("(2 min)"));
		assertEquals(ctx.getString(R.string.error), text(row, R.id.txtVehicle));

		Button save = activity.findViewById(R.id.btnAddFav);
		assertEquals("Save", save.getText().toString());
		// Each click flips both the label and the saved state, which getFavStopInfo for stop 3
		// confirms.
		save.performClick();
		assertEquals("Unsave", save.getText().toString());
		assertEquals(1, DataLayerFactory.getDataAccessLayer(ctx).getFavStopInfo(3, new Date(), null).size());
		save.performClick();
		assertEquals("Save", save.getText().toString());
		assertEquals(0, DataLayerFactory.getDataAccessLayer(ctx).getFavStopInfo(3, new Date(), null).size());
	}

	@Test
	public void errorDialogSaysNoInternetForAnUnknownHostAndTheGenericTextOtherwise() {
		// Without the stop table, both the nearby and the favourites loads fail, and each screen
		// shows its error dialog under its own tag.
		TestDb.db(ctx).execSQL("DROP TABLE stop");
		Activity activity = start(new Intent(ctx, ExampleHostActivity.class));
		DialogFragment shown = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Nearby Error");
		assertEquals(ctx.getString(R.string.error), text(shown.getView(), R.id.txtErrorMsg));
		activity = start(new Intent(ctx, ExampleHostActivity.class).putExtra("SCREEN", "fav"));
		shown = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Error");
		assertEquals(ctx.getString(R.string.error), text(shown.getView(), R.id.txtErrorMsg));

		ActivityController<ExampleHostActivity> controller = Robolectric.buildActivity(ExampleHostActivity.class).setup();
		// A dialog given an UnknownHostException shows the no-internet text rather than the
		// generic error.
		ErrorMessageDialog dialog = new ErrorMessageDialog();
		dialog.setThrowable(new UnknownHostException("feed"));
		dialog.show(controller.get().getFragmentManager(), "offline");
		settle();
		assertEquals("No internet connection.", text(dialog.getView(), R.id.txtErrorMsg));
		// a recreated dialog, as on rotation, keeps its message
		controller.recreate();
		settle();
		shown = (DialogFragment) controller.get().getFragmentManager().findFragmentByTag("offline");
		assertEquals("No internet connection.", text(shown.getView(), R.id.txtErrorMsg));
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void routeLabelHasTheRouteColoursAndTheAlertOfItsSeverity() throws Exception {
		TestDb.route(ctx, 2, "7", "7", "7", 1, "A", "#000000", "#FFD700");
		TestDb.route(ctx, 3, "9", "9", "Airport", 1, "A", "#000000", "#FFFFFF");
		// Route 4 has agent id 9, for which the factory builds no service, so its row gets no
		// icon, no alert and no vehicle line.
		TestDb.route(ctx, 4, "L", "", "Loop", 9, "Z", "#FFFFFF", "#008000");
		for (int route = 2; route <= 4; route++) {
			TestDb.departure(ctx, route, 3, 0, 1, "Loop", 300);
		}
		serve("{'alerts':[" + alert("42", "WARNING") + "," + alert("7", "SEVERE") + "," + alert("9", "INFO") + "]}");
		ListView list = start(new Intent(ctx, ExampleHostActivity.class)).findViewById(R.id.stopList);
		Map<String, View> rows = new HashMap<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Keyed by the shown route name; putIfAbsent keeps the first row for each name, and
			// route 4's row appears as Loop.
			rows.putIfAbsent(text(list.getChildAt(i), R.id.txtRouteName), list.getChildAt(i));
		}
		TextView name = rows.get("42").findViewById(R.id.txtRouteName);
		// White text on route 1's #0070C0 fill, as set in seed.
		assertEquals(Color.WHITE, name.getCurrentTextColor());
		assertEquals(Color.parseColor("#0070C0"), ((MaterialShapeDrawable) name.getBackground()).getFillColor().getDefaultColor());
		assertEquals(R.drawable.ic_agent_1, shadowOf(name.getCompoundDrawables()[0]).getCreatedFromResId());
		assertEquals("Spruce", text(rows.get("42"), R.id.txtRouteDescription));
		assertEquals(View.GONE, rows.get("7").findViewById(R.id.txtRouteDescription).getVisibility());
		// Alert icons follow severity: WARNING gives ic_warning, SEVERE gives ic_alert and INFO
		// gives ic_info.
		assertEquals(R.drawable.ic_warning, alertIcon(rows.get("42")));
		assertEquals(R.drawable.ic_alert, alertIcon(rows.get("7")));
		assertEquals(R.drawable.ic_info, alertIcon(rows.get("9")));

		rows.get("42").findViewById(R.id.btnAlert).performClick();
		// Clicking the alert button shows the alert's English text.
		assertEquals("Detour on 42", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		View loop = rows.get("Loop");
		assertEquals(View.GONE, loop.findViewById(R.id.txtRouteDescription).getVisibility());
		assertNull(((TextView) loop.findViewById(R.id.txtRouteName)).getCompoundDrawables()[0]);
		assertEquals(View.GONE, loop.findViewById(R.id.btnAlert).getVisibility());
		assertEquals("", text(loop, R.id.txtVehicle));
	}

	/**
	 * One notice entry for the feed file, written with single quotes that serve turns into double
	 * quotes.
	 */
	static String alert(String route, String severity) {
		return "{'route':'" + route + "','cause':'WEATHER','effect':'DETOUR','severity':'" + severity
				+ "','text':{'en':'Detour on " + route + "'}}";
	}

	static int alertIcon(View row) {
		View button = row.findViewById(R.id.btnAlert);
		assertEquals(View.VISIBLE, button.getVisibility());
		// Asserts that the button is visible before reading the resource its background was
		// created from.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	@Test
	public void tripScheduleShowsOneRowPerTripWithItsHeaderAndSortedTimes() {
		Activity activity = start(new Intent(ctx, ExampleHostActivity.class));
		TripDepartureTimes east = new TripDepartureTimes((short) 1, "East");
		// 34200 seconds is 9:30 and 29700 is 8:15. The repeated 34200 is shown only once, and the
		// rows come out sorted.
		for (int seconds : new int[] {34200, 29700, 34200}) {
			east.addDepartureTime(new StopDepartureTime(new Time(seconds)));
		}
		TripDepartureTimes west = new TripDepartureTimes((short) 1, "West");
		west.addDepartureTime(new StopDepartureTime(new Time(30600)));
		TripDepartureTimeRecyclerViewAdapter adapter = new TripDepartureTimeRecyclerViewAdapter(List.of(
				new TripDepartureTimesModel("East", east), new TripDepartureTimesModel("West", west)), activity);
		adapter.setTripHeaderBkColor("#0070C0");
		adapter.setTripHeaderTextColor("#FFFFFF");
		RecyclerView recycler = new RecyclerView(activity);
		recycler.setLayoutManager(new LinearLayoutManager(activity));
		recycler.setAdapter(adapter);
		activity.setContentView(recycler);
		settle();

		// One row per trip model, each with its own header and its own list of times.
		assertEquals(2, recycler.getChildCount());
		TextView header = recycler.getChildAt(0).findViewById(R.id.trip_header);
		assertEquals("East", header.getText().toString());
		assertEquals(Color.WHITE, header.getCurrentTextColor());
		assertEquals(Color.parseColor("#0070C0"), ((MaterialShapeDrawable) header.getBackground()).getFillColor().getDefaultColor());
		ListView times = recycler.getChildAt(0).findViewById(R.id.fullScheduleList);
		assertEquals(2, times.getChildCount());
		assertEquals("8:15", ((TextView) times.getChildAt(0)).getText().toString());
		assertEquals("9:30", ((TextView) times.getChildAt(1)).getText().toString());
		assertEquals("West", text(recycler.getChildAt(1), R.id.trip_header));
	}
}
