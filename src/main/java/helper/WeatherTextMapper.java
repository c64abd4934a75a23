/*
 * Picks the text resource for a condition id through WeatherIconMapper.group, so a text and its
 * icon always come from the same group index.
 */
package helper;

import app.theme.black.pistol.beforerainstorm.R;

/**
 * Maps an OpenWeatherMap condition id to the app's text for it, grouped as WeatherIconMapper does.
 */
public class WeatherTextMapper {

	private static final int[] TEXTS = { R.string.condition_thunder, R.string.condition_drizzle, R.string.condition_rain,
			R.string.condition_snow, R.string.condition_mist, R.string.condition_clear, R.string.condition_partly,
			R.string.condition_cloudy, R.string.condition_unknown };

	public static int getTextRes(String condition, int weatherId) {
		// TEXTS must stay in the same order as ICONS; for example, 741 gives group 4 in both.
		return TEXTS[WeatherIconMapper.group(weatherId)];
	}
}
