package fr.alvatix.aviation;

import java.util.Date;

public final class RouteEntry {

	public Navigation owner;
	
	/** Date and time of this entry */
	public Date       date;

	/** Flight altitude for this entry */
	public short      level;
	
	/** Significant point code */
	public String     code;

	/** Significant point label */
	public String     label;
}
