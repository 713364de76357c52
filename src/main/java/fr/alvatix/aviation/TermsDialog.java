/*
 * Dialog that blocks the back button until the stored CGU_SDVFR preference equals 2; before that,
 * pressing back shows an alert asking the user to accept the terms instead of closing.
 */
package fr.alvatix.aviation;

import android.app.Dialog;

public final class TermsDialog extends Dialog {
    public final NotamDialogFragment fragment;

    public TermsDialog(NotamDialogFragment fragment, androidx.fragment.app.FragmentActivity context, int theme) {
        super(context, theme);
        this.fragment = fragment;
    }

    @Override
    public final void onBackPressed() {
        if (AppSettings.getInstance().prefs.getInt("CGU_SDVFR", -1) != 2) {
            FileUtils.showAlert(2131755305, fragment.getActivity(), "Vous devez accepter les conditions générales d'utilisation de SDVFR.");
        } else {
            super.onBackPressed();
        }
    }
}
