package com.veltedex.gpx;

public class CopyrightType {
	private java.lang.String author;
	private java.lang.String year;
	private java.lang.String license;
	public CopyrightType() {
	}
	public java.lang.String getAuthor() {
		return author;
	}
	public java.lang.String getYear() {
		return year;
	}
	public java.lang.String getLicense() {
		return license;
	}
	public void setAuthor(java.lang.String author) {
		this.author = author;
	}
	public void setYear(java.lang.String year) {
		this.year = year;
	}
	public void setLicense(java.lang.String license) {
		this.license = license;
	}

	/**
	 * JiBX's BindingDirectory reads this field to find the named binding factory.
	 */
	public static final String JiBX_bindingList = "|com.veltedex.gpx.JiBX_bindingFactory|";
}
