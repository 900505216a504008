/*
 * Gathers the departure times of one trip, identified by a service id and a head sign, and sorts
 * them against a server time into a previous departure, a next departure and later departures for
 * display. Both getDepartureTime overloads return these groups as three strings, and
 * getDepatureTimes returns them as display objects. All three walk the times in stored order and
 * give only the first future departure the chance to be "next", and only when it is less than
 * NextBusConfig.comingMinSeconds() away. join copies another trip's times into this one.
 */
package com.selsalin.nextbus.data;

import android.util.Pair;

import com.selsalin.nextbus.DepatureTimeDisplay;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TripDepartureTimes {

	private final short _serviceId;
	private String serviceRange;
	private String serviceWeek;
	private final String _headSign;
	
	/**
	 * Owns every departure of this trip: addDepartureTime and join append to it, and
	 * getRouteDepartureTimes hands out this same object.
	 */
	private final RouteDepartureTimes _departureTimes = new RouteDepartureTimes(0, 0);
	
	public TripDepartureTimes(short serviceId, String headSign) {
		_serviceId = serviceId;
		_headSign = headSign;
	}

	public void addDepartureTime(StopDepartureTime time) {
		_departureTimes.add(time);
	}

	/**
	 * Copies the times into a TreeSet, so equal times collapse to one entry and the list comes
	 * back in the order Time defines.
	 */
	public List<Time> getDepartureTimes() {
		Set<Time> departureTimeSet = new TreeSet<Time>();
		for ( StopDepartureTime e : _departureTimes ) {
			departureTimeSet.add(e.getDepartureTime());
		}
		
		return new ArrayList<Time>(departureTimeSet);
	}
	
	/**
	 * Returns the strings [previous, next, later] paired with the StopDepartureTime shown as next,
	 * or null when there is none. Each time is printed with the given formatter.
	 */
	public Pair<StopDepartureTime, ArrayList<String>> getDepartureTime(Date serverTime, String min, DateFormat formater) {
		ArrayList<String> strings = new ArrayList<String>( 3 );
		StringBuilder previousDepartureTime = new StringBuilder();
		StringBuilder nextDepartureTime = new StringBuilder();
		StringBuilder laterDepartureTime = new StringBuilder();
		StopDepartureTime nextDepartureTimeEvent = null;
		
		boolean foundNext = false;
		for ( StopDepartureTime departureTime : _departureTimes ) {
			
			int seconds  = departureTime.getDeparutreInSeconds(serverTime);
			String timeStr = departureTime.getDepartureTime().toString(formater);
			
			// A departure at exactly serverTime (0 seconds) counts as gone. Each past departure
			// replaces the one before, so previous ends up as the last past time met in iteration
			// order.
			if ( seconds <= 0 ) {
				previousDepartureTime = new StringBuilder(timeStr);
			}
			
			if ( seconds  > 0 ) {
				
				// Only the first future departure is tested against the threshold. If it is too
				// far away it goes to the later string, the next string stays empty and the
				// returned event is null.
				if ( !foundNext ) {
					if ( seconds <  NextBusConfig.comingMinSeconds()) {
						// we will show this as next departure time
						Time t = new Time(seconds);
						nextDepartureTime.append(timeStr).append('(');
						// A minute part of 0 or less is shown as " < 1 " followed by the min label
						// instead of a count.
						if ( t.getMin() <= 0 ) {
							nextDepartureTime.append(" < 1 ").append(min);	
						} else {
							nextDepartureTime.append(t.getMin()).append(" ").append(min);							
						}
						nextDepartureTime.append(')');
						nextDepartureTimeEvent = departureTime;
						
					} else {
						// This will be shown as later departure time
						laterDepartureTime.append(timeStr).append("  ");
					}
					// Set in both branches, so no later departure can become next once the first
					// future one has been handled.
					foundNext = true;
				} else {
					// This will be shown as later departure time
					laterDepartureTime.append(timeStr).append("  ");
				}
			}
		}
		
		strings.add(previousDepartureTime.toString());
		strings.add(nextDepartureTime.toString());
		strings.add(laterDepartureTime.toString());
		
		return new Pair<StopDepartureTime, ArrayList<String>>(nextDepartureTimeEvent, strings);
	}

	/**
	 * Works like the overload above, but prints times with Time.toString() instead of a formatter.
	 */
	public Pair<StopDepartureTime, ArrayList<String>> getDepartureTime(Date serverTime, String min) {
		ArrayList<String> strings = new ArrayList<String>( 3 );
		StringBuilder previousDepartureTime = new StringBuilder();
		StringBuilder nextDepartureTime = new StringBuilder();
		StringBuilder laterDepartureTime = new StringBuilder();
		StopDepartureTime nextDepartureTimeEvent = null;
		
		boolean foundNext = false;
		for ( StopDepartureTime departureTime : _departureTimes ) {
			
			int seconds  = departureTime.getDeparutreInSeconds(serverTime);
			String timeStr = departureTime.getDepartureTime().toString();
			
			if ( seconds <= 0 ) {
				previousDepartureTime = new StringBuilder(timeStr);
			}
			
			if ( seconds  > 0 ) {
				
				if ( !foundNext ) {
					if ( seconds <  NextBusConfig.comingMinSeconds()) {
						// we will show this as next departure time
						Time t = new Time(seconds);
						nextDepartureTime.append(timeStr).append('(');
						if ( t.getMin() <= 0 ) {
							nextDepartureTime.append(" < 1 ").append(min);	
						} else {
							nextDepartureTime.append(t.getMin()).append(" ").append(min);							
						}
						nextDepartureTime.append(')');
						nextDepartureTimeEvent = departureTime;
						
					} else {
						// This will be shown as later departure time
						laterDepartureTime.append(timeStr).append("  ");
					}
					foundNext = true;
				} else {
					// This will be shown as later departure time
					laterDepartureTime.append(timeStr).append("  ");
				}
			}
		}
		
		strings.add(previousDepartureTime.toString());
		strings.add(nextDepartureTime.toString());
		strings.add(laterDepartureTime.toString());
		
		return new Pair<StopDepartureTime, ArrayList<String>>(nextDepartureTimeEvent, strings);
	}
	
	/**
	 * Index 0 holds the previous departure and index 1 the next; either may be null. Later
	 * departures start at index 2. The threshold is NextBusConfig.comingMinSeconds(), as above.
	 */
	public ArrayList<DepatureTimeDisplay> getDepatureTimes(Date serverTime) {
		
		ArrayList<DepatureTimeDisplay> list = new ArrayList<DepatureTimeDisplay>();
		
		DepatureTimeDisplay previous = null;
		DepatureTimeDisplay next = null;
		boolean foundNext = false;
		
		for ( StopDepartureTime departureTime : _departureTimes ) {
			
			int seconds  = departureTime.getDeparutreInSeconds(serverTime);
			// Uses the same previous, next and later rules as getDepartureTime, but builds a
			// DepatureTimeDisplay for each departure instead of text.
			if ( seconds <= 0 ) {
				previous = new DepatureTimeDisplay(departureTime);
			}
			
			if ( seconds  > 0 ) {				
				if ( !foundNext ) {
					if ( seconds <  NextBusConfig.comingMinSeconds()) {
						// we will show this as next departure time
						next = new DepatureTimeDisplay(departureTime);
						
					} else {
						// This will be shown as later departure time
						list.add(new DepatureTimeDisplay(departureTime));
					}
					foundNext = true;
				} else {
					// This will be shown as later departure time
					list.add(new DepatureTimeDisplay(departureTime));
				}
			}
		}
		
		// These are inserted only after the loop so that the later entries collected during it
		// shift back behind them.
		list.add(0, previous);
		list.add(1, next);
		
		return list;
	}
	
	public int size() {
		return _departureTimes.size();
	}
	
	public String toString() {
		return _headSign + " -- " + _departureTimes.toString();
	}
	
	/**
	 * Appends each departure of t one by one through add. The service id, head sign and service
	 * texts of t are not taken over.
	 */
	public void join(TripDepartureTimes t) {
		for ( StopDepartureTime d : t.getRouteDepartureTimes() ) {
			_departureTimes.add(d);
		}		
	}

	/**
	 * Returns the live collection, not a copy, so changes made by the caller change this trip.
	 */
	public RouteDepartureTimes getRouteDepartureTimes() {
		return _departureTimes;
	}
	
	public short getServiceId() {
		return _serviceId;
	}

	public String getServiceRange() {
		return serviceRange;
	}

	public String getServiceWeek() {
		return serviceWeek;
	}

	public String getTripHeadSign() {
		return _headSign;
	}

	/**
	 * These texts are set only here; until then both getServiceWeek and getServiceRange return
	 * null.
	 */
	public void setServiceText(String weekStr, String rangeStr) {
		serviceWeek = weekStr;
		serviceRange = rangeStr;
	}
	
}
