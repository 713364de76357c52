/*
 * Holds one waypoint's labels, note, altitude, timestamp and wind list; toString gives a one-line
 * text form of it.
 */
package fr.alvatix.aviation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class WaypointInfo
{
	public String	  label;
	public String	  subLabel;
	public String	  note;
	/**
	 * Seconds since the epoch, since toString multiplies it by 1000.
	 */
	public int	  	  timestamp;
	public int	  	  altitude;

	public ArrayList<WindInfo> items;

	@Override
	public final String toString()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.FRANCE);
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		// The raw seconds are printed next to the formatted GMT time. 1000L makes the
		// multiplication long, so a large int timestamp does not overflow.
		return String.format(Locale.US, "%s - %s - %d ft - %d - %s", new Object[] { label, subLabel, Integer.valueOf(altitude), Integer.valueOf(timestamp), dateFormat.format(new Date(timestamp * 1000L)) });
	}
}
