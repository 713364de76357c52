/*
 * Maps each fix kind to the lowercase text used in XML and converts in both directions; the JiBX
 * hooks hand the work to the adapter class.
 */
package com.veltedex.gpx;

public enum FixType {
	NONE("none"),
	_2D("2d"),
	_3D("3d"),
	DGPS("dgps"),
	PPS("pps"),
	;
	
	private final String value;
	FixType(String value) { this.value = value; }
	public java.lang.String xmlValue() { return value; }
	/**
	 * This is an exact, case-sensitive match: "2d" gives _2D, while "2D", null or any unknown text
	 * falls through to null.
	 */
	static public FixType convert(java.lang.String value) {
		FixType[] items = values();
		for (FixType item : items) {
			if (item.xmlValue().equals(value)) return item;
		}
		return null;
	}
	public static FixType _jibx_deserialize(String cdata) throws org.jibx.runtime.JiBXException {
		return JiBX_bindingMungeAdapter._com_veltedex_gpx_FixType_jibx_deserialize(cdata);
	}
	
	public static String _jibx_serialize(FixType value) {
		return JiBX_bindingMungeAdapter._com_veltedex_gpx_FixType_jibx_serialize(value);
	}
		
}
