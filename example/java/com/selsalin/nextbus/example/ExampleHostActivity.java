package com.selsalin.nextbus.example;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.selsalin.nextbus.ui.FavStopsFragment;
import com.selsalin.nextbus.ui.NearByFragment;
import com.selsalin.nextbus.ui.RouteInfoFragment;

/**
 * The part a host app plays: an activity that puts one of the library's screens into itself.
 * The nearby stops by default, the favourite stops when the extra "SCREEN" is "fav", one route
 * at one stop when the intent carries ROUTE_ID and STOP_ID.
 */
public class ExampleHostActivity extends Activity {
	// Fixed, so that a recreated activity finds its restored screen.
	private static final int CONTAINER_ID = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		container.setId(CONTAINER_ID);
		setContentView(container);
		if (savedInstanceState != null) {
			return;
		}
		Intent intent = getIntent();
		Fragment screen = new NearByFragment();
		if (intent.hasExtra("ROUTE_ID")) {
			screen = new RouteInfoFragment();
		} else if ("fav".equals(intent.getStringExtra("SCREEN"))) {
			screen = new FavStopsFragment();
		}
		getFragmentManager().beginTransaction().add(CONTAINER_ID, screen).commit();
	}
}
