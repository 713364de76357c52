/*
 * Shows a list of candidate places in an untitled dialog and, when the dialog closes, moves a
 * route waypoint on the map to the chosen place. items must be filled before onCreateView, which
 * wraps them in a MixedListAdapter and hooks up the item-click and OK handlers. On dismissal the
 * position and a display name are taken from whichever of six place types selectedItem holds, and
 * are passed with target to the map fragment's replaceWaypoint.
 */
package fr.alvatix.aviation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;


public class ListPickerFragment extends SizedDialogFragment {

    /**
     * Raw list handed to the adapter in onCreateView, so it must be filled before the view is
     * created.
     */
    public ArrayList items;
    public MixedListAdapter adapter;
    public ListView listView;
    public NavPoint target;
    /**
     * Read only at dismissal; null there means nothing was picked, and the target is sent back
     * with its own position and name.
     */
    public Object selectedItem;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        requestNoTitle();

        rootView = inflater.inflate(R.layout.list_fragment, container, false);
        listView = rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(new ItemClickHandler(1, this));

        View okView = rootView.findViewById(R.id.okButton);
        okView.setOnClickListener(new ActionClickListener2(8, this));

        this.adapter = new MixedListAdapter(getActivity(), this.items, 0);
        this.listView.setAdapter(this.adapter);
        this.listView.invalidate();

        return rootView;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);

        FragmentActivity fragmentActivity = getActivity();

        // Outside MainActivity there is no map to update, so dismissal ends here.
        if (!(fragmentActivity instanceof MainActivity)) {
            return;
        }

        MainActivity activity = (MainActivity) fragmentActivity;

        if (this.selectedItem == null) {

            final MapFragment mapFragment;

            if ((mapFragment = activity.getMapFragment()) != null) {
                mapFragment.replaceWaypoint(this.target, this.target.latitude, this.target.longitude, this.target.name);
            }

            return;
        }

        // If the selection is none of the six handled types, these defaults are sent, placing the
        // waypoint at 0,0 with an empty name.
        double latitude = 0;
        double longitude = 0;
        String name = "";

        if (this.selectedItem instanceof AirportInfo) {

            AirportInfo selectedAirport = ((AirportInfo) this.selectedItem);

            latitude = selectedAirport.latitude;
            longitude = selectedAirport.longitude;
            // Airports and ULM fields are labelled code then name, navaids name then ident, and
            // heliports, custom waypoints and path locations by a single value.
            name = StringFormat.concat(selectedAirport.icao, " - ", selectedAirport.name);

        } else if (this.selectedItem instanceof UlmField) {

            UlmField selectedUlmField = ((UlmField) this.selectedItem);

            latitude = selectedUlmField.latitude;
            longitude = selectedUlmField.longitude;
            name = StringFormat.concat(selectedUlmField.code, " - ", selectedUlmField.name);

        } else if (this.selectedItem instanceof Heliport) {

            Heliport selectedHeliport = ((Heliport) this.selectedItem);

            latitude = selectedHeliport.latitude;
            longitude = selectedHeliport.longitude;
            name = selectedHeliport.name;

        } else if (this.selectedItem instanceof PathLocation) {

            PathLocation selectedPathLocation = ((PathLocation) this.selectedItem);

            latitude = selectedPathLocation.latitude;
            longitude = selectedPathLocation.longitude;
            name = selectedPathLocation.getPath();

        } else if (this.selectedItem instanceof CustomWaypoint) {

            CustomWaypoint selectedCustomWaypoint = (CustomWaypoint) this.selectedItem;

            latitude = selectedCustomWaypoint.latitude;
            longitude = selectedCustomWaypoint.longitude;
            name = selectedCustomWaypoint.name;

        } else if (this.selectedItem instanceof Navaid) {

            Navaid selectedNavaid = ((Navaid) this.selectedItem);

            latitude = selectedNavaid.latitude;
            longitude = selectedNavaid.longitude;
            name = StringFormat.concat(selectedNavaid.name, " - ", selectedNavaid.ident);
        }

        final MapFragment mapFragment;

        if ((mapFragment = activity.getMapFragment()) != null) {
            mapFragment.replaceWaypoint(this.target, latitude, longitude, name);
        }
    }
}
