/*
 * Stores spinner selections into the object passed as owner, with kind choosing the screen: 0
 * writes aircraft unit indexes, 1 writes custom waypoint style indexes, and any other value saves
 * the navigation list sort preferences. The selected position is stored as it is, or plus one for
 * the sort preferences, so the spinner entries must stay in the order those stored values expect.
 */
package fr.alvatix.aviation;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerItemListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final Object owner;

    public SpinnerItemListener(int k, Object host) {
        kind = k;
        this.owner = host;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (this.kind) {
            case 0:
                // spinners in simple or bilog aircraft
                String tag = (String) parent.getTag();
                if (tag != null) {
                    AircraftActivity sender0 = (AircraftActivity) owner;
                    switch (tag) {
                        // set spinner unit
                        case "spinUnitMasse":
                            sender0.aircraft.massUnit = (short) position;
                            break;
                        case "spinUnitVitesse":
                            sender0.aircraft.speedUnit = (short) position;
                            break;
                        case "spinUnitTaux":
                            sender0.aircraft.rateUnit = (short) position;
                            break;
                        case "spinUnitConso":
                            sender0.aircraft.fuelUnit = (short) position;
                            break;
                        case "spinUnitBras":
                            sender0.aircraft.armUnit = (short) position;
                            break;
                    }

                    // refresh data
                    if (parent.getId() == R.id.spinUnitMasse || parent.getId() == R.id.spinUnitBras || parent.getId() == R.id.spinUnitConso) {
                        sender0.refreshStations();
                        sender0.refreshSpinners();
                        sender0.refreshFields();
                    }
                }
                break;
            case 1:
                // spinners in custom waypoint edit
                WaypointEditFragment sender1 = (WaypointEditFragment) owner;
                // Any spinner id other than these three changes nothing on the waypoint.
                switch (parent.getId()) {
                    case R.id.spinColor:
                        sender1.waypoint.color = (short) position;
                        break;
                    case R.id.spinShape:
                        sender1.waypoint.shape = (short) position;
                        break;
                    case R.id.spinIcon:
                        sender1.waypoint.type = (short) position;
                        break;
                }
                break;
            default:
                // spinners in navgations listing
                if (parent.getId() == R.id.spinSortOrder) {
                    // Stored one-based: position 0 is saved as 1 and position 2 as 3.
                    AppSettings.getInstance().prefsEditor.putInt("SORT_NAV_ORDER", position + 1);
                } else {
                    AppSettings.getInstance().prefsEditor.putInt("SORT_NAV_STYLE", position + 1);
                }
                // The preference is committed before refreshAdapter runs on the listing fragment.
                AppSettings.getInstance().prefsEditor.commit();
                NavigationListFragment sender = (NavigationListFragment) owner;
                sender.refreshAdapter();
                break;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        // Losing the selection leaves every stored value unchanged, whatever the kind.
        switch (this.kind) {
            case 0:
                // ignore aircraft spinners selection
                break;
            case 1:
                // ignore wpEdit spinners selection
                break;
        }
    }
}
