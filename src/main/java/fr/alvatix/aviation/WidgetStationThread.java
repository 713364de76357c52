/*
 * Loads METAR and TAF data for the home-screen widget's saved station off the calling thread, then
 * posts a StorageTransferTask to the handler to put the data into the widget's RemoteViews.
 */
package fr.alvatix.aviation;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.RemoteViews;

public final class WidgetStationThread extends Thread {
    public final Handler handler;
    public final int widgetId;
    public final RemoteViews views;
    public final AppWidgetManager appWidgetManager;
    public final Context context;
    public final MetarData widgetData;
    public final WeatherInfo tafHolder;
    public final SDVfrAppWidgetProvider provider;

    public WidgetStationThread(SDVfrAppWidgetProvider provider, Context context, MetarData widgetData, WeatherInfo tafHolder, Handler handler, RemoteViews views, AppWidgetManager appWidgetManager, int widgetId) {
        this.provider = provider;
        this.context = context;
        this.widgetData = widgetData;
        this.tafHolder = tafHolder;
        this.handler = handler;
        this.views = views;
        this.appWidgetManager = appWidgetManager;
        this.widgetId = widgetId;
    }

    @Override
    public final void run() {
        setName("WidgetMaStation");
        SharedPreferences stationPrefs = context.getSharedPreferences("fr.alvatix.sdvfr", 0);
        String stationIdMetar = stationPrefs.getString("MA_STATION_METAR", "");
        String stationIdTaf = stationPrefs.getString("MA_STATION_TAF", "");
        // When METAR and TAF use the same station, one load fills both holders. Otherwise there
        // are two loads, each given null for the holder it does not fill.
        if (stationIdMetar.equals(stationIdTaf)) {
            SDVfrAppWidgetProvider.loadStationData(provider, stationIdMetar, widgetData, tafHolder);
        } else {
            SDVfrAppWidgetProvider.loadStationData(provider, stationIdMetar, widgetData, null);
            SDVfrAppWidgetProvider.loadStationData(provider, stationIdTaf, null, tafHolder);
        }
        // The update runs on the handler's thread with the same holders after both loads have
        // returned.
        handler.post(new StorageTransferTask(widgetData, views, context, tafHolder, appWidgetManager, widgetId));
    }
}
