/*
 * Opens one of four long-press dialogs chosen by kind, casting the host to the screen that kind
 * belongs to: a sort choice for the document explorer, a sync reset prompt on the login view, a
 * rename box for a custom points tab, or a confirmation to force a database re-download in
 * settings. Each dialog hands the user's answer to a separate listener, so this class only builds
 * and shows them. Every kind above 2 falls to the settings case.
 */
package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class OptionLongClickListener implements View.OnLongClickListener {
    public final KeyEvent.Callback host;
    public final int kind;

    public OptionLongClickListener(KeyEvent.Callback callback, int i) {
        this.kind = i;
        this.host = callback;
    }

    @Override
    public final boolean onLongClick(View view) {
        KeyEvent.Callback callback = this.host;
        AlertDialog.Builder builder;
        switch (this.kind) {
            case 0:
                // The cast throws if the host given with kind 0 is not an ExploDocActivity; kinds
                // 1 to 3 need the same pairing with their own screens.
                ExploDocActivity exploDocActivity = (ExploDocActivity) callback;
                builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle(exploDocActivity.getResources().getText(R.string.menu_sort));
                // setItems reports the chosen position to the listener: 0 and 1 are the two sort
                // orders, 2 is cancel.
                builder.setItems(new CharSequence[]{"Par date de début", "Par dernière publication", exploDocActivity.getResources().getText(R.string.dialog_item_cancel)}, new ExploDocDialogListener(exploDocActivity, 1));
                builder.create().show();
                return true;
            case 1:
                LoginView loginView = (LoginView) callback;
                AlertDialog.Builder builder2 = new AlertDialog.Builder(loginView.getContext());
                builder2.setTitle("Réinitialiser la synchronisation (à utiliser uniquement dans le cadre d'un support technique avec l'équipe de SDVFR) ?");
                builder2.setItems(new CharSequence[]{"Navigations & Avions", loginView.getResources().getText(R.string.dialog_item_cancel)}, new DialogActionListener(0, loginView));
                builder2.create().show();
                return true;
            case 2:
                ManageUWActivity manageUWActivity = (ManageUWActivity) callback;
                builder = new AlertDialog.Builder(view.getContext());
                builder.setMessage("Personnalisez le titre de cet onglet de points personnalisés").setTitle("Nom du type de points personnalisés");
                EditText editText = new EditText(view.getContext());
                // Input type 1 is TYPE_CLASS_TEXT, and the length filter caps the name at 20
                // characters.
                editText.setInputType(1);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                // The keyboard is requested before the dialog shows, and the request is skipped
                // when the service lookup returns null.
                InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService("input_method");
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(editText, 0);
                }
                builder.setView(editText);
                // The long-pressed view travels with the text field to the OK listener.
                builder.setPositiveButton(manageUWActivity.getResources().getText(R.string.dialog_button_ok), new DialogActionListener2(editText, 11, view));
                builder.setNegativeButton(manageUWActivity.getResources().getText(R.string.dialog_item_cancel), new DialogClickListener3(29));
                builder.create().show();
                return true;
            default:
                int i3 = SettingsActivity.DEFAULT_VALUE;
                SettingsActivity settingsActivity = (SettingsActivity) callback;
                builder = new AlertDialog.Builder(settingsActivity);
                builder.setMessage("Le raccourci que vous venez d'utiliser permet de forcer un re-téléchargement de la base de données de SDVFR au prochain démarrage de l'application, ceci en particulier, lors de la correction de placements de cartes VAC. Confirmez-vous cette action ?").setTitle(settingsActivity.getResources().getText(R.string.app_name));
                builder.setPositiveButton(settingsActivity.getResources().getText(R.string.dialog_button_yes), new DialogButtonClickListener(3));
                builder.setNegativeButton(settingsActivity.getResources().getText(R.string.dialog_button_no), new DialogButtonClickListener(4));
                builder.create().show();
                // Unlike the other cases this returns false, marking the long press as not
                // consumed.
                return false;
        }
    }
}
