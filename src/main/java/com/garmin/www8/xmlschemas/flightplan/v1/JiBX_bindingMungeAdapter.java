/*
 * Converts flight-plan XML to and from the FlightPlanT object tree (author, waypoint table,
 * optional route) through JiBX marshalling and unmarshalling contexts. Reading starts at
 * JiBX_binding_unmarshal_1_11, which walks the plan's children in document order and hands each
 * nested structure to its own unmarshal method after a newinstance method reuses or creates the
 * target object. Writing starts at JiBX_binding_marshal_1_18 and emits the same elements in the
 * same order, leaving out optional parts whose fields are null. Each unmarshal and marshal method
 * pushes its object on the context's stack and pops it before returning. WaypointTypeT values
 * cross the XML boundary as their xmlValue strings, and the test methods report whether the parser
 * stands on an element belonging to a given structure.
 */
package com.garmin.www8.xmlschemas.flightplan.v1;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jibx.runtime.Java5DecimalConvert;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.WhitespaceConversions;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Has no fields, only static methods, so every call works entirely through the object and context
 * passed in.
 */
public abstract class JiBX_bindingMungeAdapter {
   /**
    * Reads the id and domain attributes of the email start tag, so the parser must still be
    * positioned on that tag when this runs (JiBX_binding_unmarshal_1_2 uses parseToStartTag for
    * this); with the two-argument attributeText both attributes are required and a missing one
    * raises JiBXException.
    */
   public static EmailT JiBX_binding_unmarshalAttr_1_2(EmailT email,
      UnmarshallingContext context) throws JiBXException {
      context.pushTrackedObject(email);
      email.setId(context.attributeText(null, "id"));
      email.setDomain(context.attributeText(null, "domain"));
      context.popObject();
      return email;
   }

   /**
    * Adds id then domain to a start tag that is still open, so it must run after
    * startTagAttributes and before the tag is closed, as JiBX_binding_marshal_1_11 arranges.
    */
   public static void JiBX_binding_marshalAttr_1_11(EmailT email,
      MarshallingContext context) throws JiBXException {
      context.pushObject(email);
      context.attribute(0, "id", email.getId()).attribute(0, "domain", email.getDomain());
      context.popObject();
   }

   /**
    * Reuses the email the parent already holds so unmarshalling into an existing tree updates it
    * in place, and creates a new one only when none exists.
    */
   public static EmailT JiBX_binding_newinstance_1_2(EmailT email,
      UnmarshallingContext context) throws JiBXException {
      if (email == null) {
         email = new EmailT();
      }

      return email;
   }

   /**
    * Same reuse-or-create rule; the waypoint loop passes null, so each parsed waypoint becomes a
    * fresh object.
    */
   public static WaypointT JiBX_binding_newinstance_1_5(WaypointT waypoint,
      UnmarshallingContext context) throws JiBXException {
      if (waypoint == null) {
         waypoint = new WaypointT();
      }

      return waypoint;
   }

   /**
    * Reuse-or-create for the route held by a flight plan.
    */
   public static RouteT JiBX_binding_newinstance_1_7(RouteT route,
      UnmarshallingContext context) throws JiBXException {
      if (route == null) {
         route = new RouteT();
      }

      return route;
   }

   /**
    * Reuse-or-create for route points; the route-point loop passes null, so each one is new.
    */
   public static RoutePointT JiBX_binding_newinstance_1_8(RoutePointT routePoint,
      UnmarshallingContext context) throws JiBXException {
      if (routePoint == null) {
         routePoint = new RoutePointT();
      }

      return routePoint;
   }

   /**
    * Maps trimmed element text to the WaypointTypeT constant whose xmlValue equals it; null text
    * maps to null.
    */
   public static WaypointTypeT _com_garmin_www8_xmlschemas_flightplan_v1_WaypointTypeT_jibx_deserialize(String value) {
      try {
         if (value == null) {
            return null;
         } else {
            WaypointTypeT[] types = WaypointTypeT.values();

            // Walks the constants from last to first; the first exact, case-sensitive match wins,
            // so text that differs only in case is rejected.
            for(int index = types.length; --index >= 0; ) {
               if (value.equals(types[index].xmlValue())) {
                  return types[index];
               }
            }

            // For text "X" that matches no constant, the message reads: No match found for value
            // 'X' in enum class com.garmin.www8.xmlschemas.flightplan.v1.WaypointTypeT.
            StringBuffer message = new StringBuffer("No match found for value '");
            message.append(value);
            message.append("' in enum class ");
            message.append("com.garmin.www8.xmlschemas.flightplan.v1.WaypointTypeT");
            throw new JiBXException(message.toString());
         }
      } catch (Throwable thrown) {
         // the checked JiBXException is passed on although this signature declares none
         throw rethrow(thrown);
      }
   }

   /**
    * Inverse of the deserializer: a constant becomes its xmlValue string and null stays null, so
    * feeding the result back through deserialization returns the same constant.
    */
   public static String _com_garmin_www8_xmlschemas_flightplan_v1_WaypointTypeT_jibx_serialize(WaypointTypeT type) {
      if (type == null) {
         return null;
      } else {
         return type.xmlValue();
      }
   }

   /**
    * Reads author-name, an optional email and link, in that order; the parser only moves forward,
    * so the order here must match the document.
    */
   public static PersonT JiBX_binding_unmarshal_1_2(PersonT person,
      UnmarshallingContext context) throws JiBXException {
      context.pushTrackedObject(person);
      person.setAuthorName(context.parseElementText("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "author-name", null));
      // An absent email clears any email the person already held instead of keeping it.
      if (!context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "email")) {
         person.setEmail(null);
      } else {
         // Stops on the email start tag without consuming it so the attribute reader can see its
         // attributes, then steps past the tag and its end tag, since email carries no content.
         context.parseToStartTag("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "email");
         person.setEmail(JiBX_binding_unmarshalAttr_1_2(JiBX_binding_newinstance_1_2(person.getEmail(), context), context));
         context.parsePastStartTag("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "email");
         context.parsePastCurrentEndTag("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "email");
      }

      // The three-argument parseElementText returns the null default when link is absent; the
      // two-argument form used elsewhere requires the element.
      person.setLink(context.parseElementText("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "link", null));
      context.popObject();
      return person;
   }

   public static PersonT JiBX_binding_newinstance_1_1(PersonT person,
      UnmarshallingContext context) throws JiBXException {
      if (person == null) {
         person = new PersonT();
      }

      return person;
   }

   /**
    * Reads route-name and flight-plan-index as required elements, route-description as optional,
    * then any number of route points.
    */
   public static RouteT JiBX_binding_unmarshal_1_10(RouteT route,
      UnmarshallingContext context) throws JiBXException {
      context.pushTrackedObject(route);
      route.setRouteName(context.parseElementText("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "route-name"));
      route.setRouteDescription(context.parseElementText("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "route-description", null));
      // Surrounding whitespace is trimmed before parsing, so " 12 " gives the BigInteger 12, while
      // text such as "1.5" makes the BigInteger constructor throw NumberFormatException.
      String indexText = WhitespaceConversions.trim(context.parseElementText("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "flight-plan-index"));
      BigInteger index;
      if (indexText == null) {
         index = null;
      } else {
         index = new BigInteger(indexText);
      }

      route.setFlightPlanIndex(index);
      // Route points are appended to the list the route already holds, or to a new ArrayList if it
      // holds none, so points already in that list stay ahead of the parsed ones.
      route.setRoutePointList(JiBX_binding_unmarshal_1_9(JiBX_binding_newinstance_1_4(route.getRoutePointList(), context), context));
      context.popObject();
      return route;
   }

   /**
    * Reads file-description, author, link, created, waypoint-table and route in that fixed order.
    */
   public static FlightPlanT JiBX_binding_unmarshal_1_11(FlightPlanT plan,
      UnmarshallingContext context) throws JiBXException {
      context.pushTrackedObject(plan);
      plan.setFileDescription(context.parseElementText("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "file-description", null));
      PersonT author;
      // An absent author clears the plan's author; when present, the wrapper tags are consumed
      // here and the person's children are read by JiBX_binding_unmarshal_1_2.
      if (!context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "author")) {
         plan.setAuthor(null);
      } else {
         context.parsePastStartTag("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "author");
         author = JiBX_binding_unmarshal_1_2(JiBX_binding_newinstance_1_1(plan.getAuthor(), context), context);
         plan.setAuthor(author);
         context.parsePastCurrentEndTag("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "author");
      }

      plan.setLink(context.parseElementText("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "link", null));
      String createdText = WhitespaceConversions.trim(context.parseElementText("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "created", null));
      // Created is optional; trimmed text is handed to Utility.deserializeDateTime, which throws
      // JiBXException on text that is not a valid dateTime.
      plan.setCreated(createdText == null ? null : Utility.deserializeDateTime(createdText));
      // waypoint-table is required: parsePastStartTag throws JiBXException if the parser is not on
      // it.
      context.parsePastStartTag("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "waypoint-table");
      WaypointTableT table = JiBX_binding_unmarshal_1_7(JiBX_binding_newinstance_1_3(plan.getWaypointTable(), context), context);
      plan.setWaypointTable(table);
      context.parsePastCurrentEndTag("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "waypoint-table");
      // The route is optional and, when absent, any route the plan already held is cleared.
      if (!context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "route")) {
         plan.setRoute(null);
      } else {
         context.parsePastStartTag("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "route");
         RouteT route = JiBX_binding_unmarshal_1_10(JiBX_binding_newinstance_1_7(plan.getRoute(), context), context);
         plan.setRoute(route);
         context.parsePastCurrentEndTag("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "route");
      }

      context.popObject();
      return plan;
   }

   public static FlightPlanT JiBX_binding_newinstance_1_0(FlightPlanT plan,
      UnmarshallingContext context) throws JiBXException {
      if (plan == null) {
         plan = new FlightPlanT();
      }

      return plan;
   }

   /**
    * Reads a waypoint's elements in fixed order; identifier, type, country-code, lat, lon and
    * comment are required, while elevation, waypoint-description and symbol may be absent.
    */
   public static WaypointT JiBX_binding_unmarshal_1_5(WaypointT waypoint,
      UnmarshallingContext context) throws JiBXException {
      context.pushTrackedObject(waypoint);
      waypoint.setIdentifier(context.parseElementText("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "identifier"));
      String typeText = WhitespaceConversions.trim(context.parseElementText("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "type"));
      WaypointTypeT type;
      if (typeText == null) {
         type = null;
      } else {
         // Unknown type text raises JiBXException from the enum's deserializer rather than leaving
         // the type null.
         type = WaypointTypeT._jibx_deserialize(typeText);
      }

      waypoint.setType(type);
      waypoint.setCountryCode(context.parseElementText("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "country-code"));
      // The trimmed text keeps its written scale, so " 47.250 " becomes the BigDecimal 47.250 with
      // scale 3, and non-numeric text throws NumberFormatException.
      String latText = WhitespaceConversions.trim(context.parseElementText("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "lat"));
      BigDecimal lat;
      if (latText == null) {
         lat = null;
      } else {
         lat = new BigDecimal(latText);
      }

      waypoint.setLat(lat);
      String lonText = WhitespaceConversions.trim(context.parseElementText("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "lon"));
      BigDecimal lon;
      if (lonText == null) {
         lon = null;
      } else {
         lon = new BigDecimal(lonText);
      }

      waypoint.setLon(lon);
      waypoint.setComment(context.parseElementText("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "comment"));
      // Elevation is optional; its null text leaves the elevation null instead of parsing.
      String elevationText = WhitespaceConversions.trim(context.parseElementText("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "elevation", null));
      BigDecimal elevation;
      if (elevationText == null) {
         elevation = null;
      } else {
         elevation = new BigDecimal(elevationText);
      }

      waypoint.setElevation(elevation);
      waypoint.setWaypointDescription(context.parseElementText("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "waypoint-description", null));
      waypoint.setSymbol(context.parseElementText("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "symbol", null));
      context.popObject();
      return waypoint;
   }

   /**
    * Appends one new WaypointT for each consecutive waypoint element and stops at the first
    * element with another name; with none, the list is returned unchanged.
    */
   public static List JiBX_binding_unmarshal_1_6(List list,
      UnmarshallingContext context) throws JiBXException {
      context.pushTrackedObject(list);

      while(context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "waypoint")) {
         context.parsePastStartTag("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "waypoint");
         WaypointT waypoint = JiBX_binding_unmarshal_1_5(JiBX_binding_newinstance_1_5(null, context), context);
         context.parsePastCurrentEndTag("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "waypoint");
         list.add(waypoint);
      }

      context.popObject();
      return list;
   }

   public static List JiBX_binding_newinstance_1_4(List list,
      UnmarshallingContext context) throws JiBXException {
      if (list == null) {
         list = new ArrayList();
      }

      return list;
   }

   /**
    * A waypoint table has no fields of its own in the XML beyond its waypoint list, which is
    * filled in place or created empty.
    */
   public static WaypointTableT JiBX_binding_unmarshal_1_7(WaypointTableT table,
      UnmarshallingContext context) throws JiBXException {
      context.pushTrackedObject(table);
      List waypoints = JiBX_binding_unmarshal_1_6(JiBX_binding_newinstance_1_4(table.getWaypointList(), context), context);
      table.setWaypointList(waypoints);
      context.popObject();
      return table;
   }

   /**
    * Reuse-or-create for the waypoint table; JiBX_binding_unmarshal_1_11 needs a non-null table
    * before it reads waypoints.
    */
   public static WaypointTableT JiBX_binding_newinstance_1_3(WaypointTableT table,
      UnmarshallingContext context) throws JiBXException {
      if (table == null) {
         table = new WaypointTableT();
      }

      return table;
   }

   /**
    * Writes author-name, email and link, each only when its field is non-null, in the same order
    * the reader expects.
    */
   public static void JiBX_binding_marshal_1_11(PersonT person,
      MarshallingContext context) throws JiBXException {
      context.pushObject(person);
      MarshallingContext current;
      // element returns the context it was called on, so both branches continue on the same
      // context; only the order of calls fixes the output order.
      if (person.getAuthorName() == null) {
         current = context;
      } else {
         current = context.element(3, "author-name", person.getAuthorName());
      }

      // Email is written as an empty element whose only data are its id and domain attributes.
      if (person.getEmail() != null) {
         EmailT email = person.getEmail();
         context.startTagAttributes(3, "email");
         JiBX_binding_marshalAttr_1_11(email, context);
         context.closeStartEmpty();
      }

      if (person.getLink() != null) {
         current.element(3, "link", person.getLink());
      }

      context.popObject();
   }

   /**
    * Writes the six required waypoint elements unconditionally, then elevation,
    * waypoint-description and symbol only when set, matching the order of
    * JiBX_binding_unmarshal_1_5.
    */
   public static void JiBX_binding_marshal_1_12(WaypointT waypoint,
      MarshallingContext context) throws JiBXException {
      context.pushObject(waypoint);
      // Lat and lon are written through Java5DecimalConvert.serializeDecimal, so a value parsed
      // back by the BigDecimal constructor is the same number.
      MarshallingContext afterComment = context.element(3, "identifier", waypoint.getIdentifier()).element(3, "type", WaypointTypeT._jibx_serialize(waypoint.getType())).element(3, "country-code", waypoint.getCountryCode()).element(3, "lat", Java5DecimalConvert.serializeDecimal(waypoint.getLat())).element(3, "lon", Java5DecimalConvert.serializeDecimal(waypoint.getLon())).element(3, "comment", waypoint.getComment());
      MarshallingContext afterElevation;
      if (waypoint.getElevation() != null) {
         afterElevation = afterComment.element(3, "elevation", Java5DecimalConvert.serializeDecimal(waypoint.getElevation()));
      } else {
         afterElevation = afterComment;
      }

      MarshallingContext current = afterElevation;
      if (waypoint.getWaypointDescription() != null) {
         current = afterElevation.element(3, "waypoint-description", waypoint.getWaypointDescription());
      }

      if (waypoint.getSymbol() != null) {
         current.element(3, "symbol", waypoint.getSymbol());
      }

      context.popObject();
   }

   /**
    * Writes one waypoint element per list entry; each entry must be a WaypointT or the cast throws
    * ClassCastException.
    */
   public static void JiBX_binding_marshal_1_13(List list,
      MarshallingContext context) throws JiBXException {
      context.pushObject(list);

      WaypointT waypoint;
      // The loop's update clause closes each waypoint element after its children are written and
      // before the next entry starts.
      for(Iterator iterator = list.iterator(); iterator.hasNext(); context.endTag(3, "waypoint")) {
         waypoint = (WaypointT)iterator.next();
         // Opens the waypoint start tag with its namespace declaration and closes it for content
         // before the child elements are written.
         context.startTagNamespaces(3, "waypoint", new int[]{3}, new String[]{""}).closeStartContent();
         JiBX_binding_marshal_1_12(waypoint, context);
      }

      context.popObject();
   }

   /**
    * Delegates straight to the list writer; the enclosing waypoint-table tags are written by the
    * caller.
    */
   public static void JiBX_binding_marshal_1_14(WaypointTableT table,
      MarshallingContext context) throws JiBXException {
      context.pushObject(table);
      JiBX_binding_marshal_1_13(table.getWaypointList(), context);
      context.popObject();
   }

   /**
    * All three route-point elements are written unconditionally, the type through its xmlValue
    * string.
    */
   public static void JiBX_binding_marshal_1_15(RoutePointT routePoint,
      MarshallingContext context) throws JiBXException {
      context.pushObject(routePoint);
      context.element(3, "waypoint-identifier", routePoint.getWaypointIdentifier()).element(3, "waypoint-type", WaypointTypeT._jibx_serialize(routePoint.getWaypointType())).element(3, "waypoint-country-code", routePoint.getWaypointCountryCode());
      context.popObject();
   }

   /**
    * Same loop shape as the waypoint writer: each entry must be a RoutePointT, and the update
    * clause closes each route-point after its children.
    */
   public static void JiBX_binding_marshal_1_16(List list,
      MarshallingContext context) throws JiBXException {
      context.pushObject(list);

      RoutePointT routePoint;
      for(Iterator iterator = list.iterator(); iterator.hasNext(); context.endTag(3, "route-point")) {
         routePoint = (RoutePointT)iterator.next();
         context.startTagNamespaces(3, "route-point", new int[]{3}, new String[]{""}).closeStartContent();
         JiBX_binding_marshal_1_15(routePoint, context);
      }

      context.popObject();
   }

   /**
    * Writes route-name, an optional route-description, flight-plan-index and then the route
    * points, in the order JiBX_binding_unmarshal_1_10 reads them.
    */
   public static void JiBX_binding_marshal_1_17(RouteT route,
      MarshallingContext context) throws JiBXException {
      context.pushObject(route);
      MarshallingContext afterName = context.element(3, "route-name", route.getRouteName());
      MarshallingContext current;
      if (route.getRouteDescription() == null) {
         current = afterName;
      } else {
         current = afterName.element(3, "route-description", route.getRouteDescription());
      }

      // BigInteger.toString gives plain decimal digits, so an index of 12 is written as "12" and
      // parses back to the same value.
      current.element(3, "flight-plan-index", route.getFlightPlanIndex().toString());
      JiBX_binding_marshal_1_16(route.getRoutePointList(), context);
      context.popObject();
   }

   /**
    * Appends one new RoutePointT per consecutive route-point element and stops at the first other
    * element, leaving an empty list when there are none.
    */
   public static List JiBX_binding_unmarshal_1_9(List list,
      UnmarshallingContext context) throws JiBXException {
      context.pushTrackedObject(list);

      while(context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "route-point")) {
         context.parsePastStartTag("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "route-point");
         RoutePointT routePoint = JiBX_binding_unmarshal_1_8(JiBX_binding_newinstance_1_8(null, context), context);
         context.parsePastCurrentEndTag("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "route-point");
         list.add(routePoint);
      }

      context.popObject();
      return list;
   }

   /**
    * Writes the plan's children in the order the reader expects; optional text parts are skipped
    * when null, while the waypoint table is written every time.
    */
   public static void JiBX_binding_marshal_1_18(FlightPlanT plan,
      MarshallingContext context) throws JiBXException {
      context.pushObject(plan);
      MarshallingContext afterDescription;
      if (plan.getFileDescription() == null) {
         afterDescription = context;
      } else {
         afterDescription = context.element(3, "file-description", plan.getFileDescription());
      }

      // The author wrapper tags are written here; the person writer only supplies the children
      // between them.
      if (plan.getAuthor() != null) {
         PersonT author = plan.getAuthor();
         context.startTag(3, "author");
         JiBX_binding_marshal_1_11(author, context);
         context.endTag(3, "author");
      }

      MarshallingContext current;
      if (plan.getLink() != null) {
         current = afterDescription.element(3, "link", plan.getLink());
      } else {
         current = afterDescription;
      }

      // Created is serialized with Utility.serializeDateTime, the counterpart of the deserializer
      // used when reading.
      if (plan.getCreated() != null) {
         current.element(3, "created", Utility.serializeDateTime(plan.getCreated()));
      }

      // The waypoint-table start tag carries its namespace declaration and is closed for content
      // before the waypoints are written beneath it.
      MarshallingContext tableContext = context.startTagNamespaces(3, "waypoint-table", new int[]{3}, new String[]{""}).closeStartContent();
      JiBX_binding_marshal_1_14(plan.getWaypointTable(), context);
      tableContext.endTag(3, "waypoint-table");
      // Route is written only when set, wrapped in route tags around the output of
      // JiBX_binding_marshal_1_17.
      if (plan.getRoute() != null) {
         RouteT route = plan.getRoute();
         context.startTag(3, "route");
         JiBX_binding_marshal_1_17(route, context);
         context.endTag(3, "route");
      }

      context.popObject();
   }

   /**
    * Reads the three required route-point elements in order; unknown type text raises
    * JiBXException from the enum deserializer.
    */
   public static RoutePointT JiBX_binding_unmarshal_1_8(RoutePointT routePoint,
      UnmarshallingContext context) throws JiBXException {
      context.pushTrackedObject(routePoint);
      routePoint.setWaypointIdentifier(context.parseElementText("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "waypoint-identifier"));
      String typeText = WhitespaceConversions.trim(context.parseElementText("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "waypoint-type"));
      WaypointTypeT type;
      if (typeText == null) {
         type = null;
      } else {
         type = WaypointTypeT._jibx_deserialize(typeText);
      }

      routePoint.setWaypointType(type);
      routePoint.setWaypointCountryCode(context.parseElementText("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "waypoint-country-code"));
      context.popObject();
      return routePoint;
   }

   /**
    * True when the parser is on any of the three child element names of a route point.
    */
   public static boolean JiBX_binding_test_1_24(UnmarshallingContext context) throws JiBXException {
      return context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "waypoint-identifier") || context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "waypoint-type") || context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "waypoint-country-code");
   }

   /**
    * True when the parser is on author-name, email or link, the children of a person.
    */
   public static boolean JiBX_binding_test_1_25(UnmarshallingContext context) throws JiBXException {
      return context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "author-name") || context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "email") || context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "link");
   }

   /**
    * True when the parser is on a route child, including a route-point through
    * JiBX_binding_test_1_22.
    */
   public static boolean JiBX_binding_test_1_23(UnmarshallingContext context) throws JiBXException {
      return context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "route-name") || context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "route-description") || context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "flight-plan-index") || JiBX_binding_test_1_22(context);
   }

   public static boolean JiBX_binding_test_1_22(UnmarshallingContext context) throws JiBXException {
      return context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "route-point");
   }

   /**
    * True when the current start tag has an id or a domain attribute.
    */
   public static boolean JiBX_binding_attrTest_1_25(UnmarshallingContext context) throws JiBXException {
      return context.hasAttribute(null, "id") || context.hasAttribute(null, "domain");
   }

   /**
    * True when the parser is on any of the nine child element names of a waypoint.
    */
   public static boolean JiBX_binding_test_1_21(UnmarshallingContext context) throws JiBXException {
      return context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "identifier") || context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "type") || context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "country-code") || context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "lat") || context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "lon") || context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "comment") || context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "elevation") || context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "waypoint-description") || context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "symbol");
   }

   /**
    * Gives the same answer as JiBX_binding_test_1_19: a waypoint table is recognised by its first
    * waypoint element.
    */
   public static boolean JiBX_binding_test_1_20(UnmarshallingContext context) throws JiBXException {
      return JiBX_binding_test_1_19(context);
   }

   public static boolean JiBX_binding_test_1_19(UnmarshallingContext context) throws JiBXException {
      return context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "waypoint");
   }

   /**
    * True when the parser is on any of the six child element names of a flight plan.
    */
   public static boolean JiBX_binding_test_1_18(UnmarshallingContext context) throws JiBXException {
      return context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "file-description") || context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "author") || context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "link") || context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "created") || context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "waypoint-table") || context.isAt("http://www8.garmin.com/xmlschemas/FlightPlan/v1", "route");
   }

   // throws the given throwable unchecked
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to the type variable is erased and never checked at run time, so the original
      // throwable leaves unchanged; the RuntimeException return type only lets callers write throw
      // rethrow(...).
      throw (T) thrown;
   }
}
