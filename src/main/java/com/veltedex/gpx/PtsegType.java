/*
 * Holds an ordered list of points. The list starts empty, and the setter stores the given list
 * itself rather than a copy.
 */
package com.veltedex.gpx;

public class PtsegType {
	
	private java.util.List<PtType> ptList;
	
	public PtsegType() {
		ptList  = new java.util.ArrayList<PtType>();
	}
	
	public java.util.List<PtType> getPtList() {
		return ptList;
	}
	
	public void setPtList(java.util.List<PtType> ptList) {
		this.ptList = ptList;
	}
	
	public static final String JiBX_bindingList = "|com.veltedex.gpx.JiBX_bindingFactory|";

}
