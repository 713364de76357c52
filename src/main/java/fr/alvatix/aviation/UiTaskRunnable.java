/*
 * Wraps one of 24 numbered jobs, or a default one, in a single Runnable chosen by taskType, and
 * casts target and payload to the types that job expects. Most cases update a progress dialog,
 * list or view, so they have to run on the UI thread. Cases 1, 14 and 16 do loading or network
 * work and pass their results on. Case 1 posts a CheckTask through a Handler, and case 14 posts
 * case 15 with the parsed vectors. Case 16 calls back into the task, or uses runOnUiThread to post
 * case 17 on failure. The two constructors fill the same fields and differ only in argument order.
 */
package fr.alvatix.aviation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

import app.nmea.RelativeTrafficMessage;
import avionics.adsb.TrafficReportMessage;

/**
 * taskType must agree with the runtime types of target and payload. A mismatch fails with a
 * ClassCastException only when run is called.
 */
public final class UiTaskRunnable implements Runnable {
   public final int taskType;
   public final Object target;
   public final Object payload;

   public UiTaskRunnable(Object target, int taskType, Object payload) {
      this.taskType = taskType;
      this.target = target;
      this.payload = payload;
   }

   /**
    * Stores the dialog as target. The cases that use this constructor read target as a
    * ProgressDialog.
    */
   public UiTaskRunnable(Object payload, ProgressDialog dialog, int taskType) {
      this.taskType = taskType;
      this.payload = payload;
      this.target = dialog;
   }

   @Override
    public final void run() {
      switch(this.taskType) {
          case 0: {
              ProgressDialog dialog = (ProgressDialog)this.target;
              SDVfrApiTrace trace = (SDVfrApiTrace)this.payload;
              // Shows which trace is being imported by putting its id in the dialog text.
              String message = "Importation de la trace #" + trace.getId();
              dialog.setMessage(message);
              break;
          }
          case 1: {
              ExploDocActivity activity = (ExploDocActivity)this.target;
              Handler handler = (Handler)this.payload;
              try {
                  // A loader that throws is reported and skipped; the remaining loaders still run
                  // and the follow-up post still happens.
                  for (DocumentListLoader loader : (ArrayList<DocumentListLoader>) DocumentationManager.getInstance().items) {
                      try {
                          loader.refresh();
                      } catch (Exception e) {
                          e.printStackTrace();
                      }
                  }
                  // Posted only after every loader has been tried, so the CheckTask sees the
                  // refreshed lists. An exception thrown outside the per-loader catch skips this
                  // post.
                  handler.post(new CheckTask(3, activity));
              } catch (Exception e) {
                  e.printStackTrace();
              }
              break;
          }
          case 2: {
              File file = (File)this.payload;
              ProgressDialog dialog = (ProgressDialog)this.target;
              String name = file.getName();
              dialog.setMessage(name);
              break;
          }
          // Refreshes the activity's filtered list before the dialog closes, so the dialog covers
          // the whole refresh.
          case 3: {
              ExploDocActivity activity = (ExploDocActivity)this.payload;
              ProgressDialog dialog = (ProgressDialog)this.target;
              activity.btnFiltreTouched(null);
              dialog.dismiss();
              break;
          }
          // Sets the progress maximum to the item count. Case 5 then adds one per document, so the
          // bar fills when every item has been reported.
          case 4: {
              ArrayList items = (ArrayList)this.payload;
              ProgressDialog dialog = (ProgressDialog)this.target;
              int size = items.size();
              dialog.setMax(size);
              break;
          }
          case 5: {
              Document document = (Document)this.payload;
              ProgressDialog dialog = (ProgressDialog)this.target;
              String fileName = document.getFileName();
              dialog.setMessage(fileName);
              dialog.incrementProgressBy(1);
              break;
          }
          // Shows the error's localized text in an alert raised from the filter dialog's activity.
          case 6: {
              DocFilterDialog filterDialog = (DocFilterDialog)this.target;
              Exception error = (Exception)this.payload;
              FileUtils.showAlert(2131755280, filterDialog.getActivity(), error.getLocalizedMessage());
              break;
          }
          // Both traffic cases drop the message without any notice when the activity has no map
          // fragment.
          case 7: {
              MainActivity activity = (MainActivity)this.target;
              RelativeTrafficMessage message = (RelativeTrafficMessage)this.payload;
              if(activity.getMapFragment() != null) {
                  activity.getMapFragment().handleExternalSource(message);
              }
              break;
          }
          case 8: {
              MainActivity activity = (MainActivity)this.target;
              TrafficReportMessage message = (TrafficReportMessage)this.payload;
              if(activity.getMapFragment() != null) {
                  activity.getMapFragment().handleExternalSource(message);
              }
              break;
          }
          // Cases 9 and 11 show the time since chrono1Start, and cases 10 and 12 the time since
          // chrono2Start. Both are measured in milliseconds from System.currentTimeMillis.
          case 9: {
              ScheduledUpdateTask task = (ScheduledUpdateTask)this.target;
              TextView textView = (TextView)this.payload;
              MainActivity.formatChronoText(System.currentTimeMillis() - task.activity.chrono1Start, textView);
              break;
          }
          case 10: {
              ScheduledUpdateTask task = (ScheduledUpdateTask)this.target;
              TextView textView = (TextView)this.payload;
              MainActivity.formatChronoText(System.currentTimeMillis() - task.activity.chrono2Start, textView);
              break;
          }
          case 11: {
              ScheduledUpdateTask task = (ScheduledUpdateTask)this.target;
              TextView textView = (TextView)this.payload;
              MainActivity.formatChronoText(System.currentTimeMillis() - task.activity.chrono1Start, textView);
              break;
          }
          case 12: {
              ScheduledUpdateTask task = (ScheduledUpdateTask)this.target;
              TextView textView = (TextView)this.payload;
              MainActivity.formatChronoText(System.currentTimeMillis() - task.activity.chrono2Start, textView);
              break;
          }
          case 13: {
              ManageUWActivity activity = (ManageUWActivity)this.payload;
              ((ProgressDialog)this.target).dismiss();
              activity.btnFiltreTouched(null);
              break;
          }
          // Scans every layers directory for files with a "kml" extension and parses each with a
          // fresh DocumentationManager, whose items list collects what it reads. A file that fails
          // to parse still adds any items read before the error. Its stream is closed in finally
          // either way.
          case 14: {
              MapFragment fragment = (MapFragment)this.target;
              Handler handler = (Handler)this.payload;
              ArrayList vectors = new ArrayList();
              Iterator iterator = AppSettings.listExternalDirs(App.instance, "layers", true).iterator();
              while(iterator.hasNext()) {
                  for (File file : ((File)iterator.next()).listFiles()) {
                      if(FileUtils.getFileExtension(file.getPath()).equals("kml")) {
                          Log.d("MapFragment", "KmlReader = " + file.getName());
                          DocumentationManager kmlReader = new DocumentationManager();
                          kmlReader.items = new ArrayList();
                          String path = file.getPath();
                          FileInputStream in = null;
                          try {
                              XmlPullParser parser = Xml.newPullParser();
                              // With namespace processing turned off, element names are seen
                              // exactly as written, prefixes included.
                              parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
                              in = new FileInputStream(path);
                              parser.setInput(in, null);
                              // nextTag skips the prolog and any whitespace, so parseKml starts on
                              // the root element.
                              parser.nextTag();
                              kmlReader.parseKml(parser);
                          } catch (Exception e) {
                              e.printStackTrace();
                          } finally {
                              if(in != null) {
                                  try {
                                      in.close();
                                  } catch (Exception e) {
                                      e.printStackTrace();
                                  }
                              }
                          }
                          // Items from all files are merged into one list, in directory and file
                          // listing order.
                          vectors.addAll(kmlReader.items);
                      }
                  }
              }
              // Nothing is posted when no file yielded items, so updateCustomVectors is not called
              // and the fragment keeps its current vectors.
              if(!vectors.isEmpty()) {
                  handler.post(new UiTaskRunnable(fragment, 15, vectors));
              }
              break;
          }
          case 15: {
              MapFragment fragment = (MapFragment)this.target;
              ArrayList vectors = (ArrayList)this.payload;
              fragment.updateCustomVectors(vectors);
              break;
          }
          // Sends the URL-encoded query to the configured search URL, asking for at most five JSON
          // results from a fixed set of country codes. The raw response text goes to
          // task.handleResponse. Any failure, including a 5-second connect or read timeout, is
          // logged and reported to the UI thread as case 17.
          case 16: {
              SettingsTask task = (SettingsTask)this.target;
              String query = (String)this.payload;
              InputStreamReader inputReader = null;
              BufferedReader bufferedReader = null;

              try {
                  URL url = new URL(AppSettings.getInstance().searchUrl + "?q={{QUERY}}&format=json&countrycodes=fr,uk,de,be,lu,pt,es,it&limit=5".replace("{{QUERY}}", URLEncoder.encode(query, "utf-8")));
                  Log.d("OsmPlacesFinder", url.toString());
                  HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                  connection.setConnectTimeout(5000);
                  connection.setReadTimeout(5000);
                  inputReader = new InputStreamReader(connection.getInputStream());
                  bufferedReader = new BufferedReader(inputReader);
                  // readLine strips line breaks, so the lines are joined into one string without
                  // them. That does not change how the JSON parses.
                  StringBuilder response = new StringBuilder();

                  String line;
                  while((line = bufferedReader.readLine()) != null) {
                      response.append(line);
                  }

                  task.handleResponse(response.toString());
              } catch (Exception e) {
                  Log.e("OsmPlacesFinder", "Error while retrieve places = " + e.getMessage());
                  ((Activity)task.context).runOnUiThread(new UiTaskRunnable(task, 17, e));
              } finally {
                  try {
                      if(inputReader != null) {
                          inputReader.close();
                      }
                      if(bufferedReader != null) {
                          bufferedReader.close();
                      }
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
              }
              break;
          }
          // Colours the search field red to show that the search failed.
          case 17: {
              SettingsTask task = (SettingsTask)this.target;
              Exception error = (Exception)this.payload;
              error.getLocalizedMessage();
              ((SearchFilterDialogFragment)task.owner).searchField.setTextColor(Color.RED);
              break;
          }
          // Builds the adapter from a copy of the results and swaps it in. The search text turns
          // red when nothing was found and black otherwise.
          case 18: {
              SettingsTask task = (SettingsTask)this.target;
              ArrayList results = (ArrayList)this.payload;
              SearchFilterDialogFragment searchFilterDialogFragment = (SearchFilterDialogFragment)task.owner;
              ArrayList resultsCopy = new ArrayList(results);
              MixedListAdapter adapter = new MixedListAdapter(searchFilterDialogFragment.getActivity(), resultsCopy, 1);
              searchFilterDialogFragment.resultAdapter = adapter;
              searchFilterDialogFragment.resultList.setAdapter(adapter);
              searchFilterDialogFragment.resultList.invalidate();
              searchFilterDialogFragment.searchField.setTextColor(results.isEmpty() ? Color.RED : Color.BLACK);
              break;
          }
          // Redraws the profile, then rebuilds the list from the view's hazards before the dialog
          // is dismissed.
          case 19: {
              ProgressDialog dialog = (ProgressDialog)this.target;
              ProfilNavActivity activity = (ProfilNavActivity)this.payload;
              activity.profileView.invalidate();
              ListView myList = (ListView)activity.findViewById(2131296893);
              DossierListAdapter adapter = new DossierListAdapter(activity, activity.profileView.getContext(), activity.profileView.hazards, 6);
              myList.setAdapter(adapter);
              myList.invalidateViews();
              myList.refreshDrawableState();
              dialog.dismiss();
              break;
          }
          case 20: {
              ProfilNavView view = (ProfilNavView)this.payload;
              ProgressDialog dialog = (ProgressDialog)this.target;
              view.invalidate();
              dialog.dismiss();
              break;
          }
          // Shows the image at the last path in satellites and sets the seek bar to run from 0 to
          // size - 1 with the thumb at the end. With 3 images the range is 0 to 2 and progress is
          // 2. With none, the bar is set to 0 and disabled.
          case 21: {
              SatActivity activity = (SatActivity)this.payload;
              ArrayList images = activity.satellites;
              if(images != null && images.size() > 0) {
                  ZoomImageView photoView = activity.photoView;
                  ArrayList satellites = activity.satellites;
                  photoView.setImageBitmap(BitmapFactory.decodeFile((String)satellites.get(satellites.size() - 1)));
                  activity.zoomHelper.refresh();
                  activity.seekBar.setMinValue(0.0F);
                  activity.seekBar.setMaxValue(activity.satellites.size() - 1);
                  activity.seekBar.setProgressWithValue(activity.satellites.size() - 1);
                  activity.seekBar.setEnabled(true);
              } else {
                  activity.seekBar.setProgressWithValue(0.0F);
                  activity.seekBar.setEnabled(false);
              }

              ((ProgressDialog)this.target).dismiss();
              break;
          }
          // Compares the stored version, or an empty string if none was saved, with the payload.
          // It then tells the owner the version and whether the two match.
          case 22: {
              SettingsTask task = (SettingsTask)this.target;
              String installedVersion = AppSettings.getInstance().prefs.getString("SDOACI_VERSION", "");
              String version = (String)this.payload;
              boolean upToDate = installedVersion.equals(version);
              ((ResultCallback)task.owner).onResult(version, upToDate);
              break;
          }
          case 23: {
              SettingsActivity activity = (SettingsActivity)this.payload;
              ProgressDialog dialog = (ProgressDialog)this.target;
              activity.updateWhenLabels();
              dialog.dismiss();
              break;
          }
          // Any taskType not listed above reloads the traces of the callback's view and then
          // closes the dialog.
          default: {
              TraceCallback callback = (TraceCallback)this.payload;
              ProgressDialog dialog = (ProgressDialog)this.target;
              callback.view.reloadTraces();
              dialog.dismiss();
          }
      }
   }
}
