package fr.alvatix.aviation;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Handler;
import android.widget.RemoteViews;

import java.io.File;

/**
 * Home-screen METAR/TAF widget for the stations saved in the settings (MA_STATION_METAR/TAF).
 * Each update runs a WidgetStationThread, which calls loadStationData and then posts the view
 * update (StorageTransferTask mode 1).
 */
public class SDVfrAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_metar_taf);
            new WidgetStationThread(this, context, new MetarData(), new WeatherInfo(), new Handler(), views, appWidgetManager, widgetId).start();
        }
    }

    /**
     * Fills the METAR and/or TAF holder (either may be null) for station stationId from the
     * downloaded data files, fetching a file first when it is older than the app's refresh limit
     * (METAR 240 s, TAF 600 s). A station that is not found gets station "NIL".
     */
    public static void loadStationData(SDVfrAppWidgetProvider provider, String stationId, MetarData metar, WeatherInfo taf) {
        if (metar != null) {
            String line = findRecord(0, AppSettings.getInstance().metarsDir, 240, stationId, 7);
            metar.station = "NIL";
            if (line != null) metar.parseRecord(line);
        }
        if (taf != null) {
            String line = findRecord(1, AppSettings.getInstance().tafsDir, 600, stationId, 9);
            taf.station = "NIL";
            if (line != null) taf.parseRecord(line);
        }
    }

    /** The record of the data file whose first field is stationId, or null. */
    private static String findRecord(int dataFileId, File dir, long maxAge, String stationId, int fieldCount) {
        if (stationId == null || stationId.trim().isEmpty()) return null;
        String when = FileUtils.readTextFileIfExists(new File(dir, "WHEN.TXT").getPath());
        long age = Long.MAX_VALUE;
        try {
            if (when != null) age = System.currentTimeMillis() / 1000 - Long.parseLong(when.trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (age > maxAge) AppState.downloadDataFile(App.context, dataFileId);
        String content = FileUtils.readTextFileIfExists(new File(dir, "XXZ.TXT").getPath());
        if (content == null) return null;
        for (String line : content.split("\n", -1)) {
            String[] parts = line.split("\\|", -1);
            if (parts.length == fieldCount && parts[0].equalsIgnoreCase(stationId.trim())) return line;
        }
        return null;
    }
}
