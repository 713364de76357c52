/*
 * Toggles the visibility of a team's two buttons and its score view in a WaypointImportDialog.
 * Mode 0, 1 and 2 pick the first three team labels, and any other value picks the fourth. Each
 * label's tag records the state, "1" for shown and "0" for hidden, and every toggle ends by asking
 * the dialog to update its score colors.
 */
package fr.alvatix.aviation;

import android.view.View;
import android.widget.Button;

public final class ToggleVisibilityListener implements View.OnClickListener {
    public final int mode;
    public final WaypointImportDialog panel;
    public final Button button;
    public final Button button2;

    public ToggleVisibilityListener(WaypointImportDialog layout, Button button, Button button2, int type) {
        this.mode = type;
        this.panel = layout;
        this.button = button;
        this.button2 = button2;
    }

    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                WaypointImportDialog d = this.panel;
                // Only a non-null tag other than "1" shows the controls. A null tag falls to the
                // hide branch, so the first click on an untagged label hides them and sets "0",
                // and the next click shows them.
                if (d.teamOneLabel.getTag() != null && !d.teamOneLabel.getTag().equals("1")) {
                    // 0 is View.VISIBLE. The hide branch uses 4, View.INVISIBLE, which keeps the
                    // space the views take in the layout.
                    this.button.setVisibility(0);
                    this.button2.setVisibility(0);
                    d.score2.setVisibility(0);
                    d.teamOneLabel.setTag("1");
                } else {
                    this.button.setVisibility(4);
                    this.button2.setVisibility(4);
                    d.score2.setVisibility(4);
                    d.teamOneLabel.setTag("0");
                }
                d.updateScoreColors();
                break;
            }
            case 1: {
                WaypointImportDialog d = this.panel;
                // Same toggle as mode 0, for the second team label and score5.
                if (d.teamTwoLabel.getTag() != null && !d.teamTwoLabel.getTag().equals("1")) {
                    this.button.setVisibility(0);
                    this.button2.setVisibility(0);
                    d.score5.setVisibility(0);
                    d.teamTwoLabel.setTag("1");
                } else {
                    this.button.setVisibility(4);
                    this.button2.setVisibility(4);
                    d.score5.setVisibility(4);
                    d.teamTwoLabel.setTag("0");
                }
                d.updateScoreColors();
                break;
            }

            case 2: {
                WaypointImportDialog d = this.panel;
                // Same toggle, for the third team label and score6.
                if (d.teamThreeLabel.getTag() != null && !d.teamThreeLabel.getTag().equals("1")) {
                    this.button.setVisibility(0);
                    this.button2.setVisibility(0);
                    d.score6.setVisibility(0);
                    d.teamThreeLabel.setTag("1");
                } else {
                    this.button.setVisibility(4);
                    this.button2.setVisibility(4);
                    d.score6.setVisibility(4);
                    d.teamThreeLabel.setTag("0");
                }
                d.updateScoreColors();
                break;
            }
            default: {
                WaypointImportDialog d = this.panel;
                // Same toggle, for the fourth team label and score7.
                if (d.teamFourLabel.getTag() != null && !d.teamFourLabel.getTag().equals("1")) {
                    this.button.setVisibility(0);
                    this.button2.setVisibility(0);
                    d.score7.setVisibility(0);
                    d.teamFourLabel.setTag("1");
                } else {
                    this.button.setVisibility(4);
                    this.button2.setVisibility(4);
                    d.score7.setVisibility(4);
                    d.teamFourLabel.setTag("0");
                }
                d.updateScoreColors();
                break;
            }
        }
    }
}
