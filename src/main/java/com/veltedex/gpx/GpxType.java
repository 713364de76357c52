/*
 * Root of the GPX object tree, holding creator and version, optional metadata, and the waypoint,
 * route and track lists. Unlike the plain data classes beside it, it implements the JiBX
 * marshalling interfaces. marshal and unmarshal look up the handler registered under this class's
 * name in the JiBX context and pass this object to it. That handler, not this class, walks the
 * tree.
 */
package com.veltedex.gpx;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IUnmarshallable;

public class GpxType implements IMarshallable, IUnmarshallable {
	
	private java.lang.String creator;
	private MetadataType metadata;
	private java.util.List<RteType> rteList;
	private java.lang.String version;
	private java.util.List<WptType> wptList;
	private java.util.List<TrkType> trkList;
	
	/**
	 * The three lists start empty rather than null, so callers and the unmarshaller can add items
	 * straight away; passing null to a setter undoes this.
	 */
	public GpxType() {
		rteList  = new java.util.ArrayList<RteType>();
		wptList  = new java.util.ArrayList<WptType>();
		trkList  = new java.util.ArrayList<TrkType>();
	}
	
	public java.lang.String getCreator() {
		return creator;
	}
	public MetadataType getMetadata() {
		return metadata;
	}
	public java.util.List<RteType> getRteList() {
		return rteList;
	}
	public java.util.List<TrkType> getTrkList() {
		return trkList;
	}
	public java.lang.String getVersion() {
		return version;
	}
	public java.util.List<WptType> getWptList() {
		return wptList;
	}
	public void setCreator(java.lang.String creator) {
		this.creator = creator;
	}
	public void setMetadata(MetadataType metadata) {
		this.metadata = metadata;
	}
	/**
	 * Setters keep the given list itself rather than a copy, and getters return the live list, so
	 * changes made through either reference show up in this object.
	 */
	public void setRteList(java.util.List<RteType> rteList) {
		this.rteList = rteList;
	}
	public void setTrkList(java.util.List<TrkType> trkList) {
		this.trkList = trkList;
	}
	public void setVersion(java.lang.String version) {
		this.version = version;
	}
	public void setWptList(java.util.List<WptType> wptList) {
		this.wptList = wptList;
	}
	public static final String JiBX_bindingList = "|com.veltedex.gpx.JiBX_bindingFactory|";
	public java.lang.String JiBX_getName() {
		return "com.veltedex.gpx.GpxType";
	}
	public java.lang.String JiBX_className() {
		return "com.veltedex.gpx.GpxType";
	}
	/**
	 * Looks up the marshaller by this class-name string, which must match the name under which the
	 * binding factory registers a handler for GpxType. unmarshal below uses the same name.
	 */
	public void marshal(org.jibx.runtime.IMarshallingContext jibx_ctx) throws org.jibx.runtime.JiBXException {
		org.jibx.runtime.IMarshaller m = jibx_ctx.getMarshaller("com.veltedex.gpx.GpxType");
		m.marshal(this, jibx_ctx);
	}
	public void unmarshal(org.jibx.runtime.IUnmarshallingContext jibx_ctx) throws org.jibx.runtime.JiBXException {
		org.jibx.runtime.IUnmarshaller u = jibx_ctx.getUnmarshaller("com.veltedex.gpx.GpxType");
		u.unmarshal(this, jibx_ctx);
	}
}
