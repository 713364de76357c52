package fr.alvatix.aviation;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One name for four small jobs, picked by the constructor:
 * the SDOACI version check (owner = the activity, a ResultCallback; CheckTask 22 then UiTaskRunnable 22),
 * the online place search (owner = SearchFilterDialogFragment; UiTaskRunnable 16, then 18 or 17),
 * the colour-picker listener of the settings (the clicked view's tag is the colour preference key),
 * and the sunrise/sunset times of a place (AerodromeFragment; the place is also the default position).
 */
public final class SettingsTask {
    public final Context context;
    public final Object owner;
    public final int mode;
    public final View view;
    public final boolean flag;

    /** SDOACI version check; its result goes to {@code owner.onResult(version, upToDate)}. */
    public SettingsTask(Context context, Object owner) {
        this(context, 22, owner);
    }

    /** Online place search (mode 11) for the direct-to dialog. */
    public SettingsTask(Context context, int mode, Object owner) {
        this.context = context;
        this.mode = mode;
        this.owner = owner;
        this.view = null;
        this.flag = false;
    }

    /** Colour-picker listener: the chosen colour is stored under the view's tag. */
    public SettingsTask(Activity activity, View view, int mode, boolean flag) {
        this.context = activity;
        this.owner = activity;
        this.mode = mode;
        this.view = view;
        this.flag = flag;
    }

    /** Runs the version check in the background. */
    public void start() {
        new Thread(new CheckTask(22, this)).start();
    }

    public void execute() {
        this.start();
    }

    /** Reads the Nominatim JSON answer into places and hands them to the dialog on the UI thread. */
    public void handleResponse(String response) throws JSONException {
        JSONArray array = new JSONArray(response);
        ArrayList<OsmPlace> places = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            OsmPlace place = new OsmPlace();
            place.name = item.optString("display_name", "");
            place.code = item.optString("type", "");
            place.latitude = Double.parseDouble(item.getString("lat"));
            place.longitude = Double.parseDouble(item.getString("lon"));
            places.add(place);
        }
        ((Activity) this.context).runOnUiThread(new UiTaskRunnable(this, 18, places));
    }

    /** Colour picker closed with a colour: store it and repaint the colour samples. */
    public void onOk(Object dialog, int color) {
        AppSettings.getInstance().prefsEditor.putString((String) this.view.getTag(),
                String.format("#%08X", color)).commit();
        if (this.owner instanceof SettingsActivity) {
            ((SettingsActivity) this.owner).tintColorViews();
        }
    }

    /** Colour picker cancelled: nothing changes. */
    public void onCancel(Object dialog) {
    }
    /** Sun times (aerodrome position page): the place, set on the object built with (mode, flag). */
    public java.math.BigDecimal latitude;
    public java.math.BigDecimal longitude;
    /** Sun times: the place and the time zone used for TimeMode.LOCAL. */
    public SettingsTask location;
    public String timeZoneId;

    /** Sun times: a place holder; latitude and longitude are set by the caller. */
    public SettingsTask(int mode, boolean flag) {
        this.context = null;
        this.owner = null;
        this.mode = mode;
        this.view = null;
        this.flag = flag;
    }

    /** Sun times calculator for location, local times in timeZoneId. */
    public SettingsTask(SettingsTask location, String timeZoneId) {
        this(22, false);
        this.location = location;
        this.timeZoneId = timeZoneId;
    }

    /**
     * Official sunrise (sunrise true) or sunset of the day of date at the location (NOAA
     * algorithm, zenith 90 deg 50'), in the local zone or UTC; null when the sun does not rise or
     * set that day.
     */
    public java.util.Calendar computeTime(TimeMode timeMode, java.util.Calendar date, boolean sunrise) {
        double lat = location.latitude.doubleValue();
        double lon = location.longitude.doubleValue();
        java.util.TimeZone zone = java.util.TimeZone.getTimeZone(timeMode == TimeMode.UTC ? "UTC" : timeZoneId);
        java.util.Calendar day = java.util.Calendar.getInstance(zone);
        day.setTimeInMillis(date.getTimeInMillis());
        double lngHour = lon / 15.0;
        double t = day.get(java.util.Calendar.DAY_OF_YEAR) + ((sunrise ? 6.0 : 18.0) - lngHour) / 24.0;
        double m = 0.9856 * t - 3.289;
        double l = m + 1.916 * Math.sin(Math.toRadians(m)) + 0.020 * Math.sin(Math.toRadians(2 * m)) + 282.634;
        l = (l % 360.0 + 360.0) % 360.0;
        double ra = Math.toDegrees(Math.atan(0.91764 * Math.tan(Math.toRadians(l))));
        ra = (ra % 360.0 + 360.0) % 360.0;
        ra = (ra + Math.floor(l / 90.0) * 90.0 - Math.floor(ra / 90.0) * 90.0) / 15.0;
        double sinDec = 0.39782 * Math.sin(Math.toRadians(l));
        double cosDec = Math.cos(Math.asin(sinDec));
        double cosH = (Math.cos(Math.toRadians(90.8333)) - sinDec * Math.sin(Math.toRadians(lat))) / (cosDec * Math.cos(Math.toRadians(lat)));
        if (cosH > 1.0 || cosH < -1.0) return null;
        double h = sunrise ? 360.0 - Math.toDegrees(Math.acos(cosH)) : Math.toDegrees(Math.acos(cosH));
        double utcHours = ((h / 15.0 + ra - 0.06571 * t - 6.622 - lngHour) % 24.0 + 24.0) % 24.0;
        java.util.Calendar result = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        result.clear();
        result.set(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        result.add(java.util.Calendar.MINUTE, (int) Math.round(utcHours * 60.0));
        java.util.Calendar inZone = java.util.Calendar.getInstance(zone);
        inZone.setTimeInMillis(result.getTimeInMillis());
        return inZone;
    }

    /** "HH:mm" in the calendar's own zone, "--:--" when there is no such time. */
    public static String formatTime(java.util.Calendar time) {
        if (time == null) return "--:--";
        return String.format(java.util.Locale.US, "%02d:%02d", time.get(java.util.Calendar.HOUR_OF_DAY), time.get(java.util.Calendar.MINUTE));
    }
}
