/*
 * Shows the preference screen and, while it is resumed, listens to its SharedPreferences. Every
 * change is copied as a string into Settings.System under the same key and then starts a full
 * weather fetch.
 */
package app.theme.black.pistol.beforerainstorm;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.provider.Settings;

/**
 * The settings screen the widget opens: the city and the temperature unit. A change is copied into
 * Settings.System, where the widget reads it, and the widget reloads.
 */
public class WeatherActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		// Unregistered before super.onPause, so no change is copied while the screen is paused.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		// getString throws ClassCastException for a preference stored as something other than a
		// string, such as a checkbox. The city and unit preferences both store strings.
		Settings.System.putString(getContentResolver(), key, sp.getString(key, null));
		WeatherUpdateService.fetchAll(this);
	}
}
