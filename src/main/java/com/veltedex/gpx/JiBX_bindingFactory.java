package com.veltedex.gpx;

public class JiBX_bindingFactory extends org.jibx.runtime.impl.BindingFactoryBase implements org.jibx.runtime.IBindingFactory {
	private static org.jibx.runtime.IBindingFactory m_inst;
	private JiBX_bindingFactory() {
		super("binding",0,0,getClassList(),"{http://www.topografix.com/GPX/1/1}:gpxType|com.veltedex.gpx.GpxType|{http://www.topografix.com/GPX/1/1}:metadataType|{http://www.topografix.com/GPX/1/1}:wptType|{http://www.topografix.com/GPX/1/1}:rteType|{http://www.topografix.com/GPX/1/1}:trkType|{http://www.topografix.com/GPX/1/1}:trksegType|{http://www.topografix.com/GPX/1/1}:copyrightType|{http://www.topografix.com/GPX/1/1}:linkType|{http://www.topografix.com/GPX/1/1}:emailType|{http://www.topografix.com/GPX/1/1}:personType|{http://www.topografix.com/GPX/1/1}:ptType|{http://www.topografix.com/GPX/1/1}:ptsegType|{http://www.topografix.com/GPX/1/1}:boundsType"
		,"|com.veltedex.gpx.JiBX_bindingGpxType_access||||||||||||"
		,"|com.veltedex.gpx.JiBX_bindingGpxType_access||||||||||||"
		,new String[] { "", "http://www.w3.org/XML/1998/namespace", "http://www.w3.org/2001/XMLSchema-instance", "http://www.topografix.com/GPX/1/1" }
		,new String[] { "", "xml", "", null }
		, "|gpx||||||||||||", "\u0001\u0005\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001", null,"{http://www.topografix.com/GPX/1/1}:gpxType|com.veltedex.gpx.GpxType|...JiBX_bindingMungeAdapter.JiBX_binding_newinstance_1_0|||....JiBX_binding_attrTest_1_37|....JiBX_binding_unmarshalAttr_1_0|....JiBX_binding_marshalAttr_1_20|....JiBX_binding_test_1_37|....JiBX_binding_unmarshal_1_20|....JiBX_binding_marshal_1_37|{http://www.topografix.com/GPX/1/1}:metadataType|com.veltedex.gpx.MetadataType|...JiBX_bindingMungeAdapter.JiBX_binding_newinstance_1_1||||||....JiBX_binding_test_1_38|....JiBX_binding_unmarshal_1_8|....JiBX_binding_marshal_1_26|{http://www.topografix.com/GPX/1/1}:wptType|com.veltedex.gpx.WptType|...JiBX_bindingMungeAdapter.JiBX_binding_newinstance_1_8|||....JiBX_binding_attrTest_1_38|....JiBX_binding_unmarshalAttr_1_8|....JiBX_binding_marshalAttr_1_26|....JiBX_binding_test_1_39|....JiBX_binding_unmarshal_1_9|....JiBX_binding_marshal_1_27|{http://www.topografix.com/GPX/1/1}:rteType|com.veltedex.gpx.RteType|...JiBX_bindingMungeAdapter.JiBX_binding_newinstance_1_10||||||....JiBX_binding_test_1_40|....JiBX_binding_unmarshal_1_12|....JiBX_binding_marshal_1_30|{http://www.topografix.com/GPX/1/1}:trkType|com.veltedex.gpx.TrkType|...JiBX_bindingMungeAdapter.JiBX_binding_newinstance_1_13||||||....JiBX_binding_test_1_41|....JiBX_binding_unmarshal_1_18|....JiBX_binding_marshal_1_35|{http://www.topografix.com/GPX/1/1}:trksegType|com.veltedex.gpx.TrksegType|...JiBX_bindingMungeAdapter.JiBX_binding_newinstance_1_14||||||....JiBX_binding_test_1_42|....JiBX_binding_unmarshal_1_16|....JiBX_binding_marshal_1_33|{http://www.topografix.com/GPX/1/1}:copyrightType|com.veltedex.gpx.CopyrightType|...JiBX_bindingMungeAdapter.JiBX_binding_newinstance_1_5|||....JiBX_binding_attrTest_1_42|....JiBX_binding_unmarshalAttr_1_5|....JiBX_binding_marshalAttr_1_23|....JiBX_binding_test_1_43|....JiBX_binding_unmarshal_1_6|....JiBX_binding_marshal_1_24|{http://www.topografix.com/GPX/1/1}:linkType|com.veltedex.gpx.LinkType|...JiBX_bindingMungeAdapter.JiBX_binding_newinstance_1_4|||....JiBX_binding_attrTest_1_43|....JiBX_binding_unmarshalAttr_1_4|....JiBX_binding_marshalAttr_1_22|....JiBX_binding_test_1_44|....JiBX_binding_unmarshal_1_4|....JiBX_binding_marshal_1_22|{http://www.topografix.com/GPX/1/1}:emailType|com.veltedex.gpx.EmailType|...JiBX_bindingMungeAdapter.JiBX_binding_newinstance_1_3|||....JiBX_binding_attrTest_1_44|....JiBX_binding_unmarshalAttr_1_3|....JiBX_binding_marshalAttr_1_21||||{http://www.topografix.com/GPX/1/1}:personType|com.veltedex.gpx.PersonType|...JiBX_bindingMungeAdapter.JiBX_binding_newinstance_1_2||||||....JiBX_binding_test_1_45|....JiBX_binding_unmarshal_1_5|....JiBX_binding_marshal_1_23|{http://www.topografix.com/GPX/1/1}:ptType|com.veltedex.gpx.PtType|...JiBX_bindingMungeAdapter.JiBX_binding_newinstance_1_45|||....JiBX_binding_attrTest_1_38|....JiBX_binding_unmarshalAttr_1_45|....JiBX_binding_marshalAttr_1_45|....JiBX_binding_test_1_46|....JiBX_binding_unmarshal_1_46|....JiBX_binding_marshal_1_46|{http://www.topografix.com/GPX/1/1}:ptsegType|com.veltedex.gpx.PtsegType|...JiBX_bindingMungeAdapter.JiBX_binding_newinstance_1_46||||||....JiBX_binding_test_1_48|....JiBX_binding_unmarshal_1_49|....JiBX_binding_marshal_1_50|{http://www.topografix.com/GPX/1/1}:boundsType|com.veltedex.gpx.BoundsType|...JiBX_bindingMungeAdapter.JiBX_binding_newinstance_1_7|||....JiBX_binding_attrTest_1_50|....JiBX_binding_unmarshalAttr_1_7|....JiBX_binding_marshalAttr_1_25|||","\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001"
		,"","","",new String[] { } );
	}
	private static String getClassList() {
		return "com.veltedex.gpx.BoundsType|...CopyrightType|...EmailType|...FixType|...GpxType|...JiBX_bindingFactory|...JiBX_bindingGpxType_access|...JiBX_bindingMungeAdapter|...LinkType|...MetadataType|...PersonType|...PtType|...PtsegType|...RteType|...TrkType|...TrksegType|...WptType";
	}
	public static org.jibx.runtime.IBindingFactory getInstance() {
		if (m_inst==null) m_inst = new JiBX_bindingFactory();
		return m_inst;
	}
	public int getCompilerVersion() {
		return 196608;
	}
	public String getCompilerDistribution() {
		return "jibx_1_2_5-SNAPSHOT";
	}
	public int getTypeIndex(String type) { return -1; }
}
