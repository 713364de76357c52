/*
 * Holds a latitude/longitude box as four BigDecimal edges. All four start null, and the setters
 * store any value with no check that a minimum stays at or below its maximum.
 */
package com.veltedex.gpx;

public class BoundsType {
	private java.math.BigDecimal maxlat;
	private java.math.BigDecimal maxlon;
	private java.math.BigDecimal minlat;
	private java.math.BigDecimal minlon;
	
	public BoundsType() {}
		public java.math.BigDecimal getMaxlat() {
		return maxlat;
	}
	
	public java.math.BigDecimal getMaxlon() {
		return maxlon;
	}
	
	public java.math.BigDecimal getMinlat() {
		return minlat;
	}
	
	public java.math.BigDecimal getMinlon() {
		return minlon;
	}
	
	public void setMaxlat(java.math.BigDecimal maxlat) {
		this.maxlat = maxlat;
	}
	
	public void setMaxlon(java.math.BigDecimal maxlon) {
		this.maxlon = maxlon;
	}
	
	public void setMinlat(java.math.BigDecimal minlat) {
		this.minlat = minlat;
	}
	
	public void setMinlon(java.math.BigDecimal minlon) {
		this.minlon = minlon;
	}
	
	/**
	 * The JiBX runtime reads this field to find the binding factory class that maps this type.
	 */
	public static final String JiBX_bindingList = "|com.veltedex.gpx.JiBX_bindingFactory|";
	
}
