/*
 * Writes the text of a settings field, after each edit, to the shared preferences or to the
 * current navigation; mode picks the target. Only afterTextChanged does any work; the other
 * TextWatcher callbacks are empty.
 */
package fr.alvatix.aviation;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * mode selects the target: 0 and 1 are the numeric horizontal and vertical options, 2 the
 * navigation title, 3 NAV_EMAIL, 4 the METAR station, any other value the TAF station.
 */
public final class SettingsTextWatcher implements TextWatcher {
    public final int mode;
    public SettingsTextWatcher(int mode)
    {
        this.mode = mode;
    }

    @Override
    public final void afterTextChanged(Editable s)
    {
        switch (this.mode)
        {
            case 0:
            {


                try {
                    // parseInt throws on empty or non-numeric text, such as "" while the field is
                    // being cleared. The exception is ignored, so the previously stored number
                    // stays until a valid integer is typed.
                    AppSettings.getInstance().prefsEditor.putInt("EXTERNAL_SOURCE_OPTION_HORI", Integer.parseInt(s.toString())).commit();


                }
                catch (Exception ignored)
                {

                }

                return;
            }
            case 1:
            {


                try {
                    AppSettings.getInstance().prefsEditor.putInt("EXTERNAL_SOURCE_OPTION_VERT", Integer.parseInt(s.toString())).commit();


                }
                catch (Exception ignored)
                {

                }

                return;
            }
            case 2:
            {


                // Kept only in the navigation; this watcher does not write it to preferences.
                AppState.getInstance().navigation.title = s.toString();

                return;
            }
            case 3:
            {


                // Unlike the numeric cases, there is no parsing and no catch here. Any text,
                // including an empty string, is stored, and commit writes it synchronously.
                AppSettings.getInstance().prefsEditor.putString("NAV_EMAIL", s.toString());
                AppSettings.getInstance().prefsEditor.commit();

                return;
            }
            case 4:
            {


                AppSettings.getInstance().prefsEditor.putString("MA_STATION_METAR", s.toString());
                AppSettings.getInstance().prefsEditor.commit();

                return;
            }
            default:
            {


                AppSettings.getInstance().prefsEditor.putString("MA_STATION_TAF", s.toString());
                AppSettings.getInstance().prefsEditor.commit();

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
