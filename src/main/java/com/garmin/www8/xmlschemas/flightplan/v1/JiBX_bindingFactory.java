package com.garmin.www8.xmlschemas.flightplan.v1;

import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.impl.BindingFactoryBase;

// Begin JiBX code definition

public class JiBX_bindingFactory extends BindingFactoryBase implements IBindingFactory
{

    private static IBindingFactory m_inst;

    private JiBX_bindingFactory() {
        
        super( "binding", 0, 0, getClassList(),
            "{http://www8.garmin.com/xmlschemas/FlightPlan/v1}:FlightPlan_t|com.garmin.www8.xmlschemas.flightplan.v1.FlightPlanT|{http://www8.garmin.com/xmlschemas/FlightPlan/v1}:WaypointTable_t|..com/xmlschemas/FlightPlan/v1}:Waypoint_t|..com/xmlschemas/FlightPlan/v1}:Route_t|..com/xmlschemas/FlightPlan/v1}:RoutePoint_t|..com/xmlschemas/FlightPlan/v1}:Person_t|..com/xmlschemas/FlightPlan/v1}:Email_t",
            "|com.garmin.www8.xmlschemas.flightplan.v1.JiBX_bindingFlightPlanT_access||||||",
            "|com.garmin.www8.xmlschemas.flightplan.v1.JiBX_bindingFlightPlanT_access||||||", 
            new String[] { // namespace URIs
                "",
                "http://www.w3.org/XML/1998/namespace",
                "http://www.w3.org/2001/XMLSchema-instance",
                "http://www8.garmin.com/xmlschemas/FlightPlan/v1",
            },
            new String[] { "", "xml", "", null }, // namespace prefixes
            "|flight-plan||||||", "", null,
            "{http://www8.garmin.com/xmlschemas/FlightPlan/v1}:FlightPlan_t|com.garmin.www8.xmlschemas.flightplan.v1.FlightPlanT|......JiBX_bindingMungeAdapter.JiBX_binding_newinstance_1_0||||||.......JiBX_binding_test_1_18|.......JiBX_binding_unmarshal_1_11|.......JiBX_binding_marshal_1_18|{http://www8.garmin.com/xmlschemas/FlightPlan/v1}:WaypointTable_t|com.garmin.www8.xmlschemas.flightplan.v1.WaypointTableT|......JiBX_bindingMungeAdapter.JiBX_binding_newinstance_1_3||||||.......JiBX_binding_test_1_20|.......JiBX_binding_unmarshal_1_7|.......JiBX_binding_marshal_1_14|{http://www8.garmin.com/xmlschemas/FlightPlan/v1}:Waypoint_t|com.garmin.www8.xmlschemas.flightplan.v1.WaypointT|......JiBX_bindingMungeAdapter.JiBX_binding_newinstance_1_5||||||.......JiBX_binding_test_1_21|.......JiBX_binding_unmarshal_1_5|.......JiBX_binding_marshal_1_12|{http://www8.garmin.com/xmlschemas/FlightPlan/v1}:Route_t|com.garmin.www8.xmlschemas.flightplan.v1.RouteT|......JiBX_bindingMungeAdapter.JiBX_binding_newinstance_1_7||||||.......JiBX_binding_test_1_23|.......JiBX_binding_unmarshal_1_10|.......JiBX_binding_marshal_1_17|{http://www8.garmin.com/xmlschemas/FlightPlan/v1}:RoutePoint_t|com.garmin.www8.xmlschemas.flightplan.v1.RoutePointT|......JiBX_bindingMungeAdapter.JiBX_binding_newinstance_1_8||||||.......JiBX_binding_test_1_24|.......JiBX_binding_unmarshal_1_8|.......JiBX_binding_marshal_1_15|{http://www8.garmin.com/xmlschemas/FlightPlan/v1}:Person_t|com.garmin.www8.xmlschemas.flightplan.v1.PersonT|......JiBX_bindingMungeAdapter.JiBX_binding_newinstance_1_1||||||.......JiBX_binding_test_1_25|.......JiBX_binding_unmarshal_1_2|.......JiBX_binding_marshal_1_11|{http://www8.garmin.com/xmlschemas/FlightPlan/v1}:Email_t|com.garmin.www8.xmlschemas.flightplan.v1.EmailT|......JiBX_bindingMungeAdapter.JiBX_binding_newinstance_1_2|||.......JiBX_binding_attrTest_1_25|.......JiBX_binding_unmarshalAttr_1_2|.......JiBX_binding_marshalAttr_1_11|||",
            "\u0001\u0001\u0001\u0001\u0001\u0001\u0001", "", "", "",
            new String[0] );
    }

    // scanning and indexing methods
    private static String getClassList() {
        return "com.garmin.www8.xmlschemas.flightplan.v1.EmailT|"
             + "......FlightPlanT|"
             + "......JiBX_bindingFactory|"
             + "......JiBX_bindingFlightPlanT_access|"
             + "......JiBX_bindingMungeAdapter|"
             + "......PersonT|"
             + "......RoutePointT|"
             + "......RouteT|"
             + "......WaypointT|"
             + "......WaypointTableT|"
             + "......WaypointTypeT";
    }

    public String getCompilerDistribution() {
        return "jibx_1_2_5-SNAPSHOT";
    }
    public int getCompilerVersion() {
        return 196608;
    }
    
    public int getTypeIndex( String name )
    {
    	return -1;
    }


    /**
     * Returns the shared instance of this binding factory, creating it on first use.
     */
	public static IBindingFactory getInstance() {
		if ( m_inst == null )
			m_inst = new JiBX_bindingFactory();
		return m_inst;
	}
}
