/*
 * Saves one preference when a switch is toggled, chosen by mode. Modes 0 and 1 store the UDP or
 * TCP external GPS flag and then restart GPS on the AdsbActivity's bound service. Any other mode
 * stores the selected aircraft id as the default, or -1 when the switch is turned off. The target
 * must be the activity type that its mode casts to.
 */
package fr.alvatix.aviation;

import android.widget.CompoundButton;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final BaseActivity target;
    public final int mode;

    public CheckChangeListener(BaseActivity activity, int mode) {
        this.mode = mode;
        target = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (mode) {
            case 0:
                AdsbActivity adsbActivity = (AdsbActivity) target;
                AppSettings.getInstance().prefsEditor.putBoolean("EXTERNAL_SOURCE_UDP_GPS", isChecked).commit();
                SdvfrService service = adsbActivity.boundService;
                // Stopping and then starting brings GPS back up after the flag is committed.
                // boundService must be non-null at this point.
                service.stopGps();
                service.startGps();
                break;
            case 1:
                AdsbActivity adsbActivity2 = (AdsbActivity) target;
                AppSettings.getInstance().prefsEditor.putBoolean("EXTERNAL_SOURCE_TCP_GPS", isChecked).commit();
                SdvfrService service2 = adsbActivity2.boundService;
                service2.stopGps();
                service2.startGps();
                break;
            default:
                AircraftActivity aircraftActivity = (AircraftActivity) target;
                AppSettings.getInstance().prefsEditor.putInt("DEFAULT_AIRCRAFT_ID", isChecked
                        ? aircraftActivity.selectedId()
                        : -1);
                AppSettings.getInstance().prefsEditor.commit();
                break;
        }
    }
}
