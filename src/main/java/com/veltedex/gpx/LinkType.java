/*
 * Holder for a link's href, display text and type, stored as plain strings with no URL parsing or
 * validation; each stays null until set.
 */
package com.veltedex.gpx;

public class LinkType {
	private java.lang.String href;
	private java.lang.String text;
	private java.lang.String type;
	public LinkType() {
	}
	public java.lang.String getHref() {
		return href;
	}
	public java.lang.String getText() {
		return text;
	}
	public java.lang.String getType() {
		return type;
	}
	public void setHref(java.lang.String href) {
		this.href = href;
	}
	public void setText(java.lang.String text) {
		this.text = text;
	}
	public void setType(java.lang.String type) {
		this.type = type;
	}

	public static final String JiBX_bindingList = "|com.veltedex.gpx.JiBX_bindingFactory|";
}
