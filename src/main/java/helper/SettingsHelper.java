/*
 * Reads the settings the widget draws with from Settings.System, where WeatherActivity writes each
 * preference's string value under its preference key. Also holds the temperature conversion and
 * the location-provider check.
 */
package helper;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Reads the widget's settings, which WeatherActivity copies into Settings.System under the keys of
 * its preferences.
 */
public class SettingsHelper {

	public static final String KEY_LOCATION = "weather_location";
	/** The same key as R.string.pref_key_temp_unit. */
	public static final String KEY_TEMP_UNIT = "weather_temp_unit";

	public static String getLocationKey(ContentResolver cr) {
		// null when nothing has been stored under the key.
		return Settings.System.getString(cr, KEY_LOCATION);
	}

	/**
	 * "C" or "F"; "F" when unset.
	 */
	public static String getTempUnit(ContentResolver cr) {
		String unit = Settings.System.getString(cr, KEY_TEMP_UNIT);
		return (unit == null) ? "F" : unit;
	}

	/**
	 * Temperatures arrive in °F. Example: 70 gives 21 when celsius is true, 70 otherwise.
	 */
	public static int formatTemp(int fahrenheit, boolean celsius) {
		// The subtraction and multiplication are done in int before the division by 9.0f. Example:
		// -2 gives -34 * 5 = -170, and -170 / 9 = -18.9, which rounds to -19.
		return celsius ? Math.round((fahrenheit - 32) * 5 / 9.0f) : fahrenheit;
	}

	/**
	 * The name of an enabled location provider that holds a last known location, or null if none does.
	 */
	public static String getLastLocation(Context ctx) {
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		// Providers are tried in the order LocationManager lists them. The first one with a cached
		// location wins, and no new fix is requested.
		for (String provider : lm.getProviders(true)) {
			if (lm.getLastKnownLocation(provider) != null) {
				return provider;
			}
		}
		return null;
	}
}
