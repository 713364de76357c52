/*
 * Holds a route's name, optional description, flight-plan index and ordered route points;
 * JiBX_bindingMungeAdapter reads these from route elements and writes them back in the same order.
 */
package com.garmin.www8.xmlschemas.flightplan.v1;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class RouteT {

	private BigInteger flightPlanIndex;

	private String routeDescription;

	private String routeName;

	/**
	 * Starts as an empty list, so a new route already has a list for the adapter to append parsed
	 * route points into; setRoutePointList replaces it with whatever list is passed.
	 */
	private List<RoutePointT> routePointList = new ArrayList<RoutePointT>();

	public static final String JiBX_bindingList = "|com.garmin.www8.xmlschemas.flightplan.v1.JiBX_bindingFactory|";
	
	public RouteT() {
	}

	public BigInteger getFlightPlanIndex() {
		return flightPlanIndex;
	}

	public String getRouteDescription() {
		return routeDescription;
	}

	public String getRouteName() {
		return routeName;
	}

	public List<RoutePointT> getRoutePointList() {
		return routePointList;
	}

	public void setFlightPlanIndex(BigInteger flightPlanIndex) {
		this.flightPlanIndex = flightPlanIndex;
	}

	public void setRouteDescription(String routeDescription) {
		this.routeDescription = routeDescription;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	public void setRoutePointList(List<RoutePointT> routePointList) {
		this.routePointList = routePointList;
	}
}
