package com.garmin.www8.xmlschemas.flightplan.v1;

/**
 * Email address split into id (before the @) and domain, both written as attributes.
 */
@SuppressWarnings("all")
public class EmailT {

	private String id;

	private String domain;

	public EmailT() {
	}

	public String getId() {
		return id;
	}

	public String getDomain() {
		return domain;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
}
