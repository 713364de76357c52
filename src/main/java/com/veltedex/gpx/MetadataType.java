package com.veltedex.gpx;

public class MetadataType {
	private com.veltedex.gpx.PersonType author;
	private com.veltedex.gpx.BoundsType bounds;
	private com.veltedex.gpx.CopyrightType copyright;
	private java.lang.String desc;
	private java.lang.String keywords;
	private java.util.List<com.veltedex.gpx.LinkType> linkList;
	private java.lang.String name;
	private java.util.Date time;
	public MetadataType() {
		// Because the list starts empty, links can be appended without a null check. setLinkList
		// stores the given list itself, so the list can later be replaced, even by null.
		linkList = new java.util.ArrayList<com.veltedex.gpx.LinkType>();
	}
	public com.veltedex.gpx.PersonType getAuthor() {
		return author;
	}
	public com.veltedex.gpx.BoundsType getBounds() {
		return bounds;
	}
	public com.veltedex.gpx.CopyrightType getCopyright() {
		return copyright;
	}
	public java.lang.String getDesc() {
		return desc;
	}
	public java.lang.String getKeywords() {
		return keywords;
	}
	public java.util.List<com.veltedex.gpx.LinkType> getLinkList() {
		return linkList;
	}
	public java.lang.String getName() {
		return name;
	}
	public java.util.Date getTime() {
		return time;
	}
	public void setAuthor(com.veltedex.gpx.PersonType author) {
		this.author = author;
	}
	public void setBounds(com.veltedex.gpx.BoundsType bounds) {
		this.bounds = bounds;
	}
	public void setCopyright(com.veltedex.gpx.CopyrightType copyright) {
		this.copyright = copyright;
	}
	public void setDesc(java.lang.String desc) {
		this.desc = desc;
	}
	public void setKeywords(java.lang.String keywords) {
		this.keywords = keywords;
	}
	public void setLinkList(java.util.List<com.veltedex.gpx.LinkType> linkList) {
		this.linkList = linkList;
	}
	public void setName(java.lang.String name) {
		this.name = name;
	}
	/**
	 * The Date is kept by reference, so changing the caller's Date afterwards also changes this
	 * metadata's time.
	 */
	public void setTime(java.util.Date time) {
		this.time = time;
	}
	public static final String JiBX_bindingList = "|com.veltedex.gpx.JiBX_bindingFactory|";
}
