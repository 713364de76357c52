/*
 * Gesture listener for LogDeNavActivity whose behaviour depends on mode: mode 0 handles the
 * editable switcher cells, and every other mode handles double taps on value and title cells. Long
 * press and double tap open dialogs whose buttons are handled by DialogActionListener2,
 * DialogClickHandler or DialogClickListener2, each given this listener and an action number. A
 * double tap in the other modes can also record a passage time, or toggle the RM_OR_CM or
 * TSV_OR_TAV preference and refresh the tables. onDown, onFling, onScroll, onSingleTapUp,
 * onSingleTapConfirmed and onDoubleTapEvent return true in every mode without acting. The listener
 * reads and sets the activity's altSwitcher, editSwitcher and selectedView fields.
 */
package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

public final class ViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * 0 selects the editable-cell handling; any other value takes the default branches.
     */
    public final int mode;
    public final LogDeNavActivity activity;

    public ViewGestureListener(LogDeNavActivity mainActivity, int mode) {
        super();
        this.mode = mode;
        this.activity = mainActivity;
    }

    /**
     * Returning true claims the down event; if the view hands this result back from onTouchEvent,
     * Android then keeps sending the rest of the gesture, so double taps and long presses can
     * arrive.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return switch (this.mode) {
            default -> true;
        };
    };

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        // Only mode 0 reacts, and only when altSwitcher is set; that switcher is stored as
        // editSwitcher before either dialog opens.
        switch (this.mode) {
            case 0:
                if (this.activity.altSwitcher == null) break;
                this.activity.editSwitcher = this.activity.altSwitcher;

                // For an altitude cell, a numeric input dialog offers one altitude for every
                // segment. DialogActionListener2 action 9 receives the field, and the negative
                // button goes to DialogClickHandler action 1.
                if (this.activity.editSwitcher.getId() == R.id.editableAltitude) {
                    final AlertDialog.Builder alertBuilder =
                            new AlertDialog.Builder(this.activity.editSwitcher.getContext());
                    alertBuilder
                        .setMessage("La saisie ci-dessous permet d'appliquer en une fois, la même altitude sur tous les segments")
                        .setTitle("Altitudes de la navigation");
                    final TextView editAltVfyView = new EditText(this.activity.editSwitcher.getContext());
                    editAltVfyView.setInputType(InputType.TYPE_CLASS_NUMBER);
                    InputMethodManager imm =
                            (InputMethodManager) this.activity.editSwitcher.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) imm.showSoftInput(editAltVfyView, 0);
                    alertBuilder.setView(editAltVfyView);
                    alertBuilder.setPositiveButton(this.activity.getResources().getText(2131755303),
                            new DialogActionListener2(this, 9, editAltVfyView));
                    alertBuilder.setNegativeButton(this.activity.getResources().getText(2131755270),
                            new DialogClickHandler(this, 1));
                    final AlertDialog alert = alertBuilder.create();
                    alert.show();

                } else if (this.activity.editSwitcher.getId() == R.id.editableLabel) {
                    final TextView editFromView = (TextView) this.activity.editSwitcher.findViewWithTag("TEXTVIEW_TAG");
                    final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.activity.editSwitcher.getContext());
                    alertBuilder
                        .setMessage("Supprimer le point \"" + editFromView.getText().toString() + "\" ?")
                        .setTitle(this.activity.getResources().getText(2131755275));
                    alertBuilder.setPositiveButton(this.activity.getResources().getText(2131755306),
                            new DialogClickHandler(this, 2));
                    alertBuilder.setNegativeButton(this.activity.getResources().getText(2131755287),
                            new DialogClickHandler(this, 3));
                    final AlertDialog alert = alertBuilder.create();
                    alert.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float v, float v1) {
        return switch (this.mode) {
            default -> true;
        };
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return switch (this.mode) {
            default -> true;
        };
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
        return switch (this.mode) {
            default -> true;
        };
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return switch (this.mode) {
            default -> true;
        };
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        // editable table (on double-tap event)
        switch (this.mode) {
            // A cell already being edited is committed first, so the previous edit is saved before
            // another cell opens.
            case 0:
                if (this.activity.editSwitcher != null) {
                    this.activity.commitEdit();
                }
                final ViewSwitcher switcher = this.activity.altSwitcher;
                this.activity.editSwitcher = switcher;
                if (switcher != null) {
                    // showNext flips the switcher to its editor. The switcher must hold an
                    // EditText tagged EDITTEXT_TAG and a TextView tagged TEXTVIEW_TAG; the
                    // EditText gets the TextView's text, fully selected and focused, so typing
                    // replaces it.
                    switcher.showNext();
                    final EditText editText = (EditText) this.activity.editSwitcher.findViewWithTag("EDITTEXT_TAG");
                    editText.setText(((TextView) this.activity.editSwitcher.findViewWithTag("TEXTVIEW_TAG")).getText());
                    editText.selectAll();
                    editText.requestFocus();
                    InputMethodManager imm =
                            (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
                // A label cell also opens a chooser with three fields and a resource-text entry;
                // DialogClickHandler action 0 receives the chosen item index, and a touch outside
                // does not dismiss the chooser.
                if (switcher != null && this.activity.altSwitcher.getId() == R.id.editableLabel) {
                    final AlertDialog.Builder alertBuilder =
                            new AlertDialog.Builder(this.activity.altSwitcher.getContext());
                    alertBuilder.setTitle("Editer ... ?");
                    alertBuilder.setItems(new CharSequence[]{"Le nom", "Le recoupement", "La fréquence",
                            this.activity.getResources().getText(2131755270)}, new DialogClickHandler(this, 0));
                    final Dialog dialog = alertBuilder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
                return true;
            default:
                // The other modes act on selectedView's id, so selectedView must be non-null; an
                // id not tested below does nothing.
                if (this.activity.selectedView.getId() == R.id.distanceValue) {

                    // A distance cell asks whether to make this point the current one;
                    // DialogClickListener2 gets action 0 for yes and action 1 for no.
                    final AlertDialog.Builder alertBuilder =
                            new AlertDialog.Builder(this.activity.selectedView.getContext());
                    alertBuilder
                        .setMessage("Sélectionner ce point comme point de navigation courant ?")
                        .setTitle(this.activity.getResources().getText(2131755275));
                    alertBuilder.setPositiveButton(this.activity.getResources().getText(2131755306),
                            new DialogClickListener2(this, 0));
                    alertBuilder.setNegativeButton(this.activity.getResources().getText(2131755287),
                            new DialogClickListener2(this, 1));
                    final AlertDialog alert = alertBuilder.create();
                    alert.show();
                }
                else if (this.activity.selectedView.getId() == R.id.aviationLegDistanceValue) {
                    // The tag must hold the waypoint index as an Integer. The first later waypoint
                    // with an endTime shows the warning and returns, leaving the update to
                    // DialogClickListener2. recordPassageTime runs here only when no later
                    // waypoint has one.
                    final int index = (int) this.activity.selectedView.getTag();
                    // ask before updating if a following point already has a real time
                    for (int i = index + 1; i < AppState.getInstance().navigation.points.size(); i++) {
                        final NavPoint nextNavPoint = AppState.getInstance().navigation.points.get(i);
                        if (nextNavPoint.endTime != null) {

                            final AlertDialog.Builder alertBuilder =
                                    new AlertDialog.Builder(this.activity.selectedView.getContext());
                            alertBuilder
                                .setMessage("Des heures réelles sont définies après ce point. La mise à jour de ce point supprimera les heures réelles suivantes.")
                                .setTitle(this.activity.getResources().getText(2131755275));
                            // Confirming goes to DialogClickListener2 action 2, refusing to action
                            // 3; either way the dialog alone decides what follows.
                            alertBuilder.setPositiveButton(this.activity.getResources().getText(2131755306),
                                    new DialogClickListener2(this, 2));
                            alertBuilder.setNegativeButton(this.activity.getResources().getText(2131755287),
                                    new DialogClickListener2(this, 3));
                            final AlertDialog alert = alertBuilder.create();
                            alert.show();
                            return true;
                        }
                    }
                    this.activity.recordPassageTime();
                }
                // RM / CM
                else if (this.activity.selectedView.getId() == R.id.distanceTitle) {
                    // Toggles between 1 and 2, reading a missing value as 1: the first double tap
                    // stores 2, the next stores 1, and any stored value other than 1 becomes 1.
                    AppSettings.getInstance().prefsEditor.putInt("RM_OR_CM",
                            (AppSettings.getInstance().prefs.getInt("RM_OR_CM", 1) == 1) ? 2 : 1);
                    AppSettings.getInstance().prefsEditor.commit();
                    this.activity.refreshTables();
                }
                // TAV / TSV
                else if (this.activity.selectedView.getId() == R.id.tsvTitle || this.activity.selectedView.getId() == R.id.tavTitle) {
                    AppSettings.getInstance().prefsEditor.putInt("TSV_OR_TAV",
                            (AppSettings.getInstance().prefs.getInt("TSV_OR_TAV", 1) == 1) ? 2 : 1);
                    AppSettings.getInstance().prefsEditor.commit();
                    this.activity.refreshTables();
                }
                break;
        }
        // Every mode reports the double tap as consumed.
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return switch (this.mode) {
            default -> true;
        };
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
        // No mode reacts to a show-press.
        switch (this.mode) {
            default: break;
        }
    }

    private void discardEvent(MotionEvent event) {};
    private void skipEvent(MotionEvent event) {};
    private void ignoreEvent(MotionEvent event) {};
}
