/*
 * Acts on the item chosen in a trace's action dialog. Item 0 shows the trace on the map, 1 and 2
 * open KML or GPX export, and 3 tries to upload it. Upload runs only when allowSave is set. It
 * checks duration, end speeds and distance, then makes an MD5 fingerprint from the two endpoints.
 * It sends every stored point with TraceCallback kind 1. Any other item does nothing.
 */
package fr.alvatix.aviation;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

public final class TraceSaveDialogListener implements DialogInterface.OnClickListener {
	public final TracesListView listView;
	public final View view;
	public final TraceExporter trace;
	public final boolean allowSave;
	
	public TraceSaveDialogListener(TracesListView traceListView, View view, TraceExporter traceExport, boolean flag) {
		this.listView = traceListView;
		this.view = view;
		this.trace = traceExport;
		this.allowSave = flag;
	}

	@Override
	public final void onClick(DialogInterface document, int view) {
		TracesListView traces = this.listView;
		// Throws a NullPointerException here if listView is null.
		traces.getClass();
		TraceExporter trace = this.trace;
    	
    	GeoPoint firstPoint;
    	GeoPoint lastPoint;
    	switch(view) {
	    	case 0:
	    		// The stored view's context must be a MainActivity. With no map fragment, only the
	    		// panel step runs.
	    		MapFragment mf = ((MainActivity)this.view.getContext()).getMapFragment();
	            if(mf != null) {
	            	mf.showTrack(trace);
	            }
	            // ONLY ON PHONE que si le panel est ouvert
	            if(!FileUtils.isTablet(traces.getContext()) && traces.getVisibility() == View.VISIBLE) {
	  			  ((MainActivity)traces.getContext()).displayTracesView((View)null);
	  			}
		        break;
	    	case 1:
	    		traces.showExportDialog("KML", trace);
	    		break;
	    	case 2:
	    		traces.showExportDialog("GPX", trace);
	    		break;
			case 3:
				// When allowSave is false, item 3 does nothing.
				if(this.allowSave) {
					ProgressDialog saveProgress = FileUtils.showLoadingDialog(traces.getContext());
					String crc;
					ArrayList points;
					int i;
					firstPoint = trace.firstPoint;
					lastPoint = trace.lastPoint;
				  	int traceId = trace.traceId;
				  	// A null crc means the trace is refused. This happens with a missing endpoint,
				  	// a span under 10 minutes, or more than 20 knots at either end.
				  	if(firstPoint == null || lastPoint == null) {
		  		  		crc = null;
		  		  	} else if(lastPoint.time - firstPoint.time < 600000L || firstPoint.getSpeedKnots() > 20.0 || lastPoint.getSpeedKnots() > 20.0) {
		  		  		crc = null;
		  		  	} else {
		  		  		// Vérification distance
			  		  	double distance = 0;
				  		// Kilometres are summed over consecutive points, stopping once 10 is
				  		// reached. A trace with fewer than two points stays at 0 and is refused.
				  		points = UserDatabase.getInstance().getTracePoints(traceId);
		 				for (i=1; i< points.size(); i++) {
		 					GeoPoint previousPt = (GeoPoint) points.get(i-1);
		 					GeoPoint pt = (GeoPoint) points.get(i);
		 					distance += FileUtils.haversineDistance(previousPt.latitude, previousPt.longitude, pt.latitude, pt.longitude, "KM");
		 					if(distance >= 10) {
					  			break;
					  		}
		 				}
		 				if(distance < 10) {
				  			crc = null;
				  		} else {
				  			try {
								String payload = "";
								// Locale.US keeps a dot as the decimal mark on every device. The
								// text is latitude/longitude/seconds for the first point, a dash,
								// then the same for the last point, with 4 decimals.
								payload += String.format(Locale.US, "%.4f/%.4f/%d-%.4f/%.4f/%d", new Object[] {Double.valueOf(firstPoint.latitude), Double.valueOf(firstPoint.longitude), Long.valueOf(firstPoint.time / 1000), Double.valueOf(lastPoint.latitude), Double.valueOf(lastPoint.longitude), Long.valueOf(lastPoint.time / 1000)});
								Log.d("Trace", payload);
						        crc = FileUtils.md5Hex(payload);
					  		} catch(NoSuchAlgorithmException e) {
					  			// A missing MD5 algorithm also leads to the refusal alert below.
					  			crc = null;
					  		}
				  		}
		  		  	}

				  	if(crc == null) {
				  		// The dialog is dismissed here only on refusal. On send it is passed to
				  		// TraceCallback.
				  		saveProgress.dismiss();
				  		FileUtils.showAlert(R.string.error, traces.getContext(), "Pour \u00eatre sauvegard\u00e9e, une trace doit :\n- Faire plus de 10 minutes\n- Faire plus de 10 kilom\u00e8tres\n- Commencer et s'arr\u00eater \u00e0 moins de 20 noeuds.");
					} else {
				  		// The points are reloaded, and every point is sent, not just those up to
				  		// 10 km. Times are converted to seconds.
				  		points = UserDatabase.getInstance().getTracePoints(traceId);
				  		ArrayList<SDVfrApiTracePoint> payload = new ArrayList();
			  			i = points.size();

				  		for(int idx = 0; idx < i; ++idx) {
			  				GeoPoint pt = (GeoPoint)points.get(idx);
			  				pt.getClass();
			  				SDVfrApiTracePoint point = new SDVfrApiTracePoint();
			  				point.setLat(pt.latitude);
			  				point.setLon(pt.longitude);
			  				point.setAlt(pt.altitude);
			  				point.setSpeed(pt.speed);
			  				point.setCrs(pt.track);
			  				point.setTimestamp(pt.time / 1000L);
			  				payload.add(point);
			  			}
	
			  			SDVfrApiAddTraceRequest request = new SDVfrApiAddTraceRequest();
			  			request.setCrc(crc);
			  			request.setSecret(AppSettings.getInstance().buildHash);
			  			request.setPoints(payload);
			  			// Sent asynchronously, and the outcome is handled by TraceCallback.
			  			SDVfrApiBuilder.getInstance().api().trave_save(EncryptedStore.getInstance().authorizationHeader(), request)
			  					.enqueue(new TraceCallback(traces, trace, crc, saveProgress, 1));
			  		}
				}
				break;
		}
    }
}
