/*
 * Maps each waypoint type to and from its XML text through the two static hooks used by the JiBX
 * binding.
 */
package com.garmin.www8.xmlschemas.flightplan.v1;

import org.jibx.runtime.JiBXException;

/**
 * Garmin FlightPlan v1 waypoint types, each with the text written in the XML.
 */
@SuppressWarnings("all")
public enum WaypointTypeT {
	/**
	 * Two constants differ from their names in XML: INTVRP is written "INT-VRP" and USERWAYPOINT
	 * "USER WAYPOINT".
	 */
	AIRPORT("AIRPORT"), NDB("NDB"), VOR("VOR"), INT("INT"), INTVRP("INT-VRP"), USERWAYPOINT("USER WAYPOINT");

	private final String value;

	private WaypointTypeT(String value) {
		this.value = value;
	}

	public String xmlValue() {
		return value;
	}

	public static String _jibx_serialize(WaypointTypeT type) {
		return type == null ? null : type.xmlValue();
	}

	/**
	 * Matching is exact and case-sensitive, so "Vor" or "INTVRP" throws, while null text gives
	 * null.
	 */
	public static WaypointTypeT _jibx_deserialize(String text) throws JiBXException {
		if (text == null) {
			return null;
		}
		for (WaypointTypeT type : values()) {
			if (type.value.equals(text)) {
				return type;
			}
		}
		throw new JiBXException("No match found for value '" + text + "' in enum class WaypointTypeT");
	}
}
