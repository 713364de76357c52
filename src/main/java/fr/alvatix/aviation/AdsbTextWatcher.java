/*
 * Persists the external source settings typed on the ADS-B screen, each watcher bound by mode to
 * one preference key, and asks the activity to apply them. On each edit afterTextChanged stores
 * the text with a synchronous commit and only then calls AdsbActivity.onExternalSourceChanged, so
 * the activity reads the new value; the other TextWatcher callbacks are empty.
 */
package fr.alvatix.aviation;

import android.text.Editable;
import android.text.TextWatcher;

public final class AdsbTextWatcher implements TextWatcher {
    public final int mode;
    public final AdsbActivity activity;
    public AdsbTextWatcher(AdsbActivity instance, int mode)
    {
        this.mode = mode;
        this.activity = instance;
    }

    @Override
    public final void afterTextChanged(Editable s)
    {
        AdsbActivity instance;
        // Modes 0 and 2 hold integer ports, mode 1 holds the address, and any other value holds
        // the pin code; the address and pin code are stored as strings.
        switch (mode)
        {
            case 0:
            {

                instance = this.activity;

                try {
                    // parseInt throws for text that is not a whole number, such as an empty field
                    // or "12a". The catch then drops the edit, so nothing is stored,
                    // onExternalSourceChanged is not called and the previous port stays.
                    AppSettings.getInstance().prefsEditor.putInt("EXTERNAL_SOURCE_UDP_PORT", Integer.parseInt(s.toString())).commit();
                    AdsbActivity.onExternalSourceChanged(instance);
                }
                catch (Exception ignored)
                {

                }

                return;
            }
            case 1:
            {

                instance = this.activity;

                try {
                    AppSettings.getInstance().prefsEditor.putString("EXTERNAL_SOURCE_TCP_IP", s.toString()).commit();
                    AdsbActivity.onExternalSourceChanged(instance);
                }
                catch (Exception ignored)
                {

                }

                return;
            }
            case 2:
            {

                instance = this.activity;

                try {
                    AppSettings.getInstance().prefsEditor.putInt("EXTERNAL_SOURCE_TCP_PORT", Integer.parseInt(s.toString())).commit();
                    AdsbActivity.onExternalSourceChanged(instance);
                }
                catch (Exception ignored)
                {

                }

                return;
            }
            default:
            {

                instance = this.activity;

                try {
                    AppSettings.getInstance().prefsEditor.putString("EXTERNAL_SOURCE_TCP_PINCODE", s.toString()).commit();
                    AdsbActivity.onExternalSourceChanged(instance);
                }
                catch (Exception ignored)
                {

                }

                return;
            }
        }

    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public final void onTextChanged(CharSequence s, int sstart, int before, int end)
    {
    }

}
