/*
 * Groups a name with an optional email and link. The constructor sets nothing, so all three fields
 * stay null until their setters run, and the setters keep the given references.
 */
package com.veltedex.gpx;

public class PersonType {
	private com.veltedex.gpx.EmailType email;
	private com.veltedex.gpx.LinkType link;
	private java.lang.String name;
	public PersonType() {
	}
	public com.veltedex.gpx.EmailType getEmail() {
		return email;
	}
	public com.veltedex.gpx.LinkType getLink() {
		return link;
	}
	public java.lang.String getName() {
		return name;
	}
	public void setEmail(com.veltedex.gpx.EmailType email) {
		this.email = email;
	}
	public void setLink(com.veltedex.gpx.LinkType link) {
		this.link = link;
	}
	public void setName(java.lang.String name) {
		this.name = name;
	}
	
	public static final String JiBX_bindingList = "|com.veltedex.gpx.JiBX_bindingFactory|";
}
