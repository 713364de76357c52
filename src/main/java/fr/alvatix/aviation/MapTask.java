/*
 * Runnable whose kind field picks one of six jobs. Kinds 0 and 2 run after DocumentLoaderThread
 * has resolved a document: kind 0 opens or downloads it, and kind 2 styles a callout's document
 * button. Kinds 1 and 3 remove or add a point in the shared navigation route, then post a
 * follow-up runnable to the Handler held in view. Kind 4 builds wind-barb markers and temperature
 * labels for one paging tile. Kind 5 fetches a document's path and posts the result. Each
 * constructor stores its arguments into different fields, so the casts in run only hold for the
 * constructor that matches the kind.
 */
package fr.alvatix.aviation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mousebird.maply.MaplyBaseController;
import com.mousebird.maply.MaplyTileID;
import com.mousebird.maply.Mbr;
import com.mousebird.maply.Point2d;
import com.mousebird.maply.QuadPagingLayer;
import com.mousebird.maply.ScreenLabel;
import com.mousebird.maply.ScreenMarker;

import java.util.ArrayList;
import java.util.Iterator;

import app.tasks.DispatchRunnable;

public final class MapTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object document;
    public final Object view;
    public final Object dialog;
    
    /**
     * Kind 5: the handler goes into owner and the activity into view.
     */
    public MapTask(Document document, Handler uiHandler, Activity context, ProgressDialog progressDialog) {
    	this.kind = 5;
		this.document = document;
		this.owner = uiHandler;
		this.view = context;
		this.dialog = progressDialog;
	}
    
    /**
     * Kind 2: params1 goes to the button and params2 to the progress bar.
     */
    public MapTask(DocumentLoaderThread documentLoaderThread, Document document, LinearLayout.LayoutParams params1, LinearLayout.LayoutParams params2) {
    	this.kind = 2;
		this.owner = documentLoaderThread;
		this.document = document;
		this.dialog = params1;
		this.view = params2;
	}

	/**
	 * Stores the Handler in view, as kinds 1 and 3 expect when they post their follow-up.
	 */
	public MapTask(Object owner, Object document, Handler srcHandler, ProgressDialog style, int operation) {
		this.kind = operation;
		this.owner = owner;
		this.document = document;
		this.view = srcHandler;
		this.dialog = style;
	}

	/**
	 * Note the swap: document goes into dialog and increment into document. DocumentLoaderThread
	 * uses this form for kind 0 (dialog, Document, View) and TilePagingListener for kind 4 (paging
	 * layer, tile id, wind data).
	 */
	public MapTask(Object owner, Object document, Comparable increment, Object srcHandler, int operation) {
		this.kind = operation;
		this.owner = owner;
		this.dialog = document;
		this.document = increment;
		this.view = srcHandler;
	}

	@Override
    public final void run() {
    	switch (this.kind) {
		case 0:
			DocumentLoaderThread owner = (DocumentLoaderThread)this.owner;
	        // Throws a NullPointerException here if owner is null.
	        owner.getClass();
	        ((ProgressDialog)this.dialog).dismiss();
	        
	        View itemView = (View)this.view;
	        Document loadedDoc = (Document)this.document;
	        // Only a document that is not yet downloaded needs the network. With no connection, an
	        // alert is shown and nothing is opened.
	        if(!loadedDoc.downloaded && !FileUtils.isNetworkAvailable(itemView.getContext())) {
	        	FileUtils.showAlert(R.string.error, itemView.getContext(), "Aucune connexion détectée. Veuillez-vous connecter à Internet pour télécharger ce document.");
	        } else {
	        	ExploDocItemClickListener holder = (ExploDocItemClickListener)owner.context;
	            // Type 10 documents with a kml or gpx extension are opened by an external app, and
	            // a failure there shows no_app_found. Every other document goes through
	            // runWithProgress.
	            if(loadedDoc.type == 10 && (FileUtils.getFileExtension(loadedDoc.localPath).equals("kml") || FileUtils.getFileExtension(loadedDoc.localPath).equals("gpx"))) {
	                try {
	                	FileUtils.openLocalFile(itemView.getContext(), loadedDoc.localPath);
	                } catch(Exception e) {
	                    e.printStackTrace();
	                    FileUtils.showAlert(R.string.error, itemView.getContext(), holder.activity.getResources().getString(R.string.no_app_found));
	                }
	            } else {
	                FileUtils.runWithProgress(holder.activity, loadedDoc);
	                TextView extLabel = (TextView)itemView.findViewById(R.id.status);
	                // The downloaded flag is read after runWithProgress returns, so the label
	                // shows "OFFLINE OK" only for a document that is stored locally.
	                String status = loadedDoc.downloaded?"OFFLINE OK":"";
	                extLabel.setText(status);
	            }

	        }
			break;

		case 1: {
			Callout callout1 = (Callout)this.owner;
	        Navigation navigation = AppState.getInstance().navigation;
	        // The point must be in the route, because indexOf gives -1 otherwise.
	        int index = AppState.getInstance().navigation.points.indexOf((NavPoint)this.document);
	        navigation.points.remove(index);
	        // Flags the point before the removed one, then recalculates the whole route.
	        navigation.markDirty(index - 1);
	        navigation.recalculate();
	        ProgressDialog progressDialog = (ProgressDialog)this.dialog;
	        // The dialog is dismissed through the handler held in view.
	        DismissAfterTaskRunnable runnable = new DismissAfterTaskRunnable(callout1, progressDialog, 0);
	        ((Handler)this.view).post(runnable);
			break;
		}
		case 2: {
			Callout callout = (Callout) ((DocumentLoaderThread)this.owner).context;
	        Document doc = (Document)this.document;
	        // There are three states. Downloaded and current leaves the button enabled with its
	        // own color. Downloaded but outdated is enabled and orange. Missing or not downloaded
	        // is disabled with a fixed color.
	        if(doc != null && doc.downloaded && !doc.outdated) {
	            callout.documentButton.setEnabled(true);
	        } else if(doc != null && doc.downloaded) {
	            callout.documentButton.setEnabled(true);
	            int orange = Color.parseColor("#FFA500");
	            callout.documentButton.setBackgroundColor(orange);
	        } else {
	            callout.documentButton.setEnabled(false);
	            callout.documentButton.setBackgroundColor(-65536);
	        }

	        callout.documentButton.setLayoutParams((LinearLayout.LayoutParams)this.dialog);
	        callout.progressBar.setLayoutParams((LinearLayout.LayoutParams)this.view);
	        // The document, null included, stays on the button as its tag.
	        callout.documentButton.setTag(doc);
			break;
		}
		case 3: {
			MapFragment mapFragment = (MapFragment)this.owner;
	        mapFragment.getClass();
	        Navigation nav = AppState.getInstance().navigation;
	        Point2d point = (Point2d)this.document;
	        // Point2d holds radians. toDegrees gives x as longitude and y as latitude, and
	        // addPoint takes latitude first.
	        nav.addPoint((double)point.toDegrees().getY(), (double)point.toDegrees().getX(), (String)null, -1, true);
	        ProgressDialog progressDialog = (ProgressDialog)this.dialog;
	        MapRedrawTask updater = new MapRedrawTask(mapFragment, progressDialog, 0);
	        ((Handler)this.view).post(updater);
	        break;
		}
		case 4:
			TilePagingListener pagingListener = (TilePagingListener)this.owner;
	        pagingListener.getClass();
	        QuadPagingLayer pagingLayer = (QuadPagingLayer)this.dialog;
	        MaplyTileID mapTileId = (MaplyTileID)this.document;
	        Mbr bounds = pagingLayer.geoBoundsForTile(mapTileId);
	        ArrayList<ScreenMarker> screenMarkers = new ArrayList();
	        ArrayList<ScreenLabel> screenLabels = new ArrayList();
	        // Tile bounds come in radians, and size and width are the tile's height and width in
	        // degrees.
	        double size = Math.abs(Math.toDegrees(bounds.ur.getY()) - Math.toDegrees(bounds.ll.getY()));
	        double width = Math.abs(Math.toDegrees(bounds.ur.getX()) - Math.toDegrees(bounds.ll.getX()));
	        // Rows and columns count half-degree steps. A tile 6° tall gives rows 12 and
	        // skipFactorH 4, so only latCode multiples of 4 (every 2°) are kept. Below about
	        // 2.75°, the factor is at most 1 and every point is kept.
	        int rows = (int)Math.round(size * 2.0);
	        int columns = (int)Math.round(width * 2.0);
	        byte skipFactorV = 3;
	        int skipFactorH = rows / skipFactorV;
	        skipFactorV = 3;
	        int skipFactorW = columns / skipFactorV;
	        WaypointInfo wpInfo = (WaypointInfo)this.view;
	        MapFragment mapFragment = pagingListener.mapFragment;
	        // With null wind data no markers are made, but the tile is still reported loaded
	        // below.
	        if(wpInfo != null) {
	            Iterator<WindInfo> itr = ((ArrayList<WindInfo>)wpInfo.items).iterator();
	            while(itr.hasNext()) {
		            WindInfo wpt = (WindInfo)itr.next();
		            // Codes are in half-degree steps. lonCode 20 is 10° east, and lonCode 700 is
		            // 350 − 360 = −10°. latCode 190 is 95 − 90 = 5°.
		            double lonDegrees = wpt.lonCode < (short)360?(double)wpt.lonCode / 2.0:(double)wpt.lonCode / 2.0 - 360.0D;
		            Point2d location = Point2d.FromDegrees(lonDegrees, (double)wpt.latCode / 2.0 - 90.0D);
		            if(bounds.insideOrOnEdge(location) && (skipFactorH <= 1 || wpt.latCode % skipFactorH == 0) && (skipFactorW <= 1 || wpt.lonCode % skipFactorW == 0)) {
							ScreenMarker sm = new ScreenMarker();
							sm.loc = location;
							// Wind barb icon for the speed rounded to a multiple of 5, cached per step
							int speed = Math.min(wpt.speed, 100);
							// Speeds are clamped to 100 and rounded to the nearest 5: 23 has
							// remainder 3 and becomes 25, while 22 becomes 20.
							int speedRemainder = speed % 5;
							int roundedSpeed;
							if(speedRemainder >= 3) {
								roundedSpeed = 5 - speedRemainder + speed;
							} else {
								roundedSpeed = speed - speedRemainder;
							}
							ArrayList cachedIcons = mapFragment.iconCache.tickSlots;
							// The index runs 0 to 20, so tickSlots must hold at least 21 slots. A
							// null slot means that icon has not been drawn yet.
							int iconIndex = roundedSpeed / 5;
							Bitmap icon = (Bitmap)cachedIcons.get(iconIndex);
							if(icon == null) {
								// roundedSpeed is already a multiple of 5, so knots always equals
								// roundedSpeed.
								int knotsRemainder = roundedSpeed % 5;
								int knots;
								if(knotsRemainder >= 3) {
									knots = 5 - knotsRemainder + roundedSpeed;
								} else {
									knots = roundedSpeed - knotsRemainder;
								}
								// 75 knots splits into 1 pennant (50), leaving 25, which gives 2
								// full barbs and 1 half barb.
								int pennants = knots / 50;
								int rest = knots - pennants * 50;
								int fullBarbs = rest / 10;
								int halfBarbs = (rest - fullBarbs * 10) / 5;
								// Density is truncated to a whole number, e.g. 2.75 becomes 2, and
								// never below 1. The icon is 100 units square on that scale.
								int scale = Math.max(1, (int)AppSettings.getInstance().density);
								int iconSize = scale * 100;
								icon = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
								Canvas canvas = new Canvas(icon);
								Paint paint = new Paint();
								paint.setColor(Color.parseColor("#000000"));
								paint.setStyle(Paint.Style.STROKE);
								paint.setStrokeJoin(Paint.Join.ROUND);
								paint.setStrokeCap(Paint.Cap.ROUND);
								paint.setAntiAlias(true);
								float strokeScale = scale;
								paint.setStrokeWidth(strokeScale * 5.0F);
								Path path = new Path();
								// 5 knots is a staff with one short barb at y 15. 0 knots is a
								// black circle with a thinner magenta circle over it, and an empty
								// path.
								if(knots == 5) {
									float center = scale * 50;
									path.moveTo(center, center);
									path.lineTo(center, scale * 10);
									float barbY = scale * 15;
									path.moveTo(center, barbY);
									path.lineTo(scale * 57, barbY);
								} else if(knots == 0) {
									float center = scale * 50;
									float radius = scale * 5;
									canvas.drawCircle(center, center, radius, paint);
									paint.setColor(Color.parseColor("#FF00FF"));
									paint.setStrokeWidth(strokeScale * 2.0F);
									canvas.drawCircle(center, center, radius, paint);
								} else {
									float center = scale * 50;
									path.moveTo(center, center);
									path.lineTo(center, scale * 10);
									// y walks down the staff from 10, on the 100-unit scale. Each
									// pennant is a triangle out to x 62 and takes 9 units, each
									// full barb a line to x 62 taking 6, and each half barb a line
									// to x 57 taking 6. For 75 knots: pennant from 10 to 16, barbs
									// at 19 and 25, and a half barb at 31.
									int y = 10;
									for(int n = 1; n <= pennants; n++) {
										path.lineTo(scale * 62, (y + 3) * scale);
										path.lineTo(center, (y + 6) * scale);
										y += 9;
										path.moveTo(center, y * scale);
									}
									path.moveTo(center, y * scale);
									for(int n = 1; n <= fullBarbs; n++) {
										path.lineTo(scale * 62, y * scale);
										y += 6;
										path.moveTo(center, y * scale);
									}
									path.moveTo(center, y * scale);
									for(int n = 1; n <= halfBarbs; n++) {
										path.lineTo(scale * 57, y * scale);
										y += 6;
										path.moveTo(center, y * scale);
									}
								}
								// The path is drawn twice: a wide black stroke, then a thinner
								// magenta fill-and-stroke on top, which leaves a black outline and
								// fills the pennant triangles.
								canvas.drawPath(path, paint);
								paint.setColor(Color.parseColor("#FF00FF"));
								paint.setStrokeWidth(strokeScale * 2.0F);
								paint.setStyle(Paint.Style.FILL_AND_STROKE);
								canvas.drawPath(path, paint);
								// The icon is cached in the map fragment, so later markers of the
								// same rounded speed, in this tile or others, reuse it.
								cachedIcons.set(iconIndex, icon);
							}
							sm.image = icon;
							sm.size = new Point2d((double)sm.image.getWidth(), (double)sm.image.getHeight());
							sm.rotation = FileUtils.computeAngle(wpt.heading + 90, false);
							sm.layoutImportance = Float.MAX_VALUE;
							sm.selectable = true;
							sm.userObject = wpt;
		            	screenMarkers.add(sm);

		               ScreenLabel label = new ScreenLabel();
		               label.loc = location;
		               // Positive and zero temperatures get a plus sign, e.g. "+0" or "+12", and
		               // negatives keep their own minus, e.g. "-3".
		               label.text = String.valueOf(wpt.temperature >= 0?"+":"") + wpt.temperature;
		               label.layoutImportance = Float.MAX_VALUE;
		               label.offset = new Point2d((double)(AppSettings.getInstance().density * -5.0F), (double)(AppSettings.getInstance().density * -5.0F));
		               screenLabels.add(label);
		            }
		         }
		    }

	        // Markers and labels are added in pairs, so checking markers covers both. addData ties
	        // the new objects to this tile id.
	        if(screenMarkers.size() != 0) {
	        	// ThreadAny lets the add run on the current worker thread.
	        	pagingLayer.addData(MapFragment.controllerOf(mapFragment).addScreenMarkers(screenMarkers, mapFragment.mapStyles.markerHidden, MaplyBaseController.ThreadMode.ThreadAny), mapTileId);
	        	pagingLayer.addData(MapFragment.mapOf(mapFragment).addScreenLabels(screenLabels, mapFragment.mapStyles.labelMagenta, MaplyBaseController.ThreadMode.ThreadAny), mapTileId);
	        }
	        
	        // Called in every case, including an empty tile or null wind data.
	        pagingLayer.tileDidLoad(mapTileId);
			break;
		default:
			// Kind 5 fetches the path on this thread and posts it as DispatchRunnable kind 9, with
			// the activity and dialog, to the handler held in owner.
			Activity activity = (Activity)this.view;
			String msg = ((Document)document).fetchLocalPath();
			DispatchRunnable postTextRunnable = new DispatchRunnable(msg, activity, (ProgressDialog)this.dialog, 9);
			((Handler)this.owner).post(postTextRunnable);
			break;
		}
    }
}
