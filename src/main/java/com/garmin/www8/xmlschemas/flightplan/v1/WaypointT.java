/*
 * Mutable holder for one waypoint's values, filled and read only through its getters and setters;
 * no setter checks its argument, so any field, not just the optional ones, can hold null.
 */
package com.garmin.www8.xmlschemas.flightplan.v1;

import java.math.BigDecimal;

/**
 * One waypoint of the table. Elevation, description and symbol are optional and may be null.
 */
@SuppressWarnings("all")
public class WaypointT {

	private String identifier;

	/**
	 * Null when unset; otherwise one of the six WaypointTypeT constants, whose xmlValue text is
	 * what the XML carries.
	 */
	private WaypointTypeT type;

	private String countryCode;

	/**
	 * BigDecimal keeps the coordinate's decimal digits exactly as parsed from text, with no binary
	 * floating-point rounding; lon is kept the same way.
	 */
	private BigDecimal lat;

	private BigDecimal lon;

	private String comment;

	private BigDecimal elevation;

	private String waypointDescription;

	private String symbol;

	/**
	 * JiBX's BindingDirectory reads this field to find the binding factory class named between the
	 * bars.
	 */
	public static final String JiBX_bindingList = "|com.garmin.www8.xmlschemas.flightplan.v1.JiBX_bindingFactory|";

	public WaypointT() {
	}

	public String getIdentifier() {
		return identifier;
	}

	public WaypointTypeT getType() {
		return type;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public BigDecimal getLat() {
		return lat;
	}

	public BigDecimal getLon() {
		return lon;
	}

	public String getComment() {
		return comment;
	}

	public BigDecimal getElevation() {
		return elevation;
	}

	public String getWaypointDescription() {
		return waypointDescription;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setType(WaypointTypeT type) {
		this.type = type;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setLat(BigDecimal lat) {
		this.lat = lat;
	}

	public void setLon(BigDecimal lon) {
		this.lon = lon;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setElevation(BigDecimal elevation) {
		this.elevation = elevation;
	}

	public void setWaypointDescription(String waypointDescription) {
		this.waypointDescription = waypointDescription;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
}
