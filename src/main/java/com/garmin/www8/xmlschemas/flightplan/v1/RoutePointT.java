/*
 * Holds the identifier, type and country code that name one waypoint of a route; the binding
 * adapter reads and writes all three as required elements, the type crossing XML as its
 * WaypointTypeT string form.
 */
package com.garmin.www8.xmlschemas.flightplan.v1;

@SuppressWarnings("all") public class RoutePointT {

	private String waypointCountryCode;

	private String waypointIdentifier;

	/**
	 * Set through WaypointTypeT's deserializer during reading, so unknown text fails there and
	 * never reaches this field.
	 */
	private WaypointTypeT waypointType;

	public static final String JiBX_bindingList = "|com.garmin.www8.xmlschemas.flightplan.v1.JiBX_bindingFactory|";
	
	public RoutePointT() {
	}

	public String getWaypointCountryCode() {
		return waypointCountryCode;
	}

	public String getWaypointIdentifier() {
		return waypointIdentifier;
	}
	public WaypointTypeT getWaypointType() {
		return waypointType;
	}
	
	public void setWaypointCountryCode(String waypointCountryCode) {
		this.waypointCountryCode = waypointCountryCode;
	}

	public void setWaypointIdentifier(String waypointIdentifier) {
		this.waypointIdentifier = waypointIdentifier;
	}

	public void setWaypointType(WaypointTypeT waypointType) {
		this.waypointType = waypointType;
	}
}
