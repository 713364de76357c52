/*
 * Builds a map callout bubble from a layout, keeps handles to its text fields, buttons, progress
 * bar and button row, and takes it off its parent on request. The view is inflated against the
 * parent but not attached, so the caller must add calloutView itself before remove() has anything
 * to take off. loadDocument collapses the document button, sizes the spinner, and starts a
 * background thread that gets those layout parameters and a handler made on the calling thread.
 */
package fr.alvatix.aviation;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class Callout {
    public final MainActivity activity;
    public final ImageButton firstButton;
    public final LinearLayout buttonRow;
    public final ImageButton secondButton;
    public final View calloutView;
    public final ImageButton thirdButton;
    public final ImageButton documentButton;
    public final ProgressBar progressBar;
    public final ViewGroup parent;
    public final TextView subtitleText;
    public final TextView titleText;

    public Callout(ViewGroup viewGroup) {
        this.parent = viewGroup;
        this.calloutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.callout, viewGroup, false);
        // The string tag marks the bubble so it can be found among the parent's children with
        // findViewWithTag.
        this.calloutView.setTag("CALLOUT");
        this.titleText = (TextView) this.calloutView.findViewById(R.id.callout_data);
        this.subtitleText = (TextView) this.calloutView.findViewById(R.id.callout_data_2);
        this.firstButton = (ImageButton) this.calloutView.findViewById(R.id.callout_waypoint);
        this.secondButton = (ImageButton) this.calloutView.findViewById(R.id.callout_info);
        this.thirdButton = (ImageButton) this.calloutView.findViewById(R.id.callout_window);
        this.documentButton = (ImageButton) this.calloutView.findViewById(R.id.callout_location);
        this.progressBar = (ProgressBar) this.calloutView.findViewById(R.id.callout_progress_bar);
        this.buttonRow = (LinearLayout) this.calloutView.findViewById(R.id.callout_buttons);
        // The cast needs the context to be a MainActivity; any other context throws
        // ClassCastException here.
        this.activity = (MainActivity) this.calloutView.getContext();
    }

    public final void remove() {
        this.parent.removeView(this.calloutView);
    }

    /** Hides the document button and loads the document in the background. */
    public final void loadDocument(Object obj) {
        // Zero width and height collapse the document button; the same object is also handed to
        // the thread.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
        // The spinner is 30 dp square, centred (gravity 17 is CENTER), with a 10 dp top margin.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((int) FileUtils.dpToPx(30.0f, this.calloutView.getContext()), (int) FileUtils.dpToPx(30.0f, this.calloutView.getContext()));
        layoutParams2.gravity = 17;
        layoutParams2.topMargin = (int) FileUtils.dpToPx(10.0f, this.calloutView.getContext());
        // -2 is WRAP_CONTENT; these centred parameters, with the same 10 dp margin, are passed to
        // the thread alongside the collapsed ones.
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams3.gravity = 17;
        layoutParams3.topMargin = (int) FileUtils.dpToPx(10.0f, this.calloutView.getContext());
        this.progressBar.setLayoutParams(layoutParams2);
        this.documentButton.setLayoutParams(layoutParams);
        new DocumentLoaderThread(this, obj, new Handler(), layoutParams3, layoutParams, 1).start();
        this.documentButton.setOnClickListener(new InfoWindowClickListener(this, 3));
    }
}
