/*
 * Runs one of three loading screen jobs, picked by taskKind. Code 0 imports a GPX file into a new
 * trace in the user database, and code 1 shows filePath as an error dialog whose button closes the
 * screen. Any other code puts filePath into the menu label. The import reads trkpt elements in one
 * streaming pass and inserts one TracesPoints row per point. It then either stores the earliest
 * and latest times or deletes the trace, and posts a message through the activity's handler.
 */
package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Tâche d'import de fichiers .gpx.
 *
 */
public final class GpxImportTask implements Runnable
{
	/**
	 * Picks the job; filePath holds a file path for code 0 and display text for the other codes.
	 */
	public final int                    taskKind;
	public final LoadingScreenActivity activity;
	public final String                filePath;

	public GpxImportTask(LoadingScreenActivity act, String arg1, int arg2)
	{
		taskKind = arg2;
		activity = act;
		filePath = arg1;
	}

	@Override
	public final void run()
	{
		switch (this.taskKind)
		{
			case 0:
				LoadingScreenActivity act = activity;
				String                filePath = this.filePath;

				final int defCode = LoadingScreenActivity.DEFAULT_CODE;
				// The trace row is created before parsing so that each point can reference its id;
				// both the catch block and the no-timestamp path delete it again.
				int       traceID = UserDatabase.getInstance().insertTrace(true);
				FileInputStream is = null;

				try {
					XmlPullParserFactory pf = XmlPullParserFactory.newInstance();
					pf.setNamespaceAware(true);

					XmlPullParser xpp = pf.newPullParser();
					is = new FileInputStream(filePath);
					xpp.setInput(is, null);

					new ArrayList<>();
					javax.xml.datatype.DatatypeFactory dateParser = javax.xml.datatype.DatatypeFactory.newInstance();
					int               eventType = xpp.getEventType();

					// -1 means no time seen yet; by the end the pair holds the minimum and maximum
					// point times, in milliseconds.
					long firstTime = -1L;
					long lastTime = -1L;
					long timestamp = 0L;
					// Never reset between points, so a point without ele or time reuses the
					// previous point's value.
					double speed = 0.0D;
					double altituded = 0.0D;
					double cap = 0.0D;

					// In XmlPullParser, event 1 is END_DOCUMENT and 2 is START_TAG.
					while (eventType != 1)
					{
						if ((eventType == 2) && ("trkpt".equals(xpp.getName())))
						{
							double ln = Double.parseDouble(xpp.getAttributeValue(null, "lat"));
							double lg = Double.parseDouble(xpp.getAttributeValue(null, "lon"));

							// Reads the point's child elements until next() returns END_TAG, which
							// is 3.
							while (xpp.next() != 3)
							{
								if (xpp.getEventType() == 2)
								{
									String parserName = xpp.getName();

									byte flag = -1;
									// The hash picks a candidate name and equals confirms it, so
									// any other child element, even one with a colliding hash,
									// falls to default and is simply consumed.
									switch(parserName.hashCode())
									{ case 100510:
										if(parserName.equals("ele")) flag = 0;
										break;
									  case 3560141:
										if(parserName.equals("time")) flag = 1;
										break;
									  case 3079825:
										if(parserName.equals("desc")) flag = 2;
									}
									switch (flag)
									{
										case 0:
											altituded = Double.parseDouble(LoadingScreenActivity.readText(xpp));
										break;
										case 1:
											String dateString = LoadingScreenActivity.readText(xpp);
											// The text is trimmed, then converted to epoch
											// milliseconds. Min and max are tracked separately, so
											// points at 10:00:05 and then 10:00:02 give firstTime
											// 10:00:02 and lastTime 10:00:05, whatever the order
											// in the file.
											timestamp = dateParser.newXMLGregorianCalendar(dateString.trim()).toGregorianCalendar().getTimeInMillis();
											if ((firstTime == -1L) || (firstTime > timestamp)) firstTime = timestamp;
											if ((lastTime == -1L) || (lastTime < timestamp)) lastTime = timestamp;
										break;
										case 2:
											String descText = LoadingScreenActivity.readText(xpp);
											// When the desc line gives no map, speed and course
											// drop to 0 rather than keeping the previous point's
											// values.
											HashMap<String,Double> infos = TraceExporter.parseSensorLine(descText);
											if (infos != null)
											{
												speed = infos.get("vitesse").doubleValue();
												cap   = infos.get("cap").doubleValue();
											}
											else
											{
												speed = 0;
												cap   = 0;
											}
										break;
									  	default:
										LoadingScreenActivity.readText(xpp);
									}
								}
							}
							UserDatabase userDB = UserDatabase.getInstance();
							// While the database is closed, points are skipped but parsing goes
							// on.
							if (userDB.isDatabaseOpen())
							{
							    SQLiteStatement stmt = userDB.database.compileStatement("INSERT INTO TracesPoints (trace_id, lat, lon, alt, spd, crs, timestamp) VALUES (?, ?, ?, ?, ?, ?, ?)");
							    stmt.bindLong(1, traceID);
							    stmt.bindDouble(2, ln);
							    stmt.bindDouble(3, lg);
							    stmt.bindDouble(4, altituded);
							    stmt.bindDouble(5, speed);
							    stmt.bindDouble(6, cap);
							    // Stored in whole seconds by integer division, so 1500 ms becomes
							    // 1.
							    stmt.bindLong(7, timestamp / 1000);
							    stmt.executeInsert();
							    stmt.close();
							}
						}
						eventType = xpp.next();
					}
					File fich = new File(filePath);
					// Only a trace with at least one time keeps its rows and gets start and end in
					// seconds; the source file is deleted only in this case, and a failed delete
					// is just logged.
					if (firstTime != -1L)
					{
						UserDatabase.getInstance().updateTraceTimes(traceID, firstTime / 1000, lastTime / 1000);

						if (!fich.delete())
							Log.d("LoadingScreenActivity", "Unable to delete temporary gpx trace file !");

						String msg = "Le fichier "+fich.getName()+" vient d'être importé. "+
									 "La trace GPX a été ajoutée et peut être consultée dans SDVFR.";
						act.handler.post(new app.tasks.DispatchRunnable(act, act, msg, 5));
					}
					else
					{
						// Without any timestamp the trace is deleted and the source file stays in
						// place.
						UserDatabase.getInstance().deleteTrace(traceID);

						String msg = "Le fichier "+fich.getName()+" vient d'être importé. "+
									 "Il est désormais disponible dans la liste des navigations enregistrées.";
						act.handler.post(new app.tasks.DispatchRunnable(act, act, msg, 5));
					}
				} catch (Exception e) {
					// Any parser, number or database exception removes the trace and finishes the
					// loading screen without a message.
					UserDatabase.getInstance().deleteTrace(traceID);
					e.printStackTrace();
					act.finish();
				} finally {
					// The stream is closed on every path, and any error while closing is ignored.
					if (is != null)
					{
						try { is.close(); } catch (IOException ignored) { }
					}
				}
				return;
			case 1:
				final int defCode1 = LoadingScreenActivity.DEFAULT_CODE;
				act = activity;
				String message = this.filePath;

				// Clears the menu label and hides the progress bar (4 is INVISIBLE) before the
				// dialog. The dialog cannot be cancelled, so its OK button, which finishes the
				// activity, is the only way out.
				TextView textView = act.findViewById(R.id.georef_loading_screen_import_menu);
				textView.setText("");
				((ProgressBar)act.findViewById(R.id.loading_sceen_progressbar)).setVisibility(4);

				AlertDialog.Builder builder = new AlertDialog.Builder(textView.getContext());
				builder.setMessage(message).setTitle(act.getResources().getText(R.string.dialog_error_title)).setCancelable(false).setPositiveButton(act.getResources().getText(R.string.ok), new FinishOnClickListener(act, 2));
				AlertDialog           alert = builder.create();
				alert.show();
				return;
			default:
				int defaultCode = LoadingScreenActivity.DEFAULT_CODE;
				((TextView)this.activity.findViewById(R.id.georef_loading_screen_import_menu)).setText(this.filePath);
		}
	}
}
