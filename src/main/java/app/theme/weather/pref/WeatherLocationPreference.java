/*
 * An EditTextPreference for the city setting, plus a static helper that normalises a string.
 */
package app.theme.weather.pref;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * The city preference: the user enters an OpenWeatherMap city id.
 */
public class WeatherLocationPreference extends EditTextPreference {

	public WeatherLocationPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The city id stored under key, or "" (never null) when none is.
	 */
	public static String getLocation(String key) {
		// Example: " 2643743 " gives "2643743"; null and "" both give "".
		return TextUtils.isEmpty(key) ? "" : key.trim();
	}
}
