/*
 * Shows the shared AppState navigation as a printable log made of two parallel tables. The fixed
 * table holds one row per leg plus a totals row, and the scrolling summary table holds one row per
 * point plus a footer. refreshTables recalculates the navigation and rebuilds both tables from
 * scratch; every edit, passage time or returning screen ends by calling it again. The fields
 * editSwitcher, selectedView and actionsShown are shared with the touch and editor listeners built
 * in refreshTables. buildPdfDocument slices the drawn scroll content into pages, and exportPdf
 * writes them to a file named by buildFileName.
 */
package fr.alvatix.aviation;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LogDeNavActivity extends BaseActivity {
   /**
    * Switcher currently showing its input; commitEdit reads its Integer tag as a point index and
    * its id to pick altitude or label, then resets it to null.
    */
   public ViewSwitcher editSwitcher = null;
   public ViewSwitcher altSwitcher = null;
   /**
    * Read by recordPassageTime, which expects an Integer tag holding a point index and clears the
    * field afterwards.
    */
   public TextView selectedView = null;
   public static final int INITIAL_MODE = 0;
   /**
    * Refilled on every refreshTables with two views per point in point order: the start time at
    * position 2k and the end time at 2k+1 for point k.
    */
   public final ArrayList timeViews = new ArrayList();
   /**
    * Created with the activity, so tasks posted to it by buildPdfDocument run on that thread's
    * looper later, not inline.
    */
   public final Handler handler = new Handler();
   /**
    * Makes onWindowFocusChanged scroll to the active row only on the first focus change after
    * creation.
    */
   public boolean needsScroll = true;
   /**
    * Once true, refreshTables draws no active-point highlighting in either table; set by
    * displayLogDeNavActions and never cleared here.
    */
   public boolean actionsShown = false;
   /**
    * Kept so onActivityResult can refresh its spinner when request code 0 returns.
    */
   public FlightSettingsDialog actionsDialog;

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_log_de_nav);
      adjustLayoutWidth();
      // Runs after setContentView because refreshTables looks up both tables and the title by id.
      refreshTables();
   }

   @Override
   public final void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      int index;
      ScrollView scrollView;
      View child;
      Rect bounds;
      float top;
      float bottom;

      // Later focus changes, such as returning from another screen, leave the user's scroll
      // position alone.
      if (!needsScroll) {
         return;
      }

      final TableLayout table = (TableLayout)findViewById(R.id.summaryTable);
      // Cleared before the search, so no retry happens even if no row carries the wanted tag.
      needsScroll = false;
      // Targets the row after the active point so the next point is visible, except when the
      // active point is last. With 5 points, activeIndex 2 gives row 3 and activeIndex 4 gives row
      // 4.
      if (AppState.getInstance().navigation.points.size() - 1 == AppState.getInstance().navigation.activeIndex) {
         index = AppState.getInstance().navigation.activeIndex;
      } else {
         index = AppState.getInstance().navigation.activeIndex + 1;
      }
      scrollView = (ScrollView)findViewById(R.id.tableScrollView);
      for (int i = 0; i < table.getChildCount(); i++) {
         child = table.getChildAt(i);
         // Only summary value rows get an Integer tag (row.setTag(index)); untagged children such
         // as the footer are skipped by the null check.
         if ((child.getTag() != null) && ((Integer)child.getTag()) == index) {
            bounds = new Rect();
            scrollView.getDrawingRect(bounds);
            top = child.getY();
            bottom = child.getHeight() + top;
            // A row already fully inside the visible rectangle needs no scroll; the loop then goes
            // on, and because tags are unique no other row matches.
            if (bounds.top < top && bounds.bottom > bottom) {
               continue;
            }
            // Scrolls so the row's bottom edge lines up with the bottom of the viewport.
            scrollView.scrollTo(0, child.getBottom() - scrollView.getHeight());
            return;
         }
      }
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Code 1 is the one displayProfilNavActivity uses, so returning from that screen rebuilds
      // the tables; code 0 only refreshes the dialog if it exists.
      if (requestCode == 0) {
         if (actionsDialog != null) {
            actionsDialog.refreshSpinner();
         }
      } else if (requestCode == 1) {
         refreshTables();
      }
   }

   @Override
   public final void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      adjustLayoutWidth();
   }

   public final void adjustLayoutWidth() {
      LinearLayout layout = findViewById(R.id.main_layout);
      ViewGroup.LayoutParams params = layout.getLayoutParams();
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      // Converts the screen width to dp. Below 600 dp the layout is forced to 600 dp: 1080 px at
      // density 3 is 360 dp, so the width becomes dpToPx(600), about 1800 px. Otherwise the full
      // width is converted back to pixels.
      float dpWidth = metrics.widthPixels / metrics.density;
      if (dpWidth < 600) {
         params.width = Math.round(FileUtils.dpToPx(600, this));
      } else {
         params.width = Math.round(FileUtils.dpToPx(dpWidth, this));
      }
      layout.setLayoutParams(params);
   }

   @Override
   public final void onSaveInstanceState(Bundle outState) {
      // The navigation is written into the bundle before the superclass saves the view hierarchy.
      MainActivity.saveNavigationState(outState);
      super.onSaveInstanceState(outState);
   }

   public static void applyLogFontSize(TextView view) {
      // Adds the LOG_FONT_SIZE_DELTA preference (default 0) in pixels to the view's current pixel
      // size, never going below 5 px. A 30 px view with delta -28 ends at 5 px. The delta
      // compounds if called twice on one view, so each freshly inflated view gets it once.
      view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(view.getTextSize() + AppSettings.getInstance().prefs.getInt("LOG_FONT_SIZE_DELTA", 0), 5));
   }

   public final void commitEdit() {
      Navigation currentNav;

      // Does nothing when no field is being edited.
      if(editSwitcher != null) {
         EditText input = editSwitcher.findViewWithTag("EDITTEXT_TAG");
         TextView output = editSwitcher.findViewWithTag("TEXTVIEW_TAG");
         // Flips back from the input to the display view before the value is applied.
         editSwitcher.showPrevious();

         InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
         if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
         }

         // Blank or whitespace-only input keeps the previous text and model value; the switcher is
         // still closed and reset.
         if (!input.getText().toString().trim().equals("")) {
            output.setText(input.getText().toString());
            // The switcher's tag is the point index that refreshTables stored on it.
            NavPoint currentPoint = AppState.getInstance().navigation.points.get((Integer)editSwitcher.getTag());
            if (editSwitcher.getId() == R.id.editableAltitude) {
               // The display text must parse with Double.parseDouble. Tables are rebuilt
               // afterwards because recalculate derives other row values from the altitude.
               currentPoint.setAltitude(Double.parseDouble(output.getText().toString()));
               currentNav = AppState.getInstance().navigation;
               currentNav.getClass();
               refreshTables();
            } else if (editSwitcher.getId() == R.id.editableLabel) {
               currentNav = AppState.getInstance().navigation;
               currentNav.getClass();
               // A name change needs no rebuild: the display view already shows the new text.
               currentPoint.name = output.getText().toString();
            }
         }
         editSwitcher = null;
      }
   }

   public void displayProfilNavActivity(View view) {
      // Request code 1 makes onActivityResult rebuild the tables when this screen returns.
      startActivityForResult(new Intent(this, ProfilNavActivity.class), 1);
   }

   public void displayDossierActivity(View view) {
      startActivity(new Intent(this, DossierActivity.class));
   }

   public void displayCentrageActivity(View view) {
      startActivity(new Intent(this, CentrageActivity.class));
   }

   public void displayLogDeNavActions(View view) {
      // Set before refreshTables so the rebuilt rows lose the active-point highlighting.
      actionsShown = true;
      refreshTables();
      ScrollView scrollView = (ScrollView)findViewById(R.id.tableScrollView);
      View linearLayout = scrollView.getChildAt(0);
      // Adds 12 dp padding on every side of the scroll content; buildPdfDocument counts the same
      // 12 dp in its first page height.
      linearLayout.setPadding((int) FileUtils.dpToPx(12, scrollView.getContext()),
         (int)FileUtils.dpToPx(12, scrollView.getContext()),
         (int)FileUtils.dpToPx(12, scrollView.getContext()),
         (int)FileUtils.dpToPx(12, scrollView.getContext()));
      actionsDialog = new FlightSettingsDialog();
      actionsDialog.show(getSupportFragmentManager(), "LogDeNavActions");
   }

   public void displayDevisActivity(View view) {
      startActivity(new Intent(this, DevisActivity.class));
   }

   public static String buildFileName(String extension) {
      // The name is built from the current local time as yyyyMMdd_HHmmss, then _LogNav_, the title
      // with accents stripped, and the extension. A title "Vol" with "pdf" gives
      // <timestamp>_LogNav_Vol.pdf.
      return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.FRANCE).format(Calendar.getInstance().getTime()) + "_" + "LogNav_" + FileUtils.stripAccents(AppState.getInstance().navigation.title) + "." + extension;
   }

   public final void recordPassageTime() {
      Navigation navigation = AppState.getInstance().navigation;
      int index = (Integer) selectedView.getTag();
      // If getPoint returns null, no times change, but selectedView is still cleared and the
      // tables are still rebuilt.
      NavPoint passedPoint = navigation.getPoint(index);
      if (passedPoint != null) {
         passedPoint.endTime = Calendar.getInstance().getTime();
         // From here index points at the first point after the one just passed; both loops start
         // there.
         index++;
         double elapsedSeconds = 0d;
         // Following points are estimated from the passage time and the legs' durations in minutes
         for (int i = index; i < AppState.getInstance().navigation.points.size(); i++) {
            NavPoint next = AppState.getInstance().navigation.points.get(i);
            NavPoint previous = AppState.getInstance().navigation.points.get(i - 1);
            if (AppState.getInstance().navigation.missingLayers) {
               // Adds the previous point's leg duration in minutes, converted to seconds, to a
               // running total. xtkAccum is used when layers are missing, which is also the
               // duration refreshTables leaves visible in that case.
               elapsedSeconds = previous.xtkAccum * 60d + elapsedSeconds;
            } else {
               elapsedSeconds = previous.timeAccum * 60d + elapsedSeconds;
            }
            Date date = next.startTime = new Date();
            // Each later start time is the passage time plus the rounded total. With legs of 10
            // and 15 minutes, the next two points get passage+600 s and passage+1500 s.
            date.setTime(Math.round(elapsedSeconds) * 1000L + passedPoint.endTime.getTime());
         }
         for (; index < AppState.getInstance().navigation.points.size(); index++) {
            // Later points lose any recorded passage time, since only the estimates above now
            // apply to them.
            AppState.getInstance().navigation.points.get(index).endTime = null;
         }
      }
      selectedView = null;
      refreshTables();
   }

   public final String exportPdf() {
      PdfDocument document = null;
      FileOutputStream fluxSortie = null;
      // Returns the written file path, or null on any failure. A null from buildPdfDocument makes
      // writeTo throw and also ends here.
      try{
         document = buildPdfDocument();
         String filename = AppSettings.getInstance().persoDir.getPath() + "/" + buildFileName("pdf");
         fluxSortie = new FileOutputStream(filename);

         document.writeTo(fluxSortie);
         fluxSortie.close();
         document.close();
         return filename;
      } catch (Exception e) {
         e.printStackTrace();
         // On failure both resources are closed if opened, and errors from closing are ignored so
         // the method still returns null.
         if (fluxSortie != null) {
            try {
               fluxSortie.close();
            } catch (IOException ignored) {
            }
         }
         if (document != null) {
            try {
               document.close();
            } catch (IllegalStateException ignored) {
            }
         }
      }
      return null;
   }

   public static boolean isTsvFormat() {
      // The preference defaults to 1, so the TSV-first column order applies until it is changed.
      return AppSettings.getInstance().prefs.getInt("TSV_OR_TAV", 1) == 1;
   }

   public final PdfDocument buildPdfDocument() {
      try {
         // CheckTask is queued on the handler, not run before the page slicing below.
         handler.post(new CheckTask(12, this));
         ScrollView scrollView = (ScrollView)findViewById(R.id.tableScrollView);
         TableLayout summaryTable = (TableLayout)findViewById(R.id.summaryTable);
         int scrollViewPadding = (int) FileUtils.dpToPx(12, scrollView.getContext());
         // Heights are read from the laid-out views: child 0 of the summary table is its header
         // row, child 1 is the first point row, and its height is used for every later row.
         int firstRowHeight = 0;
         int secondRowHeight = 0;
         if(summaryTable.getChildCount() >= 1) {
            firstRowHeight = summaryTable.getChildAt(0).getHeight();
         }
         if(summaryTable.getChildCount() >= 2) {
            secondRowHeight = summaryTable.getChildAt(1).getHeight();
         }
         int pageWidth = scrollView.getChildAt(0).getWidth();
         // Nine rows a page; the first page also holds the padding and the first row
         int pageHeight = secondRowHeight * 9;
         // Example: padding 36, header row 60 and row height 40 give pageHeight 360 and
         // firstPageHeight 456.
         int firstPageHeight = scrollViewPadding + firstRowHeight + pageHeight;
         int pageCount = 0;
         boolean lastPage = false;
         PdfDocument document = new PdfDocument();
         do {
            pageCount++;
            PdfDocument.Page page = document.startPage(
               new PdfDocument.PageInfo.Builder(pageWidth, pageCount == 1 ? firstPageHeight : pageHeight, pageCount).create());
            if(pageCount != 1) {
               // Shifts the drawing up so page n starts one row above where page n-1 ended,
               // repeating that row. With the example numbers, page 2 starts at 456-40 = 416 and
               // page 3 at 360+456-80 = 736, so each later page advances 8 rows.
               page.getCanvas().translate(0, ((pageCount - 2) * pageHeight + firstPageHeight - secondRowHeight * (pageCount - 1)) * -1);
            }
            // The whole content is drawn on every page; the page size clips it to the slice
            // selected by the translation.
            scrollView.getChildAt(0).draw(page.getCanvas());
            document.finishPage(page);
            // The left side equals the bottom edge of the slice just drawn. Stopping needs it to
            // be strictly past the content height, so a slice that ends exactly at the bottom adds
            // one more page.
            if(pageHeight * (pageCount - 1) + firstPageHeight > secondRowHeight * (pageCount - 1) + scrollView.getChildAt(0).getHeight()) {
               lastPage = true;
            }
         } while(!lastPage);
         return document;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public final void refreshTables() {
      // Recalculation runs first because every value below is read from fields it fills in.
      AppState.getInstance().navigation.recalculate();

      TextView header = (TextView) findViewById(R.id.logTitle);
      header.setEllipsize(TextUtils.TruncateAt.MIDDLE);
      header.setText(String.format(Locale.US, "%s / %s", new Object[]{
         AppState.getInstance().navigation.title,
         AppState.getInstance().navigation.aircraft.registration
      }));

      TableLayout fixedTable = findViewById(R.id.actionTable);
      TableLayout table = findViewById(R.id.summaryTable);
      // Both tables and timeViews are emptied, so the rows and listeners from the previous build
      // are dropped.
      fixedTable.removeAllViews();
      table.removeAllViews();
      timeViews.clear();
      // Both touch listeners are shared by all views of one build; the 0 and 1 arguments select
      // the listener's mode for fixed-table views and for summary-table views.
      GestureDetector fixedDetector = new GestureDetector(this,
         new ViewGestureListener(this, 0));
      GestureDetector tableDetector = new GestureDetector(this,
         new ViewGestureListener(this, 1));
      GestureTouchListener fixedListener = new GestureTouchListener(this, fixedDetector, 0);
      SearchActionListener editorListener = new SearchActionListener(this);
      GestureTouchListener tableListener = new GestureTouchListener(this, tableDetector, 1);
      LayoutInflater inflater = LayoutInflater.from(this);
      View fixedHeaderRow = inflater.inflate(R.layout.activity_log_de_nav_table_header, null);
      fixedTable.addView(fixedHeaderRow);
      TextView distanceTitle = fixedHeaderRow.findViewById(R.id.distanceTitle);
      applyLogFontSize((TextView)fixedHeaderRow.findViewById(R.id.waypointTitle));
      applyLogFontSize((TextView)fixedHeaderRow.findViewById(R.id.commentTitle));
      applyLogFontSize(distanceTitle);
      applyLogFontSize((TextView)fixedHeaderRow.findViewById(R.id.aviationLegDistance));
      applyLogFontSize((TextView)fixedHeaderRow.findViewById(R.id.verticalSpeed));
      applyLogFontSize((TextView)fixedHeaderRow.findViewById(R.id.windSpeed));
      applyLogFontSize((TextView)fixedHeaderRow.findViewById(R.id.tsvTitle));
      applyLogFontSize((TextView)fixedHeaderRow.findViewById(R.id.tavTitle));
      distanceTitle.setText(NavPoint.isRouteMode() ? "Cm" : "Rm");
      distanceTitle.setOnTouchListener(tableListener);
      TextView tsvTitle = fixedHeaderRow.findViewById(R.id.tsvTitle);
      // With the preference at 1 the left time title reads TSV and the right one TAV; any other
      // value swaps them. The row and total values below swap the same way through isTsvFormat.
      tsvTitle.setText(AppSettings.getInstance().prefs.getInt("TSV_OR_TAV", 1) == 1 ? "TSV" : "TAV");
      TextView tavTitle = fixedHeaderRow.findViewById(R.id.tavTitle);
      tavTitle.setText(AppSettings.getInstance().prefs.getInt("TSV_OR_TAV", 1) != 1 ? "TSV" : "TAV");
      tsvTitle.setOnTouchListener(tableListener);
      tavTitle.setOnTouchListener(tableListener);
      View tableHeaderRow = inflater.inflate(R.layout.activity_log_de_nav_table_empty_row, null);
      table.addView(tableHeaderRow);
      applyLogFontSize((TextView)tableHeaderRow.findViewById(R.id.actionEmptyRow));
      applyLogFontSize((TextView)tableHeaderRow.findViewById(R.id.aviationTSVEmpty));
      applyLogFontSize((TextView)tableHeaderRow.findViewById(R.id.aviationTAVEmpty));
      applyLogFontSize((TextView)tableHeaderRow.findViewById(R.id.actionEmptyRowRight));
      TextView tsvLabel = tableHeaderRow.findViewById(R.id.aviationTSVEmpty);
      TextView tavLabel = tableHeaderRow.findViewById(R.id.aviationTAVEmpty);
      ActionClickListener2 timeToggle = new ActionClickListener2(13, this);
      tsvLabel.setOnClickListener(timeToggle);
      tavLabel.setOnClickListener(timeToggle);
      // With no points, only the two header rows remain: no leg rows, no totals row and no footer.
      if(AppState.getInstance().navigation.points.size() == 0) {
         return;
      }
      // Stops one short of the point count, so there is one fixed row per leg, from point index to
      // index+1; the totals row follows.
      for(int index = 0; index < AppState.getInstance().navigation.points.size() - 1; index++) {
         NavPoint point = AppState.getInstance().navigation.points.get(index);
         View fixedRow = inflater.inflate(R.layout.activity_log_de_nav_table_row_action, null);
         ArrowView trackIndicator = fixedRow.findViewById(R.id.trackIndicator);
         TextView altitudeTitle = fixedRow.findViewById(R.id.altitudeTitle);
         TextView qdrTitle = fixedRow.findViewById(R.id.qdrTitle);
         TextView headingTitle = fixedRow.findViewById(R.id.headingTitle);
         TextView distanceTitle2 = fixedRow.findViewById(R.id.rowDistance);
         TextView distanceTitle3 = fixedRow.findViewById(R.id.rowLegDistance);
         TextView windDistanceTitle = fixedRow.findViewById(R.id.windDistanceTitle);
         TextView aviationTSV = fixedRow.findViewById(R.id.aviationTSV);
         TextView aviationTAV = fixedRow.findViewById(R.id.aviationTAV);
         View tablePart1 = fixedRow.findViewById(R.id.tablePart1);
         View tablePart2 = fixedRow.findViewById(R.id.tablePart2);
         View tablePart3 = fixedRow.findViewById(R.id.tablePart3);
         // Even legs are striped grey. When actions are hidden, the leg ending at the active point
         // gets the full blue highlight and the leg starting there gets only a blue right edge.
         if(index % 2 == 0) {
            tablePart1.setBackgroundResource(R.drawable.border_log_de_nav_row_gris_milieu);
            headingTitle.setBackgroundResource(R.drawable.border_log_de_nav_row_gris_milieu);
            tablePart2.setBackgroundResource(R.drawable.border_log_de_nav_row_gris_milieu);
            tablePart3.setBackgroundResource(R.drawable.border_log_de_nav_row_gris_droite_blanc);
         } else {
            tablePart3.setBackgroundResource(R.drawable.border_log_de_nav_row_blanc_droite);
         }
         if(!actionsShown) {
            if(index == AppState.getInstance().navigation.activeIndex - 1) {
               tablePart1.setBackgroundResource(R.drawable.border_log_de_nav_row_blanc_milieu_bleu);
               headingTitle.setBackgroundResource(R.drawable.border_log_de_nav_row_blanc_milieu_bleu);
               tablePart2.setBackgroundResource(R.drawable.border_log_de_nav_row_blanc_milieu_bleu);
               if(index % 2 == 0) {
                  tablePart3.setBackgroundResource(R.drawable.border_log_de_nav_row_bleu_fonce_droite_gris);
               } else {
                  tablePart3.setBackgroundResource(R.drawable.border_log_de_nav_row_bleu_fonce_droite);
               }
            } else if(index == AppState.getInstance().navigation.activeIndex) {
               if(index % 2 == 0) {
                  tablePart3.setBackgroundResource(R.drawable.border_log_de_nav_row_bleu_droite_gris);
               } else {
                  tablePart3.setBackgroundResource(R.drawable.border_log_de_nav_row_bleu_droite);
               }
            }
         }
         applyLogFontSize(altitudeTitle);
         applyLogFontSize((TextView)fixedRow.findViewById(R.id.qdrTitle));
         applyLogFontSize((TextView)fixedRow.findViewById(R.id.headingTitle));
         applyLogFontSize((TextView)fixedRow.findViewById(R.id.rowDistance));
         applyLogFontSize((TextView)fixedRow.findViewById(R.id.rowLegDistance));
         applyLogFontSize((TextView)fixedRow.findViewById(R.id.windDistanceTitle));
         applyLogFontSize((TextView)fixedRow.findViewById(R.id.aviationTSV));
         applyLogFontSize(aviationTAV);
         if(point.useMagnetic) {
            trackIndicator.setState((short)2);
         } else if(point.isReversed) {
            trackIndicator.setState((short)3);
         } else {
            trackIndicator.setState((short)1);
         }
         // Shows feet or metres depending on the UNIT_ALTITUDE preference, which defaults to FT.
         altitudeTitle.setText(String.format(Locale.US, "%.0f", AppSettings.getInstance().prefs.getString("UNIT_ALTITUDE", "FT").equals("FT") ? point.altitudeFt : point.altitudeM));
         // Turns red when the point is inactive and altitudeFt is below speedAverage, the value
         // the qdr column shows in feet mode. Otherwise, when the point hasWind, the text is
         // replaced by qdrValue in orange, times 0.3048 outside feet mode.
         if(!point.isActive && point.altitudeFt < point.speedAverage) {
            altitudeTitle.setTextColor(Color.RED);
         } else if(point.hasWind) {
            altitudeTitle.setTextColor(Color.parseColor("#FF8C00"));
            altitudeTitle.setText(String.format(Locale.US, "%.0f", AppSettings.getInstance().prefs.getString("UNIT_ALTITUDE", "FT").equals("FT") ? point.qdrValue : point.qdrValue * 0.3048d));
         }
         // Zero-pads to three digits: 5.4 becomes 005°.
         headingTitle.setText(String.format(Locale.US, "%03.0f°", point.getHeading()));
         distanceTitle2.setText(String.format(Locale.US, "%.0f", AppSettings.getInstance().prefs.getString("UNIT_DISTANCE", "NM").equals("NM") ? point.lastDistance : point.windSpeed));
         distanceTitle3.setText(String.format(Locale.US, "%.0f", AppSettings.getInstance().prefs.getString("UNIT_DISTANCE", "NM").equals("NM") ? point.altitudeDelta : point.verticalSpeed));
         windDistanceTitle.setText(String.format(Locale.US, "%.0f", AppSettings.getInstance().prefs.getString("UNIT_DISTANCE", "NM").equals("NM") ? point.windDirection : point.driftAngle));
         aviationTSV.setText(String.format(Locale.US, "%.0f'", isTsvFormat() ? point.xtkAccum : point.timeAccum));
         aviationTAV.setText(String.format(Locale.US, "%.0f'", isTsvFormat() ? point.timeAccum : point.xtkAccum));
         // With missing layers, whichever column would show timeAccum is blanked, leaving only
         // xtkAccum visible.
         if(AppState.getInstance().navigation.missingLayers) {
            if(isTsvFormat()) {
               aviationTAV.setText("");
            } else {
               aviationTSV.setText("");
            }
         }
         // Shown only for inactive points while the SRTM database is open; INVISIBLE keeps the
         // column width so rows stay aligned.
         if(!point.isActive && SrtmDatabase.getInstance().isDatabaseOpen()) {
            qdrTitle.setText(String.format(Locale.US, "%.0f", AppSettings.getInstance().prefs.getString("UNIT_ALTITUDE", "FT").equals("FT") ? point.speedAverage : point.speedSum));
         } else {
            qdrTitle.setVisibility(View.INVISIBLE);
         }
         ViewSwitcher viewSwitcher = fixedRow.findViewById(R.id.editableAltitude);
         // The leg index tag is what commitEdit uses to find the point whose altitude is edited.
         viewSwitcher.setTag(index);
         viewSwitcher.setOnTouchListener(fixedListener);
         ((EditText) fixedRow.findViewById(R.id.editableAltitudeInput)).setOnEditorActionListener(editorListener);
         fixedTable.addView(fixedRow);
      }

      // The totals row reuses the leg layout, so some variable names do not match the ids. The
      // heading cell stays blank, both distance cells show navigation.getDistance(), and the next
      // cell shows 0.
      View fixedTotalRow = inflater.inflate(R.layout.activity_log_de_nav_table_row_action, null);
      ArrowView actionEmptyRowLeft = fixedTotalRow.findViewById(R.id.trackIndicator);
      TextView actionEmptyRow = fixedTotalRow.findViewById(R.id.altitudeTitle);
      TextView actionEmptyRowRight = fixedTotalRow.findViewById(R.id.qdrTitle);
      TextView aviationTSVEmpty = fixedTotalRow.findViewById(R.id.headingTitle);
      TextView aviationTAVEmpty = fixedTotalRow.findViewById(R.id.rowDistance);
      TextView actionEmptyRowRight2 = fixedTotalRow.findViewById(R.id.rowLegDistance);
      TextView totalTime = fixedTotalRow.findViewById(R.id.windDistanceTitle);
      TextView aviationTSV2 = fixedTotalRow.findViewById(R.id.aviationTSV);
      TextView aviationTAV2 = fixedTotalRow.findViewById(R.id.aviationTAV);
      View tablePart11 = fixedTotalRow.findViewById(R.id.tablePart1);
      View tablePart22 = fixedTotalRow.findViewById(R.id.tablePart2);
      View tablePart33 = fixedTotalRow.findViewById(R.id.tablePart3);
      // Continues the striping: the totals row sits at position n-1, which is even when the point
      // count is odd. With 3 points, legs 0 and 1 are grey and white, and the totals row is grey.
      if(AppState.getInstance().navigation.points.size() % 2 != 0) {
         tablePart11.setBackgroundResource(R.drawable.border_log_de_nav_row_gris_milieu);
         aviationTSVEmpty.setBackgroundResource(R.drawable.border_log_de_nav_row_gris_milieu);
         tablePart22.setBackgroundResource(R.drawable.border_log_de_nav_row_gris_milieu);
         // Gets the blue edge when the active point is the last one, since no leg row covers it.
         if(AppState.getInstance().navigation.activeIndex == AppState.getInstance().navigation.points.size() - 1 && !actionsShown) {
            tablePart33.setBackgroundResource(R.drawable.border_log_de_nav_row_bleu_droite_gris_fin);
         } else {
            tablePart33.setBackgroundResource(R.drawable.border_log_de_nav_row_gris_droite_fin);
         }
      } else if(AppState.getInstance().navigation.activeIndex == AppState.getInstance().navigation.points.size() - 1 && !actionsShown) {
         tablePart33.setBackgroundResource(R.drawable.border_log_de_nav_row_bleu_droite);
      } else {
         tablePart33.setBackgroundResource(R.drawable.border_log_de_nav_row_blanc_droite);
      }
      applyLogFontSize(aviationTAVEmpty);
      applyLogFontSize(actionEmptyRowRight2);
      applyLogFontSize(totalTime);
      applyLogFontSize(aviationTSV2);
      applyLogFontSize(aviationTAV2);
      actionEmptyRowLeft.setVisibility(View.INVISIBLE);
      actionEmptyRow.setText("");
      actionEmptyRowRight.setText("");
      aviationTSVEmpty.setText("");
      aviationTAVEmpty.setText(String.format(Locale.US, "%.0f", AppState.getInstance().navigation.getDistance()));
      actionEmptyRowRight2.setText(String.format(Locale.US, "%.0f", AppState.getInstance().navigation.getDistance()));
      totalTime.setText("0");
      aviationTSV2.setText(String.format(Locale.US, "%.0f'", isTsvFormat() ? AppState.getInstance().navigation.totalDuration : AppState.getInstance().navigation.totalWindDuration));
      aviationTAV2.setText(String.format(Locale.US, "%.0f'", isTsvFormat() ? AppState.getInstance().navigation.totalWindDuration : AppState.getInstance().navigation.totalDuration));
      // As in the leg rows, the column holding totalWindDuration is blanked when layers are
      // missing.
      if(AppState.getInstance().navigation.missingLayers) {
         if(isTsvFormat()) {
            aviationTAV2.setText("");
         } else {
            aviationTSV2.setText("");
         }
      }
      fixedTable.addView(fixedTotalRow);

      // Runs over every point, including the last one, so the summary table has one more data row
      // than the fixed table has leg rows.
      for(int index = 0; index < AppState.getInstance().navigation.points.size(); index++) {
         NavPoint point = AppState.getInstance().navigation.points.get(index);
         View row = inflater.inflate(R.layout.activity_log_de_nav_table_row_value, null);
         // This tag is what onWindowFocusChanged matches against the active index.
         row.setTag(index);
         if(index % 2 != 0) {
            row.setBackgroundColor(Color.parseColor("#D8D8D8"));
         }
         // The light blue active row overrides the grey stripe. When the active point is the first
         // one, the fixed header's right cell is also turned blue to join the highlight.
         if(index == AppState.getInstance().navigation.activeIndex && !actionsShown) {
            row.setBackgroundColor(Color.parseColor("#87CEFA"));
            if(index == 0) {
               fixedHeaderRow.findViewById(R.id.aviationActionTitleRight).setBackgroundResource(R.drawable.border_log_de_nav_header_bleu_droite);
            }
         }
         TextView waypoint = row.findViewById(R.id.waypointValue);
         TextView comment = row.findViewById(R.id.commentValue);
         TextView distance = row.findViewById(R.id.distanceValue);
         TextView altitude = row.findViewById(R.id.aviationLegDistanceValue);
         TextView verticalSpeed = row.findViewById(R.id.verticalSpeedValue);
         TextView windSpeed = row.findViewById(R.id.windSpeedValue);
         TextView cv = row.findViewById(R.id.cvValue);
         TextView tas = row.findViewById(R.id.tasValue);
         applyLogFontSize((TextView) row.findViewById(R.id.waypointValue));
         applyLogFontSize((TextView)row.findViewById(R.id.commentValue));
         applyLogFontSize((TextView)row.findViewById(R.id.distanceValue));
         applyLogFontSize((TextView)row.findViewById(R.id.aviationLegDistanceValue));
         applyLogFontSize(verticalSpeed);
         applyLogFontSize(windSpeed);
         applyLogFontSize((TextView)row.findViewById(R.id.cvValue));
         applyLogFontSize(tas);
         waypoint.setText(point.name);
         comment.setText(point.comment);
         // Times are shown as HH:mm in the default time zone. The start column holds estimates
         // from recordPassageTime, and the end column holds recorded passage times.
         SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.FRANCE);
         if(point.startTime != null) {
            distance.setText(sdf.format(point.startTime));
         } else {
            distance.setText("");
         }
         if(point.endTime != null) {
            altitude.setText(sdf.format(point.endTime));
         } else {
            altitude.setText("");
         }
         distance.setTag(index);
         distance.setOnTouchListener(tableListener);
         altitude.setTag(index);
         altitude.setOnTouchListener(tableListener);
         timeViews.add(distance);
         timeViews.add(altitude);
         String waypointName = point.waypoint != null ? StringFormat.concat(point.waypoint.ident, " ", point.waypoint.name) : "";
         String wpQdmQdr = point.waypoint != null ? point.getQdmQdrLabel() : "";
         verticalSpeed.setText(waypointName);
         windSpeed.setText(wpQdmQdr);
         // The last point starts no leg, so its leg cells stay empty.
         if(index != AppState.getInstance().navigation.points.size() - 1) {
            cv.setText(String.format(Locale.US, "%03.0f° / %.0f kts", point.legSpeed, point.legTime));
            // Negative values lose their sign and switch letter: a variation of -3 gives 3°D, and
            // a legDistance of -12 gives 12 kts H.
            String mv = point.magneticVariation >= 0d ? String.format(Locale.US, "%.0f°G", point.magneticVariation) : String.format(Locale.US, "%.0f°D", point.magneticVariation * -1);
            String vw = point.legDistance >= 0d ? String.format(Locale.US, "%.0f kts T", point.legDistance) : String.format(Locale.US, "%.0f kts H", point.legDistance * -1);
            tas.setText(mv + " / " + vw);
         } else {
            cv.setText("");
            tas.setText("");
         }
         if(AppState.getInstance().navigation.missingLayers) {
            cv.setText("");
            tas.setText("");
         }
         ViewSwitcher viewSwitcher = row.findViewById(R.id.editableLabel);
         viewSwitcher.setTag(index);
         // Label switchers share the fixed-table listener with the altitude switchers; commitEdit
         // tells them apart by view id.
         viewSwitcher.setOnTouchListener(fixedListener);
         ((EditText) row.findViewById(R.id.editableLabelInput)).setOnEditorActionListener(editorListener);
         table.addView(row);
      }

      TextView copyright = new TextView(this);
      copyright.setTextColor(Color.BLACK);
      copyright.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
      copyright.setGravity(Gravity.END);
      copyright.setLines(3);
      // A referenceTime of 0 falls back to the current time. The date is formatted in GMT so it
      // matches the UTC label.
      Date referenceTime = (AppState.getInstance().navigation.referenceTime != 0L ? new Date(AppState.getInstance().navigation.referenceTime) : new Date());
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE);
      simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
      // Three lines: the title; the units, cruise speed, speed unit and registration; then the
      // validity time. A speedUnit of 0, 1 or 2 gives KTS, KMH or MPH and any other value gives
      // ERROR, so a cruise speed of 105.4 with unit 0 reads 105 KTS.
      String text = String.format(Locale.US, "%s\n%s / %s / %.0f %s / %s\nValide pour le %s UTC",
         AppState.getInstance().navigation.title,
         AppSettings.getInstance().prefs.getString("UNIT_ALTITUDE", "FT"),
         AppSettings.getInstance().prefs.getString("UNIT_DISTANCE", "NM"),
         AppState.getInstance().navigation.aircraft.cruiseSpeed,
         (AppState.getInstance().navigation.aircraft.speedUnit == 0 ? "kts" :
            AppState.getInstance().navigation.aircraft.speedUnit == 1 ? "kmh" :
               AppState.getInstance().navigation.aircraft.speedUnit == 2 ? "mph" : "error").toUpperCase(),
         AppState.getInstance().navigation.aircraft.registration,
         simpleDateFormat.format(referenceTime)
      );
      copyright.setText(text);
      table.addView(copyright);
   }
}
