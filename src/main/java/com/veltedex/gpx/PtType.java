/*
 * Holds one point with latitude, longitude, elevation and time. All are null until set, and there
 * is no range check on the coordinates.
 */
package com.veltedex.gpx;

public class PtType {
	private java.math.BigDecimal ele;
	private java.math.BigDecimal lat;
	private java.math.BigDecimal lon;
	private java.util.Date time;
	public java.math.BigDecimal getEle() {
		return ele;
	}
	public java.math.BigDecimal getLat() {
		return lat;
	}
	public java.math.BigDecimal getLon() {
		return lon;
	}
	public java.util.Date getTime() {
		return time;
	}
	public void setEle(java.math.BigDecimal ele) {
		this.ele = ele;
	}
	public void setLat(java.math.BigDecimal lat) {
		this.lat = lat;
	}
	public void setLon(java.math.BigDecimal lon) {
		this.lon = lon;
	}
	/**
	 * The Date is stored by reference, so later changes to the caller's Date alter this point.
	 */
	public void setTime(java.util.Date time) {
		this.time = time;
	}
	
	
	public static final String JiBX_bindingList = "|com.veltedex.gpx.JiBX_bindingFactory|";
}
