/*
 * Holds one track segment's ordered list of WptType points. The list starts empty and is shared,
 * not copied, through the getter and setter.
 */
package com.veltedex.gpx;

public class TrksegType {
	
	private java.util.List<WptType> trkptList;
	
	public TrksegType() {
		trkptList  = new java.util.ArrayList<WptType>();
	}
	
	public java.util.List<WptType> getTrkptList() {
		return trkptList;
	}
	
	public void setTrkptList(java.util.List<WptType> trkptList) {
		this.trkptList = trkptList;
	}
	
	public static final String JiBX_bindingList = "|com.veltedex.gpx.JiBX_bindingFactory|";
	
}
