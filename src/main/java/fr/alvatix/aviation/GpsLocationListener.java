/*
 * Location listener that hands each new fix to the SdvfrService, which keeps it as gpsLocation and
 * updates its position from it. Provider enable, disable and status changes are only logged.
 */
package fr.alvatix.aviation;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public final class GpsLocationListener implements LocationListener {
    public LocationManager locationManager;
    public final SdvfrService service;

    /**
     * Only the second argument is stored; the first is not kept.
     */
    public GpsLocationListener(SdvfrService owner, SdvfrService service) {
        this.service = service;
    }

    @Override
    public final void onLocationChanged(Location location) {
        SdvfrService service = this.service;
        // Stored before the callback so the service's gpsLocation is already current inside
        // updatePosition.
        service.gpsLocation = location;
        service.updatePosition(location);
    }

    @Override
    public final void onProviderDisabled(String str) {
        Log.d("LocationHelper", "onProviderDisabled = " + str);
    }

    @Override
    public final void onProviderEnabled(String str) {
        Log.d("LocationHelper", "onProviderEnabled = " + str);
    }

    @Override
    public final void onStatusChanged(String str, int i, Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        sb.append("onStatusChanged = ");
        sb.append(str);
        sb.append(" / status = ");
        // Maps the platform status codes to names: 0 gives OUT_OF_SERVICE, 1
        // TEMPORARILY_UNAVAILABLE, 2 AVAILABLE, and any other value UNKNOWN.
        sb.append(i != 0 ? i != 1 ? i != 2 ? "UNKNOWN" : "AVAILABLE" : "TEMPORARILY_UNAVAILABLE" : "OUT_OF_SERVICE");
        Log.d("LocationHelper", sb.toString());
    }
}
