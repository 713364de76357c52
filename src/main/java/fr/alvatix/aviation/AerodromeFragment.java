/*
 * Builds and fills a dialog for whatever item is stored in the shared AppState.selectedItem. An
 * AirportInfo, UlmField or Heliport gets a tabbed layout driven by a ViewPager, while a MetarData
 * or WeatherInfo gets a single report layout that is filled at once. Every method reads the
 * singleton again, so the item must be set before the dialog is created, and a change between
 * calls changes which branch runs. onCreateView inflates rootView and wires the tab buttons.
 * populateDetails, showPositionAndTime and showNearestWeather then look their views up in
 * rootView. onTabClicked and refreshDisplayedTab are static entry points into defineDisplayedTab,
 * which keeps the pager and the button styling in step.
 */
package fr.alvatix.aviation;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import androidx.core.content.ContextCompat;

// Dialog showing aerodrome, heliport and weather information.
public class AerodromeFragment extends SizedDialogFragment implements UrlHandler
{
    /**
     * Created in onCreateView only for the three tabbed layouts, and stays null for METAR and TAF
     * reports, which have no pager.
     */
    public TabsPagerAdapter pagerAdapter;
    /**
     * Pager from the tabbed layout. defineDisplayedTab compares its current index with the tapped
     * button's index before it switches pages.
     */
    public ViewPager pager;
    /**
     * Tab buttons of the layout inflated for a Heliport item. Only the button set that matches the
     * selected item's type is assigned in onCreateView, and the other sets stay null, so each
     * style method belongs to one item type.
     */
    public Button siteTabFirst;
    public Button siteTabSecond;
    public Button siteTabThird;
    /**
     * Tab buttons for an AirportInfo item, mapped in order to pager indexes 0 to 3.
     */
    public Button aerodromeTabFirst;
    public Button aerodromeTabSecond;
    public Button aerodromeTabThird;
    public Button aerodromeTabFourth;
    /**
     * Tab buttons for a UlmField item, mapped in order to pager indexes 0 to 2.
     */
    public Button heliportTabFirst;
    public Button heliportTabSecond;
    public Button heliportTabThird;
    /**
     * Read only in the AirportInfo branch of onCreateView. It is cleared there before the
     * CheckTask is posted, so one request gives one delayed task. It must be set before the view
     * is created to have any effect.
     */
    public boolean pendingTabSwitch;

    /**
     * Picks the layout from the runtime type of the selected item. The type checks are separate
     * ifs rather than an else chain, so the last branch that matches is the one that sets
     * rootView.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        requestNoTitle();

        // Setup click listeners for the airport infos.
        if (AppState.getInstance().selectedItem instanceof AirportInfo)
        {
            // Every aerodrome tab button gets a TagClickListener built with this fragment and 0.
            // The first tab is styled as selected because a ViewPager starts at index 0.
            rootView = inflater.inflate(R.layout.fragment_aerodrome, container, false);
            aerodromeTabFirst = rootView.findViewById(R.id.button_aero_tab_0);
            aerodromeTabSecond = rootView.findViewById(R.id.button_aero_tab_1);
            aerodromeTabThird = rootView.findViewById(R.id.button_aero_tab_2);
            aerodromeTabFourth = rootView.findViewById(R.id.button_aero_tab_3);
            aerodromeTabFirst.setOnClickListener(new TagClickListener(this, 0));
            aerodromeTabSecond.setOnClickListener(new TagClickListener(this, 0));
            aerodromeTabThird.setOnClickListener(new TagClickListener(this, 0));
            aerodromeTabFourth.setOnClickListener(new TagClickListener(this, 0));
            styleAerodromeTabs(0);
            if (pendingTabSwitch)
            {
                pendingTabSwitch = false;
                // new Handler() binds to the looper of the thread that runs onCreateView. The
                // CheckTask therefore runs 300 ms later, after this method has returned the view.
                new Handler().postDelayed(new CheckTask(6, this), 300);
            }
        }
        if (AppState.getInstance().selectedItem instanceof UlmField)
        {
            // A UlmField uses the layout and buttons named heliport, with three tabs.
            rootView = inflater.inflate(R.layout.fragment_heliport, container, false);
            heliportTabFirst = rootView.findViewById(R.id.button_heli_tab_0);
            heliportTabSecond = rootView.findViewById(R.id.button_heli_tab_1);
            heliportTabThird = rootView.findViewById(R.id.button_heli_tab_2);
            heliportTabFirst.setOnClickListener(new TagClickListener(this, 0));
            heliportTabSecond.setOnClickListener(new TagClickListener(this, 0));
            heliportTabThird.setOnClickListener(new TagClickListener(this, 0));
            styleHeliportTabs(0);
        }
        if (AppState.getInstance().selectedItem instanceof Heliport)
        {
            // A Heliport uses the site layout and site buttons, also with three tabs.
            rootView = inflater.inflate(R.layout.fragment_site, container, false);
            siteTabFirst = rootView.findViewById(R.id.button_site_tab_0);
            siteTabSecond = rootView.findViewById(R.id.button_site_tab_1);
            siteTabThird = rootView.findViewById(R.id.button_site_tab_2);
            siteTabFirst.setOnClickListener(new TagClickListener(this, 0));
            siteTabSecond.setOnClickListener(new TagClickListener(this, 0));
            siteTabThird.setOnClickListener(new TagClickListener(this, 0));
            styleSiteTabs(0);
        }

        // Special case for METAR and TAF.
        if (AppState.getInstance().selectedItem instanceof MetarData || AppState.getInstance().selectedItem instanceof WeatherInfo)
        {
            // METAR and TAF items share one layout. The two branches below fill the same view ids
            // with different titles, labels and fields.
            rootView = inflater.inflate(R.layout.fragment_metar, container, false);

            if (AppState.getInstance().selectedItem instanceof MetarData)
            {
                // The subtitle and the reported label come from string resources. The date view is
                // given the station.
                MetarData metarData = (MetarData) AppState.getInstance().selectedItem;

                ((TextView) rootView.findViewById(R.id.text_tab0_title)).setText(String.format("%s - %s", rootView.getContext().getResources().getText(R.string.graph_metar_title), metarData.station));
                ((TextView) rootView.findViewById(R.id.text_metar_subtitle)).setText(rootView.getContext().getResources().getText(R.string.metar_report_title));
                ((TextView) rootView.findViewById(R.id.text_metarTaf_reported)).setText(rootView.getContext().getResources().getText(R.string.reported_label));
                ((TextView) rootView.findViewById(R.id.value_metar_date)).setText(metarData.station);

                applyFlightRuleColor(rootView.findViewById(R.id.text_metar_date), metarData.flightCategory);
                // A METAR has only one category, so the second badge is hidden. INVISIBLE keeps
                // its space in the layout, unlike GONE. In the raw text, each '##' separator
                // becomes a full stop and a line break, and a final full stop is added, so 'A##B'
                // shows as 'A.' and 'B.' on two lines.
                rootView.findViewById(R.id.text_taf_flightrule).setVisibility(View.INVISIBLE);
                ((TextView) rootView.findViewById(R.id.text_metar_data)).setText(metarData.rawText.replace("##", ".\n") + ".");
                // The inactive label shows only when the report is not active. The warning icon
                // shows only when the report is new.
                rootView.findViewById(R.id.text_tafmetar_inactive).setVisibility(metarData.isActive ? View.INVISIBLE : View.VISIBLE);
                rootView.findViewById(R.id.icon_tafmetar_warning).setVisibility(metarData.isNew ? View.VISIBLE : View.INVISIBLE);
            }

            if (AppState.getInstance().selectedItem instanceof WeatherInfo)
            {
                // The title uses the id field, and the reported label becomes the validity label.
                WeatherInfo tafData = (WeatherInfo) AppState.getInstance().selectedItem;

                ((TextView) rootView.findViewById(R.id.text_tab0_title)).setText(String.format("%s - %s", rootView.getContext().getResources().getText(R.string.graph_taf_title), tafData.id));
                ((TextView) rootView.findViewById(R.id.text_metar_subtitle)).setText(rootView.getContext().getResources().getText(R.string.taf_report_title));
                ((TextView) rootView.findViewById(R.id.text_metarTaf_reported)).setText(rootView.getContext().getResources().getText(R.string.valid_label));
                ((TextView) rootView.findViewById(R.id.value_metar_date)).setText(tafData.station);

                // The current category goes on the first badge and the forecast category on the
                // second. The second badge shows only when the two strings differ: VFR now with
                // MVFR forecast shows both badges, while VFR with VFR shows one. Both fields must
                // be non-null for equals and for the switch in applyFlightRuleColor.
                applyFlightRuleColor(rootView.findViewById(R.id.text_metar_date), tafData.flightCategory);
                applyFlightRuleColor(rootView.findViewById(R.id.text_taf_flightrule), tafData.forecastCategory);
                rootView.findViewById(R.id.text_taf_flightrule).setVisibility(tafData.flightCategory.equals(tafData.forecastCategory) ? View.INVISIBLE : View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.text_metar_data)).setText(tafData.rawText.replace("##", ".\n") + ".");
                rootView.findViewById(R.id.text_tafmetar_inactive).setVisibility(tafData.isActive ? View.INVISIBLE : View.VISIBLE);
                rootView.findViewById(R.id.icon_tafmetar_warning).setVisibility(tafData.isNew ? View.VISIBLE : View.INVISIBLE);
            }
        }

        // Create the adapter for the ViewPager when tabs are shown.
        if (!(AppState.getInstance().selectedItem instanceof MetarData) && !(AppState.getInstance().selectedItem instanceof WeatherInfo))
        {
            // Only the tabbed layouts contain content_tabs, so the pager and its adapter are built
            // just for AirportInfo, UlmField and Heliport items.
            pager = rootView.findViewById(R.id.content_tabs);
            pagerAdapter = new TabsPagerAdapter(this, pager, getChildFragmentManager());
            pager.setAdapter(pagerAdapter);
        }
        return rootView;
    }

    /**
     * Fills the position tab with the item's coordinates in three notations, the current time at
     * the location and in UTC, and a button that carries the location.
     */
    public final void showPositionAndTime()
    {
        // Get the airport's location.
        double latitude = 0.0;
        double longitude = 0.0;
        // The coordinates stay 0.0, 0.0 when the item is none of the three located types.
        // Locale.US forces a point as the decimal separator, so 48.8566 prints as 48.856600°. Both
        // other notations pass true for the latitude and false for the longitude.
        if (AppState.getInstance().selectedItem instanceof AirportInfo)
        {
            AirportInfo inAirport = (AirportInfo) AppState.getInstance().selectedItem;
            latitude = inAirport.latitude;
            longitude = inAirport.longitude;
        }
        if (AppState.getInstance().selectedItem instanceof UlmField)
        {
            UlmField inHeliport = (UlmField) AppState.getInstance().selectedItem;
            latitude = inHeliport.latitude;
            longitude = inHeliport.longitude;
        }
        if (AppState.getInstance().selectedItem instanceof Heliport)
        {
            Heliport inSite = (Heliport) AppState.getInstance().selectedItem;
            latitude = inSite.latitude;
            longitude = inSite.longitude;
        }

        // Show decimal coordinates.
        ((TextView) rootView.findViewById(R.id.text_gps_coordinates_deg))
                .setText(String.format(Locale.US, "%.6f° / %.6f°", latitude, longitude));

        // Show the coordinates in the other formats.
        ((TextView) rootView.findViewById(R.id.text_gps_coordinates_short))
                .setText(FileUtils.formatLatitudeDms(latitude, true) + " / " + FileUtils.formatLatitudeDms(longitude, false));

        ((TextView) rootView.findViewById(R.id.text_gps_coordinates_minutes))
                .setText(FileUtils.formatCoordinateMinutes(latitude, true) + " / " + FileUtils.formatCoordinateMinutes(longitude, false));

        // Compute times for the airport's coordinates.
        SettingsTask location = new SettingsTask(22, false);
        // new BigDecimal(double) keeps the exact binary value of the double, so 0.1 becomes a long
        // expansion rather than 0.1. The SettingsTask holds that exact value.
        location.latitude = new BigDecimal(latitude);
        location.longitude = new BigDecimal(longitude);

        // A second SettingsTask is built from the first one, with the device's default time zone
        // ID.
        SettingsTask objTask = new SettingsTask(location, TimeZone.getDefault().getID());
        TextView timeViewAtLocation = rootView.findViewById(R.id.text_time_at_location_long);
        TextView timeViewAtLocation2 = rootView.findViewById(R.id.text_time_at_location_short);
        TextView timeViewUTC = rootView.findViewById(R.id.text_time_utc_long);
        TextView timeViewUTC2 = rootView.findViewById(R.id.text_time_utc_short);
        // Each line calls Calendar.getInstance() again, so the four times are read moments apart.
        // The boolean is true for the views with long ids and false for those with short ids.
        timeViewAtLocation.setText(SettingsTask.formatTime(objTask.computeTime(TimeMode.LOCAL, Calendar.getInstance(), true)));
        timeViewAtLocation2.setText(SettingsTask.formatTime(objTask.computeTime(TimeMode.LOCAL, Calendar.getInstance(), false)));
        timeViewUTC.setText(SettingsTask.formatTime(objTask.computeTime(TimeMode.UTC, Calendar.getInstance(), true)));
        timeViewUTC2.setText(SettingsTask.formatTime(objTask.computeTime(TimeMode.UTC, Calendar.getInstance(), false)));

        // Handle clicks on the coordinates.
        TextView coordinatesButton = rootView.findViewById(R.id.button_gps_open);
        // The click listener keeps the same SettingsTask that holds the item's coordinates.
        coordinatesButton.setOnClickListener(new ActionClickListener2(7, location));
    }

    /**
     * Finds the METAR and the TAF nearest to the item with a linear scan over the AppState lists,
     * and writes them into the weather tab.
     */
    public final void showNearestWeather()
    {
        // Get the airport's location.
        double latitude = 0.0;
        double longitude = 0.0;
        if (AppState.getInstance().selectedItem instanceof AirportInfo)
        {
            AirportInfo inAirport = (AirportInfo) AppState.getInstance().selectedItem;
            latitude = inAirport.latitude;
            longitude = inAirport.longitude;
        }
        if (AppState.getInstance().selectedItem instanceof UlmField)
        {
            UlmField inHeliport = (UlmField) AppState.getInstance().selectedItem;
            latitude = inHeliport.latitude;
            longitude = inHeliport.longitude;
        }
        if (AppState.getInstance().selectedItem instanceof Heliport)
        {
            Heliport inSite = (Heliport) AppState.getInstance().selectedItem;
            latitude = inSite.latitude;
            longitude = inSite.longitude;
        }

        // Iterate through all METAR to find the closest one.
        double shortestMetarDistance = -1;
        // -1 means that no station has been found yet, because haversine distances are never
        // negative. With an empty list, closestMetar stays null and the distance stays -1, so the
        // METAR views keep their inflated content.
        MetarData closestMetar = null;
        for (MetarData metarData : AppState.getInstance().metars)
        {
            // The strict less-than keeps the first of two equally distant stations. The distance
            // is computed a second time when a station wins, so haversineDistance runs twice for
            // each new leader.
            if ((shortestMetarDistance == -1) || ((FileUtils.haversineDistance(
                    latitude, longitude, metarData.latitude, metarData.longitude, null)) < shortestMetarDistance))
            {
                shortestMetarDistance = FileUtils.haversineDistance(
                        latitude, longitude, metarData.latitude, metarData.longitude, null);
                closestMetar = metarData;
            }
        }

        // Iterate through all TAF to find the closest one.
        double shortestTafDistance = -1;
        // Same scan for the TAF list, with the same -1 marker and the same tie rule.
        WeatherInfo closestTaf = null;
        for (WeatherInfo tafData : AppState.getInstance().tafs)
        {
            if ((shortestTafDistance == -1) || ((FileUtils.haversineDistance(
                    latitude, longitude, tafData.latitude, tafData.longitude, null)) < shortestTafDistance))
            {
                shortestTafDistance = FileUtils.haversineDistance(
                        latitude, longitude, tafData.latitude, tafData.longitude, null);
                closestTaf = tafData;
            }
        }

        // Update distances.
        if (shortestMetarDistance > 1)
        {
            // A title changes only for distances above 1, so a station at the site itself (0) or
            // no station at all (-1) keeps the layout's title. %.0f rounds, so 12.6 prints as
            // 'METAR à 13' followed by the unit from FileUtils.getDistanceUnit().
            TextView title = rootView.findViewById(R.id.text_metar_title);
            title.setText(String.format(Locale.US, "METAR à %.0f %s",
                    shortestMetarDistance, FileUtils.getDistanceUnit()));
        }
        if (shortestTafDistance > 1)
        {
            TextView title = rootView.findViewById(R.id.text_taf_title);
            title.setText(String.format(Locale.US, "TAF à %.0f %s",
                    shortestTafDistance, FileUtils.getDistanceUnit()));
        }

        // Update content.
        if (closestMetar != null)
        {
            ((TextView) rootView.findViewById(R.id.value_metar_station)).setText(closestMetar.station);
            ((TextView) rootView.findViewById(R.id.text_metar_raw)).setText(closestMetar.rawText.replace("##", ".\n") + ".");
            // The station and the raw text use the same '##' rewrite as the report layout. isNew
            // toggles the new icon and isActive the inactive label.
            rootView.findViewById(R.id.icon_metar_new).setVisibility(closestMetar.isNew ? View.VISIBLE : View.INVISIBLE);
            applyFlightRuleColor(rootView.findViewById(R.id.text_metar_flightrule), closestMetar.flightCategory);
            rootView.findViewById(R.id.text_metar_inactive).setVisibility(closestMetar.isActive ? View.INVISIBLE : View.VISIBLE);
        }
        if (closestTaf != null)
        {
            ((TextView) rootView.findViewById(R.id.value_taf_station)).setText(closestTaf.station);
            ((TextView) rootView.findViewById(R.id.text_taf_data)).setText(closestTaf.rawText.replace("##", ".\n") + ".");
            rootView.findViewById(R.id.icon_taf_new).setVisibility(closestTaf.isNew ? View.VISIBLE : View.INVISIBLE);
            // The current category goes on the first badge and the forecast on the second. The
            // second badge is hidden when both categories match, as in the TAF report layout.
            applyFlightRuleColor(rootView.findViewById(R.id.text_taf_timing), closestTaf.flightCategory);
            applyFlightRuleColor(rootView.findViewById(R.id.text_taf_timing2), closestTaf.forecastCategory);
            rootView.findViewById(R.id.text_taf_timing2).setVisibility(closestTaf.flightCategory.equals(closestTaf.forecastCategory) ? View.INVISIBLE : View.VISIBLE);
            rootView.findViewById(R.id.text_taf_inactive).setVisibility(closestTaf.isActive ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Maps the tapped button's id to a pager index for the current item type. It moves the pager
     * and restyles the tabs only when the pager is not already on that index, so tapping the open
     * tab changes nothing. A button id that matches no case for that type is ignored.
     */
    private void defineDisplayedTab(View inButton)
    {
        // Display the correct tab.
        if (AppState.getInstance().selectedItem instanceof AirportInfo)
        {
            // Aerodrome buttons 0 to 3 select pager pages 0 to 3 and style the same index.
            switch (inButton.getId())
            {
                case R.id.button_aero_tab_0:
                    if (pager.getCurrentItem() != 0)
                    {
                        pager.setCurrentItem(0);
                        styleAerodromeTabs(0);
                    }
                    break;

                case R.id.button_aero_tab_1:
                    if (pager.getCurrentItem() != 1)
                    {
                        pager.setCurrentItem(1);
                        styleAerodromeTabs(1);
                    }
                    break;

                case R.id.button_aero_tab_2:
                    if (pager.getCurrentItem() != 2)
                    {
                        pager.setCurrentItem(2);
                        styleAerodromeTabs(2);
                    }
                    break;

                case R.id.button_aero_tab_3:
                    if (pager.getCurrentItem() != 3)
                    {
                        pager.setCurrentItem(3);
                        styleAerodromeTabs(3);
                    }
                    break;
            }
        }
        // Heliport buttons 0 to 2 select pages 0 to 2 for a UlmField item.
        if (AppState.getInstance().selectedItem instanceof UlmField)
        {
            switch (inButton.getId())
            {
                case R.id.button_heli_tab_0:
                    if (pager.getCurrentItem() != 0)
                    {
                        pager.setCurrentItem(0);
                        styleHeliportTabs(0);
                    }
                    break;

                case R.id.button_heli_tab_1:
                    if (pager.getCurrentItem() != 1)
                    {
                        pager.setCurrentItem(1);
                        styleHeliportTabs(1);
                    }
                    break;

                case R.id.button_heli_tab_2:
                    if (pager.getCurrentItem() != 2)
                    {
                        pager.setCurrentItem(2);
                        styleHeliportTabs(2);
                    }
                    break;
            }
        }
        // Site buttons 0 to 2 select pages 0 to 2 for a Heliport item.
        if (AppState.getInstance().selectedItem instanceof Heliport)
        {
            switch (inButton.getId())
            {
                case R.id.button_site_tab_0:
                    if (pager.getCurrentItem() != 0)
                    {
                        pager.setCurrentItem(0);
                        styleSiteTabs(0);
                    }
                    break;

                case R.id.button_site_tab_1:
                    if (pager.getCurrentItem() != 1)
                    {
                        pager.setCurrentItem(1);
                        styleSiteTabs(1);
                    }
                    break;

                case R.id.button_site_tab_2:
                    if (pager.getCurrentItem() != 2)
                    {
                        pager.setCurrentItem(2);
                        styleSiteTabs(2);
                    }
                    break;
            }
        }
    }

    /**
     * Highlights the aerodrome tab at the given index with a white background, the primary color
     * and bold type. The other three get a transparent background, dark gray text and normal type.
     * An index outside 0 to 3 leaves every button as it was.
     */
    public final void styleAerodromeTabs(int inButton)
    {
        FragmentActivity objActivity = getActivity();
        // Resolving the primary color needs a context, so nothing is restyled while no activity is
        // attached.
        if (objActivity == null)
        {
            return;
        }

        switch (inButton)
        {
            case 0:
                aerodromeTabFirst.setBackgroundColor(Color.WHITE);
                aerodromeTabFirst.setTextColor(ContextCompat.getColor(objActivity, R.color.colorPrimary));
                aerodromeTabFirst.setTypeface(Typeface.DEFAULT_BOLD);
                aerodromeTabSecond.setBackgroundColor(Color.TRANSPARENT);
                aerodromeTabSecond.setTextColor(Color.DKGRAY);
                aerodromeTabSecond.setTypeface(Typeface.DEFAULT);
                aerodromeTabThird.setBackgroundColor(Color.TRANSPARENT);
                aerodromeTabThird.setTextColor(Color.DKGRAY);
                aerodromeTabThird.setTypeface(Typeface.DEFAULT);
                aerodromeTabFourth.setBackgroundColor(Color.TRANSPARENT);
                aerodromeTabFourth.setTextColor(Color.DKGRAY);
                aerodromeTabFourth.setTypeface(Typeface.DEFAULT);
                break;

            case 1:
                aerodromeTabFirst.setBackgroundColor(Color.TRANSPARENT);
                aerodromeTabFirst.setTextColor(Color.DKGRAY);
                aerodromeTabFirst.setTypeface(Typeface.DEFAULT);
                aerodromeTabSecond.setBackgroundColor(Color.WHITE);
                aerodromeTabSecond.setTextColor(ContextCompat.getColor(objActivity, R.color.colorPrimary));
                aerodromeTabSecond.setTypeface(Typeface.DEFAULT_BOLD);
                aerodromeTabThird.setBackgroundColor(Color.TRANSPARENT);
                aerodromeTabThird.setTextColor(Color.DKGRAY);
                aerodromeTabThird.setTypeface(Typeface.DEFAULT);
                aerodromeTabFourth.setBackgroundColor(Color.TRANSPARENT);
                aerodromeTabFourth.setTextColor(Color.DKGRAY);
                aerodromeTabFourth.setTypeface(Typeface.DEFAULT);
                break;

            case 2:
                aerodromeTabFirst.setBackgroundColor(Color.TRANSPARENT);
                aerodromeTabFirst.setTextColor(Color.DKGRAY);
                aerodromeTabFirst.setTypeface(Typeface.DEFAULT);
                aerodromeTabSecond.setBackgroundColor(Color.TRANSPARENT);
                aerodromeTabSecond.setTextColor(Color.DKGRAY);
                aerodromeTabSecond.setTypeface(Typeface.DEFAULT);
                aerodromeTabThird.setBackgroundColor(Color.WHITE);
                aerodromeTabThird.setTextColor(ContextCompat.getColor(objActivity, R.color.colorPrimary));
                aerodromeTabThird.setTypeface(Typeface.DEFAULT_BOLD);
                aerodromeTabFourth.setBackgroundColor(Color.TRANSPARENT);
                aerodromeTabFourth.setTextColor(Color.DKGRAY);
                aerodromeTabFourth.setTypeface(Typeface.DEFAULT);
                break;

            case 3:
                aerodromeTabFirst.setBackgroundColor(Color.TRANSPARENT);
                aerodromeTabFirst.setTextColor(Color.DKGRAY);
                aerodromeTabFirst.setTypeface(Typeface.DEFAULT);
                aerodromeTabSecond.setBackgroundColor(Color.TRANSPARENT);
                aerodromeTabSecond.setTextColor(Color.DKGRAY);
                aerodromeTabSecond.setTypeface(Typeface.DEFAULT);
                aerodromeTabThird.setBackgroundColor(Color.TRANSPARENT);
                aerodromeTabThird.setTextColor(Color.DKGRAY);
                aerodromeTabThird.setTypeface(Typeface.DEFAULT);
                aerodromeTabFourth.setBackgroundColor(Color.WHITE);
                aerodromeTabFourth.setTextColor(ContextCompat.getColor(objActivity, R.color.colorPrimary));
                aerodromeTabFourth.setTypeface(Typeface.DEFAULT_BOLD);
                break;

            default:
                break;
        }
    }

    /**
     * Same highlighting as styleAerodromeTabs, over the three heliport buttons, for indexes 0 to
     * 2. Any other index changes nothing.
     */
    public final void styleHeliportTabs(int inButton)
    {
        FragmentActivity objActivity = getActivity();
        // Without an activity the primary color cannot be resolved, so the method returns before
        // touching any button.
        if (objActivity == null)
        {
            return;
        }

        switch (inButton)
        {
            case 0:
                heliportTabFirst.setBackgroundColor(Color.WHITE);
                heliportTabFirst.setTextColor(ContextCompat.getColor(objActivity, R.color.colorPrimary));
                heliportTabFirst.setTypeface(Typeface.DEFAULT_BOLD);
                heliportTabSecond.setBackgroundColor(Color.TRANSPARENT);
                heliportTabSecond.setTextColor(Color.DKGRAY);
                heliportTabSecond.setTypeface(Typeface.DEFAULT);
                heliportTabThird.setBackgroundColor(Color.TRANSPARENT);
                heliportTabThird.setTextColor(Color.DKGRAY);
                heliportTabThird.setTypeface(Typeface.DEFAULT);
                break;

            case 1:
                heliportTabFirst.setBackgroundColor(Color.TRANSPARENT);
                heliportTabFirst.setTextColor(Color.DKGRAY);
                heliportTabFirst.setTypeface(Typeface.DEFAULT);
                heliportTabSecond.setBackgroundColor(Color.WHITE);
                heliportTabSecond.setTextColor(ContextCompat.getColor(objActivity, R.color.colorPrimary));
                heliportTabSecond.setTypeface(Typeface.DEFAULT_BOLD);
                heliportTabThird.setBackgroundColor(Color.TRANSPARENT);
                heliportTabThird.setTextColor(Color.DKGRAY);
                heliportTabThird.setTypeface(Typeface.DEFAULT);
                break;

            case 2:
                heliportTabFirst.setBackgroundColor(Color.TRANSPARENT);
                heliportTabFirst.setTextColor(Color.DKGRAY);
                heliportTabFirst.setTypeface(Typeface.DEFAULT);
                heliportTabSecond.setBackgroundColor(Color.TRANSPARENT);
                heliportTabSecond.setTextColor(Color.DKGRAY);
                heliportTabSecond.setTypeface(Typeface.DEFAULT);
                heliportTabThird.setBackgroundColor(Color.WHITE);
                heliportTabThird.setTextColor(ContextCompat.getColor(objActivity, R.color.colorPrimary));
                heliportTabThird.setTypeface(Typeface.DEFAULT_BOLD);
                break;

            default:
                break;
        }
    }

    /**
     * Same highlighting over the three site buttons, for indexes 0 to 2. Any other index changes
     * nothing.
     */
    public final void styleSiteTabs(int inButton)
    {
        FragmentActivity objActivity = getActivity();
        // Without an activity the primary color cannot be resolved, so the method returns before
        // touching any button.
        if (objActivity == null)
        {
            return;
        }

        switch (inButton)
        {
            case 0:
                siteTabFirst.setBackgroundColor(Color.WHITE);
                siteTabFirst.setTextColor(ContextCompat.getColor(objActivity, R.color.colorPrimary));
                siteTabFirst.setTypeface(Typeface.DEFAULT_BOLD);
                siteTabSecond.setBackgroundColor(Color.TRANSPARENT);
                siteTabSecond.setTextColor(Color.DKGRAY);
                siteTabSecond.setTypeface(Typeface.DEFAULT);
                siteTabThird.setBackgroundColor(Color.TRANSPARENT);
                siteTabThird.setTextColor(Color.DKGRAY);
                siteTabThird.setTypeface(Typeface.DEFAULT);
                break;

            case 1:
                siteTabFirst.setBackgroundColor(Color.TRANSPARENT);
                siteTabFirst.setTextColor(Color.DKGRAY);
                siteTabFirst.setTypeface(Typeface.DEFAULT);
                siteTabSecond.setBackgroundColor(Color.WHITE);
                siteTabSecond.setTextColor(ContextCompat.getColor(objActivity, R.color.colorPrimary));
                siteTabSecond.setTypeface(Typeface.DEFAULT_BOLD);
                siteTabThird.setBackgroundColor(Color.TRANSPARENT);
                siteTabThird.setTextColor(Color.DKGRAY);
                siteTabThird.setTypeface(Typeface.DEFAULT);
                break;

            case 2:
                siteTabFirst.setBackgroundColor(Color.TRANSPARENT);
                siteTabFirst.setTextColor(Color.DKGRAY);
                siteTabFirst.setTypeface(Typeface.DEFAULT);
                siteTabSecond.setBackgroundColor(Color.TRANSPARENT);
                siteTabSecond.setTextColor(Color.DKGRAY);
                siteTabSecond.setTypeface(Typeface.DEFAULT);
                siteTabThird.setBackgroundColor(Color.WHITE);
                siteTabThird.setTextColor(ContextCompat.getColor(objActivity, R.color.colorPrimary));
                siteTabThird.setTypeface(Typeface.DEFAULT_BOLD);
                break;

            default:
                break;
        }
    }

    /**
     * Writes the category as the text, then colors the background by an exact, case-sensitive
     * match: IFR red, MVFR blue, LIFR magenta, VFR green. Anything else, such as 'vfr' or an empty
     * string, gets gray. A switch on a String throws NullPointerException for null, so inRule must
     * be non-null.
     */
    public static void applyFlightRuleColor(TextView inSurface, String inRule)
    {
        inSurface.setText(inRule);
        switch (inRule)
        {
            case "IFR":
                inSurface.setBackgroundColor(Color.RED);
                break;

            case "MVFR":
                inSurface.setBackgroundColor(Color.BLUE);
                break;

            case "LIFR":
                inSurface.setBackgroundColor(Color.MAGENTA);
                break;

            case "VFR":
                // parseColor reads the #RRGGBB form. Color.GREEN would be a different shade.
                inSurface.setBackgroundColor(Color.parseColor("#34CA00"));
                break;

            default:
                inSurface.setBackgroundColor(Color.GRAY);
                break;
        }
    }

    /**
     * Fills the information tab for the selected UlmField, AirportInfo or Heliport. The
     * AirportInfo part also reads runways from the database. Each part starts a PdfTask for its
     * document button.
     */
    public final void populateDetails()
    {
        // General information for heliports.
        if (AppState.getInstance().selectedItem instanceof UlmField)
        {
            // -9999 from getAltitude means an unknown altitude. Any other value prints in feet
            // with no decimals, so 1234.6 gives '1235 ft'. String fields are compared with
            // equals(""), so they must be non-null, and an empty value shows the missing-data
            // text.
            UlmField inHeliport = (UlmField) AppState.getInstance().selectedItem;

            ((TextView) rootView.findViewById(R.id.value_heliport_altitude)).setText(
                    inHeliport.getAltitude() == -9999 ? rootView.getResources().getText(R.string.info_heliport_unknown_altitude) : String.format(Locale.US, "%.0f ft", inHeliport.getAltitude()));
            ((TextView) rootView.findViewById(R.id.value_heliport_city)).setText(inHeliport.code + " - " + inHeliport.city);
            ((TextView) rootView.findViewById(R.id.value_heliport_name)).setText(inHeliport.name.equals("") ? rootView.getResources().getText(R.string.missing_data) : inHeliport.name);
            ((TextView) rootView.findViewById(R.id.value_heliport_runway)).setText((inHeliport.runwaySummary.equals("") ? rootView.getResources().getText(R.string.missing_data) : inHeliport.runwaySummary));
            ((TextView) rootView.findViewById(R.id.value_heliport_hp_type)).setText((inHeliport.category.equals("") && inHeliport.type.equals("") ? rootView.getResources().getText(R.string.missing_data) : inHeliport.category + " " + inHeliport.type));

            // A runway line is built only when both the designation and the surface are present,
            // and a missing length or width shows '?'. With designation '09/27', surface 'herbe',
            // length '800' and an empty width, the line is 'Piste n°1 : 09/27 / herbe / 800 x ?
            // (m)'.
            String inStrLineData = inHeliport.runway1Designation.equals("") || inHeliport.runway1Surface.equals("") ?
                    "" : "Piste n°1 : " + inHeliport.runway1Designation + " / " + inHeliport.runway1Surface + " / "
                    + (inHeliport.runway1Length.equals("") ? "?" : inHeliport.runway1Length) + " x " + (inHeliport.runway1Width.equals("") ? "?" : inHeliport.runway1Width) + " (m)";
            // The preferred-runway suffix is appended whether or not the main part above was
            // built.
            inStrLineData += inHeliport.runway1Preferred.equals("") ? "" : " (préférentielle " + inHeliport.runway1Preferred + ")";

            String inStrLine2Data = inHeliport.runway2Designation.equals("") || inHeliport.runway2Surface.equals("") ?
                    "" : "Piste n°2 : " + inHeliport.runway2Designation + " / " + inHeliport.runway2Surface + " / "
                    + (inHeliport.runway2Length.equals("") ? "?" : inHeliport.runway2Length) + " x " + (inHeliport.runway2Width.equals("") ? "?" : inHeliport.runway2Width) + " (m)";
            // Both runway lines share one view, joined by a newline, so either line can be empty.
            // Remarks and additional remarks show the none text only when both are empty.
            // Otherwise they are joined by a blank line, with '##' turned into line breaks and no
            // full stops added.
            inStrLine2Data += inHeliport.runway2Preferred.equals("") ? "" : " (préférentielle " + inHeliport.runway2Preferred + ")";
            ((TextView) rootView.findViewById(R.id.value_heliport_max_size)).setText(inStrLineData + "\n" + inStrLine2Data);
            ((TextView) rootView.findViewById(R.id.value_heliport_remarks)).setText(inHeliport.remarks.equals("") && inHeliport.additionalRemarks.equals("") ? rootView.getResources().getText(R.string.info_text_none) : inHeliport.remarks.replace("##", "\n") + "\n\n" + inHeliport.additionalRemarks.replace("##", "\n"));

            ((TextView) rootView.findViewById(R.id.value_heliport_notes)).setText(
                    inHeliport.notes.equals("") ? rootView.getResources().getText(R.string.info_text_none) : inHeliport.notes.replace("##", "\n"));

            // Document button and its progress indicator.
            ImageButton inPdfButton = rootView.findViewById(R.id.button_site_pdf_complete);
            ProgressBar inPdfProgress = rootView.findViewById(R.id.progress_heliport);
            // The button starts collapsed to 0x0 and the progress bar is sized 30x30 dp. PdfTask
            // receives the button, the visible params, the progress bar and the hidden params in
            // that order, along with a Handler created on this thread.
            LinearLayout.LayoutParams hiddenParams = new LinearLayout.LayoutParams(0, 0);
            LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams((int) FileUtils.dpToPx(30, getActivity()), (int) FileUtils.dpToPx(30, getActivity()));
            progressParams.gravity = Gravity.CENTER;
            LinearLayout.LayoutParams visibleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            visibleParams.gravity = Gravity.CENTER;
            inPdfProgress.setLayoutParams(progressParams);
            inPdfButton.setLayoutParams(hiddenParams);
            PdfTask objDownload = new PdfTask(inHeliport, new Handler(), inPdfButton, visibleParams, inPdfProgress, hiddenParams, 1);
            objDownload.start();
            // Each document button gets its own TagClickListener code: 2 here, 1 for airports and
            // 3 for sites.
            inPdfButton.setOnClickListener(new TagClickListener(this, 2));
        }

        // General information for airports.
        if (AppState.getInstance().selectedItem instanceof AirportInfo)
        {
            // The altitude line reads the field named type, where -9999 means unknown. The title
            // joins the ICAO code and the name with a dash.
            AirportInfo inAirport = (AirportInfo) AppState.getInstance().selectedItem;

            // Set texts.
            ((TextView) rootView.findViewById(R.id.value_info_altitude)).setText(inAirport.type != -9999 ? inAirport.type + " ft" : rootView.getResources().getText(R.string.info_heliport_unknown_altitude));
            ((TextView) rootView.findViewById(R.id.title_aerodrome_name)).setText(inAirport.icao + " - " + inAirport.name);

            // Set runway information.
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Existing rows are removed first, so calling this method again rebuilds the table
            // instead of adding to it.
            TableLayout tableRunways = rootView.findViewById(R.id.table_runways);
            tableRunways.removeAllViews();
            ArrayList<Item> arrRunwayInfos = new ArrayList<>();
            // The ICAO code is bound to the '?' placeholder rather than concatenated into the SQL.
            // Rows join RwyS to AdS on Ad_pk and come in descending Principale order, so the
            // runway with the highest value is listed first.
            Cursor cursor = AeroDatabase.getInstance().db.rawQuery(
                    "SELECT R.Rwy, R.Revetement, R.Longueur, R.Largeur FROM RwyS R, AdS A WHERE R.Ad_pk = A.Ad_pk AND A.Ad_lk = ? ORDER BY R.Principale DESC",
                    new String[]{inAirport.icao});
            // Columns are read by their position in the SELECT: Rwy as the title, Revetement as
            // the summary, and Longueur and Largeur as ints.
            while (cursor.moveToNext())
            {
                Item objRunway = new Item();
                objRunway.title = cursor.getString(0);
                objRunway.summary = cursor.getString(1);
                objRunway.primaryValue = cursor.getInt(2);
                objRunway.secondaryValue = cursor.getInt(3);
                arrRunwayInfos.add(objRunway);
            }
            // All rows are copied into the list and the cursor is closed before any view is
            // inflated.
            cursor.close();
            for (Item objRunwayData : arrRunwayInfos)
            {
                // Inflating with a null parent drops the row layout's own root layout params, and
                // the annotation silences the lint warning about it. Dimensions print as length x
                // width, so 2400 and 45 give '2400 x 45 (m)'.
                @SuppressLint("InflateParams") View viewRunwayRow = inflater.inflate(R.layout.adapter_aerodrome_runway, null);
                ((TextView) viewRunwayRow.findViewById(R.id.value_label)).setText(objRunwayData.title);
                ((TextView) viewRunwayRow.findViewById(R.id.value_heading)).setText(objRunwayData.summary);
                ((TextView) viewRunwayRow.findViewById(R.id.value_dimensions)).setText(objRunwayData.primaryValue + " x " + objRunwayData.secondaryValue + " (m)");
                tableRunways.addView(viewRunwayRow);
            }

            // Set services information.
            TableLayout tableServices = rootView.findViewById(R.id.table_services);
            // Cleared first for the same reason as the runway table.
            tableServices.removeAllViews();
            ArrayList<RouteLabel> arrServiceInfos = inAirport.loadServices(true);
            // Each RouteLabel fills one row with its identifier, its title and the text returned
            // by buildLabel().
            for (RouteLabel objServiceData : arrServiceInfos)
            {
                @SuppressLint("InflateParams") View viewServiceRow = inflater.inflate(R.layout.adapter_aerodrome_service, null);
                ((TextView) viewServiceRow.findViewById(R.id.value_service_pos)).setText(objServiceData.identifier);
                ((TextView) viewServiceRow.findViewById(R.id.value_service_fre)).setText(objServiceData.title);
                ((TextView) viewServiceRow.findViewById(R.id.value_service_desc)).setText(objServiceData.buildLabel());
                tableServices.addView(viewServiceRow);
            }

            // Document button and its progress indicator.
            ImageButton inPdfButton = rootView.findViewById(R.id.button_aero_sia);
            // Same collapsed-button and progress-bar setup as for the heliport, with 0 passed to
            // PdfTask.
            ProgressBar inPdfProgress = rootView.findViewById(R.id.progress_airport);
            LinearLayout.LayoutParams hiddenParams = new LinearLayout.LayoutParams(0, 0);
            LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams((int) FileUtils.dpToPx(30, getActivity()), (int) FileUtils.dpToPx(30, getActivity()));
            progressParams.gravity = Gravity.CENTER;
            LinearLayout.LayoutParams visibleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            visibleParams.gravity = Gravity.CENTER;
            inPdfProgress.setLayoutParams(progressParams);
            inPdfButton.setLayoutParams(hiddenParams);
            PdfTask objAirSia = new PdfTask(inAirport, new Handler(), inPdfButton, visibleParams, inPdfProgress, hiddenParams, 0);
            objAirSia.start();
            inPdfButton.setOnClickListener(new TagClickListener(this, 1));
        }

        // Status codes ADM, CAP, RST and TPD map to French labels, and any other code is shown as
        // stored. The view with the coordinates id receives the name field.
        if (AppState.getInstance().selectedItem instanceof Heliport)
        {
            // Each non-empty detail field adds 'Label : value' and a newline. If only ifr is
            // 'oui', the text is 'IFR : oui' and a newline; if every field is empty, the text is
            // empty.
            Heliport inSite = (Heliport) AppState.getInstance().selectedItem;

            // If Heliport : general information.
            ((TextView) rootView.findViewById(R.id.value_site_altitude)).setText(inSite.altitude + " ft");
            ((TextView) rootView.findViewById(R.id.text_site_coordinates)).setText(inSite.name);
            ((TextView) rootView.findViewById(R.id.text_site_type)).setText(inSite.status.equals("ADM") ? "Réservé à l'administration" : inSite.status.equals("CAP") ? "Ouvert à la circulation publique" :
                    inSite.status.equals("RST") ? "Accès restreint" : inSite.status.equals("TPD") ? "Transport à la demande" : inSite.status);
            ((TextView) rootView.findViewById(R.id.text_site_details)).setText(
                    (inSite.ifr.equals("") ? "" : "IFR : " + inSite.ifr + "\n") +
                            (inSite.night.equals("") ? "" : "Nuit : " + inSite.night + "\n") +
                            (inSite.fato.equals("") ? "" : "FATO : " + inSite.fato + "\n") +
                            (inSite.tlof.equals("") ? "" : "TLOF : " + inSite.tlof + "\n") +
                            (inSite.performanceClass.equals("") ? "" : "Classe de perf. : " + inSite.performanceClass + "\n") +
                            (inSite.referenceHelicopter.equals("") ? "" : "HEL de référence : " + inSite.referenceHelicopter + "\n") +
                            (inSite.rooftop.equals("") ? "" : "En terrasse : " + inSite.rooftop + "\n") +
                            (inSite.inhabitedArea.equals("") ? "" : "Zone habitée : " + inSite.inhabitedArea + "\n") +
                            (inSite.surface.equals("") ? "" : "Revêtement : " + inSite.surface + "\n") +
                            (inSite.openingHours.equals("") ? "" : "Horaires : " + inSite.openingHours + "\n") +
                            (inSite.rescueService.equals("") ? "" : "SSLIA : " + inSite.rescueService + "\n") +
                            (inSite.lighting.equals("") ? "" : "Balisage : " + inSite.lighting + "\n") +
                            (inSite.operator.equals("") ? "" : "Exploitant : " + inSite.operator + "\n") +
                            (inSite.remark.equals("") ? "" : "Remarque : " + inSite.remark + "\n"));

            // Document button and its progress indicator.
            ImageButton inPdfButton = rootView.findViewById(R.id.button_site_pdf_tip);
            ProgressBar inPdfProgress = rootView.findViewById(R.id.progress_site_tip);
            // Same collapsed-button and progress-bar setup, with 2 passed to PdfTask.
            LinearLayout.LayoutParams hiddenParams = new LinearLayout.LayoutParams(0, 0);
            LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams((int) FileUtils.dpToPx(30, getActivity()), (int) FileUtils.dpToPx(30, getActivity()));
            progressParams.gravity = Gravity.CENTER;
            LinearLayout.LayoutParams visibleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            visibleParams.gravity = Gravity.CENTER;
            inPdfProgress.setLayoutParams(progressParams);
            inPdfButton.setLayoutParams(hiddenParams);
            PdfTask objDownload = new PdfTask(inSite, new Handler(), inPdfButton, visibleParams, inPdfProgress, hiddenParams, 2);
            objDownload.start();
            inPdfButton.setOnClickListener(new TagClickListener(this, 3));
        }
    }

    /**
     * Static entry point that gives callers outside the class access to the private
     * defineDisplayedTab.
     */
    public static void onTabClicked(AerodromeFragment pInstance, View inSender)
    {
        pInstance.defineDisplayedTab(inSender);
    }

    /**
     * Acts like a tap on the third aerodrome tab. For an AirportInfo item it moves the pager to
     * index 2 and styles that tab, unless the pager is already there.
     */
    public static void refreshDisplayedTab(AerodromeFragment pInstance)
    {
        pInstance.defineDisplayedTab(pInstance.aerodromeTabThird);
    }

    /**
     * Handles only links ending in 'pdf', case-sensitive and with no dot required. The whole link
     * is used as the document name for the DocumentationManager lookup, and the result goes to
     * FileUtils.runWithProgress. Any other link is ignored.
     */
    @Override
    public final void openUrl(String inLink)
    {
        if (inLink.endsWith("pdf"))
        {
            // Find the attachment.
            Document objTarget = DocumentationManager.getInstance().findDocumentByName(inLink);

            // Open the document.
            FileUtils.runWithProgress(getActivity(), objTarget);
        }
    }
}
