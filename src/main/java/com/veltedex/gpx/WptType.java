/*
 * Holds one waypoint: position, elevation, time, descriptive text, links, and GPS fields such as
 * fix, sat, hdop, vdop and pdop. Only the link list is created in the constructor. Every other
 * field is null until set, so callers must treat each one as optional. Setters keep the given
 * objects as they are, with no range or consistency checks.
 */
package com.veltedex.gpx;

public class WptType {
	
	private java.math.BigDecimal ageofdgpsdata;
	private java.lang.String cmt;
	private java.lang.String desc;
	private java.math.BigInteger dgpsid;
	private java.math.BigDecimal ele;
	/**
	 * Null means no fix kind is set; otherwise the field holds one of the five FixType values.
	 */
	private FixType fix;
	private java.math.BigDecimal geoidheight;
	private java.math.BigDecimal hdop;
	/**
	 * Latitude and longitude are BigDecimal, so their decimal digits are kept exactly as set, with
	 * no rounding to a binary double.
	 */
	private java.math.BigDecimal lat;
	private java.util.List<LinkType> linkList;
	private java.math.BigDecimal lon;
	private java.math.BigDecimal magvar;
	private java.lang.String name;
	private java.math.BigDecimal pdop;
	/**
	 * sat and dgpsid are BigInteger, so no size limit or sign check applies to them here.
	 */
	private java.math.BigInteger sat;
	private java.lang.String src;
	private java.lang.String sym;
	private java.util.Date time;
	private java.lang.String type;
	private java.math.BigDecimal vdop;
	
	/**
	 * The link list starts empty so links can be added straight away; setLinkList may swap in any
	 * list, including null.
	 */
	public WptType() {
		linkList  = new java.util.ArrayList<LinkType>();
	}
	
	public java.math.BigDecimal getAgeofdgpsdata() {
		return ageofdgpsdata;
	}
	
	public java.lang.String getCmt() {
		return cmt;
	}
	
	public java.lang.String getDesc() {
		return desc;
	}
	
	public java.math.BigInteger getDgpsid() {
		return dgpsid;
	}
	
	public java.math.BigDecimal getEle() {
		return ele;
	}
	
	public FixType getFix() {
		return fix;
	}
	
	public java.math.BigDecimal getGeoidheight() {
		return geoidheight;
	}
	
	public java.math.BigDecimal getHdop() {
		return hdop;
	}
	
	public java.math.BigDecimal getLat() {
		return lat;
	}
	
	public java.util.List<LinkType> getLinkList() {
		return linkList;
	}
	
	public java.math.BigDecimal getLon() {
		return lon;
	}
	
	public java.math.BigDecimal getMagvar() {
		return magvar;
	}
	
	public java.lang.String getName() {
		return name;
	}
	
	public java.math.BigDecimal getPdop() {
		return pdop;
	}
	
	public java.math.BigInteger getSat() {
		return sat;
	}
	
	public java.lang.String getSrc() {
		return src;
	}
	
	public java.lang.String getSym() {
		return sym;
	}
	
	public java.util.Date getTime() {
		return time;
	}
	
	public java.lang.String getType() {
		return type;
	}
	
	public java.math.BigDecimal getVdop() {
		return vdop;
	}
	
	public void setAgeofdgpsdata(java.math.BigDecimal ageofdgpsdata) {
		this.ageofdgpsdata = ageofdgpsdata;
	}
	
	public void setCmt(java.lang.String cmt) {
		this.cmt = cmt;
	}
	
	public void setDesc(java.lang.String desc) {
		this.desc = desc;
	}
	
	public void setDgpsid(java.math.BigInteger dgpsid) {
		this.dgpsid = dgpsid;
	}
	
	public void setEle(java.math.BigDecimal ele) {
		this.ele = ele;
	}
	
	public void setFix(FixType fix) {
		this.fix = fix;
	}
	
	public void setGeoidheight(java.math.BigDecimal geoidheight) {
		this.geoidheight = geoidheight;
	}
	
	public void setHdop(java.math.BigDecimal hdop) {
		this.hdop = hdop;
	}
	
	public void setLat(java.math.BigDecimal lat) {
		this.lat = lat;
	}
	
	public void setLinkList(java.util.List<LinkType> linkList) {
		this.linkList = linkList;
	}
	
	public void setLon(java.math.BigDecimal lon) {
		this.lon = lon;
	}
	
	public void setMagvar(java.math.BigDecimal magvar) {
		this.magvar = magvar;
	}
	
	public void setName(java.lang.String name) {
		this.name = name;
	}
	
	public void setPdop(java.math.BigDecimal pdop) {
		this.pdop = pdop;
	}
	
	public void setSat(java.math.BigInteger sat) {
		this.sat = sat;
	}
	
	public void setSrc(java.lang.String src) {
		this.src = src;
	}
	
	public void setSym(java.lang.String sym) {
		this.sym = sym;
	}
	
	/**
	 * The Date is kept by reference, so changing the caller's Date later also changes this
	 * waypoint's time.
	 */
	public void setTime(java.util.Date time) {
		this.time = time;
	}
	
	public void setType(java.lang.String type) {
		this.type = type;
	}
	
	public void setVdop(java.math.BigDecimal vdop) {
		this.vdop = vdop;
	}
	
	/**
	 * The JiBX runtime reads this name to find the binding factory for this class.
	 */
	public static final String JiBX_bindingList = "|com.veltedex.gpx.JiBX_bindingFactory|";
	
}
