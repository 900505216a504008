/*
 * Pairs a stop id with a stop head-sign id and rebuilds a list of such pairs from a compressed
 * byte blob. Equality and hashing use only the stop id.
 */
package com.selsalin.nextbus.data;

import com.selsalin.nextbus.utils.Compressor;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class TripStop {
	
	int stopId;
	
	Integer stop_headsign_id;
	
	public TripStop(int stop_id, Integer headSignId) {
		stopId = stop_id;
		stop_headsign_id = headSignId;
	}

	/**
	 * Tricky: Sometimes same stop id with different head sign, we are only compare stop ID for the unique-ness
	 */
	
	public boolean equals(Object other) {
		return (other instanceof TripStop) && (stopId == ((TripStop)other).stopId);
	}
	
	public String toString() {
		return "stopId=" + stopId;
	}
	
	/**
	 * A null or empty blob gives an empty list. Otherwise the decompressed bytes are read
	 * big-endian as an int count, followed by that many pairs of ints (stop id, head-sign id).
	 * ByteBuffer throws BufferUnderflowException if the bytes end before the count is reached.
	 */
	public static List<TripStop> deserialize(byte[] blob) {
		
		List<TripStop>  tripStopList   = new ArrayList<TripStop>();
		
		if ( null == blob || blob.length == 0 ) {
			return tripStopList;
		}
		
		byte[] de = Compressor.decompress(blob);
		ByteBuffer data = ByteBuffer.wrap(de);
		int cnt = data.getInt(); // read count
		for ( int i = 0; i < cnt; ++i ) {
			int stopId = data.getInt();
			int headSignId = data.getInt();
			TripStop tripStop = new TripStop(stopId, headSignId);
			tripStopList.add(tripStop);
		}
		
		return tripStopList;
	}

	public int getStopId() {
		return stopId;
	}
	
	/**
	 * Matches equals by hashing only stopId, so a hash set keeps one entry per stop id whatever
	 * the head signs are.
	 */
	public int hashCode() {
		return stopId;
	}
}
