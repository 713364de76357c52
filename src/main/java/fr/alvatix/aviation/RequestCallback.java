/*
 * Callback set for a traffic lookup: load start, a relative-traffic result or an error message,
 * completion, and a selected traffic report.
 */
package fr.alvatix.aviation;

import avionics.adsb.TrafficReportMessage;
import app.nmea.RelativeTrafficMessage;

public interface RequestCallback {
    void onResult(RelativeTrafficMessage msg);
    void onError(String msg);
    void onLoadStarted();
    void onFinished();

    void onSelected(TrafficReportMessage msg);
}
