/*
 * Holds the ordered list of waypoints of one table.
 */
package com.garmin.www8.xmlschemas.flightplan.v1;

import java.util.ArrayList;
import java.util.List;

/**
 * The waypoint-table element: the waypoints the route refers to by identifier.
 */
@SuppressWarnings("all")
public class WaypointTableT {

	/**
	 * Starts as an empty ArrayList, so callers can append at once; setWaypointList replaces the
	 * reference itself and also accepts null.
	 */
	private List<WaypointT> waypointList = new ArrayList<WaypointT>();

	public static final String JiBX_bindingList = "|com.garmin.www8.xmlschemas.flightplan.v1.JiBX_bindingFactory|";

	public WaypointTableT() {
	}

	public List<WaypointT> getWaypointList() {
		return waypointList;
	}

	public void setWaypointList(List<WaypointT> waypointList) {
		this.waypointList = waypointList;
	}
}
