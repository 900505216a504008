/*
 * Holds one vehicle's real-time report (location, bearing, speed, current stop name, aimed and
 * expected arrival times) plus values worked out for a selected stop: distance, stops away and an
 * estimated arrival. getStopDistance walks an ordered stop list to add up the distance between two
 * stops. calcStopInfo or setDistance store that result, and calcStopInfo then picks the estimated
 * arrival from the expected time or from the next scheduled departure. A value of -1 in the
 * distance and count fields means not known.
 */
package com.selsalin.nextbus.data;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class VehicleLocation {

	private String id;
	/**
	 * -1 means no speed was given; isSpeedProvided accepts only values above 0.
	 */
	private double speed = -1;

	private double bearing = 0;
	private String stopPointName;
	private Date aimedArrivalTime = null;
	private Date expectedArrivalTime = null;
	private float distanceFromStop = -1;
	private int secSinceReport = 0;

	private int numberOfStopsAway = -1;

	private float distanceFromSelectedStop = -1.0f;
	private int numberOfStopsAwayFromSelectedStop = -1;
	
	private GeoCoordinate location;
	
	private Time estimatedArrivalTime;
	
	public static class StopDistance {
		private final float distanceInMeter;
		public StopDistance(float d, int s) {
			distanceInMeter = d;
			distanceStop = s;
		}
		public float getDistanceInMeter() {
			return distanceInMeter;
		}
		public int getDistanceStop() {
			return distanceStop;
		}
		private final int distanceStop;
		
	}

	public VehicleLocation() {
	}

	public void setLocations(double lat, double lng) {
		location = new GeoCoordinate(lat, lng);
	}

	/**
	 * Brings any angle into [0, 360): -90 % 360 is -90, and adding 360 gives 270; 450 gives 90.
	 * After this call hasBearing is always true.
	 */
	public void setBearing(double degree) {
		double bearingDeg = degree % 360;

		bearingDeg = (bearingDeg < 0 ? bearingDeg + 360 : bearingDeg);
		bearingDeg = Math.abs(bearingDeg);
		
		bearing = bearingDeg;
	}

	/**
	 * The rounded heading is a multiple of 45 from 0 to 315, so the index runs 0..7; for example,
	 * 100 degrees rounds to 90, which is index 2.
	 */
	public int getHeadingIconIndex() {
		return getRoundedHeading() / 45;
	}

	/**
	 * For example, an expected time 10 minutes after the aimed time gives 600. A gap of 7200
	 * seconds (two hours) or more in either direction gives 0, and so does a missing time.
	 */
	public int getDeltaSecondsBetweenExpectedVsAimedArrivalTime() {
		if ( aimedArrivalTime == null || expectedArrivalTime == null ) {
			return 0;
		}

		int delta = (int) (expectedArrivalTime.getTime() / 1000 - aimedArrivalTime.getTime() / 1000);
		if ( Math.abs(delta) >= 3600 * 2 ) {
			delta = 0;
		}

		return delta;
	}

	/**
	 * Stores the straight-line distance from the selected stop to the vehicle; location must have
	 * been set.
	 */
	private void calculateThisVehicleToStop(List<Stop> allStops, Stop selectedStop) {
		distanceFromSelectedStop = selectedStop.toCoordinate().distance(location);
	}

	/**
	 * When the stop point name, stops and selectedStop are all known, finds the stop whose
	 * getStopId equals that name and takes the distance and stop count from getStopDistance. It
	 * then uses the expected time if the vehicle is 0 stops away with a known distance, and
	 * otherwise the next scheduled time shifted by the aimed/expected delta. In any other case it
	 * stores the straight-line distance and the next scheduled time with no shift, calling both
	 * selectedStop and departureTimes.
	 */
	@Deprecated
	public void calcStopInfo(List<Stop> stops, Stop selectedStop, RouteDepatureTimes departureTimes, Date serverTime) {

		String stopName = getStopPointName();
		if ( stopName != null && stops != null && selectedStop != null ) {

			for ( Stop s : stops ) {
				if ( s.getStopId().equals(stopName) ) {

					StopDistance distance = getStopDistance(s, selectedStop, stops);
					distanceFromSelectedStop = distance.getDistanceInMeter();
					numberOfStopsAwayFromSelectedStop = distance.getDistanceStop();
					// The distance to the vehicle's own stop is added only when both distances are
					// known.
					if ( distanceFromStop > 0 && distanceFromSelectedStop >= 0 ) {
						distanceFromSelectedStop += distanceFromStop;
					}
					break;
				}
			}

			Date expectedArrivalTime = getExpectedArrivalTime();
			int delta = getDeltaSecondsBetweenExpectedVsAimedArrivalTime();
			// If no stop matched, the count keeps its earlier value (-1 on a new object), so the
			// scheduled-time branch is taken.
			if ( numberOfStopsAwayFromSelectedStop == 0 ) {
				if ( expectedArrivalTime != null && distanceFromSelectedStop >= 0.0 ) {
					estimatedArrivalTime = new Time(expectedArrivalTime);
				} else if ( departureTimes != null ) {
					estimatedArrivalTime = departureTimes.getImmediateNextScheduledTime(serverTime, delta);
				}
			} else {
				if ( departureTimes != null ) {
					estimatedArrivalTime = departureTimes.getImmediateNextScheduledTime(serverTime, delta);
				} else {
					estimatedArrivalTime = new Time(expectedArrivalTime);
				}
			}
			
		} else {
			calculateThisVehicleToStop(stops, selectedStop);
			estimatedArrivalTime = departureTimes.getImmediateNextScheduledTime(serverTime, 0);
		}
	}
	
	public void setDistance(StopDistance distance) {
		distanceFromSelectedStop =  distance.getDistanceInMeter();
		numberOfStopsAwayFromSelectedStop = distance.getDistanceStop();
	}

	/**
	 * True once a distance has been computed or set, since the -1 default and failed lookups stay
	 * negative.
	 */
	public boolean isThisVehicleApproachSelectedStop() {
		return getDistanceFromSelectedStop() >= 0;
	}

	/**
	 * Walks stops in list order. Counting starts at from, and each later stop adds its distance to
	 * the stop before it, until to is reached. Example: with A, B, C and from A to C, A gives 0/0,
	 * B adds A–B with count 1, and C adds B–C with count 2, then the loop stops. The same id at
	 * both ends gives (0, 0).
	 */
	public StopDistance getStopDistance(Stop from, Stop to, List<Stop> stops) {

		if ( from.getId() == to.getId() ) {
			return new StopDistance(0, 0);
		}

		Iterator<Stop> it = stops.iterator();
		Stop current = null;

		float distanceSum = -1;
		int distanceStop = -1;
		for ( Stop s = null; it.hasNext(); ) {
			s = it.next();

			if ( s.getId() == from.getId() ) {
				distanceSum = 0;
				distanceStop = 0;
				current = s;
				continue;
			}

			if ( current != null ) {
				GeoCoordinate start = s.toCoordinate();
				GeoCoordinate end = current.toCoordinate();

				distanceSum += start.distance(end);
				++distanceStop;
				current = s;
			}

			// If to comes before from, the loop stops here with nothing counted and the result
			// stays (-1, -1), as it does when from is missing. If to is missing after from, the
			// sum runs to the end of the list.
			if ( s.getId() == to.getId() ) {
				break;
			}
		}

		return new StopDistance(distanceSum, distanceStop);
	}

	public void addDistance(double distance) {
		distanceFromSelectedStop += distance;
	}

	public Date getAimedArrivalTime() {
		return aimedArrivalTime;
	}

	public double getBearing() {
		return bearing;
	}

	public float getDistanceFromSelectedStop() {
		return distanceFromSelectedStop;
	}

	public double getDistanceFromStop() {
		return distanceFromStop;
	}

	public Time getEstimatedArrivalTime() {
		return estimatedArrivalTime;
	}

	public Date getExpectedArrivalTime() {
		return expectedArrivalTime;
	}

	public String getId() {
		return id;
	}

	public GeoCoordinate getLocations() {
		return location;
	}

	public int getNumberOfStopsAway() {
		return numberOfStopsAway;
	}

	public int getNumberOfStopsAwayFromSelectedStop() {
		return numberOfStopsAwayFromSelectedStop;
	}

	/**
	 * Truncates to whole degrees and then rounds to the nearest multiple of 45, with halves
	 * rounding up. For example, 22 gives 0, 23 gives 45, and 338 rounds to 360, which wraps to 0.
	 * The no-bearing value -1 also gives 0.
	 */
	public int getRoundedHeading() {

		int bearingDeg = (int) bearing;
		double dDeg = bearingDeg / 45.0;

		int iDeg = (int) dDeg;

		if ( (dDeg - iDeg) < 0.5 ) {
			return iDeg * 45;
		} else {
			iDeg = (int) (dDeg + 1.0);
			iDeg = (iDeg >= 8 ? 0 : iDeg);
		}
		return iDeg * 45;

	}

	public int getSecSinceReport() {
		return secSinceReport;
	}

	public double getSpeed() {
		return speed;
	}

	public String getStopPointName() {
		return stopPointName;
	}

	/**
	 * setNoBearing stores -1, the only way this turns false.
	 */
	public boolean hasBearing() {
		return bearing >= 0;
	}

	public boolean isSpeedProvided() {
		return speed > 0;
	}

	public void setAimedArrivalTime(Date aimedArrivalTime) {
		this.aimedArrivalTime = aimedArrivalTime;
	}

	/**
	 * The double is narrowed to float, the same type the float overload stores.
	 */
	public void setDistanceFromStop(double distanceFromStop) {
		this.distanceFromStop = (float) distanceFromStop;
	}

	public void setDistanceFromStop(float distanceFromStop) {
		this.distanceFromStop = distanceFromStop;
	}

	public void setEstimatedArrivalTime(Time estimatedArrivalTime) {
		this.estimatedArrivalTime = estimatedArrivalTime;
	}

	public void setExpectedArrivalTime(Date expectedArrivalTime) {
		this.expectedArrivalTime = expectedArrivalTime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setNoBearing() {
		bearing = -1;
	}

	public void setNumberOfStopsAway(int numberOfStopsAway) {
		this.numberOfStopsAway = numberOfStopsAway;
	}

	public void setSecSinceReport(int secSinceReport) {
		this.secSinceReport = secSinceReport;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public void setStopPointName(String stopPointName) {
		this.stopPointName = stopPointName;
	}
}
