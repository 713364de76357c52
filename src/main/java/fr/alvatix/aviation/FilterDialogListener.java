/*
 * Click handler for a two-stage filter dialog, with the stage chosen by mode. In mode 0 it handles
 * the choice of filter kind: it clears both stored filter values, then either saves ALL and
 * refreshes the map markers, or saves TYPE and shows a type list answered by FilterClickListener
 * mode 0, or saves ICON and shows an icon list answered by a new instance of this class in mode 1.
 * Any other mode takes the icon index, stores it as the first value and opens a colour list
 * answered by FilterClickListener mode 1.
 */
package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FilterDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final FrameDecoder filter;
    public final MainActivity activity;

    public FilterDialogListener(FrameDecoder filter, MainActivity activity, int mode) {
        this.mode = mode;
        this.filter = filter;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Dialog d;
        AlertDialog.Builder builder;
        switch (this.mode) {
            case 0:
                // Both values are reset to -1 before a new kind is picked, so an earlier type,
                // icon or colour does not carry over into the new filter.
                this.filter.saveFilterValue(-1, "UW_FILTER_ANNO_VALUE1");
                this.filter.saveFilterValue(-1, "UW_FILTER_ANNO_VALUE2");
                switch (which) {
                    // Listed first, but still matches every which other than 1 and 2, including 0.
                    // Markers are refreshed only when the map fragment exists.
                    default:
                        this.filter.saveFilterType("ALL");
                    {
                        MainActivity mainActivity;
                        if (((MainActivity) this.filter.owner).getMapFragment() != null) {
                            mainActivity = ((MainActivity) this.filter.owner);
                            mainActivity.getMapFragment().updateUwMarkers();
                        }
                        break;
                    }
                    case 1:
                        this.filter.saveFilterType("TYPE");
                        List arrayList = new ArrayList<>();
                        // Type names come from the preferences UW_TYPE_0 to UW_TYPE_4, with string
                        // resources as defaults. A name's position in the list is the index
                        // FilterClickListener receives.
                        arrayList.add(AppSettings.getInstance().prefs.getString("UW_TYPE_0", this.activity.getResources().getString(R.string.gliding)));
                        arrayList.add(AppSettings.getInstance().prefs.getString("UW_TYPE_1", this.activity.getResources().getString(R.string.parachuting)));
                        arrayList.add(AppSettings.getInstance().prefs.getString("UW_TYPE_2", this.activity.getResources().getString(R.string.microlights)));
                        arrayList.add(AppSettings.getInstance().prefs.getString("UW_TYPE_3", this.activity.getResources().getString(R.string.NoMotor)));
                        arrayList.add(AppSettings.getInstance().prefs.getString("UW_TYPE_4", this.activity.getResources().getString(R.string.MicroUlmaDeltaPara)));
                        builder = new AlertDialog.Builder(this.activity);
                        builder.setTitle("Quel type souhaitez-vous afficher ?");
                        builder.setItems((CharSequence[]) arrayList.toArray(new CharSequence[0]), new FilterClickListener(filter, 0));
                        d = builder.create();
                        // Not cancelable, so the user has to pick an entry to close the dialog.
                        d.setCancelable(false);
                        d.show();
                        break;
                    case 2:
                        this.filter.saveFilterType("ICON");
                        List list = Arrays.asList(this.activity.getResources().getStringArray(R.array.UWIconsArray));
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(this.activity);
                        builder2.setTitle("Quelle icône souhaitez-vous afficher ?");
                        builder2.setItems((CharSequence[]) list.toArray(new CharSequence[0]), new FilterDialogListener(filter, this.activity, 1));
                        Dialog dialog2 = builder2.create();
                        dialog2.setCancelable(false);
                        dialog2.show();
                        break;
                }
                break;
            default:
                // which here is the position chosen in the UWIconsArray list shown by the first
                // stage.
                this.filter.saveFilterValue(which, "UW_FILTER_ANNO_VALUE1");
                Context context = this.activity;
                String[] temp = context.getResources().getStringArray(R.array.UWColorsArray);
                List list = new ArrayList<>(Arrays.asList(temp));
                // Added last, so its index equals the length of UWColorsArray; with 5 colours it
                // is index 5.
                list.add("Toutes les couleurs");

                builder = new AlertDialog.Builder(context);
                builder.setTitle("Quelle couleur souhaitez-vous afficher ?");
                builder.setItems((CharSequence[]) list.toArray(new CharSequence[0]), new FilterClickListener(this.filter, 1));

                d = builder.create();
                d.setCancelable(false);
                d.show();
                break;
        }
    }
}
