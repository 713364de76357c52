package com.veltedex.gpx;

import org.jibx.runtime.Java5DecimalConvert;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.WhitespaceConversions;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * MungeAdapter class for JiBX data binding.
 */
public abstract class JiBX_bindingMungeAdapter
{
    /**
     * Newinstance handler for class: com.veltedex.gpx.GpxType
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return GpxType object
     * @throws JiBXException on unmarshalling error
     */
    public static GpxType JiBX_binding_newinstance_1_0(GpxType obj, UnmarshallingContext uctx)
        throws JiBXException {
        // Returns the passed object when there is one, so unmarshalling into an existing instance
        // fills that instance in place. Only a null argument leads to a new object.
        return obj == null ? new GpxType() : obj;
    }

    /**
     * Newinstance handler for class: com.veltedex.gpx.MetadataType
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return MetadataType object
     * @throws JiBXException on unmarshalling error
     */
    public static MetadataType JiBX_binding_newinstance_1_1(MetadataType obj, UnmarshallingContext uctx)
        throws JiBXException {
        return obj == null ? new MetadataType() : obj;
    }

    /**
     * Newinstance handler for class: com.veltedex.gpx.PersonType
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return PersonType object
     * @throws JiBXException on unmarshalling error
     */
    public static PersonType JiBX_binding_newinstance_1_2(PersonType obj, UnmarshallingContext uctx)
        throws JiBXException {
        return obj == null ? new PersonType() : obj;
    }

    /**
     * Newinstance handler for class: com.veltedex.gpx.EmailType
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return EmailType object
     * @throws JiBXException on unmarshalling error
     */
    public static EmailType JiBX_binding_newinstance_1_3(EmailType obj, UnmarshallingContext uctx)
        throws JiBXException {
        return obj == null ? new EmailType() : obj;
    }

    /**
     * Newinstance handler for class: com.veltedex.gpx.LinkType
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return LinkType object
     * @throws JiBXException on unmarshalling error
     */
    public static LinkType JiBX_binding_newinstance_1_4(LinkType obj, UnmarshallingContext uctx)
        throws JiBXException {
        return obj == null ? new LinkType() : obj;
    }

    /**
     * Newinstance handler for class: com.veltedex.gpx.CopyrightType
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return CopyrightType object
     * @throws JiBXException on unmarshalling error
     */
    public static CopyrightType JiBX_binding_newinstance_1_5(CopyrightType obj, UnmarshallingContext uctx)
        throws JiBXException {
        return obj == null ? new CopyrightType() : obj;
    }

    /**
     * Newinstance handler for collection: java.util.List
     * @param lst List object
     * @param uctx unmarshalling context
     * @return List object
     * @throws JiBXException on unmarshalling error
     */
    public static java.util.List JiBX_binding_newinstance_1_6(java.util.List lst, UnmarshallingContext uctx)
        throws JiBXException {
        return lst == null ? new java.util.ArrayList() : lst;
    }

    /**
     * Newinstance handler for class: com.veltedex.gpx.BoundsType
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return BoundsType object
     * @throws JiBXException on unmarshalling error
     */
    public static BoundsType JiBX_binding_newinstance_1_7(BoundsType obj, UnmarshallingContext uctx)
        throws JiBXException {
        return obj == null ? new BoundsType() : obj;
    }

    /**
     * Newinstance handler for class: com.veltedex.gpx.WptType
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return WptType object
     * @throws JiBXException on unmarshalling error
     */
    public static WptType JiBX_binding_newinstance_1_8(WptType obj, UnmarshallingContext uctx)
        throws JiBXException {
        return obj == null ? new WptType() : obj;
    }

    /**
     * Newinstance handler for class: com.veltedex.gpx.RteType
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return RteType object
     * @throws JiBXException on unmarshalling error
     */
    public static RteType JiBX_binding_newinstance_1_10(RteType obj, UnmarshallingContext uctx)
        throws JiBXException {
        return obj == null ? new RteType() : obj;
    }

    /**
     * Newinstance handler for class: com.veltedex.gpx.TrkType
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return TrkType object
     * @throws JiBXException on unmarshalling error
     */
    public static TrkType JiBX_binding_newinstance_1_13(TrkType obj, UnmarshallingContext uctx)
        throws JiBXException {
        return obj == null ? new TrkType() : obj;
    }

    /**
     * Newinstance handler for class: com.veltedex.gpx.TrksegType
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return TrksegType object
     * @throws JiBXException on unmarshalling error
     */
    public static TrksegType JiBX_binding_newinstance_1_14(TrksegType obj, UnmarshallingContext uctx)
        throws JiBXException {
        return obj == null ? new TrksegType() : obj;
    }

    /**
     * Newinstance handler for class: com.veltedex.gpx.PtType
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return PtType object
     * @throws JiBXException on unmarshalling error
     */
    public static PtType JiBX_binding_newinstance_1_45(PtType obj, UnmarshallingContext uctx)
        throws JiBXException {
        return obj == null ? new PtType() : obj;
    }

    /**
     * Newinstance handler for class: com.veltedex.gpx.PtsegType
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return PtsegType object
     * @throws JiBXException on unmarshalling error
     */
    public static PtsegType JiBX_binding_newinstance_1_46(PtsegType obj, UnmarshallingContext uctx)
        throws JiBXException {
        return obj == null ? new PtsegType() : obj;
    }

    /**
     * Unmarshal attribute data for com.veltedex.gpx.GpxType object.
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return used object
     * @throws JiBXException on unmarshalling error
     */
    public static GpxType JiBX_binding_unmarshalAttr_1_0(GpxType obj,
        UnmarshallingContext uctx) throws JiBXException {
        // Attribute readers push the object for the duration of the reads and pop it before
        // returning. The push and pop must stay paired so the caller's context stack is unchanged
        // afterwards.
        uctx.pushTrackedObject(obj);
        // version and creator are read as raw attribute text, untrimmed. A missing attribute
        // leaves null in the field.
        obj.setVersion(uctx.attributeText(null, "version"));
        obj.setCreator(uctx.attributeText(null, "creator"));
        uctx.popObject();
        return obj;
    }

    /**
     * Unmarshal attribute data for com.veltedex.gpx.EmailType object.
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return used object
     * @throws JiBXException on unmarshalling error
     */
    public static EmailType JiBX_binding_unmarshalAttr_1_3(EmailType obj,
        UnmarshallingContext uctx) throws JiBXException {
        uctx.pushTrackedObject(obj);
        obj.setId(uctx.attributeText(null, "id"));
        obj.setDomain(uctx.attributeText(null, "domain"));
        uctx.popObject();
        return obj;
    }

    /**
     * Unmarshal attribute data for com.veltedex.gpx.LinkType object.
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return used object
     * @throws JiBXException on unmarshalling error
     */
    public static LinkType JiBX_binding_unmarshalAttr_1_4(LinkType obj,
        UnmarshallingContext uctx) throws JiBXException {
        uctx.pushTrackedObject(obj);
        obj.setHref(uctx.attributeText(null, "href"));
        uctx.popObject();
        return obj;
    }

    /**
     * Unmarshal attribute data for com.veltedex.gpx.CopyrightType object.
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return used object
     * @throws JiBXException on unmarshalling error
     */
    public static CopyrightType JiBX_binding_unmarshalAttr_1_5(CopyrightType obj,
        UnmarshallingContext uctx) throws JiBXException {
        uctx.pushTrackedObject(obj);
        obj.setAuthor(uctx.attributeText(null, "author"));
        uctx.popObject();
        return obj;
    }

    /**
     * Unmarshal attribute data for com.veltedex.gpx.BoundsType object.
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return used object
     * @throws JiBXException on unmarshalling error
     */
    public static BoundsType JiBX_binding_unmarshalAttr_1_7(BoundsType obj,
        UnmarshallingContext uctx) throws JiBXException {
        uctx.pushTrackedObject(obj);
        java.lang.String value;
        // The four bounds attributes are each trimmed, then parsed with the BigDecimal string
        // constructor. A missing attribute gives null, and present text that is not a decimal
        // number makes the constructor throw NumberFormatException. Digits are kept exactly, e.g.
        // "47.6440" stays unscaled value 476440 with scale 4, with no rounding through double.
        obj.setMinlat((value=WhitespaceConversions.trim(
                uctx.attributeText(null, "minlat")))==null ? null
                : new java.math.BigDecimal(value));
        obj.setMinlon((value=WhitespaceConversions.trim(
                uctx.attributeText(null, "minlon")))==null ? null
                : new java.math.BigDecimal(value));
        obj.setMaxlat((value=WhitespaceConversions.trim(
                uctx.attributeText(null, "maxlat")))==null ? null
                : new java.math.BigDecimal(value));
        obj.setMaxlon((value=WhitespaceConversions.trim(
                uctx.attributeText(null, "maxlon")))==null ? null
                : new java.math.BigDecimal(value));
        uctx.popObject();
        return obj;
    }

    /**
     * Unmarshal attribute data for com.veltedex.gpx.WptType object.
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return used object
     * @throws JiBXException on unmarshalling error
     */
    public static WptType JiBX_binding_unmarshalAttr_1_8(WptType obj,
        UnmarshallingContext uctx) throws JiBXException {
        uctx.pushTrackedObject(obj);
        java.lang.String value;
        // lat and lon are parsed like the bounds values: trimmed, null when absent, exact
        // BigDecimal when present. The same attribute reader serves wpt, rtept and trkpt, since
        // all three are WptType.
        obj.setLat((value=WhitespaceConversions.trim(
                uctx.attributeText(null, "lat")))==null ? null
                : new java.math.BigDecimal(value));
        obj.setLon((value=WhitespaceConversions.trim(
                uctx.attributeText(null, "lon")))==null ? null
                : new java.math.BigDecimal(value));
        uctx.popObject();
        return obj;
    }

    /**
     * Unmarshal attribute data for com.veltedex.gpx.PtType object.
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return used object
     * @throws JiBXException on unmarshalling error
     */
    public static PtType JiBX_binding_unmarshalAttr_1_45(PtType obj,
        UnmarshallingContext uctx) throws JiBXException {
        uctx.pushTrackedObject(obj);
        java.lang.String value;
        // Same lat and lon handling as for WptType, applied to pt elements.
        obj.setLat((value=WhitespaceConversions.trim(
                uctx.attributeText(null, "lat")))==null ? null
                : new java.math.BigDecimal(value));
        obj.setLon((value=WhitespaceConversions.trim(
                uctx.attributeText(null, "lon")))==null ? null
                : new java.math.BigDecimal(value));
        uctx.popObject();
        return obj;
    }

    /**
     * Marshal attribute data for com.veltedex.gpx.GpxType object.
     * @param obj object to be marshalled
     * @param ctx marshalling context
     * @throws JiBXException on marshalling error
     */
    public static void JiBX_binding_marshalAttr_1_20(GpxType obj,
        MarshallingContext ctx) throws JiBXException {
        // Attributes are written with no null check, unlike the child elements in the element
        // writers. A null getter result is handed to the context as is.
        ctx.pushObject(obj);
        ctx.attribute(0, "version", obj.getVersion());
        ctx.attribute(0, "creator", obj.getCreator());
        ctx.popObject();
    }

    /**
     * Marshal attribute data for com.veltedex.gpx.EmailType object.
     * @param obj object to be marshalled
     * @param ctx marshalling context
     * @throws JiBXException on marshalling error
     */
    public static void JiBX_binding_marshalAttr_1_21(EmailType obj,
        MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(obj);
        ctx.attribute(0, "id", obj.getId());
        ctx.attribute(0, "domain", obj.getDomain());
        ctx.popObject();
    }

    /**
     * Marshal attribute data for com.veltedex.gpx.LinkType object.
     * @param obj object to be marshalled
     * @param ctx marshalling context
     * @throws JiBXException on marshalling error
     */
    public static void JiBX_binding_marshalAttr_1_22(LinkType obj,
        MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(obj);
        ctx.attribute(0, "href", obj.getHref());
        ctx.popObject();
    }

    /**
     * Marshal attribute data for com.veltedex.gpx.CopyrightType object.
     * @param obj object to be marshalled
     * @param ctx marshalling context
     * @throws JiBXException on marshalling error
     */
    public static void JiBX_binding_marshalAttr_1_23(CopyrightType obj,
        MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(obj);
        ctx.attribute(0, "author", obj.getAuthor());
        ctx.popObject();
    }

    /**
     * Marshal attribute data for com.veltedex.gpx.BoundsType object.
     * @param obj object to be marshalled
     * @param ctx marshalling context
     * @throws JiBXException on marshalling error
     */
    public static void JiBX_binding_marshalAttr_1_25(BoundsType obj,
        MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(obj);
        // serializeDecimal writes the BigDecimal as decimal text for the attribute. Reading it
        // back through the BigDecimal string constructor gives the same unscaled value and scale.
        ctx.attribute(0, "minlat", Java5DecimalConvert.serializeDecimal(obj.getMinlat()));
        ctx.attribute(0, "minlon", Java5DecimalConvert.serializeDecimal(obj.getMinlon()));
        ctx.attribute(0, "maxlat", Java5DecimalConvert.serializeDecimal(obj.getMaxlat()));
        ctx.attribute(0, "maxlon", Java5DecimalConvert.serializeDecimal(obj.getMaxlon()));
        ctx.popObject();
    }

    /**
     * Marshal attribute data for com.veltedex.gpx.WptType object.
     * @param obj object to be marshalled
     * @param ctx marshalling context
     * @throws JiBXException on marshalling error
     */
    public static void JiBX_binding_marshalAttr_1_26(WptType obj,
        MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(obj);
        ctx.attribute(0, "lat", Java5DecimalConvert.serializeDecimal(obj.getLat()));
        ctx.attribute(0, "lon", Java5DecimalConvert.serializeDecimal(obj.getLon()));
        ctx.popObject();
    }

    /**
     * Marshal attribute data for com.veltedex.gpx.PtType object.
     * @param obj object to be marshalled
     * @param ctx marshalling context
     * @throws JiBXException on marshalling error
     */
    public static void JiBX_binding_marshalAttr_1_45(PtType obj,
        MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(obj);
        ctx.attribute(0, "lat", Java5DecimalConvert.serializeDecimal(obj.getLat()));
        ctx.attribute(0, "lon", Java5DecimalConvert.serializeDecimal(obj.getLon()));
        ctx.popObject();
    }

    /**
     * Marshal element data for com.veltedex.gpx.LinkType object.
     * @param obj object to be marshalled
     * @param ctx marshalling context
     * @throws JiBXException on marshalling error
     */
    public static void JiBX_binding_marshal_1_22(LinkType obj,
        MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(obj);
        // Optional children are written only when non-null, so a null field produces no element.
        // On reading back, an absent element sets the field to null again.
        if (obj.getText() != null)
            ctx.element(3, "text", obj.getText());
        if (obj.getType() != null)
            ctx.element(3, "type", obj.getType());
        ctx.popObject();
    }

    /**
     * Marshal element data for com.veltedex.gpx.PersonType object.
     * @param obj object to be marshalled
     * @param ctx marshalling context
     * @throws JiBXException on marshalling error
     */
    public static void JiBX_binding_marshal_1_23(PersonType obj,
        MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(obj);
        if (obj.getName() != null)
            ctx.element(3, "name", obj.getName());
        if (obj.getEmail() != null) {
            EmailType t_cur = obj.getEmail();
            // The email attributes must be written between startTagAttributes and the close call.
            // closeStartEmpty then ends email as an empty element, because it has no child
            // content.
            ctx.startTagAttributes(3, "email");
            JiBX_binding_marshalAttr_1_21(t_cur, ctx);
            ctx.closeStartEmpty();
        }
        if (obj.getLink() != null) {
            LinkType t_cur = obj.getLink();
            // link is closed with closeStartContent instead, because text and type follow as child
            // elements before the end tag.
            ctx.startTagAttributes(3, "link");
            JiBX_binding_marshalAttr_1_22(t_cur, ctx);
            ctx.closeStartContent();
            JiBX_binding_marshal_1_22(t_cur, ctx);
            ctx.endTag(3, "link");
        }
        ctx.popObject();
    }

    /**
     * Marshal element data for com.veltedex.gpx.CopyrightType object.
     * @param obj object to be marshalled
     * @param ctx marshalling context
     * @throws JiBXException on marshalling error
     */
    public static void JiBX_binding_marshal_1_24(CopyrightType obj,
        MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(obj);
        if (obj.getYear() != null)
            ctx.element(3, "year", obj.getYear());
        if (obj.getLicense() != null)
            ctx.element(3, "license", obj.getLicense());
        ctx.popObject();
    }

    /**
     * Marshal element data for java.util.List object.
     * @param lst List object
     * @param ctx marshalling context
     * @throws JiBXException on marshalling error
     */
    public static void JiBX_binding_marshal_1_25(java.util.List lst,
        MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(lst);
        // An empty list writes nothing, exactly as a null list does, so an empty list and a null
        // list read back the same way: as null.
        java.util.Iterator it_cur = lst.iterator();
        while (it_cur.hasNext()) {
            // The cast assumes every element is a LinkType. Any other element type makes this
            // throw ClassCastException partway through the output.
            LinkType col_cur = (LinkType)it_cur.next();
            LinkType t_cur = col_cur;
            // Every list item's start tag goes through startTagNamespaces, so each item carries
            // its own namespace declaration. The index array and prefix array are paired by
            // position and must have the same length.
            ctx.startTagNamespaces(3, "link", new int[] { 3 }, new java.lang.String[] { "" });
            JiBX_binding_marshalAttr_1_22(t_cur, ctx);
            ctx.closeStartContent();
            JiBX_binding_marshal_1_22(t_cur, ctx);
            ctx.endTag(3, "link");
        }
        ctx.popObject();
    }

    /**
     * Marshal element data for com.veltedex.gpx.MetadataType object.
     * @param obj object to be marshalled
     * @param ctx marshalling context
     * @throws JiBXException on marshalling error
     */
    public static void JiBX_binding_marshal_1_26(MetadataType obj,
        MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(obj);
        if (obj.getName() != null)
            ctx.element(3, "name", obj.getName());
        if (obj.getDesc() != null)
            ctx.element(3, "desc", obj.getDesc());
        if (obj.getAuthor() != null) {
            PersonType t_cur = obj.getAuthor();
            // author has no attributes, so a plain start tag is written and the PersonType content
            // goes inside it.
            ctx.startTag(3, "author");
            JiBX_binding_marshal_1_23(t_cur, ctx);
            ctx.endTag(3, "author");
        }
        if (obj.getCopyright() != null) {
            CopyrightType t_cur = obj.getCopyright();
            ctx.startTagAttributes(3, "copyright");
            JiBX_binding_marshalAttr_1_23(t_cur, ctx);
            ctx.closeStartContent();
            JiBX_binding_marshal_1_24(t_cur, ctx);
            ctx.endTag(3, "copyright");
        }
        java.util.List linkList = obj.getLinkList();
        if (linkList != null) {
            JiBX_binding_marshal_1_25(linkList, ctx);
        }
        if (obj.getTime() != null)
            ctx.element(3, "time", Utility.serializeDateTime(obj.getTime()));
        if (obj.getKeywords() != null)
            ctx.element(3, "keywords", obj.getKeywords());
        if (obj.getBounds() != null) {
            BoundsType t_cur = obj.getBounds();
            // bounds holds only its four attributes and is written as an empty element.
            ctx.startTagAttributes(3, "bounds");
            JiBX_binding_marshalAttr_1_25(t_cur, ctx);
            ctx.closeStartEmpty();
        }
        ctx.popObject();
    }

    /**
     * Marshal element data for com.veltedex.gpx.WptType object.
     * @param obj object to be marshalled
     * @param ctx marshalling context
     * @throws JiBXException on marshalling error
     */
    public static void JiBX_binding_marshal_1_27(WptType obj,
        MarshallingContext ctx) throws JiBXException {
        // The order here matches JiBX_binding_unmarshal_1_9 and is shared by wpt, rtept and trkpt,
        // since all three use this writer.
        ctx.pushObject(obj);
        if (obj.getEle() != null)
            ctx.element(3, "ele", Java5DecimalConvert.serializeDecimal(obj.getEle()));
        if (obj.getTime() != null)
            ctx.element(3, "time", Utility.serializeDateTime(obj.getTime()));
        if (obj.getMagvar() != null)
            ctx.element(3, "magvar", Java5DecimalConvert.serializeDecimal(obj.getMagvar()));
        if (obj.getGeoidheight() != null)
            ctx.element(3, "geoidheight", Java5DecimalConvert.serializeDecimal(obj.getGeoidheight()));
        if (obj.getName() != null)
            ctx.element(3, "name", obj.getName());
        if (obj.getCmt() != null)
            ctx.element(3, "cmt", obj.getCmt());
        if (obj.getDesc() != null)
            ctx.element(3, "desc", obj.getDesc());
        if (obj.getSrc() != null)
            ctx.element(3, "src", obj.getSrc());
        java.util.List linkList = obj.getLinkList();
        if (linkList != null) {
            JiBX_binding_marshal_1_25(linkList, ctx);
        }
        if (obj.getSym() != null)
            ctx.element(3, "sym", obj.getSym());
        if (obj.getType() != null)
            ctx.element(3, "type", obj.getType());
        // fix is written through FixType's own serializer, whose text must be one of the values
        // the reader's deserializer accepts.
        if (obj.getFix() != null)
            ctx.element(3, "fix", FixType._jibx_serialize(obj.getFix()));
        // sat and dgpsid are BigInteger, so toString gives plain digits with an optional minus
        // sign, e.g. 12 becomes "12".
        if (obj.getSat() != null)
            ctx.element(3, "sat", obj.getSat().toString());
        if (obj.getHdop() != null)
            ctx.element(3, "hdop", Java5DecimalConvert.serializeDecimal(obj.getHdop()));
        if (obj.getVdop() != null)
            ctx.element(3, "vdop", Java5DecimalConvert.serializeDecimal(obj.getVdop()));
        if (obj.getPdop() != null)
            ctx.element(3, "pdop", Java5DecimalConvert.serializeDecimal(obj.getPdop()));
        if (obj.getAgeofdgpsdata() != null)
            ctx.element(3, "ageofdgpsdata", Java5DecimalConvert.serializeDecimal(obj.getAgeofdgpsdata()));
        if (obj.getDgpsid() != null)
            ctx.element(3, "dgpsid", obj.getDgpsid().toString());
        ctx.popObject();
    }

    /**
     * Marshal element data for java.util.List object.
     * @param lst List object
     * @param ctx marshalling context
     * @throws JiBXException on marshalling error
     */
    public static void JiBX_binding_marshal_1_28(java.util.List lst,
        MarshallingContext ctx) throws JiBXException {
        // The wpt, rtept and trkpt writers differ only in element name. The attribute and content
        // writers for WptType are shared.
        ctx.pushObject(lst);
        java.util.Iterator it_cur = lst.iterator();
        while (it_cur.hasNext()) {
            WptType col_cur = (WptType)it_cur.next();
            WptType t_cur = col_cur;
            ctx.startTagNamespaces(3, "wpt", new int[] { 3 }, new java.lang.String[] { "" });
            JiBX_binding_marshalAttr_1_26(t_cur, ctx);
            ctx.closeStartContent();
            JiBX_binding_marshal_1_27(t_cur, ctx);
            ctx.endTag(3, "wpt");
        }
        ctx.popObject();
    }

    /**
     * Marshal element data for java.util.List object.
     * @param lst List object
     * @param ctx marshalling context
     * @throws JiBXException on marshalling error
     */
    public static void JiBX_binding_marshal_1_29(java.util.List lst,
        MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(lst);
        java.util.Iterator it_cur = lst.iterator();
        while (it_cur.hasNext()) {
            WptType col_cur = (WptType)it_cur.next();
            WptType t_cur = col_cur;
            ctx.startTagNamespaces(3, "rtept", new int[] { 3 }, new java.lang.String[] { "" });
            JiBX_binding_marshalAttr_1_26(t_cur, ctx);
            ctx.closeStartContent();
            JiBX_binding_marshal_1_27(t_cur, ctx);
            ctx.endTag(3, "rtept");
        }
        ctx.popObject();
    }

    /**
     * Marshal element data for com.veltedex.gpx.RteType object.
     * @param obj object to be marshalled
     * @param ctx marshalling context
     * @throws JiBXException on marshalling error
     */
    public static void JiBX_binding_marshal_1_30(RteType obj,
        MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(obj);
        if (obj.getName() != null)
            ctx.element(3, "name", obj.getName());
        if (obj.getCmt() != null)
            ctx.element(3, "cmt", obj.getCmt());
        if (obj.getDesc() != null)
            ctx.element(3, "desc", obj.getDesc());
        if (obj.getSrc() != null)
            ctx.element(3, "src", obj.getSrc());
        java.util.List linkList = obj.getLinkList();
        if (linkList != null) {
            JiBX_binding_marshal_1_25(linkList, ctx);
        }
        if (obj.getNumber() != null)
            ctx.element(3, "number", obj.getNumber().toString());
        if (obj.getType() != null)
            ctx.element(3, "type", obj.getType());
        java.util.List rteptList = obj.getRteptList();
        if (rteptList != null) {
            JiBX_binding_marshal_1_29(rteptList, ctx);
        }
        ctx.popObject();
    }

    /**
     * Marshal element data for java.util.List object.
     * @param lst List object
     * @param ctx marshalling context
     * @throws JiBXException on marshalling error
     */
    public static void JiBX_binding_marshal_1_31(java.util.List lst,
        MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(lst);
        java.util.Iterator it_cur = lst.iterator();
        while (it_cur.hasNext()) {
            RteType col_cur = (RteType)it_cur.next();
            RteType t_cur = col_cur;
            // rte has no attributes, so the start tag is closed in the same chain. Writing an
            // attribute after this point is not possible.
            ctx.startTagNamespaces(3, "rte", new int[] { 3 }, new java.lang.String[] { "" })
                .closeStartContent();
            JiBX_binding_marshal_1_30(t_cur, ctx);
            ctx.endTag(3, "rte");
        }
        ctx.popObject();
    }

    /**
     * Marshal element data for java.util.List object.
     * @param lst List object
     * @param ctx marshalling context
     * @throws JiBXException on marshalling error
     */
    public static void JiBX_binding_marshal_1_32(java.util.List lst,
        MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(lst);
        java.util.Iterator it_cur = lst.iterator();
        while (it_cur.hasNext()) {
            WptType col_cur = (WptType)it_cur.next();
            WptType t_cur = col_cur;
            ctx.startTagNamespaces(3, "trkpt", new int[] { 3 }, new java.lang.String[] { "" });
            JiBX_binding_marshalAttr_1_26(t_cur, ctx);
            ctx.closeStartContent();
            JiBX_binding_marshal_1_27(t_cur, ctx);
            ctx.endTag(3, "trkpt");
        }
        ctx.popObject();
    }

    /**
     * Marshal element data for com.veltedex.gpx.TrksegType object.
     * @param obj object to be marshalled
     * @param ctx marshalling context
     * @throws JiBXException on marshalling error
     */
    public static void JiBX_binding_marshal_1_33(TrksegType obj,
        MarshallingContext ctx) throws JiBXException {
        // A null trkpt list writes no children, leaving an empty trkseg element.
        ctx.pushObject(obj);
        java.util.List trkptList = obj.getTrkptList();
        if (trkptList != null) {
            JiBX_binding_marshal_1_32(trkptList, ctx);
        }
        ctx.popObject();
    }

    /**
     * Marshal element data for java.util.List object.
     * @param lst List object
     * @param ctx marshalling context
     * @throws JiBXException on marshalling error
     */
    public static void JiBX_binding_marshal_1_34(java.util.List lst,
        MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(lst);
        java.util.Iterator it_cur = lst.iterator();
        while (it_cur.hasNext()) {
            TrksegType col_cur = (TrksegType)it_cur.next();
            TrksegType t_cur = col_cur;
            ctx.startTagNamespaces(3, "trkseg", new int[] { 3 }, new java.lang.String[] { "" })
                .closeStartContent();
            JiBX_binding_marshal_1_33(t_cur, ctx);
            ctx.endTag(3, "trkseg");
        }
        ctx.popObject();
    }

    /**
     * Marshal element data for com.veltedex.gpx.TrkType object.
     * @param obj object to be marshalled
     * @param ctx marshalling context
     * @throws JiBXException on marshalling error
     */
    public static void JiBX_binding_marshal_1_35(TrkType obj,
        MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(obj);
        if (obj.getName() != null)
            ctx.element(3, "name", obj.getName());
        if (obj.getCmt() != null)
            ctx.element(3, "cmt", obj.getCmt());
        if (obj.getDesc() != null)
            ctx.element(3, "desc", obj.getDesc());
        if (obj.getSrc() != null)
            ctx.element(3, "src", obj.getSrc());
        java.util.List linkList = obj.getLinkList();
        if (linkList != null) {
            JiBX_binding_marshal_1_25(linkList, ctx);
        }
        if (obj.getNumber() != null)
            ctx.element(3, "number", obj.getNumber().toString());
        if (obj.getType() != null)
            ctx.element(3, "type", obj.getType());
        java.util.List trksegList = obj.getTrksegList();
        if (trksegList != null) {
            JiBX_binding_marshal_1_34(trksegList, ctx);
        }
        ctx.popObject();
    }

    /**
     * Marshal element data for java.util.List object.
     * @param lst List object
     * @param ctx marshalling context
     * @throws JiBXException on marshalling error
     */
    public static void JiBX_binding_marshal_1_36(java.util.List lst,
        MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(lst);
        java.util.Iterator it_cur = lst.iterator();
        while (it_cur.hasNext()) {
            TrkType col_cur = (TrkType)it_cur.next();
            TrkType t_cur = col_cur;
            ctx.startTagNamespaces(3, "trk", new int[] { 3 }, new java.lang.String[] { "" })
                .closeStartContent();
            JiBX_binding_marshal_1_35(t_cur, ctx);
            ctx.endTag(3, "trk");
        }
        ctx.popObject();
    }

    /**
     * Marshal element data for com.veltedex.gpx.GpxType object.
     * @param obj object to be marshalled
     * @param ctx marshalling context
     * @throws JiBXException on marshalling error
     */
    public static void JiBX_binding_marshal_1_37(GpxType obj,
        MarshallingContext ctx) throws JiBXException {
        // metadata is written before any wpt, rte or trk, matching the reader, which only looks
        // for metadata first.
        ctx.pushObject(obj);
        if (obj.getMetadata() != null) {
            MetadataType t_cur = obj.getMetadata();
            ctx.startTag(3, "metadata");
            JiBX_binding_marshal_1_26(t_cur, ctx);
            ctx.endTag(3, "metadata");
        }
        java.util.List wptList = obj.getWptList();
        if (wptList != null) {
            JiBX_binding_marshal_1_28(wptList, ctx);
        }
        java.util.List rteList = obj.getRteList();
        if (rteList != null) {
            JiBX_binding_marshal_1_31(rteList, ctx);
        }
        java.util.List trkList = obj.getTrkList();
        if (trkList != null) {
            JiBX_binding_marshal_1_36(trkList, ctx);
        }
        ctx.popObject();
    }

    /**
     * Marshal element data for com.veltedex.gpx.PtType object.
     * @param obj object to be marshalled
     * @param ctx marshalling context
     * @throws JiBXException on marshalling error
     */
    public static void JiBX_binding_marshal_1_46(PtType obj,
        MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(obj);
        if (obj.getEle() != null)
            ctx.element(3, "ele", Java5DecimalConvert.serializeDecimal(obj.getEle()));
        if (obj.getTime() != null)
            ctx.element(3, "time", Utility.serializeDateTime(obj.getTime()));
        ctx.popObject();
    }

    /**
     * Marshal element data for java.util.List object.
     * @param lst List object
     * @param ctx marshalling context
     * @throws JiBXException on marshalling error
     */
    public static void JiBX_binding_marshal_1_49(java.util.List lst,
        MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(lst);
        java.util.Iterator it_cur = lst.iterator();
        while (it_cur.hasNext()) {
            PtType col_cur = (PtType)it_cur.next();
            PtType t_cur = col_cur;
            ctx.startTagNamespaces(3, "pt", new int[] { 3 }, new java.lang.String[] { "" });
            JiBX_binding_marshalAttr_1_45(t_cur, ctx);
            ctx.closeStartContent();
            JiBX_binding_marshal_1_46(t_cur, ctx);
            ctx.endTag(3, "pt");
        }
        ctx.popObject();
    }

    /**
     * Marshal element data for com.veltedex.gpx.PtsegType object.
     * @param obj object to be marshalled
     * @param ctx marshalling context
     * @throws JiBXException on marshalling error
     */
    public static void JiBX_binding_marshal_1_50(PtsegType obj,
        MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(obj);
        java.util.List ptList = obj.getPtList();
        if (ptList != null) {
            JiBX_binding_marshal_1_49(ptList, ctx);
        }
        ctx.popObject();
    }

    /**
     * Unmarshal method for com.veltedex.gpx.LinkType object.
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return used object
     * @throws JiBXException on unmarshalling error
     */
    public static LinkType JiBX_binding_unmarshal_1_4(LinkType obj,
        UnmarshallingContext uctx) throws JiBXException {
        uctx.pushObject(obj);
        obj.setText(uctx.parseElementText("http://www.topografix.com/GPX/1/1", "text", null));
        obj.setType(uctx.parseElementText("http://www.topografix.com/GPX/1/1", "type", null));
        uctx.popObject();
        return obj;
    }

    /**
     * Unmarshal method for java.util.List object.
     * @param lst List object
     * @param uctx unmarshalling context
     * @return used object
     * @throws JiBXException on unmarshalling error
     */
    public static java.util.List JiBX_binding_unmarshal_1_7(java.util.List lst,
        UnmarshallingContext uctx) throws JiBXException {
        // Reads consecutive link elements until the current element is something else. Zero
        // matches leave the list unchanged, and each item is added in document order. Callers
        // check JiBX_binding_test_1_6 first, so in practice at least one link is present.
        uctx.pushTrackedObject(lst);
        while (uctx.isAt("http://www.topografix.com/GPX/1/1", "link")) {
            // new_obj is always null here, so every link item gets a fresh LinkType and list
            // entries never share an instance.
            LinkType new_obj = null;
            LinkType t_inst;
            // Attributes must be read while positioned on the start tag. Moving past it first
            // would make href unavailable, so the order is: reach start tag, read attributes, step
            // past the tag, read child text, then consume the end tag.
            uctx.parseToStartTag("http://www.topografix.com/GPX/1/1", "link");
            t_inst = JiBX_binding_unmarshalAttr_1_4(JiBX_binding_newinstance_1_4(
                new_obj, uctx), uctx);
            uctx.parsePastStartTag("http://www.topografix.com/GPX/1/1", "link");
            t_inst = JiBX_binding_unmarshal_1_4(t_inst, uctx);
            // Consumes this element's end tag, so the next loop test sees the following sibling.
            // Without it the loop would stop after the first item.
            uctx.parsePastCurrentEndTag("http://www.topografix.com/GPX/1/1", "link");
            lst.add(t_inst);
        }
        uctx.popObject();
        return lst;
    }

    /**
     * Unmarshal method for com.veltedex.gpx.PersonType object.
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return used object
     * @throws JiBXException on unmarshalling error
     */
    public static PersonType JiBX_binding_unmarshal_1_5(PersonType obj,
        UnmarshallingContext uctx) throws JiBXException {
        uctx.pushTrackedObject(obj);
        obj.setName(uctx.parseElementText("http://www.topografix.com/GPX/1/1", "name", null));
        // email is optional. When it is absent the field is cleared, not left at its old value, so
        // reusing a PersonType never keeps a stale email.
        if (uctx.isAt("http://www.topografix.com/GPX/1/1", "email")) {
            uctx.parseToStartTag("http://www.topografix.com/GPX/1/1", "email");
            // An existing EmailType is reused and only its id and domain are overwritten.
            obj.setEmail(JiBX_binding_unmarshalAttr_1_3(JiBX_binding_newinstance_1_3(
                obj.getEmail(), uctx), uctx));
            // email has only attributes. Nothing between its start and end tag is read, so the end
            // tag is expected right after the start tag.
            uctx.parsePastStartTag("http://www.topografix.com/GPX/1/1", "email");
            uctx.parsePastCurrentEndTag("http://www.topografix.com/GPX/1/1", "email");
        } else obj.setEmail(null);
        if (uctx.isAt("http://www.topografix.com/GPX/1/1", "link")) {
            uctx.parseToStartTag("http://www.topografix.com/GPX/1/1", "link");
            // link is read in two passes on the same instance: attributes from the start tag here,
            // then text and type from its children after stepping past the tag.
            obj.setLink(JiBX_binding_unmarshalAttr_1_4(JiBX_binding_newinstance_1_4(
                obj.getLink(), uctx), uctx));
            uctx.parsePastStartTag("http://www.topografix.com/GPX/1/1", "link");
            obj.setLink(JiBX_binding_unmarshal_1_4(obj.getLink(), uctx));
            uctx.parsePastCurrentEndTag("http://www.topografix.com/GPX/1/1", "link");
        } else obj.setLink(null);
        uctx.popObject();
        return obj;
    }

    /**
     * Unmarshal method for com.veltedex.gpx.CopyrightType object.
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return used object
     * @throws JiBXException on unmarshalling error
     */
    public static CopyrightType JiBX_binding_unmarshal_1_6(CopyrightType obj,
        UnmarshallingContext uctx) throws JiBXException {
        uctx.pushObject(obj);
        obj.setYear(uctx.parseElementText("http://www.topografix.com/GPX/1/1", "year", null));
        obj.setLicense(uctx.parseElementText("http://www.topografix.com/GPX/1/1", "license", null));
        uctx.popObject();
        return obj;
    }

    /**
     * Unmarshal method for com.veltedex.gpx.MetadataType object.
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return used object
     * @throws JiBXException on unmarshalling error
     */
    public static MetadataType JiBX_binding_unmarshal_1_8(MetadataType obj,
        UnmarshallingContext uctx) throws JiBXException {
        uctx.pushTrackedObject(obj);
        obj.setName(uctx.parseElementText("http://www.topografix.com/GPX/1/1", "name", null));
        obj.setDesc(uctx.parseElementText("http://www.topografix.com/GPX/1/1", "desc", null));
        if (uctx.isAt("http://www.topografix.com/GPX/1/1", "author")) {
            // author has no attributes, so the start tag is passed at once and the PersonType
            // content is read from inside it.
            uctx.parsePastStartTag("http://www.topografix.com/GPX/1/1", "author");
            obj.setAuthor(JiBX_binding_unmarshal_1_5(JiBX_binding_newinstance_1_2(
                obj.getAuthor(), uctx), uctx));
            uctx.parsePastCurrentEndTag("http://www.topografix.com/GPX/1/1", "author");
        } else obj.setAuthor(null);
        if (uctx.isAt("http://www.topografix.com/GPX/1/1", "copyright")) {
            uctx.parseToStartTag("http://www.topografix.com/GPX/1/1", "copyright");
            obj.setCopyright(JiBX_binding_unmarshalAttr_1_5(JiBX_binding_newinstance_1_5(
                obj.getCopyright(), uctx), uctx));
            uctx.parsePastStartTag("http://www.topografix.com/GPX/1/1", "copyright");
            obj.setCopyright(JiBX_binding_unmarshal_1_6(obj.getCopyright(), uctx));
            uctx.parsePastCurrentEndTag("http://www.topografix.com/GPX/1/1", "copyright");
        } else obj.setCopyright(null);
        // The link list is built only when a link element is current. Otherwise the field becomes
        // null, even if the object already had links.
        java.util.List linkList = null;
        java.util.List oldLinkList = obj.getLinkList();
        if (JiBX_binding_test_1_6(uctx)) linkList =
            JiBX_binding_unmarshal_1_7(JiBX_binding_newinstance_1_6(oldLinkList, uctx), uctx);
        obj.setLinkList(linkList);
        java.lang.String value;
        // The text is trimmed before the null check. An absent time stays null, and present text
        // goes through Utility.deserializeDateTime, which rejects text that is not in its
        // date-time form.
        obj.setTime((value=WhitespaceConversions.trim(
            uctx.parseElementText("http://www.topografix.com/GPX/1/1", "time", null)))==null
            ? null : Utility.deserializeDateTime(value));
        obj.setKeywords(uctx.parseElementText("http://www.topografix.com/GPX/1/1", "keywords", null));
        // bounds keeps all its data in four attributes. The element is read as empty: attributes
        // first, then start and end tag are consumed with nothing in between.
        if (uctx.isAt("http://www.topografix.com/GPX/1/1", "bounds")) {
            uctx.parseToStartTag("http://www.topografix.com/GPX/1/1", "bounds");
            obj.setBounds(JiBX_binding_unmarshalAttr_1_7(JiBX_binding_newinstance_1_7(
                obj.getBounds(), uctx), uctx));
            uctx.parsePastStartTag("http://www.topografix.com/GPX/1/1", "bounds");
            uctx.parsePastCurrentEndTag("http://www.topografix.com/GPX/1/1", "bounds");
        } else obj.setBounds(null);
        uctx.popObject();
        return obj;
    }

    /**
     * Unmarshal method for java.util.List object.
     * @param lst List object
     * @param uctx unmarshalling context
     * @return used object
     * @throws JiBXException on unmarshalling error
     */
    public static java.util.List JiBX_binding_unmarshal_1_10(java.util.List lst,
        UnmarshallingContext uctx) throws JiBXException {
        uctx.pushTrackedObject(lst);
        while (uctx.isAt("http://www.topografix.com/GPX/1/1", "wpt")) {
            WptType new_obj = null;
            WptType t_inst;
            uctx.parseToStartTag("http://www.topografix.com/GPX/1/1", "wpt");
            t_inst = JiBX_binding_unmarshalAttr_1_8(JiBX_binding_newinstance_1_8(
                new_obj, uctx), uctx);
            uctx.parsePastStartTag("http://www.topografix.com/GPX/1/1", "wpt");
            t_inst = JiBX_binding_unmarshal_1_9(t_inst, uctx);
            uctx.parsePastCurrentEndTag("http://www.topografix.com/GPX/1/1", "wpt");
            lst.add(t_inst);
        }
        uctx.popObject();
        return lst;
    }

    /**
     * Unmarshal method for java.util.List object.
     * @param lst List object
     * @param uctx unmarshalling context
     * @return used object
     * @throws JiBXException on unmarshalling error
     */
    public static java.util.List JiBX_binding_unmarshal_1_11(java.util.List lst,
        UnmarshallingContext uctx) throws JiBXException {
        uctx.pushTrackedObject(lst);
        while (uctx.isAt("http://www.topografix.com/GPX/1/1", "rtept")) {
            WptType new_obj = null;
            WptType t_inst;
            uctx.parseToStartTag("http://www.topografix.com/GPX/1/1", "rtept");
            t_inst = JiBX_binding_unmarshalAttr_1_8(JiBX_binding_newinstance_1_8(
                new_obj, uctx), uctx);
            uctx.parsePastStartTag("http://www.topografix.com/GPX/1/1", "rtept");
            t_inst = JiBX_binding_unmarshal_1_9(t_inst, uctx);
            uctx.parsePastCurrentEndTag("http://www.topografix.com/GPX/1/1", "rtept");
            lst.add(t_inst);
        }
        uctx.popObject();
        return lst;
    }

    /**
     * Unmarshal method for com.veltedex.gpx.RteType object.
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return used object
     * @throws JiBXException on unmarshalling error
     */
    public static RteType JiBX_binding_unmarshal_1_12(RteType obj,
        UnmarshallingContext uctx) throws JiBXException {
        uctx.pushTrackedObject(obj);
        obj.setName(uctx.parseElementText("http://www.topografix.com/GPX/1/1", "name", null));
        obj.setCmt(uctx.parseElementText("http://www.topografix.com/GPX/1/1", "cmt", null));
        obj.setDesc(uctx.parseElementText("http://www.topografix.com/GPX/1/1", "desc", null));
        obj.setSrc(uctx.parseElementText("http://www.topografix.com/GPX/1/1", "src", null));
        java.util.List linkList = null;
        java.util.List oldLinkList = obj.getLinkList();
        if (JiBX_binding_test_1_6(uctx)) linkList =
            JiBX_binding_unmarshal_1_7(JiBX_binding_newinstance_1_6(oldLinkList, uctx), uctx);
        obj.setLinkList(linkList);
        java.lang.String value;
        // number is a BigInteger; a leading sign is accepted by the constructor, e.g. "-3" gives
        // -3, and marshalling writes it back with toString.
        obj.setNumber((value=WhitespaceConversions.trim(
            uctx.parseElementText("http://www.topografix.com/GPX/1/1", "number", null)))==null ? null
            : new java.math.BigInteger(value));
        obj.setType(uctx.parseElementText("http://www.topografix.com/GPX/1/1", "type", null));
        java.util.List rteptList = null;
        java.util.List oldRteptList = obj.getRteptList();
        // The same rtept check and list reader keep route points in document order, appended to
        // any reused list.
        if (JiBX_binding_test_1_11(uctx)) rteptList =
            JiBX_binding_unmarshal_1_11(JiBX_binding_newinstance_1_6(oldRteptList, uctx), uctx);
        obj.setRteptList(rteptList);
        uctx.popObject();
        return obj;
    }

    /**
     * Unmarshal method for java.util.List object.
     * @param lst List object
     * @param uctx unmarshalling context
     * @return used object
     * @throws JiBXException on unmarshalling error
     */
    public static java.util.List JiBX_binding_unmarshal_1_13(java.util.List lst,
        UnmarshallingContext uctx) throws JiBXException {
        uctx.pushTrackedObject(lst);
        while (uctx.isAt("http://www.topografix.com/GPX/1/1", "rte")) {
            RteType new_obj = null;
            RteType t_inst;
            // rte has no attributes, so the reader steps straight past the start tag. Each item is
            // a fresh RteType, because new_obj is always null.
            uctx.parsePastStartTag("http://www.topografix.com/GPX/1/1", "rte");
            t_inst = JiBX_binding_unmarshal_1_12(JiBX_binding_newinstance_1_10(
                new_obj, uctx), uctx);
            uctx.parsePastCurrentEndTag("http://www.topografix.com/GPX/1/1", "rte");
            lst.add(t_inst);
        }
        uctx.popObject();
        return lst;
    }

    /**
     * Unmarshal method for com.veltedex.gpx.WptType object.
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return used object
     * @throws JiBXException on unmarshalling error
     */
    public static WptType JiBX_binding_unmarshal_1_9(WptType obj,
        UnmarshallingContext uctx) throws JiBXException {
        // The element reads below must stay in the order written by JiBX_binding_marshal_1_27.
        // Each one takes only the current element, so a child that appears earlier in the file
        // than its slot here is not picked up by its read.
        uctx.pushObject(obj);
        java.lang.String value;
        // Numeric children are trimmed first, so surrounding whitespace in the element text does
        // not reach the BigDecimal or BigInteger constructor. Absent elements give null.
        obj.setEle((value=WhitespaceConversions.trim(
            uctx.parseElementText("http://www.topografix.com/GPX/1/1", "ele", null)))==null ? null
            : new java.math.BigDecimal(value));
        obj.setTime((value=WhitespaceConversions.trim(
            uctx.parseElementText("http://www.topografix.com/GPX/1/1", "time", null)))==null ? null
            : Utility.deserializeDateTime(value));
        obj.setMagvar((value=WhitespaceConversions.trim(
            uctx.parseElementText("http://www.topografix.com/GPX/1/1", "magvar", null)))==null ? null
            : new java.math.BigDecimal(value));
        obj.setGeoidheight((value=WhitespaceConversions.trim(
            uctx.parseElementText("http://www.topografix.com/GPX/1/1", "geoidheight", null)))==null
            ? null : new java.math.BigDecimal(value));
        obj.setName(uctx.parseElementText("http://www.topografix.com/GPX/1/1", "name", null));
        obj.setCmt(uctx.parseElementText("http://www.topografix.com/GPX/1/1", "cmt", null));
        obj.setDesc(uctx.parseElementText("http://www.topografix.com/GPX/1/1", "desc", null));
        obj.setSrc(uctx.parseElementText("http://www.topografix.com/GPX/1/1", "src", null));
        java.util.List linkList = null;
        java.util.List oldLinkList = obj.getLinkList();
        if (JiBX_binding_test_1_6(uctx)) linkList =
            JiBX_binding_unmarshal_1_7(JiBX_binding_newinstance_1_6(oldLinkList, uctx), uctx);
        obj.setLinkList(linkList);
        obj.setSym(uctx.parseElementText("http://www.topografix.com/GPX/1/1", "sym", null));
        obj.setType(uctx.parseElementText("http://www.topografix.com/GPX/1/1", "type", null));
        // The trimmed text must equal one of the FixType XML values exactly. Case and spelling
        // must match.
        obj.setFix((value=WhitespaceConversions.trim(
            uctx.parseElementText("http://www.topografix.com/GPX/1/1", "fix", null)))==null ? null
            : FixType._jibx_deserialize(value));
        // sat and dgpsid are parsed as BigInteger, so a value such as "12" is accepted and "12.0"
        // throws NumberFormatException.
        obj.setSat((value=WhitespaceConversions.trim(
            uctx.parseElementText("http://www.topografix.com/GPX/1/1", "sat", null)))==null ? null
            : new java.math.BigInteger(value));
        obj.setHdop((value=WhitespaceConversions.trim(
            uctx.parseElementText("http://www.topografix.com/GPX/1/1", "hdop", null)))==null ? null
            : new java.math.BigDecimal(value));
        obj.setVdop((value=WhitespaceConversions.trim(
            uctx.parseElementText("http://www.topografix.com/GPX/1/1", "vdop", null)))==null ? null
            : new java.math.BigDecimal(value));
        obj.setPdop((value=WhitespaceConversions.trim(
            uctx.parseElementText("http://www.topografix.com/GPX/1/1", "pdop", null)))==null ? null
            : new java.math.BigDecimal(value));
        obj.setAgeofdgpsdata((value=WhitespaceConversions.trim(
            uctx.parseElementText("http://www.topografix.com/GPX/1/1", "ageofdgpsdata", null)))==null
            ? null : new java.math.BigDecimal(value));
        obj.setDgpsid((value=WhitespaceConversions.trim(
            uctx.parseElementText("http://www.topografix.com/GPX/1/1", "dgpsid", null)))==null ? null
            : new java.math.BigInteger(value));
        uctx.popObject();
        return obj;
    }

    /**
     * Unmarshal method for java.util.List object.
     * @param lst List object
     * @param uctx unmarshalling context
     * @return used object
     * @throws JiBXException on unmarshalling error
     */
    public static java.util.List JiBX_binding_unmarshal_1_15(java.util.List lst,
        UnmarshallingContext uctx) throws JiBXException {
        uctx.pushTrackedObject(lst);
        while (uctx.isAt("http://www.topografix.com/GPX/1/1", "trkpt")) {
            WptType new_obj = null;
            WptType t_inst;
            uctx.parseToStartTag("http://www.topografix.com/GPX/1/1", "trkpt");
            t_inst = JiBX_binding_unmarshalAttr_1_8(JiBX_binding_newinstance_1_8(
                new_obj, uctx), uctx);
            uctx.parsePastStartTag("http://www.topografix.com/GPX/1/1", "trkpt");
            t_inst = JiBX_binding_unmarshal_1_9(t_inst, uctx);
            uctx.parsePastCurrentEndTag("http://www.topografix.com/GPX/1/1", "trkpt");
            lst.add(t_inst);
        }
        uctx.popObject();
        return lst;
    }

    /**
     * Unmarshal method for com.veltedex.gpx.TrksegType object.
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return used object
     * @throws JiBXException on unmarshalling error
     */
    public static TrksegType JiBX_binding_unmarshal_1_16(TrksegType obj,
        UnmarshallingContext uctx) throws JiBXException {
        uctx.pushTrackedObject(obj);
        java.util.List trkptList = null;
        java.util.List oldTrkptList = obj.getTrkptList();
        // A trkseg without trkpt children sets the list to null, not to an empty list.
        if (JiBX_binding_test_1_15(uctx)) trkptList =
            JiBX_binding_unmarshal_1_15(JiBX_binding_newinstance_1_6(oldTrkptList, uctx), uctx);
        obj.setTrkptList(trkptList);
        uctx.popObject();
        return obj;
    }

    /**
     * Unmarshal method for java.util.List object.
     * @param lst List object
     * @param uctx unmarshalling context
     * @return used object
     * @throws JiBXException on unmarshalling error
     */
    public static java.util.List JiBX_binding_unmarshal_1_17(java.util.List lst,
        UnmarshallingContext uctx) throws JiBXException {
        uctx.pushTrackedObject(lst);
        while (uctx.isAt("http://www.topografix.com/GPX/1/1", "trkseg")) {
            TrksegType new_obj = null;
            TrksegType t_inst;
            // Same pattern as rte: no attribute pass, a fresh TrksegType per element, end tag
            // consumed before the next loop test.
            uctx.parsePastStartTag("http://www.topografix.com/GPX/1/1", "trkseg");
            t_inst = JiBX_binding_unmarshal_1_16(JiBX_binding_newinstance_1_14(
                new_obj, uctx), uctx);
            uctx.parsePastCurrentEndTag("http://www.topografix.com/GPX/1/1", "trkseg");
            lst.add(t_inst);
        }
        uctx.popObject();
        return lst;
    }

    /**
     * Unmarshal method for com.veltedex.gpx.TrkType object.
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return used object
     * @throws JiBXException on unmarshalling error
     */
    public static TrkType JiBX_binding_unmarshal_1_18(TrkType obj,
        UnmarshallingContext uctx) throws JiBXException {
        uctx.pushTrackedObject(obj);
        obj.setName(uctx.parseElementText("http://www.topografix.com/GPX/1/1", "name", null));
        obj.setCmt(uctx.parseElementText("http://www.topografix.com/GPX/1/1", "cmt", null));
        obj.setDesc(uctx.parseElementText("http://www.topografix.com/GPX/1/1", "desc", null));
        obj.setSrc(uctx.parseElementText("http://www.topografix.com/GPX/1/1", "src", null));
        java.util.List linkList = null;
        java.util.List oldLinkList = obj.getLinkList();
        if (JiBX_binding_test_1_6(uctx)) linkList =
            JiBX_binding_unmarshal_1_7(JiBX_binding_newinstance_1_6(oldLinkList, uctx), uctx);
        obj.setLinkList(linkList);
        java.lang.String value;
        obj.setNumber((value=WhitespaceConversions.trim(
            uctx.parseElementText("http://www.topografix.com/GPX/1/1", "number", null)))==null ? null
            : new java.math.BigInteger(value));
        obj.setType(uctx.parseElementText("http://www.topografix.com/GPX/1/1", "type", null));
        java.util.List trksegList = null;
        java.util.List oldTrksegList = obj.getTrksegList();
        // trkseg elements come last in a track, after type. They are read only once every earlier
        // optional child has been tried.
        if (JiBX_binding_test_1_14(uctx)) trksegList =
            JiBX_binding_unmarshal_1_17(JiBX_binding_newinstance_1_6(oldTrksegList, uctx), uctx);
        obj.setTrksegList(trksegList);
        uctx.popObject();
        return obj;
    }

    /**
     * Unmarshal method for java.util.List object.
     * @param lst List object
     * @param uctx unmarshalling context
     * @return used object
     * @throws JiBXException on unmarshalling error
     */
    public static java.util.List JiBX_binding_unmarshal_1_19(java.util.List lst,
        UnmarshallingContext uctx) throws JiBXException {
        uctx.pushTrackedObject(lst);
        while (uctx.isAt("http://www.topografix.com/GPX/1/1", "trk")) {
            TrkType new_obj = null;
            TrkType t_inst;
            uctx.parsePastStartTag("http://www.topografix.com/GPX/1/1", "trk");
            t_inst = JiBX_binding_unmarshal_1_18(JiBX_binding_newinstance_1_13(
                new_obj, uctx), uctx);
            uctx.parsePastCurrentEndTag("http://www.topografix.com/GPX/1/1", "trk");
            lst.add(t_inst);
        }
        uctx.popObject();
        return lst;
    }

    /**
     * Unmarshal method for com.veltedex.gpx.GpxType object.
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return used object
     * @throws JiBXException on unmarshalling error
     */
    public static GpxType JiBX_binding_unmarshal_1_20(GpxType obj,
        UnmarshallingContext uctx) throws JiBXException {
        // Each child is read only if it is the current element, so these steps must follow the
        // element order of the document: metadata, then wpt, rte and trk.
        // JiBX_binding_marshal_1_37 writes the same order, and the two must be changed together or
        // written files will not read back.
        uctx.pushObject(obj);
        if (uctx.isAt("http://www.topografix.com/GPX/1/1", "metadata")) {
            uctx.parsePastStartTag("http://www.topografix.com/GPX/1/1", "metadata");
            obj.setMetadata(JiBX_binding_unmarshal_1_8(JiBX_binding_newinstance_1_1(
                obj.getMetadata(), uctx), uctx));
            uctx.parsePastCurrentEndTag("http://www.topografix.com/GPX/1/1", "metadata");
        } else obj.setMetadata(null);
        // Every list field is replaced. When no matching element is present, the field becomes
        // null rather than an empty list, and any list the object held before is dropped.
        java.util.List wptList = null;
        java.util.List oldWptList = obj.getWptList();
        // When the list is present, the old list is passed in and reused if non-null. New entries
        // are then appended after whatever it already holds, because the list reader only adds and
        // never clears.
        if (JiBX_binding_test_1_8(uctx)) wptList =
            JiBX_binding_unmarshal_1_10(JiBX_binding_newinstance_1_6(oldWptList, uctx), uctx);
        obj.setWptList(wptList);
        java.util.List rteList = null;
        java.util.List oldRteList = obj.getRteList();
        if (JiBX_binding_test_1_10(uctx)) rteList =
            JiBX_binding_unmarshal_1_13(JiBX_binding_newinstance_1_6(oldRteList, uctx), uctx);
        obj.setRteList(rteList);
        java.util.List trkList = null;
        java.util.List oldTrkList = obj.getTrkList();
        if (JiBX_binding_test_1_13(uctx)) trkList =
            JiBX_binding_unmarshal_1_19(JiBX_binding_newinstance_1_6(oldTrkList, uctx), uctx);
        obj.setTrkList(trkList);
        uctx.popObject();
        return obj;
    }

    /**
     * Unmarshal method for com.veltedex.gpx.PtType object.
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return used object
     * @throws JiBXException on unmarshalling error
     */
    public static PtType JiBX_binding_unmarshal_1_46(PtType obj,
        UnmarshallingContext uctx) throws JiBXException {
        uctx.pushObject(obj);
        java.lang.String value;
        obj.setEle((value=WhitespaceConversions.trim(
            uctx.parseElementText("http://www.topografix.com/GPX/1/1", "ele", null)))==null ? null
            : new java.math.BigDecimal(value));
        obj.setTime((value=WhitespaceConversions.trim(
            uctx.parseElementText("http://www.topografix.com/GPX/1/1", "time", null)))==null ? null
            : Utility.deserializeDateTime(value));
        uctx.popObject();
        return obj;
    }

    /**
     * Unmarshal method for java.util.List object.
     * @param lst List object
     * @param uctx unmarshalling context
     * @return used object
     * @throws JiBXException on unmarshalling error
     */
    public static java.util.List JiBX_binding_unmarshal_1_48(java.util.List lst,
        UnmarshallingContext uctx) throws JiBXException {
        uctx.pushTrackedObject(lst);
        // Each pt carries lat and lon attributes plus optional ele and time children, so it takes
        // the full attribute-then-content sequence.
        while (uctx.isAt("http://www.topografix.com/GPX/1/1", "pt")) {
            PtType new_obj = null;
            PtType t_inst;
            uctx.parseToStartTag("http://www.topografix.com/GPX/1/1", "pt");
            t_inst = JiBX_binding_unmarshalAttr_1_45(JiBX_binding_newinstance_1_45(
                new_obj, uctx), uctx);
            uctx.parsePastStartTag("http://www.topografix.com/GPX/1/1", "pt");
            t_inst = JiBX_binding_unmarshal_1_46(t_inst, uctx);
            uctx.parsePastCurrentEndTag("http://www.topografix.com/GPX/1/1", "pt");
            lst.add(t_inst);
        }
        uctx.popObject();
        return lst;
    }

    /**
     * Unmarshal method for com.veltedex.gpx.PtsegType object.
     * @param obj object to be unmarshalled
     * @param uctx unmarshalling context
     * @return used object
     * @throws JiBXException on unmarshalling error
     */
    public static PtsegType JiBX_binding_unmarshal_1_49(PtsegType obj,
        UnmarshallingContext uctx) throws JiBXException {
        uctx.pushTrackedObject(obj);
        java.util.List ptList = null;
        java.util.List oldPtList = obj.getPtList();
        // A pt list is built only when the current element is pt. Otherwise the field is set to
        // null.
        if (JiBX_binding_test_1_47(uctx)) ptList =
            JiBX_binding_unmarshal_1_48(JiBX_binding_newinstance_1_6(oldPtList, uctx), uctx);
        obj.setPtList(ptList);
        uctx.popObject();
        return obj;
    }

    /**
     * Test method for com.veltedex.gpx.GpxType object.
     * @param uctx unmarshalling context
     * @return boolean result of test
     * @throws JiBXException on unmarshalling error
     */
    public static boolean JiBX_binding_attrTest_1_37(UnmarshallingContext uctx)
        throws JiBXException {
        // True when either attribute is present, not only when both are. A start tag with version
        // alone passes.
        return ( uctx.hasAttribute(null, "version") || uctx.hasAttribute(null, "creator") );
    }

    /**
     * Test method for com.veltedex.gpx.EmailType object.
     * @param uctx unmarshalling context
     * @return boolean result of test
     * @throws JiBXException on unmarshalling error
     */
    public static boolean JiBX_binding_attrTest_1_44(UnmarshallingContext uctx)
        throws JiBXException {
        return ( uctx.hasAttribute(null, "id") || uctx.hasAttribute(null, "domain") );
    }

    /**
     * Test method for com.veltedex.gpx.LinkType object.
     * @param uctx unmarshalling context
     * @return boolean result of test
     * @throws JiBXException on unmarshalling error
     */
    public static boolean JiBX_binding_attrTest_1_43(UnmarshallingContext uctx)
        throws JiBXException {
        return ( uctx.hasAttribute(null, "href") );
    }

    /**
     * Test method for com.veltedex.gpx.CopyrightType object.
     * @param uctx unmarshalling context
     * @return boolean result of test
     * @throws JiBXException on unmarshalling error
     */
    public static boolean JiBX_binding_attrTest_1_42(UnmarshallingContext uctx)
        throws JiBXException {
        return ( uctx.hasAttribute(null, "author") );
    }

    /**
     * Test method for point objects with lat/lon attributes.
     * @param uctx unmarshalling context
     * @return boolean result of test
     * @throws JiBXException on unmarshalling error
     */
    public static boolean JiBX_binding_attrTest_1_38(UnmarshallingContext uctx)
        throws JiBXException {
        // A point passes when it has lat or lon. Either attribute alone is enough.
        return ( uctx.hasAttribute(null, "lat") || uctx.hasAttribute(null, "lon") );
    }

    /**
     * Test method for com.veltedex.gpx.BoundsType object.
     * @param uctx unmarshalling context
     * @return boolean result of test
     * @throws JiBXException on unmarshalling error
     */
    public static boolean JiBX_binding_attrTest_1_50(UnmarshallingContext uctx)
        throws JiBXException {
        // Any one of the four bounds attributes makes this true.
        return ( uctx.hasAttribute(null, "minlat") || uctx.hasAttribute(null, "minlon")
            || uctx.hasAttribute(null, "maxlat") || uctx.hasAttribute(null, "maxlon") );
    }

    /**
     * Test for a link element.
     * @param uctx unmarshalling context
     * @return boolean result of test
     * @throws JiBXException on unmarshalling error
     */
    public static boolean JiBX_binding_test_1_6(UnmarshallingContext uctx)
        throws JiBXException {
        // The link check is also used inside the content checks for metadata, wpt, rte and trk, so
        // changing it affects all of them.
        return uctx.isAt("http://www.topografix.com/GPX/1/1", "link");
    }

    /**
     * Test for a wpt element.
     * @param uctx unmarshalling context
     * @return boolean result of test
     * @throws JiBXException on unmarshalling error
     */
    public static boolean JiBX_binding_test_1_8(UnmarshallingContext uctx)
        throws JiBXException {
        return uctx.isAt("http://www.topografix.com/GPX/1/1", "wpt");
    }

    /**
     * Test for a rte element.
     * @param uctx unmarshalling context
     * @return boolean result of test
     * @throws JiBXException on unmarshalling error
     */
    public static boolean JiBX_binding_test_1_10(UnmarshallingContext uctx)
        throws JiBXException {
        return uctx.isAt("http://www.topografix.com/GPX/1/1", "rte");
    }

    /**
     * Test for a rtept element.
     * @param uctx unmarshalling context
     * @return boolean result of test
     * @throws JiBXException on unmarshalling error
     */
    public static boolean JiBX_binding_test_1_11(UnmarshallingContext uctx)
        throws JiBXException {
        return uctx.isAt("http://www.topografix.com/GPX/1/1", "rtept");
    }

    /**
     * Test for a trk element.
     * @param uctx unmarshalling context
     * @return boolean result of test
     * @throws JiBXException on unmarshalling error
     */
    public static boolean JiBX_binding_test_1_13(UnmarshallingContext uctx)
        throws JiBXException {
        return uctx.isAt("http://www.topografix.com/GPX/1/1", "trk");
    }

    /**
     * Test for a trkseg element.
     * @param uctx unmarshalling context
     * @return boolean result of test
     * @throws JiBXException on unmarshalling error
     */
    public static boolean JiBX_binding_test_1_14(UnmarshallingContext uctx)
        throws JiBXException {
        return uctx.isAt("http://www.topografix.com/GPX/1/1", "trkseg");
    }

    /**
     * Test for a trkpt element.
     * @param uctx unmarshalling context
     * @return boolean result of test
     * @throws JiBXException on unmarshalling error
     */
    public static boolean JiBX_binding_test_1_15(UnmarshallingContext uctx)
        throws JiBXException {
        return uctx.isAt("http://www.topografix.com/GPX/1/1", "trkpt");
    }

    /**
     * Test for content of com.veltedex.gpx.GpxType object.
     * @param uctx unmarshalling context
     * @return boolean result of test
     * @throws JiBXException on unmarshalling error
     */
    public static boolean JiBX_binding_test_1_37(UnmarshallingContext uctx)
        throws JiBXException {
        // True if the current element could begin GPX content: metadata or the first element of
        // any of the three lists.
        return uctx.isAt("http://www.topografix.com/GPX/1/1", "metadata") || JiBX_binding_test_1_8(uctx)
            || JiBX_binding_test_1_10(uctx) || JiBX_binding_test_1_13(uctx);
    }

    /**
     * Test for content of com.veltedex.gpx.MetadataType object.
     * @param uctx unmarshalling context
     * @return boolean result of test
     * @throws JiBXException on unmarshalling error
     */
    public static boolean JiBX_binding_test_1_38(UnmarshallingContext uctx)
        throws JiBXException {
        // Lists every child the MetadataType reader can consume, in reader order. An element not
        // listed here is not treated as metadata content.
        return uctx.isAt("http://www.topografix.com/GPX/1/1", "name")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "desc")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "author")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "copyright") || JiBX_binding_test_1_6(uctx)
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "time")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "keywords")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "bounds");
    }

    /**
     * Test for content of com.veltedex.gpx.WptType object.
     * @param uctx unmarshalling context
     * @return boolean result of test
     * @throws JiBXException on unmarshalling error
     */
    public static boolean JiBX_binding_test_1_39(UnmarshallingContext uctx)
        throws JiBXException {
        return uctx.isAt("http://www.topografix.com/GPX/1/1", "ele")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "time")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "magvar")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "geoidheight")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "name")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "cmt")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "desc")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "src") || JiBX_binding_test_1_6(uctx)
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "sym")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "type")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "fix")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "sat")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "hdop")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "vdop")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "pdop")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "ageofdgpsdata")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "dgpsid");
    }

    /**
     * Test for content of com.veltedex.gpx.RteType object.
     * @param uctx unmarshalling context
     * @return boolean result of test
     * @throws JiBXException on unmarshalling error
     */
    public static boolean JiBX_binding_test_1_40(UnmarshallingContext uctx)
        throws JiBXException {
        return uctx.isAt("http://www.topografix.com/GPX/1/1", "name")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "cmt")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "desc")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "src") || JiBX_binding_test_1_6(uctx)
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "number")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "type") || JiBX_binding_test_1_11(uctx);
    }

    /**
     * Test for content of com.veltedex.gpx.TrkType object.
     * @param uctx unmarshalling context
     * @return boolean result of test
     * @throws JiBXException on unmarshalling error
     */
    public static boolean JiBX_binding_test_1_41(UnmarshallingContext uctx)
        throws JiBXException {
        return uctx.isAt("http://www.topografix.com/GPX/1/1", "name")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "cmt")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "desc")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "src") || JiBX_binding_test_1_6(uctx)
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "number")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "type") || JiBX_binding_test_1_14(uctx);
    }

    /**
     * Test for content of com.veltedex.gpx.TrksegType object.
     * @param uctx unmarshalling context
     * @return boolean result of test
     * @throws JiBXException on unmarshalling error
     */
    public static boolean JiBX_binding_test_1_42(UnmarshallingContext uctx)
        throws JiBXException {
        // A trkseg's only content is trkpt, so its content check is exactly the trkpt check.
        return JiBX_binding_test_1_15(uctx);
    }

    /**
     * Test for content of com.veltedex.gpx.CopyrightType object.
     * @param uctx unmarshalling context
     * @return boolean result of test
     * @throws JiBXException on unmarshalling error
     */
    public static boolean JiBX_binding_test_1_43(UnmarshallingContext uctx)
        throws JiBXException {
        return uctx.isAt("http://www.topografix.com/GPX/1/1", "year")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "license");
    }

    /**
     * Test for content of com.veltedex.gpx.LinkType object.
     * @param uctx unmarshalling context
     * @return boolean result of test
     * @throws JiBXException on unmarshalling error
     */
    public static boolean JiBX_binding_test_1_44(UnmarshallingContext uctx)
        throws JiBXException {
        // type is also a child name used by wpt, rte and trk. This check looks only at the current
        // element name and namespace, not at the enclosing element.
        return uctx.isAt("http://www.topografix.com/GPX/1/1", "text")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "type");
    }

    /**
     * Test for content of com.veltedex.gpx.PersonType object.
     * @param uctx unmarshalling context
     * @return boolean result of test
     * @throws JiBXException on unmarshalling error
     */
    public static boolean JiBX_binding_test_1_45(UnmarshallingContext uctx)
        throws JiBXException {
        return uctx.isAt("http://www.topografix.com/GPX/1/1", "name")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "email")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "link");
    }

    /**
     * Test for content of com.veltedex.gpx.PtType object.
     * @param uctx unmarshalling context
     * @return boolean result of test
     * @throws JiBXException on unmarshalling error
     */
    public static boolean JiBX_binding_test_1_46(UnmarshallingContext uctx)
        throws JiBXException {
        return uctx.isAt("http://www.topografix.com/GPX/1/1", "ele")
            || uctx.isAt("http://www.topografix.com/GPX/1/1", "time");
    }

    /**
     * Test for a pt element.
     * @param uctx unmarshalling context
     * @return boolean result of test
     * @throws JiBXException on unmarshalling error
     */
    public static boolean JiBX_binding_test_1_47(UnmarshallingContext uctx)
        throws JiBXException {
        return uctx.isAt("http://www.topografix.com/GPX/1/1", "pt");
    }

    /**
     * Test for content of com.veltedex.gpx.PtsegType object.
     * @param uctx unmarshalling context
     * @return boolean result of test
     * @throws JiBXException on unmarshalling error
     */
    public static boolean JiBX_binding_test_1_48(UnmarshallingContext uctx)
        throws JiBXException {
        // A ptseg's only content is pt, so the two checks are identical.
        return JiBX_binding_test_1_47(uctx);
    }

    /**
     * Unmarshal method for com.veltedex.gpx.FixType object.
     * A JiBXException is thrown, undeclared, when no constant matches.
     * @param string string to be unmarshalled
     * @return used object
     */
    public static FixType _com_veltedex_gpx_FixType_jibx_deserialize(java.lang.String string) {
        // A null input yields null rather than an exception, matching the serializer below, which
        // maps null back to null.
        if (string == null) return null;
        FixType[] vals = FixType.values();
        // Scans the constants from last to first and returns on the first exact, case-sensitive
        // match against xmlValue. If two constants ever shared an xmlValue, the later-declared one
        // would win. With three constants, i takes 2, 1, 0, and the loop stops when --i reaches
        // -1.
        int i = vals.length;
        while (--i >= 0) if (string.equals(vals[i].xmlValue())) return vals[i];
        // sneakyThrow never returns. Writing it as the operand of throw tells the compiler this
        // path ends, so no dummy return is needed after the loop. The JiBXException reaches
        // callers even though this method declares no checked exception. A caller can therefore
        // only catch it as Exception or Throwable, unless something else in the same try block
        // declares JiBXException.
        throw sneakyThrow(new JiBXException("No match found for value '" + string +
            "' in enum class com.veltedex.gpx.FixType"));
    }

    /**
     * Marshal method for com.veltedex.gpx.FixType object.
     * @param obj instance of enum class
     * @return XML text value, or null
     */
    public static String _com_veltedex_gpx_FixType_jibx_serialize(FixType obj) {
        // Inverse of the deserializer above. Null stays null, so an absent fix round-trips as
        // absent.
        return obj == null ? null : obj.xmlValue();
    }

    /**
     * Rethrows a checked exception without declaring it.
     * @param thrown exception to rethrow
     * @return never returns normally
     * @throws T always
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original exception object is
        // thrown unchanged. At the call site T is inferred as RuntimeException, which is why that
        // site needs no throws clause for a checked type.
        throw (T) thrown;
    }

}
