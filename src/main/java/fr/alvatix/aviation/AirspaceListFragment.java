/*
 * Shows the airspace zones currently selected in the app-wide state as a scrollable list inside a
 * sized dialog. Each row is built from the airspace_item layout. It shows a title, a class, the
 * two vertical limits, radio frequencies and three optional notes. SUPAIP zones also get a
 * document link. rebuildList sorts the zones, fills the optional summary view and replaces every
 * row. It runs once from onCreateView and again on each configuration change, so the
 * orientation-dependent choices are made again after rotation.
 */
package fr.alvatix.aviation;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AirspaceListFragment  extends SizedDialogFragment  {
    /**
     * When false, the summary view and the per-row document buttons are hidden. It must be set
     * before the view is created, because onCreateView builds the list at once.
     */
    public boolean editable = true;
    public void rebuildList() {
        // zones sorted by their lower limit
        ArrayList<AirspaceZone> espaces = new ArrayList<>();
        // Insertion sort: each zone goes before the first entry with a strictly greater lower
        // limit, so equal limits keep their selection order; limits 3000, 1000, 3000 end as 1000,
        // 3000 (first), 3000 (second).
        int index, i;
        for (AirspaceZone zone: (AppState.getInstance()).selectedAirspaces) {
            index = espaces.size();
            for (i = 0; i < espaces.size(); ++i) {
                if (espaces.get(i).lowerLimitFeet() > zone.lowerLimitFeet()) {
                    index = i;
                    break;
                }
            }
            espaces.add(index, zone);
        }

        InfoWindowEspacesView infoWindowEspacesView = (InfoWindowEspacesView)rootView.findViewById(R.id.infoWindowEspacesView);

        // The summary view is shown only for an editable list that is in portrait or on a tablet;
        // in every other case it is hidden.
        if (editable && (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || FileUtils.isTablet(this.getContext()))) {
            infoWindowEspacesView.setEspaces(espaces);
            infoWindowEspacesView.setVisibility(View.VISIBLE);
        }else {
            infoWindowEspacesView.setVisibility(View.GONE);
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        LinearLayout espacesLayout = (LinearLayout) rootView.findViewById(R.id.espacesLayout);
        espacesLayout.removeAllViews();
        int ceilingValue;

        // A single listener instance serves every row, so each button carries its zone as the tag
        // set below.
        ActionClickListener2 actionClickListener = new ActionClickListener2(10, this);
        for(AirspaceZone zone: espaces) {
            View contentView = inflater.inflate(R.layout.airspace_item, null);

            TextView textView = (TextView) contentView.findViewById(R.id.titleText);
            // Title is name and subName, plus " PARTIE x" unless unitSymbol is ".", plus " (RTBA)"
            // when rtbaFlag is non-empty; for example name "R 45", subName "A", symbol "2" gives
            // "R 45 A PARTIE 2".
            textView.setText(zone.name + " " + zone.subName + (!zone.unitSymbol.equals(".") ? " PARTIE " + zone.unitSymbol : "") + (!zone.rtbaFlag.equals("") ? " (RTBA)" : ""));

            ImageButton imageButton = (ImageButton) contentView.findViewById(R.id.loadDocButton);
            if (editable) {
                imageButton.setVisibility(View.VISIBLE);
                imageButton.setTag(zone);
                imageButton.setOnClickListener(actionClickListener);
            }else {
                imageButton.setVisibility(View.GONE);
            }

            textView = (TextView) contentView.findViewById(R.id.classText);
            if(!zone.prefix.equals("")) {
                textView.setText("CLASSE " + zone.prefix);
            }else  {
                textView.setVisibility(View.GONE);
            }

            textView = (TextView) contentView.findViewById(R.id.ceilingText);
            // For a flight level, %03d pads to three digits, so lowerValue 65 prints FL065; a
            // nonzero AGL value appends text such as " / 1000 ft ASFC".
            switch (zone.lowerUnit) {
                case "FL":
                    ceilingValue = zone.lowerValue;
                    textView.setText(String.format(Locale.US, "PLAFOND : FL%03d%s", ceilingValue, (zone.lowerAglValue != 0 ? " / " + zone.lowerAglValue + " ft ASFC" : "")));
                    break;
                case "UNL":
                    textView.setText("PLAFOND : ILLIMTE" + (zone.lowerAglValue != 0 ? " / " + zone.lowerAglValue + " ft ASFC" : ""));
                    break;
                default:
                    textView.setText("PLAFOND : " + zone.lowerValue + " " + zone.lowerUnit + (zone.lowerAglValue != 0 ? " / " + zone.lowerAglValue + " ft ASFC" : ""));
                    break;
            }
            textView = (TextView) contentView.findViewById(R.id.floorText);
            // Same formatting for the upper limit, with SFC shown as SURFACE instead of UNL as
            // unlimited.
            switch (zone.upperUnit) {
                case "FL":
                    ceilingValue = zone.upperValue;
                    textView.setText(String.format(Locale.US, "PLANCHER : FL%03d%s", ceilingValue, (zone.upperAglValue != 0 ? " / " + zone.upperAglValue + " ft ASFC" : "")));
                    break;
                case "SFC":
                    textView.setText("PLANCHER : SURFACE" + (zone.upperAglValue != 0 ? " / " + zone.upperAglValue + " ft ASFC" : ""));
                    break;
                default:
                    textView.setText("PLANCHER : " + zone.upperValue + " " + zone.upperUnit + (zone.upperAglValue != 0 ? " / " + zone.upperAglValue + " ft ASFC" : ""));
                    break;
            }
            TextView trafficTitle = (TextView) contentView.findViewById(R.id.trafiicTitleText);
            TextView trafficText = (TextView) contentView.findViewById(R.id.trafficSensText);
            // The list comes back untyped and is cast to RouteLabel. Each entry becomes one "title
            // - label" line, and trim drops the final newline.
            List<?> frequencies = zone.queryFrequencies(true);

            if (frequencies.size() != 0) {
                StringBuilder trafficSens = new StringBuilder();

                for (RouteLabel odf : (List<RouteLabel>) frequencies) {
                    trafficSens.append(odf.title + " - " + odf.buildLabel());
                    trafficSens.append("\n");
                }
                trafficText.setText(trafficSens.toString().trim());
            }else {
                trafficTitle.setVisibility(View.GONE);
                trafficText.setVisibility(View.GONE);
            }
            TextView noteTitle = (TextView) contentView.findViewById(R.id.noteTitleText);
            TextView noteText = (TextView) contentView.findViewById(R.id.noteText);
            // This pattern repeats three times: an empty field sets the section title from a
            // resource and hides the body; otherwise the body shows the field text.
            if (zone.label.equals("")) {
                noteTitle.setText(this.getResources().getText(R.string.remark_title));
                noteText.setVisibility(View.GONE);
            }else {
                noteText.setText(zone.label);
            }
            noteTitle = (TextView) contentView.findViewById(R.id.usageTitleText);
            noteText = (TextView) contentView.findViewById(R.id.usageNoteText);
            if (zone.frequencyFilter.equals("")) {
                noteTitle.setText(this.getResources().getText(R.string.usage_title));
                noteText.setVisibility(View.GONE);
            }else {
                noteText.setText(zone.frequencyFilter);
            }
            noteTitle = (TextView) contentView.findViewById(R.id.airspaceNoteTitleText);
            noteText = (TextView) contentView.findViewById(R.id.airspaceNoteText);
            if (zone.details.equals("")) {
                noteTitle.setText(this.getResources().getText(R.string.airspace_note_title));
                noteText.setVisibility(View.GONE);
            }else {
                noteText.setText(zone.details);
            }
            // For SUPAIP zones the subName is used as a year code. When a document matches, the
            // download button appears, and the airspace-note body, which noteText still points to,
            // is overwritten with the reference and title.
            if (zone.name.equals("SUPAIP")) {
                Document doc = DocumentationManager.getInstance().findDocumentByYearCode(zone.subName);
                if (doc != null) {
                    imageButton = (ImageButton) contentView.findViewById(R.id.downloadDocButton);
                    imageButton.setVisibility(View.VISIBLE);
                    noteText.setText(doc.reference + "\n" + doc.title);
                    imageButton.setOnClickListener(new ActionClickListener((AirspaceListFragment) this, 1, doc));
                }
            }
            espacesLayout.addView(contentView);
        }
    }
    /**
     * Rebuilding here re-evaluates the portrait or tablet check after a rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        rebuildList();
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        requestNoTitle();
        // rootView must be assigned before rebuildList, which looks up every view through it.
        rootView = inflater.inflate(R.layout.airspace_info_fragment, container, false);
        rebuildList();
        return rootView;
    }

}
