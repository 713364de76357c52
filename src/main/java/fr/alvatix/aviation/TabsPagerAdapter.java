/*
 * Drives a ViewPager's tabs for five different host screens, chosen by which constructor runs.
 * Each constructor records the host and a pageKind code, sets the pager's offscreen limit and
 * registers this adapter for page changes. getCount and getItem use pageKind to pick the tab count
 * and a fragment per position. onPageSelected fills the newly shown tab by calling host methods
 * and reading AppSettings preferences and AppState. For the aerodrome host, getCount, getItem and
 * onPageSelected each re-read AppState.selectedItem, so that item must not change type while the
 * pager is showing.
 */
package fr.alvatix.aviation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class TabsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
   // The screen this adapter serves; selected by the constructor used.
   public final Object host;
   /**
    * 0 is NotamDialogFragment, 1 NearbyHost, 2 AerodromeFragment, 3
    * WaypointEditFragment and 4 SettingsActivity. The switches treat 4 as their default case.
    */
   public final int pageKind;

   /**
    * Host kind 0 has 3 pages, so an offscreen limit of 3 (at least count minus one) keeps every
    * page alive instead of destroying the ones out of view.
    */
   public TabsPagerAdapter(NotamDialogFragment host, ViewPager pager, androidx.fragment.app.FragmentManager fragmentManager) {
      // FragmentPagerAdapter needs the manager that will hold the created page fragments.
      super(fragmentManager);
      this.pageKind = 0;
      this.host = host;
      pager.setOffscreenPageLimit(3);
      // The adapter listens to the pager itself, so onPageSelected runs on every tab change
      // without the host wiring it up.
      pager.addOnPageChangeListener(this);
   }

   /**
    * Kind 1: 3 pages with a limit of 3, so all pages stay alive.
    */
   public TabsPagerAdapter(NearbyHost host, ViewPager pager, androidx.fragment.app.FragmentManager fragmentManager) {
      super(fragmentManager);
      this.pageKind = 1;
      this.host = host;
      pager.setOffscreenPageLimit(3);
      pager.addOnPageChangeListener(this);
   }

   /**
    * Kind 2: up to 4 pages with a limit of 4, so all pages stay alive whichever item type is
    * selected.
    */
   public TabsPagerAdapter(AerodromeFragment host, ViewPager pager, androidx.fragment.app.FragmentManager fragmentManager) {
      super(fragmentManager);
      this.pageKind = 2;
      this.host = host;
      pager.setOffscreenPageLimit(4);
      pager.addOnPageChangeListener(this);
   }

   /**
    * Kind 3: 2 pages with a limit of 2.
    */
   public TabsPagerAdapter(WaypointEditFragment host, ViewPager pager, androidx.fragment.app.FragmentManager fragmentManager) {
      super(fragmentManager);
      this.pageKind = 3;
      this.host = host;
      pager.setOffscreenPageLimit(2);
      pager.addOnPageChangeListener(this);
   }

   /**
    * Kind 4 is also the default branch of every switch, so any pageKind not matched by an earlier
    * case is handled as settings.
    */
   public TabsPagerAdapter(SettingsActivity host, ViewPager pager, androidx.fragment.app.FragmentManager fragmentManager) {
      super(fragmentManager);
      this.pageKind = 4;
      this.host = host;
      pager.setOffscreenPageLimit(4);
      pager.addOnPageChangeListener(this);
   }

   @Override
   public final int getCount() {
      switch(this.pageKind) {
      case 0:
         return 3;
      case 1:
         return 3;
      case 2:
         // An AirportInfo has four tabs; an UlmField or Heliport has three; any other item,
         // including null, gives 0 pages. With 0 pages the pager never asks getItem for a
         // fragment.
         if(AppState.getInstance().selectedItem instanceof AirportInfo) {
            return 4;
         } else {
            return !(AppState.getInstance().selectedItem instanceof UlmField) && !(AppState.getInstance().selectedItem instanceof Heliport)?0:3;
         }
      case 3:
         return 2;
      default:
         return 4;
      }
   }

   @Override
   public final Fragment getItem(int position) {
      switch(this.pageKind) {
      case 0:
         // Position 0 gives ChildFragment, 1 PlaceholderFragment, 2 AboutFragment; any other
         // position also falls through to ChildFragment.
         if(position != 1) {
            if(position != 2) {
               return new ChildFragment();
            }

            return new AboutFragment();
         }

         return new PlaceholderFragment();
      case 1:
         Object fragment;
         // Positions 0 and any other value give NearbyFormFragment, 1 NearbyListFragment, 2 a
         // coordinate editor.
         if(position != 1) {
            if(position != 2) {
               fragment = new NearbyFormFragment();
            } else {
               fragment = new CoordinateInputFragment();
               // The coordinate editor starts from the host's point and reports changes back to
               // the host, so the host's point must be set before this page is built.
               NearbyHost dialog = (NearbyHost)this.host;
               NavPoint navPoint = dialog.point;
               ((CoordinateInputFragment)fragment).latitude = navPoint.latitude;
               ((CoordinateInputFragment)fragment).longitude = navPoint.longitude;
               ((CoordinateInputFragment)fragment).coordinateListener = dialog;
            }
         } else {
            fragment = new NearbyListFragment();
         }

         return (Fragment)fragment;
      case 2:
         // The three branches are tested in the same order as in getCount, so each type gets as
         // many fragments as getCount reported.
         if(AppState.getInstance().selectedItem instanceof AirportInfo) {
            if(position != 1) {
               if(position != 2) {
                  // For an airport: 0 PlaceholderFragment2, 1 BlankFragment3, 2 BlankFragment2, 3
                  // BlankSecondFragment.
                  return (Fragment)(position != 3?new PlaceholderFragment2():new BlankSecondFragment());
               } else {
                  return new BlankFragment2();
               }
            } else {
               return new BlankFragment3();
            }
         } else if(AppState.getInstance().selectedItem instanceof UlmField) {
            if(position != 1) {
               if(position != 2) {
                  // For an UlmField: 0 ParentNotifyFragment, 1 BlankFragment3, 2
                  // BlankSecondFragment; positions 1 and 2 share their classes with the heliport
                  // set.
                  return new ParentNotifyFragment();
               } else {
                  return new BlankSecondFragment();
               }
            } else {
               return new BlankFragment3();
            }
         } else if(AppState.getInstance().selectedItem instanceof Heliport) {
            if(position != 1) {
               if(position != 2) {
                  return new TabFragment();
               } else {
                  return new BlankSecondFragment();
               }
            } else {
               return new BlankFragment3();
            }
         } else {
            // Reached only when getCount returned 0, so the pager should not request a page here.
            return null;
         }
      case 3:
         Object tabFragment;
         if(position != 1) {
            // Position 0, and any position other than 1, gives the track page.
            tabFragment = new TrackFragment();
         } else {
            tabFragment = new CoordinateInputFragment();
            // Requires the selected item to be a CustomWaypoint; any other type throws a
            // ClassCastException when this page is built.
            CustomWaypoint waypoint = (CustomWaypoint)AppState.getInstance().selectedItem;
            ((CoordinateInputFragment)tabFragment).latitude = waypoint.latitude;
            ((CoordinateInputFragment)tabFragment).longitude = waypoint.longitude;
            WaypointEditFragment editor = (WaypointEditFragment)this.host;
            ((CoordinateInputFragment)tabFragment).coordinateListener = editor;
         }

         return (Fragment)tabFragment;
      default:
         // Position 0 (and any unmatched value) gives SettingsFragment, 1 LayoutFragment, 2
         // InflatedFragment, 3 PlaceholderFragment3.
         return (Fragment)(position != 1?(position != 2?(position != 3?new SettingsFragment():new PlaceholderFragment3()):new InflatedFragment()):new LayoutFragment());
      }
   }

   /**
    * Required by OnPageChangeListener; scrolling needs no work here.
    */
   @Override
   public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
   }

   @Override
   public final void onPageScrollStateChanged(int state) {
   }

   @Override
   public final void onPageSelected(int position) {
      Object target = this.host;
      switch(this.pageKind) {
      case 0:
         NotamDialogFragment notamDialog = (NotamDialogFragment)target;
         notamDialog.selectTab(position);
         if(position == 0) {
            // Only the first tab's status views are rebound; the other tabs are set up inline
            // below.
            notamDialog.bindStatusViews();
         }

         if(position == 1) {
            ((TextView)notamDialog.rootView.findViewById(R.id.text_cgu)).setMovementMethod(new ScrollingMovementMethod());
            // When the stored value is 2, the link is shown as not clickable in a fixed colour.
            // Otherwise, including when the key is missing and the default -1 is read, it gets a
            // click handler with action code 2.
            if(AppSettings.getInstance().prefs.getInt("CGU_SDVFR", -1) == 2) {
               TextView acceptView = (TextView)notamDialog.rootView.findViewById(R.id.dialog_text_gotoweb);
               acceptView.setClickable(false);
               acceptView.setTextColor(-16711936);
            } else {
               ((TextView)notamDialog.rootView.findViewById(R.id.dialog_text_gotoweb)).setOnClickListener(new DialogClickListener(notamDialog, 2));
            }
         }
         break;
      case 1:
         NearbyHost navDialog = (NearbyHost)target;
         // Tab 0 refreshes the host's navigation point list; tab 1 builds the name, comment and
         // frequency list below.
         navDialog.highlightTab(position);
         if(position == 0) {
            navDialog.populateNavPoints();
         }

         if(position == 1) {
            TextView nameView = (EditText)navDialog.rootView.findViewById(R.id.nearby_name);
            nameView.setText(navDialog.point.name);
            FieldTextWatcher watcher = navDialog.nameWatcher;
            // Removing before adding keeps exactly one registration of each watcher, even when
            // this tab is selected many times.
            nameView.removeTextChangedListener(watcher);
            nameView.addTextChangedListener(watcher);
            // The host's name field ends up holding the comment EditText, not the name field, and
            // the comment text is loaded into it.
            navDialog.name = (EditText)navDialog.rootView.findViewById(R.id.nearby_comment);
            navDialog.name.setText(navDialog.point.comment);
            TextView commentView = navDialog.name;
            watcher = navDialog.altWatcher;
            commentView.removeTextChangedListener(watcher);
            navDialog.name.addTextChangedListener(watcher);
            ((ImageButton)navDialog.rootView.findViewById(R.id.nearby_clear)).setOnClickListener(new ViewClickListener(navDialog, 1));
            // Each entry is a String[3] passed to MixedListAdapter: the label title, the display
            // text, and a space-joined title plus names.
            ArrayList entries = new ArrayList();
            Iterator zones = AppState.getInstance().airspaces.iterator();

            while(zones.hasNext()) {
               AirspaceZone zone = (AirspaceZone)zones.next();
               // An airspace is kept only when isAboveUpperLimit accepts the point's altitude plus
               // a 500 ft margin and the point lies inside its outline. Each of its frequency
               // labels then becomes one list entry.
               if(zone.isAboveUpperLimit(navDialog.point.altitudeFt + 500.0D, 0.0D)) {
                  NavPoint navPoint = navDialog.point;
                  if(zone.containsPoint(navPoint.latitude, navPoint.longitude)) {
                     Iterator zoneLabels = zone.queryFrequencies(false).iterator();

                     while(zoneLabels.hasNext()) {
                        RouteLabel label = (RouteLabel)zoneLabels.next();
                        // The display text is the zone's description and the label text on two
                        // lines; the third string joins the title with the zone's name and
                        // sub-name.
                        entries.add(new String[]{label.title, StringFormat.concat(zone.describe(), "\n", label.buildLabel()), label.title + " " + zone.name + " " + zone.subName});
                     }
                  }
               }
            }

            Iterator airports = AppState.getInstance().aerodromes.iterator();

            while(airports.hasNext()) {
               AirportInfo airport = (AirportInfo)airports.next();
               // Aerodromes within 10 NM great-circle distance of the point count: one at 9.8 NM
               // is included, one at 10.2 NM is not. Each of its service labels adds one entry.
               if(FileUtils.haversineDistance(airport.latitude, airport.longitude, navDialog.point.latitude, navDialog.point.longitude, "NM") <= 10.0D) {
                  Iterator airportLabels = airport.loadServices(false).iterator();

                  while(airportLabels.hasNext()) {
                     RouteLabel label = (RouteLabel)airportLabels.next();
                     entries.add(new String[]{label.title, airport.icao + " - " + label.identifier + " " + label.buildLabel(), label.title + " " + airport.icao + " " + label.identifier});
                  }
               }
            }

            // A fixed club frequency entry is always appended last, so the list is never empty
            // even with no airspace or aerodrome nearby.
            entries.add(new String[]{"123.5", "Fréquence Club", "123.5 CLUB"});
            ListView listView = (ListView)navDialog.rootView.findViewById(R.id.nearby_list);
            // The adapter and the item click handler share the same entries list; the final 2 and
            // 1 are mode codes passed as they stand.
            MixedListAdapter adapter = new MixedListAdapter(navDialog.getActivity(), entries, 2);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new ItemClickListener(navDialog, adapter, 1));
         }
         break;
      case 2:
         AerodromeFragment aerodrome = (AerodromeFragment)target;
         // The three type checks are separate ifs, each with its own header styling and its own
         // mapping of positions to content.
         if(AppState.getInstance().selectedItem instanceof AirportInfo) {
            aerodrome.styleAerodromeTabs(position);
            if(position == 0) {
               aerodrome.populateDetails();
            }

            if(position == 1) {
               aerodrome.showNearestWeather();
            }

            // The third airport tab shows the aerodrome NOTAMs, if any were found. When findAd
            // returns null, the tab's views keep whatever they showed before.
            if(position == 2) {
               FlightPlanEntry adNotam = ((AirportInfo)AppState.getInstance().selectedItem).findAd();
               if(adNotam != null) {
                  ((TextView)aerodrome.rootView.findViewById(R.id.notam_ad_count)).setText(adNotam.index + " notam(s) vérifiés il y a " + FileUtils.formatElapsedTime(adNotam.count));
                  TextView notamView = (TextView)aerodrome.rootView.findViewById(R.id.notam_ad_text);
                  StringBuilder builder = new StringBuilder();
                  Iterator items = adNotam.items.iterator();

                  while(items.hasNext()) {
                     // Each NOTAM is formatted and followed by two HTML line breaks, then the
                     // whole string is parsed as HTML, so formatted tags and links render in the
                     // TextView.
                     builder.append(NotamFormatter.formatText((String)items.next()));
                     builder.append("<br><br>");
                  }

                  notamView.setText(Html.fromHtml(builder.toString()));
                  // NotamLinkMethod handles taps on links in the text, with the aerodrome fragment
                  // as its owner.
                  notamView.setMovementMethod(new NotamLinkMethod(aerodrome));
               }
            }

            // On an airport, position and time are on tab 3; on an UlmField or Heliport they are
            // on tab 2, because those types have no NOTAM tab.
            if(position == 3) {
               aerodrome.showPositionAndTime();
            }
         }

         if(AppState.getInstance().selectedItem instanceof UlmField) {
            aerodrome.styleHeliportTabs(position);
            if(position == 0) {
               aerodrome.populateDetails();
            }

            if(position == 1) {
               aerodrome.showNearestWeather();
            }

            if(position == 2) {
               aerodrome.showPositionAndTime();
            }
         }

         if(AppState.getInstance().selectedItem instanceof Heliport) {
            aerodrome.styleSiteTabs(position);
            if(position == 0) {
               aerodrome.populateDetails();
            }

            if(position == 1) {
               aerodrome.showNearestWeather();
            }

            if(position == 2) {
               aerodrome.showPositionAndTime();
            }
         }
         break;
      case 3:
         WaypointEditFragment editor = (WaypointEditFragment)target;
         // Only the first tab needs repopulating; the coordinate tab was filled when it was built
         // in getItem.
         editor.highlightTab(position);
         if(position == 0) {
            editor.populateForm();
         }
         break;
      default:
         SettingsActivity settings = (SettingsActivity)target;
         // Tab 0 reinitialises the main settings, tab 1 mirrors stored preferences into radio
         // buttons and fields, tab 2 starts a products request, and tab 3 sets up the airspace
         // profile switches and swatches.
         settings.selectTab(position);
         if(position == 0) {
            settings.initViews();
         }

         if(position == 1) {
            RadioButton altitudeFeet = (RadioButton)settings.findViewById(R.id.btnUniteAltitudeFeet);
            boolean checked;
            // Each radio pair is checked from one stored value against its default. With no
            // UNIT_ALTITUDE key, "FT" is read, so the feet button is checked and the metre button
            // is not. A stored value matching neither option leaves both unchecked.
            if(AppSettings.getInstance().prefs.getString("UNIT_ALTITUDE", "FT").equals("FT")) {
               checked = true;
            } else {
               checked = false;
            }

            altitudeFeet.setChecked(checked);
            ((RadioButton)settings.findViewById(R.id.btnUniteAltitudeMetre)).setChecked(AppSettings.getInstance().prefs.getString("UNIT_ALTITUDE", "FT").equals("M"));
            ((RadioButton)settings.findViewById(R.id.btnUniteDistanceMiles)).setChecked(AppSettings.getInstance().prefs.getString("UNIT_DISTANCE", "NM").equals("NM"));
            ((RadioButton)settings.findViewById(R.id.btnUniteDistanceKm)).setChecked(AppSettings.getInstance().prefs.getString("UNIT_DISTANCE", "NM").equals("KM"));
            ((RadioButton)settings.findViewById(R.id.btnOrienationCardinal)).setChecked(AppSettings.getInstance().prefs.getString("LOCATION_ORIENTATION", "NORD_VRAI").equals("NORD_VRAI"));
            ((RadioButton)settings.findViewById(R.id.btnOrientationAppareil)).setChecked(AppSettings.getInstance().prefs.getString("LOCATION_ORIENTATION", "NORD_VRAI").equals("DIRECTION_APPAREIL"));
            ((RadioButton)settings.findViewById(R.id.btnAutoCentrageOui)).setChecked(AppSettings.getInstance().prefs.getString("LOCATION_AUTOCENTRAGE", "NO").equals("YES"));
            ((RadioButton)settings.findViewById(R.id.btnAutoCentrageNon)).setChecked(AppSettings.getInstance().prefs.getString("LOCATION_AUTOCENTRAGE", "NO").equals("NO"));
            ((RadioButton)settings.findViewById(R.id.btnVoirBalisesOui)).setChecked(AppSettings.getInstance().prefs.getString("NAV_VOIRNDB", "YES").equals("YES"));
            ((RadioButton)settings.findViewById(R.id.btnVoirBalisesNon)).setChecked(AppSettings.getInstance().prefs.getString("NAV_VOIRNDB", "YES").equals("NO"));
            ((RadioButton)settings.findViewById(R.id.btnQDM)).setChecked(AppSettings.getInstance().prefs.getInt("QDM_QDR_BOTH", 2) == 1);
            ((RadioButton)settings.findViewById(R.id.btnQDR)).setChecked(AppSettings.getInstance().prefs.getInt("QDM_QDR_BOTH", 2) == 2);
            ((RadioButton)settings.findViewById(R.id.btnQDMQDR)).setChecked(AppSettings.getInstance().prefs.getInt("QDM_QDR_BOTH", 2) == 3);
            ((RadioButton)settings.findViewById(R.id.btnDmeDist)).setChecked(AppSettings.getInstance().prefs.getString("DISTANCE_DME", "YES").equals("YES"));
            ((RadioButton)settings.findViewById(R.id.btnDmeNon)).setChecked(AppSettings.getInstance().prefs.getString("DISTANCE_DME", "YES").equals("NO"));
            ((RadioButton)settings.findViewById(R.id.NavTextOpt1)).setChecked(AppSettings.getInstance().prefs.getInt("DIST_TIME_BOTH", 2) == 1);
            ((RadioButton)settings.findViewById(R.id.NavTextOpt2)).setChecked(AppSettings.getInstance().prefs.getInt("DIST_TIME_BOTH", 2) == 2);
            ((RadioButton)settings.findViewById(R.id.NavTextOpt3)).setChecked(AppSettings.getInstance().prefs.getInt("DIST_TIME_BOTH", 2) == 3);
            ((RadioButton)settings.findViewById(R.id.NavTextOpt4)).setChecked(AppSettings.getInstance().prefs.getInt("DIST_TIME_BOTH", 2) == 4);
            ((RadioButton)settings.findViewById(R.id.navReminderRadio1)).setChecked(AppSettings.getInstance().prefs.getInt("NAV_REMAINDER", 1) == 1);
            ((RadioButton)settings.findViewById(R.id.navReminderRadio2)).setChecked(AppSettings.getInstance().prefs.getInt("NAV_REMAINDER", 1) == 2);
            ((RadioButton)settings.findViewById(R.id.btnScaleViewOui)).setChecked(AppSettings.getInstance().prefs.getInt("SCALE_VIEW_VISIBLE", 2) == 1);
            ((RadioButton)settings.findViewById(R.id.btnScaleViewNon)).setChecked(AppSettings.getInstance().prefs.getInt("SCALE_VIEW_VISIBLE", 2) == 2);
            ((RadioButton)settings.findViewById(R.id.btnFmtCoord1)).setChecked(AppSettings.getInstance().prefs.getInt("STYLE_COORD", 1) == 1);
            ((RadioButton)settings.findViewById(R.id.btnFmtCoord2)).setChecked(AppSettings.getInstance().prefs.getInt("STYLE_COORD", 1) == 2);
            ((RadioButton)settings.findViewById(R.id.btnFmtCoord3)).setChecked(AppSettings.getInstance().prefs.getInt("STYLE_COORD", 1) == 3);
            ((RadioButton)settings.findViewById(R.id.btnCorrGUNDOui)).setChecked(AppSettings.getInstance().prefs.getString("CORRECTION_GUND", "YES").equals("YES"));
            ((RadioButton)settings.findViewById(R.id.btnCorrGUNDNon)).setChecked(AppSettings.getInstance().prefs.getString("CORRECTION_GUND", "YES").equals("NO"));
            ((RadioButton)settings.findViewById(R.id.swUserWaypointLetterW)).setChecked(AppSettings.getInstance().prefs.getBoolean("UW_LETTER", true));
            ((RadioButton)settings.findViewById(R.id.swUserWaypointLetterB)).setChecked(AppSettings.getInstance().prefs.getBoolean("UW_LETTER", true) ^ true);
            ((RadioButton)settings.findViewById(R.id.yillowLabel)).setChecked(AppSettings.getInstance().prefs.getBoolean("UW_LABEL", false));
            ((RadioButton)settings.findViewById(R.id.whiteLabel)).setChecked(AppSettings.getInstance().prefs.getBoolean("UW_LABEL", false) ^ true);
            ((RadioButton)settings.findViewById(R.id.btnVoirBalisesNon)).setChecked(AppSettings.getInstance().prefs.getString("NAV_VOIRNDB", "YES").equals("NO"));
            ((RadioButton)settings.findViewById(R.id.btnTypeIcone1)).setChecked(AppSettings.getInstance().prefs.getInt("LOCATION_MARKER", 6) <= 7);
            ((RadioButton)settings.findViewById(R.id.btnTypeIcone2)).setChecked(AppSettings.getInstance().prefs.getInt("LOCATION_MARKER", 6) > 7);
            ((RadioButton)settings.findViewById(R.id.btnTypeVecteurBulle)).setChecked(AppSettings.getInstance().prefs.getString("VECTEUR_STYLE", "BULLES").equals("BULLES"));
            ((RadioButton)settings.findViewById(R.id.btnTypeVecteurTirets)).setChecked(AppSettings.getInstance().prefs.getString("VECTEUR_STYLE", "BULLES").equals("TIRETS"));
            ((RadioButton)settings.findViewById(R.id.longPressRadio1)).setChecked(AppSettings.getInstance().prefs.getInt("DISABLE_LONGPRESS", 1) == 1);
            ((RadioButton)settings.findViewById(R.id.longPressRadio2)).setChecked(AppSettings.getInstance().prefs.getInt("DISABLE_LONGPRESS", 1) == 2);
            // The same LOCATION_MARKER threshold as the radio pair above: the default 6 is at most
            // 7, so icon type 1 is chosen. Calling the click handler directly applies the choice
            // as if the user had tapped it.
            if(AppSettings.getInstance().prefs.getInt("LOCATION_MARKER", 6) <= 7) {
               settings.rdgTypeIconeClicked(settings.findViewById(R.id.btnTypeIcone1));
            } else {
               settings.rdgTypeIconeClicked(settings.findViewById(R.id.btnTypeIcone2));
            }

            TextView emailView = (EditText)settings.findViewById(R.id.txtNavEmail);
            // The email text is set before its watcher is detached and reattached; the two station
            // fields below detach first, set the text, then reattach.
            emailView.setText(AppSettings.getInstance().prefs.getString("NAV_EMAIL", ""));
            SettingsTextWatcher textWatcher = settings.tabListenerOne;
            emailView.removeTextChangedListener(textWatcher);
            emailView.addTextChangedListener(textWatcher);
            TextView metarView = (EditText)settings.findViewById(R.id.txtWidgetMetarSt);
            textWatcher = settings.tabListenerTwo;
            metarView.removeTextChangedListener(textWatcher);
            // Setting text while the watcher is detached keeps loading the stored station from
            // firing the watcher's callbacks.
            metarView.setText(AppSettings.getInstance().prefs.getString("MA_STATION_METAR", ""));
            metarView.addTextChangedListener(textWatcher);
            TextView tafView = (EditText)settings.findViewById(R.id.txtWidgetTafSt);
            textWatcher = settings.tabListenerThree;
            tafView.removeTextChangedListener(textWatcher);
            tafView.setText(AppSettings.getInstance().prefs.getString("MA_STATION_TAF", ""));
            tafView.addTextChangedListener(textWatcher);
            ((RadioButton)settings.findViewById(R.id.btnServeurLocalOui)).setChecked(AppSettings.getInstance().localServerEnabled);
            ((RadioButton)settings.findViewById(R.id.btnServeurLocalNon)).setChecked(AppSettings.getInstance().localServerEnabled ^ true);
            TextView serverView = (RadioButton)settings.findViewById(R.id.btnServeurLocalOui);
            CharSequence serverLabel = settings.getResources().getText(2131755306);
            String address;

            // First non-loopback IPv4 address of the device, "0.0.0.0" if none is found.
            found: {
               try {
                  // Scans every interface and each of its addresses in enumeration order. The
                  // first address that is not loopback and is IPv4 wins; non-loopback IPv6
                  // addresses are skipped.
                  Iterator interfaces = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();

                  while(interfaces.hasNext()) {
                     Iterator addresses = Collections.list(((NetworkInterface)interfaces.next()).getInetAddresses()).iterator();

                     while(addresses.hasNext()) {
                        InetAddress inetAddress = (InetAddress)addresses.next();
                        if(!inetAddress.isLoopbackAddress()) {
                           String hostAddress = inetAddress.getHostAddress().toUpperCase();
                           if(inetAddress instanceof Inet4Address) {
                              address = hostAddress;
                              // Leaving the labelled block skips the fallback assignment below, so
                              // a found address is kept.
                              break found;
                           }
                        }
                     }
                  }
               } catch (Exception e) {
                  // Any failure while listing interfaces is only logged, and the fallback address
                  // is used.
                  e.printStackTrace();
               }

               address = "0.0.0.0";
            }

            serverView.setText(String.format("%s (%s)", new Object[]{serverLabel, address}));
            // Runs after the radio states are set, so the views these helpers touch already show
            // the stored values.
            settings.tintColorViews();
            settings.initSeekBars();
         }

         if(position == 2) {
            // Tab 2 only starts the request here; this adapter does not handle its result.
            settings.startProductsRequest();
         }

         if(position == 3) {
            // One listener instance is shared by every profile switch; each switch's tag
            // identifies its preference key.
            SwitchClickListener switchListener = new SwitchClickListener();
            ArrayList switches = new ArrayList();
            switches.add(settings.findViewById(R.id.swProfSiv));
            switches.add(settings.findViewById(R.id.swProfTmaE));
            switches.add(settings.findViewById(R.id.swProfTma));
            switches.add(settings.findViewById(R.id.swProfCtr));
            switches.add(settings.findViewById(R.id.swProfR));
            switches.add(settings.findViewById(R.id.swProfD));
            switches.add(settings.findViewById(R.id.swProfP));
            switches.add(settings.findViewById(R.id.swProfRtba));
            switches.add(settings.findViewById(R.id.swProfSupAip));
            switches.add(settings.findViewById(R.id.swProfRmzTmz));
            switches.add(settings.findViewById(R.id.swProfClasseA));
            Iterator switchIterator = switches.iterator();

            while(switchIterator.hasNext()) {
               View view = (View)switchIterator.next();
               String tag = (String)view.getTag();
               // A switch without a tag is left unchanged and gets no listener. A tagged one is on
               // when its stored int is 1, and a missing key also reads as 1.
               if(tag != null) {
                  Switch toggle = (Switch)view;
                  boolean enabled;
                  if(AppSettings.getInstance().prefs.getInt(tag, 1) == 1) {
                     enabled = true;
                  } else {
                     enabled = false;
                  }

                  toggle.setChecked(enabled);
                  toggle.setOnClickListener(switchListener);
               }
            }

            // Ten swatch images, one per airspace style. Each gets its own bitmap: the same
            // rectangle is filled with a translucent colour and then outlined.
            ImageView swatch0 = (ImageView)settings.findViewById(R.id.imgProfSiv);
            ImageView swatch1 = (ImageView)settings.findViewById(R.id.imgProfTmaE);
            ImageView swatch2 = (ImageView)settings.findViewById(R.id.imgProfTma);
            ImageView swatch3 = (ImageView)settings.findViewById(R.id.imgProfCtr);
            ImageView swatch4 = (ImageView)settings.findViewById(R.id.imgProfR);
            ImageView swatch5 = (ImageView)settings.findViewById(R.id.imgProfD);
            ImageView swatch6 = (ImageView)settings.findViewById(R.id.imgProfP);
            ImageView swatch7 = (ImageView)settings.findViewById(R.id.imgProfPActive);
            ImageView swatch8 = (ImageView)settings.findViewById(R.id.imgProfRtba);
            ImageView swatch9 = (ImageView)settings.findViewById(R.id.imgProfSupAip);
            Paint fill = new Paint();
            Paint stroke = new Paint();
            // The outline traces the full bounds of the first swatch and is reused for every
            // swatch, so all swatches are assumed to share that size.
            Path frame = new Path();
            frame.moveTo(0.0F, 0.0F);
            frame.lineTo(swatch0.getWidth(), 0.0F);
            frame.lineTo(swatch0.getWidth(), swatch0.getHeight());
            frame.lineTo(0.0F, swatch0.getHeight());
            frame.lineTo(0.0F, 0.0F);
            // Needs the swatch views to be laid out already: createBitmap rejects a width or
            // height of 0.
            Bitmap bitmap = Bitmap.createBitmap(swatch0.getWidth(), swatch0.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Both paints are reset before each swatch so that stroke styles, dashes or widths set
            // for one swatch do not carry over to the next.
            fill.reset();
            stroke.reset();
            fill.setAntiAlias(true);
            // Fill alpha 25 of 255 gives roughly 10 % opacity, so the outline stands out against a
            // faint tint.
            fill.setARGB(25, 0, 77, 51);
            fill.setStyle(Paint.Style.FILL);
            // For this swatch the stroke style comes from the shared airspace drawing helper, the
            // same helper the ProfilDeVol class provides for its drawing.
            ProfilDeVol.styleSivPaint(stroke);
            canvas.drawPath(frame, fill);
            canvas.drawPath(frame, stroke);
            swatch0.setImageBitmap(bitmap);
            bitmap = Bitmap.createBitmap(swatch0.getWidth(), swatch0.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            fill.reset();
            stroke.reset();
            fill.setAntiAlias(true);
            fill.setARGB(25, 0, 0, 255);
            fill.setStyle(Paint.Style.FILL);
            stroke.setAntiAlias(true);
            stroke.setARGB(255, 0, 0, 255);
            // Stroke widths are multiplied by the display density. At density 2.0, this 2.0
            // becomes a 4-pixel line, so the thickness stays the same in density-independent
            // units.
            stroke.setStrokeWidth(AppSettings.getInstance().density * 2.0F);
            stroke.setStyle(Paint.Style.STROKE);
            canvas.drawPath(frame, fill);
            canvas.drawPath(frame, stroke);
            swatch1.setImageBitmap(bitmap);
            // From here, bitmap sizes are taken from the second swatch while the path still uses
            // the first swatch's size.
            bitmap = Bitmap.createBitmap(swatch1.getWidth(), swatch1.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            fill.reset();
            stroke.reset();
            fill.setAntiAlias(true);
            fill.setARGB(25, 140, 51, 179);
            fill.setStyle(Paint.Style.FILL);
            ProfilDeVol.styleTmaPaint(stroke);
            canvas.drawPath(frame, fill);
            canvas.drawPath(frame, stroke);
            swatch2.setImageBitmap(bitmap);
            bitmap = Bitmap.createBitmap(swatch1.getWidth(), swatch1.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            fill.reset();
            stroke.reset();
            fill.setAntiAlias(true);
            fill.setARGB(25, 0, 0, 255);
            fill.setStyle(Paint.Style.FILL);
            ProfilDeVol.styleCtrPaint(stroke);
            canvas.drawPath(frame, fill);
            canvas.drawPath(frame, stroke);
            swatch3.setImageBitmap(bitmap);
            bitmap = Bitmap.createBitmap(swatch1.getWidth(), swatch1.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            fill.reset();
            stroke.reset();
            fill.setAntiAlias(true);
            fill.setARGB(25, 255, 0, 0);
            fill.setStyle(Paint.Style.FILL);
            // The dashed red stroke comes from the shared helper; the next two swatches use an
            // inline solid red stroke 1 unit wide.
            ProfilDeVol.styleRedDashedPaint(stroke);
            canvas.drawPath(frame, fill);
            canvas.drawPath(frame, stroke);
            swatch4.setImageBitmap(bitmap);
            bitmap = Bitmap.createBitmap(swatch1.getWidth(), swatch1.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            fill.reset();
            stroke.reset();
            fill.setAntiAlias(true);
            fill.setARGB(25, 255, 0, 0);
            fill.setStyle(Paint.Style.FILL);
            stroke.setAntiAlias(true);
            stroke.setARGB(255, 255, 0, 0);
            stroke.setStrokeWidth(AppSettings.getInstance().density * 1.0F);
            stroke.setStyle(Paint.Style.STROKE);
            canvas.drawPath(frame, fill);
            canvas.drawPath(frame, stroke);
            swatch5.setImageBitmap(bitmap);
            bitmap = Bitmap.createBitmap(swatch1.getWidth(), swatch1.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            fill.reset();
            stroke.reset();
            fill.setAntiAlias(true);
            fill.setARGB(25, 255, 0, 0);
            fill.setStyle(Paint.Style.FILL);
            stroke.setAntiAlias(true);
            stroke.setARGB(255, 255, 0, 0);
            stroke.setStrokeWidth(AppSettings.getInstance().density * 1.0F);
            stroke.setStyle(Paint.Style.STROKE);
            canvas.drawPath(frame, fill);
            canvas.drawPath(frame, stroke);
            swatch6.setImageBitmap(bitmap);
            bitmap = Bitmap.createBitmap(swatch1.getWidth(), swatch1.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            fill.reset();
            stroke.reset();
            fill.setAntiAlias(true);
            // This swatch uses a denser fill, alpha 102 of 255, about 40 %, and a 3-unit stroke,
            // so it stands out from the plain one before it.
            fill.setARGB(102, 255, 0, 0);
            fill.setStyle(Paint.Style.FILL);
            stroke.setAntiAlias(true);
            stroke.setARGB(255, 255, 0, 0);
            stroke.setStrokeWidth(AppSettings.getInstance().density * 3.0F);
            stroke.setStyle(Paint.Style.STROKE);
            canvas.drawPath(frame, fill);
            canvas.drawPath(frame, stroke);
            swatch7.setImageBitmap(bitmap);
            bitmap = Bitmap.createBitmap(swatch1.getWidth(), swatch1.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            fill.reset();
            stroke.reset();
            fill.setAntiAlias(true);
            fill.setARGB(25, 60, 60, 60);
            fill.setStyle(Paint.Style.FILL);
            // Grey fill with the helper's stroke style for this category.
            ProfilDeVol.styleRtbaPaint(stroke);
            canvas.drawPath(frame, fill);
            canvas.drawPath(frame, stroke);
            swatch8.setImageBitmap(bitmap);
            bitmap = Bitmap.createBitmap(swatch1.getWidth(), swatch1.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            fill.reset();
            stroke.reset();
            fill.setAntiAlias(true);
            fill.setARGB(25, 255, 0, 255);
            fill.setStyle(Paint.Style.FILL);
            stroke.setAntiAlias(true);
            stroke.setARGB(255, 255, 0, 255);
            stroke.setStrokeWidth(AppSettings.getInstance().density * 2.0F);
            stroke.setStyle(Paint.Style.STROKE);
            canvas.drawPath(frame, fill);
            canvas.drawPath(frame, stroke);
            swatch9.setImageBitmap(bitmap);
            TextView altitudeLabel = (TextView)settings.findViewById(R.id.lblProfAltitude);
            // Shows the current altitude value before the step buttons are wired.
            SettingsActivity.setAltitudeLabel(altitudeLabel);
            ((Button)settings.findViewById(R.id.btnProfAltitudeMoins)).setOnClickListener(new SettingsStepListener(settings, altitudeLabel, 0));
            ((Button)settings.findViewById(R.id.btnProfAltitudePlus)).setOnClickListener(new SettingsStepListener(settings, altitudeLabel, 1));
            TextView refreshLabel = (TextView)settings.findViewById(R.id.lblProfRefresh);
            // Shows the current refresh value before its step buttons are wired.
            SettingsActivity.setRefreshLabel(refreshLabel);
            ((Button)settings.findViewById(R.id.btnProfRefreshMoins)).setOnClickListener(new SettingsStepListener(settings, refreshLabel, 2));
            ((Button)settings.findViewById(R.id.btnProfRefreshPlus)).setOnClickListener(new SettingsStepListener(settings, refreshLabel, 3));
         }
      }

   }
}
