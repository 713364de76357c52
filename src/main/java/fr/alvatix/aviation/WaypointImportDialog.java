/*
 * Dialog with seven integer score fields, each with its own plus and minus buttons, plus four team
 * labels, a total field and a label/ICAO pair. adjustScore rewrites one score, then
 * updateScoreColors compares the texts gathered by collectScoreTexts and colors all seven fields.
 * onCreateView assigns every view field, so the score methods must not run before it. While
 * dismissBlocked is true, onDismiss does not pass the dismissal on to the parent class.
 */
package fr.alvatix.aviation;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class WaypointImportDialog extends SizedDialogFragment {
	/**
	 * Assigned in onCreateView. Each label gets a ToggleVisibilityListener holding the plus and
	 * minus buttons of score 2, 5, 6 or 7.
	 */
	public TextView teamOneLabel, teamTwoLabel, teamThreeLabel, teamFourLabel;
	/**
	 * adjustScore parses these texts, so a score text that is not an integer makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public TextView score1, score2, score3, score4, score5, score6, score7, totalView;
	/**
	 * Never assigned within this class; the local TextView named label in onCreateView shadows it.
	 */
	public String label;
	/**
	 * Defaults to false, and nothing in this class sets it.
	 */
	public boolean dismissBlocked = false;


	public WaypointImportDialog() {

	}

	/** Shows all scores in red when two of them are equal, in black otherwise */
	public final void updateScoreColors() {

		// Only visible optional scores take part: scores 1, 3 and 4 always, and 2, 5, 6 and 7 only
		// when VISIBLE.
		ArrayList<String> scores = collectScoreTexts();
		boolean allUnique = true;

		// Compares every ordered pair, so a single duplicate anywhere clears allUnique. With the
		// texts 3, 5, 3 it becomes false.
		for (int i = 0; i < scores.size(); i++) {

			String current = scores.get(i);

			for (int j = 0; j < scores.size(); j++) {
				if(i != j && current.equals(scores.get(j))) {
					allUnique = false;
				}
			}
		}

		// All seven fields are recolored, including hidden ones that were left out of the
		// comparison.
		score1.setTextColor(allUnique ? Color.BLACK : Color.RED);
		score2.setTextColor(allUnique ? Color.BLACK : Color.RED);
		score3.setTextColor(allUnique ? Color.BLACK : Color.RED);
		score4.setTextColor(allUnique ? Color.BLACK : Color.RED);
		score5.setTextColor(allUnique ? Color.BLACK : Color.RED);
		score6.setTextColor(allUnique ? Color.BLACK : Color.RED);
		score7.setTextColor(allUnique ? Color.BLACK : Color.RED);
	}

	/**
	 * Keeps the order of fields 1 to 7. Scores 2, 5, 6 and 7 are skipped unless VISIBLE, so
	 * INVISIBLE and GONE both exclude them.
	 */
	public final ArrayList<String> collectScoreTexts() {

		ArrayList<String> scores = new ArrayList<>();

		scores.add(score1.getText().toString());

		if(score2.getVisibility() == View.VISIBLE) {
			scores.add(score2.getText().toString());
		}

		scores.add(score3.getText().toString());

		scores.add(score4.getText().toString());

		if(score5.getVisibility() == View.VISIBLE) {
			scores.add(score5.getText().toString());
		}

		if(score6.getVisibility() == View.VISIBLE) {
			scores.add(score6.getText().toString());
		}

		if(score7.getVisibility() == View.VISIBLE) {
			scores.add(score7.getText().toString());
		}

		return scores;
	}

	/**
	 * Adds amount to the score paired with the id of v; an id that matches no case leaves target
	 * null, and nothing happens.
	 */
	public final void adjustScore(int amount, View v) {

		TextView target = null;

		switch (v.getId()) {

			case R.id.wpt_import_score_add1:
			case R.id.wpt_import_score_remove1: target = score1; break;

			case R.id.wpt_import_score_add2:
			case R.id.wpt_import_score_remove2: target = score2; break;

			case R.id.wpt_import_score_add3:
			case R.id.wpt_import_score_remove3: target = score3; break;

			case R.id.wpt_import_score_add4:
			case R.id.wpt_import_score_remove4: target = score4; break;

			case R.id.wpt_import_score_add5:
			case R.id.wpt_import_score_remove5: target = score5; break;

			case R.id.wpt_import_score_add6:
			case R.id.wpt_import_score_remove6: target = score6; break;

			case R.id.wpt_import_score_add7:
			case R.id.wpt_import_score_remove7: target = score7; break;
		}

		if(target == null) {
			return;
		}

		// Scores stay at 1 or more: from 1 with amount -1, the result 0 is dropped and the text
		// stays 1.
		int newValue = Integer.parseInt(target.getText().toString()) + amount;

		if(newValue <= 0) {
			return;
		}

		// Locale.US keeps ASCII digits, so the next parseInt can read the text back.
		target.setText(String.format(Locale.US, "%d", newValue));
		// Recolors only after a change has been written; rejected steps return before reaching
		// this line.
		updateScoreColors();
	}


	/**
	 * Creates and populates the dialog window
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		requestNoTitle();

		rootView = inflater.inflate(R.layout.import_score_dialog, container, false);

		Button btnAdd1 = rootView.findViewById(R.id.wpt_import_score_add1);
		Button btnRemove1 = rootView.findViewById(R.id.wpt_import_score_remove1);

		Button btnAdd2 = rootView.findViewById(R.id.wpt_import_score_add2);
		Button btnRemove2 = rootView.findViewById(R.id.wpt_import_score_remove2);

		Button btnAdd3 = rootView.findViewById(R.id.wpt_import_score_add3);
		Button btnRemove3 = rootView.findViewById(R.id.wpt_import_score_remove3);

		Button btnAdd4 = rootView.findViewById(R.id.wpt_import_score_add4);
		Button btnRemove4 = rootView.findViewById(R.id.wpt_import_score_remove4);

		Button btnAdd5 = rootView.findViewById(R.id.wpt_import_score_add5);
		Button btnRemove5 = rootView.findViewById(R.id.wpt_import_score_remove5);

		Button btnAdd6 = rootView.findViewById(R.id.wpt_import_score_add6);
		Button btnRemove6 = rootView.findViewById(R.id.wpt_import_score_remove6);

		Button btnAdd7 = rootView.findViewById(R.id.wpt_import_score_add7);
		Button btnRemove7 = rootView.findViewById(R.id.wpt_import_score_remove7);

		score1 = rootView.findViewById(R.id.wpt_import_score1);
		score2 = rootView.findViewById(R.id.wpt_import_score2);
		score3 = rootView.findViewById(R.id.wpt_import_score3);
		score4 = rootView.findViewById(R.id.wpt_import_score4);
		score5 = rootView.findViewById(R.id.wpt_import_score5);
		score6 = rootView.findViewById(R.id.wpt_import_score6);
		score7 = rootView.findViewById(R.id.wpt_import_score7);

		// All seven plus buttons share one listener built with 0, and all seven minus buttons
		// share one built with 1.
		View.OnClickListener addListener = new StepClickListener(this, 0);
		View.OnClickListener removeListener = new StepClickListener(this, 1);

		btnAdd1.setOnClickListener(addListener);
		btnRemove1.setOnClickListener(removeListener);

		btnAdd2.setOnClickListener(addListener);
		btnRemove2.setOnClickListener(removeListener);

		btnAdd3.setOnClickListener(addListener);
		btnRemove3.setOnClickListener(removeListener);

		btnAdd4.setOnClickListener(addListener);
		btnRemove4.setOnClickListener(removeListener);

		btnAdd5.setOnClickListener(addListener);
		btnRemove5.setOnClickListener(removeListener);

		btnAdd6.setOnClickListener(addListener);
		btnRemove6.setOnClickListener(removeListener);

		btnAdd7.setOnClickListener(addListener);
		btnRemove7.setOnClickListener(removeListener);



		// Each team label is given the plus and minus buttons of one optional score (2, 5, 6 or 7)
		// and an index from 0 to 3.
		teamOneLabel = rootView.findViewById(R.id.wpt_import_team1_label);
		teamOneLabel.setOnClickListener(new ToggleVisibilityListener(this, btnAdd2, btnRemove2, 0));

		teamTwoLabel = rootView.findViewById(R.id.wpt_import_team2_label);
		teamTwoLabel.setOnClickListener(new ToggleVisibilityListener(this, btnAdd5, btnRemove5, 1));

		teamThreeLabel = rootView.findViewById(R.id.wpt_import_team3_label);
		teamThreeLabel.setOnClickListener(new ToggleVisibilityListener(this, btnAdd6, btnRemove6, 2));

		teamFourLabel = rootView.findViewById(R.id.wpt_import_team4_label);
		teamFourLabel.setOnClickListener(new ToggleVisibilityListener(this, btnAdd7, btnRemove7, 3));

		totalView = rootView.findViewById(R.id.wpt_import_total);

		Button btnTotalAdd = rootView.findViewById(R.id.wpt_import_select_add);
		Button btnTotalRem = rootView.findViewById(R.id.wpt_import_select_remove);

		// Unlike the score buttons, both total buttons share one listener built with 2.
		View.OnClickListener totalListener = new StepClickListener(this, 2);
		btnTotalAdd.setOnClickListener(totalListener);
		btnTotalRem.setOnClickListener(totalListener);

		TextView label = rootView.findViewById(R.id.wpt_import_label);
		TextView icao = rootView.findViewById(R.id.wpt_import_icao);
		// The click listener goes on the label view, which also receives the ICAO view.
		label.setOnClickListener(new ActionClickListener3(this, label, icao, 3));

		return rootView;
	}


	@Override
	public final void onDismiss(final DialogInterface dialog) {
		// Returns before super.onDismiss, so the parent's dismissal handling is skipped while the
		// flag is set.
		if(dismissBlocked) {
			return;
		}

		super.onDismiss(dialog);
	}
}
