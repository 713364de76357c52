/*
 * Loads a document on this worker thread, then posts a task to the UI handler to show the result.
 * The kind field picks the job. Kind 0 fetches the local path of a given document and posts
 * MapTask kind 0 with its progress dialog and list-item view. Kind 1 finds the document for a map
 * point and posts MapTask kind 2 with two layout params. Any other kind finds the geo document for
 * a chart tile and posts BackgroundTask kind 2. The Object fields are cast in run according to
 * kind, so the constructor arguments must match the kind chosen.
 */
package fr.alvatix.aviation;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;

public final class DocumentLoaderThread extends Thread {
	public final int kind;
	public final Object context;
	public final Object input;
	public final Handler uiHandler;
	public final Object dialog;
	public final Object view;
    
	/**
	 * The argument element is stored as dialog and layoutParams as view. For kind 1 both must be
	 * LinearLayout.LayoutParams. For kind 0 they must be a ProgressDialog and a View, and for
	 * other kinds a Button and a ProgressBar.
	 */
	public DocumentLoaderThread(Object obj, Object obj2, Handler handler, Object element, Object layoutParams, int i) {
		this.kind = i;
		this.context = obj;
		this.input = obj2;
		this.uiHandler = handler;
		this.dialog = element;
		this.view = layoutParams;
	}

    @Override
	public final void run() {
    	switch (this.kind) {
			case 0:
				this.setName("GetDocument");
				Document loadedDoc = (Document)this.input;
	    		// The path lookup runs here, off the UI thread, before posting, and MapTask kind 0
	    		// then reads localPath.
	    		loadedDoc.fetchLocalPath();
		        MapTask task = new MapTask(this, (ProgressDialog) this.dialog, loadedDoc, (View) this.view, 0);
		        this.uiHandler.post(task);
				break;
			case 1:
				this.setName("GetPdf");
	            Document doc = null;
	            // Airports are looked up by icao, and ULM fields and heliports by code. Any other
	            // input type leaves doc null, which MapTask kind 2 shows as a disabled button.
	            if(this.input instanceof AirportInfo) {
	            	doc = DocumentationManager.getInstance().findVacDocument(((AirportInfo)this.input).icao);
	            } else if(this.input instanceof UlmField) {
	            	doc = DocumentationManager.getInstance().findUlmDocument(((UlmField)this.input).code);
	            } else if(this.input instanceof Heliport) {
	            	doc = DocumentationManager.getInstance().findHeliDocument(((Heliport)this.input).code);
	            } else if(this.input instanceof CustomWaypoint) {
	            	DocumentationManager manager = DocumentationManager.getInstance();
	            	String name = ((CustomWaypoint)this.input).name;
	            	// First document of a type 10 category whose name appears in the waypoint name
	            	search:
	            	for(DocumentListLoader category : (ArrayList<DocumentListLoader>) manager.items) {
	            		if(category.type == 10) {
	            			for(Object item : category.items) {
	            				Document candidate = (Document)item;
	            				// The match is a case-insensitive substring test: a waypoint named
	            				// "Lac Bleu Nord" matches a file "bleu.kml", because "bleu"
	            				// appears in its name.
	            				if(name.toLowerCase().contains(FileUtils.getFileNameWithoutExtension(candidate.getFileName()).toLowerCase())) {
	            					candidate.fetchLocalPath();
	            					doc = candidate;
	            					break search;
	            				}
	            			}
	            		}
	            	}
	            }
	            
	            MapTask task1 = new MapTask(this, doc, (LinearLayout.LayoutParams) this.dialog, (LinearLayout.LayoutParams) this.view);
	            this.uiHandler.post(task1);
				break;
			default:
				ChartTile tile = (ChartTile)this.input;
	    		this.setName(tile.fileName());
	    		Document matchingDoc = DocumentationManager.getInstance().findGeoVacDocument(tile, true);
	            // The button and progress bar come from the dialog and view fields.
	            BackgroundTask bgTask = new BackgroundTask(this, matchingDoc, (Button) this.dialog, tile, (ProgressBar) this.view, 2);
	            this.uiHandler.post(bgTask);
    	}
            
    }
}
