/*
 * Holds one real-time trip update: the trip it covers, the time it was produced and per-stop
 * updates keyed by stop id. StopTimeUpdate joins optional arrival and departure StopTimeEvents
 * with a stop sequence and a schedule relationship. StopTimeEvent carries a delay, an absolute
 * time and an uncertainty. Updates are read back by the same stop id string that was passed to
 * addStopTimeUpdate.
 */
package com.selsalin.nextbus.data;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TripUpdate {

	public static enum ScheduleRelationship {
		SCHEDULED, SKIPPED, NO_DATA
	};

	public static class StopTimeEvent {
		/**
		 * The delay and the uncertainty are 0 until set, and time stays null.
		 */
		private int delaySec = 0;
		private Date time;
		private int uncertainty = 0;

		public int getDelaySec() {
			return delaySec;
		}

		public Date getTime() {
			return time;
		}

		public int getUncertainty() {
			return uncertainty;
		}

		public void setDelaySec(int delaySec) {
			this.delaySec = delaySec;
		}

		public void setTime(Date time) {
			this.time = time;
		}

		public void setUncertainty(int uncertainty) {
			this.uncertainty = uncertainty;
		}

	}

	public static class StopTimeUpdate {

		private int sequence;
		private String stopId;
		/**
		 * Neither constructor sets arrival; only setArrival does.
		 */
		private StopTimeEvent arrival = null;
		private StopTimeEvent departure;
		/**
		 * The no-arg constructor keeps SCHEDULED, and the four-argument constructor replaces it
		 * with schedRel, which may be null.
		 */
		private ScheduleRelationship scheduleRelationship = ScheduleRelationship.SCHEDULED;

		public StopTimeUpdate() {
		}

		public StopTimeUpdate(StopTimeEvent departure, int sequence, String stopId, ScheduleRelationship schedRel) {
			this.departure = departure;
			this.sequence = sequence;
			this.stopId = stopId;
			this.scheduleRelationship = schedRel;
		}

		public StopTimeEvent getArrival() {
			return arrival;
		}

		public StopTimeEvent getDeparture() {
			return departure;
		}

		public ScheduleRelationship getScheduleRelationship() {
			return scheduleRelationship;
		}

		public int getSequence() {
			return sequence;
		}

		public String getStopId() {
			return stopId;
		}

		public void setArrival(StopTimeEvent arrival) {
			this.arrival = arrival;
		}

		public void setDeparture(StopTimeEvent departure) {
			this.departure = departure;
		}

		public void setScheduleRelationship(ScheduleRelationship scheduleRelationship) {
			this.scheduleRelationship = scheduleRelationship;
		}

		public void setSequence(int sequence) {
			this.sequence = sequence;
		}

		public void setStopId(String stopId) {
			this.stopId = stopId;
		}

	}

	public static class Trip {
		private int directionId;
		private String routeId;
		private String tripId;

		public Trip() {
		};

		public int getDirectionId() {
			return directionId;
		}

		public String getRouteId() {
			return routeId;
		}

		public String getTripId() {
			return tripId;
		}

		public void setDirectionId(int directionId) {
			this.directionId = directionId;
		}

		public void setRouteId(String routeId) {
			this.routeId = routeId;
		}

		public void setTripId(String tripId) {
			this.tripId = tripId;
		}

	}

	private Date updateTime;

	private Trip trip;

	/**
	 * Adding a second update for the same stop id replaces the first.
	 */
	private Map<String, StopTimeUpdate> stopTimeUpdateMap = new HashMap<String, StopTimeUpdate>();

	private int delaySec;

	public TripUpdate() {
	}

	/**
	 * The key comes from the stopId argument, not from update.getStopId(), so the two can differ.
	 */
	public void addStopTimeUpdate(String stopId, StopTimeUpdate update) {
		stopTimeUpdateMap.put(stopId, update);
	}

	/**
	 * Takes seconds since the Unix epoch and multiplies by 1000 in long arithmetic, so 1,000
	 * seconds becomes 1,000,000 ms and large values do not overflow int.
	 */
	public void setUpdateTime(long unixTimeSec) {
		updateTime = new Date(unixTimeSec * 1000);
	}

	/**
	 * Returns null when no update was added for stopId.
	 */
	public StopTimeUpdate getStopTime(String stopId) {
		return stopTimeUpdateMap.get(stopId);
	}

	public Trip getTrip() {
		return trip;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setTrip(Trip trip) {
		this.trip = trip;
	}

}
