/*
 * Holds an author's name, optional email and link as plain fields that JiBX_bindingMungeAdapter
 * fills when reading and reads when writing, where each null field leaves its element out.
 */
package com.garmin.www8.xmlschemas.flightplan.v1;

@SuppressWarnings("all")
public class PersonT {

	private String authorName;

	private EmailT email;

	private String link;
	
	public static final String JiBX_bindingList = "|com.garmin.www8.xmlschemas.flightplan.v1.JiBX_bindingFactory|";

	public PersonT() {
	}

	public String getAuthorName() {
		return authorName;
	}

	public EmailT getEmail() {
		return email;
	}

	public String getLink() {
		return link;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
	
	public void setEmail(EmailT email) {
		this.email = email;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
