/*
 * Reads and writes a FlightPlanT as a flight-plan element in the FlightPlan namespace, handling
 * only the enclosing tags and leaving the element's content to JiBX_bindingMungeAdapter.
 * Marshalling pushes the binding factory's namespaces, opens the tag, writes the content, closes
 * the tag and pops the namespaces; unmarshalling consumes the start tag, reads the content and
 * consumes the end tag in that order.
 */
package com.garmin.www8.xmlschemas.flightplan.v1;

import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

// Begin JiBX code definition

public class JiBX_bindingFlightPlanT_access implements IUnmarshaller, IMarshaller
{
    public final boolean isExtension( String xsitype ) {
        
        if ( !xsitype.equals("com.garmin.www8.xmlschemas.flightplan.v1.FlightPlanT") ) {
            return false;
        }
        return true;
    }

    public final boolean isPresent( IUnmarshallingContext ictx ) throws JiBXException {
    	
        return ictx.isAt( "http://www8.garmin.com/xmlschemas/FlightPlan/v1", "flight-plan" );
    }

    public final void marshal( Object obj, IMarshallingContext mctx ) throws JiBXException {
    	mctx.pushNamespaces("com.garmin.www8.xmlschemas.flightplan.v1.JiBX_bindingFactory");
    	FlightPlanT inst = (FlightPlanT)obj;
        MarshallingContext ctx = (MarshallingContext)mctx;

        // Namespace index 3 is the FlightPlan URI in the factory's namespace table, and pairing it
        // with an empty prefix declares it as the default namespace.
        ctx.startTagNamespaces( 3, "flight-plan", new int[] { 3 }, new String[] { "" } ).closeStartContent();
        JiBX_bindingMungeAdapter.JiBX_binding_marshal_1_18( inst, ctx );
        ctx.endTag( 3, "flight-plan" );
        mctx.popNamespaces();
    }

    public final Object unmarshal( Object obj, IUnmarshallingContext uctx ) throws JiBXException {
        
        FlightPlanT inst;
        // A null target gets a fresh instance, while a supplied object is filled in place.
        if ( obj == null ) {
            
            inst = (FlightPlanT)JiBX_bindingMungeAdapter.JiBX_binding_newinstance_1_0( null, ( UnmarshallingContext )uctx );
        } else {
        	inst = (FlightPlanT)obj;
        }
        
        UnmarshallingContext ctx = (UnmarshallingContext)uctx;
        ctx.parsePastStartTag("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "flight-plan" );

        // This runs only after the start tag is consumed, so the content reader starts inside the
        // element; the returned reference replaces inst.
        inst = JiBX_bindingMungeAdapter.JiBX_binding_unmarshal_1_11( inst, ctx );
        ctx.parsePastCurrentEndTag("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "flight-plan" );
        return inst;
    }
}
