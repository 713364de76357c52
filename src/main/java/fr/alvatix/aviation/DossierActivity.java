/*
 * Flight-folder screen that works only when the navigation has at least two points. Without such a
 * route, onCreate shows a help dialog that cannot be dismissed by cancelling and stops setup. With
 * a valid route, each Button in the tab bar gets one shared click listener, the buttons are kept
 * in tabButtons in layout order, and a DossierPagerAdapter is attached to the pager. buildCorridor
 * makes a closed four-corner polygon around the first-to-last leg, with its width read from
 * preferences. updateDossier flags every page of the adapter and reloads the one on screen.
 */
package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Iterator;

public class DossierActivity extends BaseActivity {
    public static final int INITIAL_INDEX = 0;
    public DossierPagerAdapter pagerAdapter;
    public ArrayList tabButtons;
    public ViewPager pager;

    // Closed corridor around the leg: corners at +/-135 degrees from the route at each end.
    public static AirspaceZone buildCorridor(NavPoint firstPoint, NavPoint lastPoint, boolean includeMeteo) {
        SharedPreferences prefs = AppSettings.getInstance().prefs;
        String preferenceKey;
        int defaultValue;
        // The weather corridor reads DOS_METEO with a default of 30, and the route corridor reads
        // DOS_ROUTE with a default of 15.
        if (includeMeteo) {
            preferenceKey = "DOS_METEO";
            defaultValue = 30;
        } else {
            preferenceKey = "DOS_ROUTE";
            defaultValue = 15;
        }
        int preferenceValue = prefs.getInt(preferenceKey, defaultValue);
        // A corner at 135° from the route and this distance away lies the preference value to the
        // side and the same value behind the end point. For example, 15 gives about 21.21.
        double cornerDistance = preferenceValue * Math.sqrt(2.0d);
        double route = FileUtils.bearing(firstPoint.latitude, firstPoint.longitude, lastPoint.latitude, lastPoint.longitude, false);
        double reverseRoute = FileUtils.bearing(lastPoint.latitude, lastPoint.longitude, firstPoint.latitude, firstPoint.longitude, false);
        AirspaceZone corridor = new AirspaceZone();
        // The first-point corners turn from the forward bearing, so they fall behind the start
        // point on the left and right.
        LatLon firstLeft = FileUtils.destinationLatLon(firstPoint.latitude, firstPoint.longitude, (route + 360.0d - 135.0d) % 360.0d, cornerDistance);
        LatLon firstRight = FileUtils.destinationLatLon(firstPoint.latitude, firstPoint.longitude, (route + 360.0d + 135.0d) % 360.0d, cornerDistance);
        // The last-point corners turn from the reverse bearing, so they fall beyond the end point.
        // Here +135 gives the left side and −135 the right, which keeps them matched with the
        // first-point corners.
        LatLon lastLeft = FileUtils.destinationLatLon(lastPoint.latitude, lastPoint.longitude, (reverseRoute + 360.0d + 135.0d) % 360.0d, cornerDistance);
        LatLon lastRight = FileUtils.destinationLatLon(lastPoint.latitude, lastPoint.longitude, (reverseRoute + 360.0d - 135.0d) % 360.0d, cornerDistance);
        // Latitude goes into the x slot and longitude into the y slot, both narrowed to float. The
        // ring runs start-left, end-left, end-right, start-right, and repeats the first corner to
        // close it.
        corridor.points.add(new ScreenPoint((float) firstLeft.latitude, (float) firstLeft.longitude));
        corridor.points.add(new ScreenPoint((float) lastLeft.latitude, (float) lastLeft.longitude));
        corridor.points.add(new ScreenPoint((float) lastRight.latitude, (float) lastRight.longitude));
        corridor.points.add(new ScreenPoint((float) firstRight.latitude, (float) firstRight.longitude));
        corridor.points.add(new ScreenPoint((float) firstLeft.latitude, (float) firstLeft.longitude));
        return corridor;
    }

    public void btnActionsTouchDossier(View view) {
        new RouteFilterDialog().show(getSupportFragmentManager(), "DossierOptions");
    }

    public void btnNotamFilteringTouch(View view) {
        new NotamFilterDialog().show(getSupportFragmentManager(), "DossierNotamFiltering");
    }

    /**
     * True only when both end points exist and the point list holds at least two entries.
     */
    public static boolean hasValidRoute() {
        NavPoint firstWaypoint = AppState.getInstance().navigation.getFirstPoint();
        NavPoint lastWaypoint = AppState.getInstance().navigation.getLastPoint();
        return firstWaypoint != null && lastWaypoint != null && AppState.getInstance().navigation.points.size() >= 2;
    }

    // Marks every page as stale and reloads the one currently shown.
    public final void updateDossier() {
        if (hasValidRoute()) {
            Log.d("DossierActivity", "updateDossier");
            DossierPagerAdapter adapter = this.pagerAdapter;
            Iterator iterator = adapter.pages.iterator();
            while (iterator.hasNext()) {
                ((BaseTabFragment) iterator.next()).active = true;
            }
            // Only the visible page reloads now. The others keep active set.
            adapter.onPageSelected(adapter.pager.getCurrentItem());
        }
    }

    @Override
    public final void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        setContentView(R.layout.dossier);
        // This path returns before pager, pagerAdapter and tabButtons are set, so they stay null.
        // The dialog's button passes code 2 and this activity to DialogActionListener.
        if (!hasValidRoute()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Le dossier de vol est actif si la navigation a 2 points ou plus. Il montre les terrains, les notams et la météo sur la route. Vous pouvez modifier la largeur de la route via le bouton \"Outils\". Vous pouvez filtrer les notams de route avec le bouton \"Filtre\". N'oubliez pas de consulter les notams de routes ET les notams de chaque terrain sur votre route !").setTitle("Un peu d'aide...").setCancelable(false).setPositiveButton(getResources().getText(R.string.ok), new DialogActionListener(2, this));
            builder.create().show();
            return;
        }
        ActionClickListener2 clickListener = new ActionClickListener2(1, this);
        this.tabButtons = new ArrayList();
        LinearLayout tabBar = findViewById(R.id.layout_dossier_tabs);
        // Only Button children get the listener and join tabButtons. Other views in the bar are
        // skipped.
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            View button = tabBar.getChildAt(i);
            if (button instanceof Button) {
                button.setOnClickListener(clickListener);
                this.tabButtons.add(button);
            }
        }

        this.pager = findViewById(R.id.frm_piager);
        this.pagerAdapter = new DossierPagerAdapter(this, this.pager, getSupportFragmentManager());
        this.pager.setAdapter(this.pagerAdapter);
    }

}
