/*
 * Holder for an email address kept as two separate strings, id and domain; nothing here joins them
 * or checks their content.
 */
package com.veltedex.gpx;

public class EmailType {
	private java.lang.String id;
	private java.lang.String domain;
	public EmailType() {
	}
	public java.lang.String getId() {
		return id;
	}
	public java.lang.String getDomain() {
		return domain;
	}
	public void setId(java.lang.String id) {
		this.id = id;
	}
	public void setDomain(java.lang.String domain) {
		this.domain = domain;
	}

	public static final String JiBX_bindingList = "|com.veltedex.gpx.JiBX_bindingFactory|";
}
