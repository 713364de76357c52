/*
 * Dialog fragment without a title that inflates a layout with a contact button and two quote
 * buttons, the quote buttons wired to QuoteActionListener with indexes 0 and 1. When the dialog is
 * dismissed, it clears the padding of the first child of the host activity's scroll view, so the
 * host must be a DevisActivity that contains that ScrollView.
 */
package fr.alvatix.aviation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

public class DevisDialogFragment extends SizedDialogFragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requestNoTitle();
        rootView = inflater.inflate(R.layout.dialog_devis_action, container, false);
        View contactButton = (Button) rootView.findViewById(R.id.contactDevisBtn);
        // The contact listener receives both the fragment and the clicked button itself.
        contactButton.setOnClickListener(new ActionClickListener(this, 0, contactButton));
        ((Button) rootView.findViewById(R.id.devisAbsenceBtn)).setOnClickListener(new QuoteActionListener(this, 0));
        ((Button) rootView.findViewById(R.id.devisTitrageBtn)).setOnClickListener(new QuoteActionListener(this, 1));
        return rootView;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        View vScrollView = ((DevisActivity) getActivity()).findViewById(R.id.frm_devis_pdf);
        ((ScrollView) vScrollView).getChildAt(0).setPadding(0, 0, 0, 0);
    }
}
