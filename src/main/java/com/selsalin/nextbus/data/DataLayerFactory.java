/*
 * Hands out one shared DataAccessLayer built on the application context; the method is
 * synchronized so concurrent callers get the same instance, and a different application context
 * replaces it.
 */
package com.selsalin.nextbus.data;

import android.content.Context;

/**
 * Gives the one DataAccessLayer of the application.
 */
public class DataLayerFactory {

	private static Context appContext;
	private static DataAccessLayer dataAccessLayer;

	public static synchronized DataAccessLayer getDataAccessLayer(Context context) {
		Context app = context.getApplicationContext();
		if ( dataAccessLayer == null || appContext != app ) {
			appContext = app;
			dataAccessLayer = new DataAccessLayer(app);
		}
		return dataAccessLayer;
	}
}
