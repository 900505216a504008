/*
 * Test helper that writes rows straight into the library's SQLite tables with raw INSERTs. Tests
 * use it to seed stops, routes, the stop order of each direction, and departures. Every call
 * fetches the writable database again through DataLayerFactory, and all ids come from the caller.
 */
package com.selsalin.nextbus;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.GeoCoordinate;
import com.selsalin.nextbus.data.Time;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.zip.DeflaterOutputStream;

/**
 * Puts stops, routes and departures into the library's database, as an app's data import would.
 */
public class TestDb {

    public static SQLiteDatabase db(Context ctx) {
        return DataLayerFactory.getDataAccessLayer(ctx).getWritableDatabase();
    }

    public static void stop(Context ctx, int id, String stopId, String name, double lat, double lng) {
        GeoCoordinate c = new GeoCoordinate(lat, lng);
        db(ctx).execSQL("INSERT INTO stop (_id, stop_id, name, lat, lng) VALUES (?, ?, ?, ?, ?)",
                new Object[] {id, stopId, name, c.getLatitude(), c.getLongtitude()});
    }

    public static void route(Context ctx, int id, String routeId, String shortName, String longName, int agentId,
                             String agencyTag, String txtColor, String bkColor) {
        db(ctx).execSQL("INSERT INTO route (_id, route_id, short_name, long_name, agent_id, agency_tag, txt_color, bk_color)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[] {id, routeId, shortName, longName, agentId, agencyTag, txtColor, bkColor});
    }

    /**
     * The direction's stops in order, stored as TripStop.deserialize reads them.
     */
    public static void routeStops(Context ctx, int route, int direction, int... stopIds) {
        db(ctx).execSQL("INSERT INTO route_stops (route, direction, stops) VALUES (?, ?, ?)",
                new Object[] {route, direction, tripStopBlob(stopIds)});
    }

    public static byte[] tripStopBlob(int... stopIds) {
        // The layout before compression is a 4-byte stop count, then for each stop its id and a
        // zero int, all big-endian as ByteBuffer writes by default. Three stops take 4 + 8 × 3 =
        // 28 bytes.
        ByteBuffer data = ByteBuffer.allocate(4 + 8 * stopIds.length);
        data.putInt(stopIds.length);
        for (int stopId : stopIds) {
            data.putInt(stopId).putInt(0);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the stream in try-with-resources finishes the zlib data before out is read;
        // without the end marker, Compressor.decompress rejects the data as truncated.
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
            deflater.write(data.array());
        } catch (java.io.IOException e) {
            // Writing to a ByteArrayOutputStream does not fail, so this line is not expected to
            // run.
            throw new AssertionError(e);
        }
        return out.toByteArray();
    }

    /**
     * A departure secondsFromNow after the current time of day (negative: already gone).
     */
    public static void departure(Context ctx, int route, int stop, int direction, int serviceId, String headsign,
                                 int secondsFromNow) {
        db(ctx).execSQL("INSERT INTO departure (route, stop, direction, service_id, headsign, time) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[] {route, stop, direction, serviceId, headsign, new Time(new Date()).getSeconds() + secondsFromNow});
    }
}
