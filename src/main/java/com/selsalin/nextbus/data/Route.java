package com.selsalin.nextbus.data;

public class Route {

	private final int id;
	private final String routeId;
	private final String shortName;
	private final String longName;
	private final int agentId;
	private final String agencyTag;
	private final String routeTxtColor;
	private final String routeBkColor;

	/**
	 * id is the database key, routeId the feed's route id; agentId selects the realtime
	 * provider and agencyTag is passed to it. Colours are "#RRGGBB".
	 */
	public Route(int id, String routeId, String shortName, String longName, int agentId, String agencyTag,
			String routeTxtColor, String routeBkColor) {
		this.id = id;
		this.routeId = routeId;
		this.shortName = shortName;
		this.longName = longName;
		this.agentId = agentId;
		this.agencyTag = agencyTag;
		this.routeTxtColor = routeTxtColor;
		this.routeBkColor = routeBkColor;
	}

	public int getId() {
		return id;
	}

	public String getRouteId() {
		return routeId;
	}

	public String getShortName() {
		return shortName;
	}

	public String getLongName() {
		return longName;
	}

	public int getAgentId() {
		return agentId;
	}

	public String getAgencyTag() {
		return agencyTag;
	}

	public String getRouteTxtColor() {
		return routeTxtColor;
	}

	public String getRouteBkColor() {
		return routeBkColor;
	}
}
