/*
 * Describes a track: its text fields, an optional number, a list of links and a list of segments,
 * each segment holding its own points. Both lists start empty, and the other fields stay null
 * until set.
 */
package com.veltedex.gpx;

public class TrkType {
	
	private java.lang.String cmt;
	private java.lang.String desc;
	private java.util.List<LinkType> linkList;
	private java.lang.String name;
	private java.math.BigInteger number;
	private java.lang.String src;
	private java.util.List<TrksegType> trksegList;
	private java.lang.String type;
	
	public TrkType() {
		linkList  = new java.util.ArrayList<LinkType>();
		// An empty segment list means a track with no segments, not a missing list. setTrksegList
		// keeps the caller's list, so later edits to that list show up here.
		trksegList  = new java.util.ArrayList<TrksegType>();
	}
	
	public java.lang.String getCmt() {
		return cmt;
	}
	
	public java.lang.String getDesc() {
		return desc;
	}
	
	public java.util.List<LinkType> getLinkList() {
		return linkList;
	}
	
	public java.lang.String getName() {
		return name;
	}
	
	public java.math.BigInteger getNumber() {
		return number;
	}
	
	public java.lang.String getSrc() {
		return src;
	}
	
	public java.util.List<TrksegType> getTrksegList() {
		return trksegList;
	}
	
	public java.lang.String getType() {
		return type;
	}
	
	public void setCmt(java.lang.String cmt) {
		this.cmt = cmt;
	}
	
	public void setDesc(java.lang.String desc) {
		this.desc = desc;
	}
	
	public void setLinkList(java.util.List<LinkType> linkList) {
		this.linkList = linkList;
	}
	
	public void setName(java.lang.String name) {
		this.name = name;
	}
	
	/**
	 * The number is stored as given, with no check on sign or size.
	 */
	public void setNumber(java.math.BigInteger number) {
		this.number = number;
	}
	
	public void setSrc(java.lang.String src) {
		this.src = src;
	}
	
	public void setTrksegList(java.util.List<TrksegType> trksegList) {
		this.trksegList = trksegList;
	}
	
	public void setType(java.lang.String type) {
		this.type = type;
	}
	
	public static final String JiBX_bindingList = "|com.veltedex.gpx.JiBX_bindingFactory|";
	
}
