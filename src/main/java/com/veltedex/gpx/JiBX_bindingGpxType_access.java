/*
 * Reads and writes the gpx root element for a GpxType through the JiBX contexts. Writing opens the
 * element, emits attributes, closes the start tag, emits children, then ends the element. Reading
 * mirrors these steps, and the adapter class handles all attribute and child work.
 */
package com.veltedex.gpx;

public class JiBX_bindingGpxType_access implements org.jibx.runtime.IUnmarshaller,org.jibx.runtime.IMarshaller {
	public final boolean isExtension(String uri) {
		// Returns true only for the exact class name of GpxType; any other string, including one
		// that differs only in case, gives false.
		if(!uri.equals("com.veltedex.gpx.GpxType")) return false;
		return true;
	}
	public final boolean isPresent(org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
		return ctx.isAt("http://www.topografix.com/GPX/1/1", "gpx");
	}
	public final void marshal(Object object, org.jibx.runtime.IMarshallingContext ictx) throws org.jibx.runtime.JiBXException {ictx.pushNamespaces("com.veltedex.gpx.JiBX_bindingFactory");
	com.veltedex.gpx.GpxType obj = (com.veltedex.gpx.GpxType)object;
	org.jibx.runtime.impl.MarshallingContext ctx = (org.jibx.runtime.impl.MarshallingContext)ictx;
	// Namespace index 3 is declared here with an empty prefix, which makes it the default
	// namespace for this element and everything inside it.
	ctx.startTagNamespaces(3, "gpx", new int[] { 3 }, new String[] { "" });
	com.veltedex.gpx.JiBX_bindingMungeAdapter.JiBX_binding_marshalAttr_1_20(obj, ctx);
	ctx.closeStartContent();
	com.veltedex.gpx.JiBX_bindingMungeAdapter.JiBX_binding_marshal_1_37(obj, ctx);
	ctx.endTag(3, "gpx");
	ictx.popNamespaces();
	}
	public final Object unmarshal(Object object, org.jibx.runtime.IUnmarshallingContext ictx) throws org.jibx.runtime.JiBXException {
	com.veltedex.gpx.GpxType obj = null;
	// When no target is supplied, a new GpxType is made. The adapter's return value then replaces
	// obj, so the result need not be the instance passed in.
	if(object==null) object = com.veltedex.gpx.JiBX_bindingMungeAdapter.JiBX_binding_newinstance_1_0(null,(org.jibx.runtime.impl.UnmarshallingContext)ictx);
	obj = (com.veltedex.gpx.GpxType)object;
	org.jibx.runtime.impl.UnmarshallingContext ctx = (org.jibx.runtime.impl.UnmarshallingContext)ictx;
	ctx.parseToStartTag("http://www.topografix.com/GPX/1/1", "gpx");
	// Attributes must be read while still positioned on the start tag, before parsePastStartTag
	// moves on to the child content.
	obj = com.veltedex.gpx.JiBX_bindingMungeAdapter.JiBX_binding_unmarshalAttr_1_0(obj, ctx);
	ctx.parsePastStartTag("http://www.topografix.com/GPX/1/1", "gpx");
	obj = com.veltedex.gpx.JiBX_bindingMungeAdapter.JiBX_binding_unmarshal_1_20(obj, ctx);
	ctx.parsePastCurrentEndTag("http://www.topografix.com/GPX/1/1", "gpx");
	return obj;
	}
}
