package fr.alvatix.aviation;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import androidx.core.content.ContextCompat;

/**
 * Base class for application activities. Keeps the screen on and, when the
 * activity is recreated, restores the navigation from the saved state.
 */
public abstract class BaseActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keep the screen turned on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Only the main activity colors the status bar. System bar backgrounds must be drawn and
		// translucency cleared for setStatusBarColor to take effect.
		if (this instanceof MainActivity) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.appThemePrimaryDark));
		}

		// Throws NullPointerException if App.instance is not set yet.
		App.instance.getClass();

		// On recreation the singletons are obtained first so they exist before the navigation is
		// restored.
		if (savedInstanceState != null) {
			// Si une instance existe déjà, fais juste quelques mises à jour
			AppSettings.getInstance();
			AeroDatabase.getInstance();
			SrtmDatabase.getInstance();
			UserDatabase.getInstance();
			AppState.getInstance();
			DocumentationManager.getInstance();
			Egm9615Singleton.getInstance();
			EncryptedStore.getInstance();

			// The saved navigation is loaded only into an empty one, so a navigation still in
			// memory is kept.
			if (AppState.getInstance().navigation.points.size() == 0 && savedInstanceState.getString("NAVIGATION_XML") != null) {
				AppState.getInstance().navigation.setXml(savedInstanceState.getString("NAVIGATION_XML"));
				AppState.getInstance().navigation.aircraft = AppState.getInstance().documentation.findAircraftById(savedInstanceState.getInt("AIRCRAFT_ID"));
				AppState.getInstance().navigation.refresh();
			}
		}
	}
}
