/*
 * Sorts a condition id into one of nine groups. The group index picks the icon here and the text
 * in WeatherTextMapper, so both arrays must keep the same order.
 */
package helper;

import app.theme.black.pistol.beforerainstorm.R;

/**
 * Maps an OpenWeatherMap condition id to its icon. The grouping is shared with WeatherTextMapper.
 */
public class WeatherIconMapper {

	private static final int[] ICONS = { R.drawable.weather_thunder, R.drawable.weather_drizzle, R.drawable.weather_rain,
			R.drawable.weather_snow, R.drawable.weather_mist, R.drawable.weather_clear, R.drawable.weather_partly,
			R.drawable.weather_cloudy, R.drawable.weather_unknown };

	/**
	 * The condition group of an id: 0 thunderstorm, 1 drizzle, 2 rain, 3 snow, 4 mist, 5 clear,
	 * 6 partly cloudy, 7 cloudy, 8 any other id.
	 */
	static int group(int weatherId) {
		if (weatherId >= 200 && weatherId < 400) {
			// Example: 211 gives 2 - 2 = 0, thunder; 301 gives 1, drizzle. Ids 400 to 499 fall
			// through to 8.
			return weatherId / 100 - 2;
		} else if (weatherId >= 500 && weatherId < 800) {
			// Example: 502 gives 2, rain; 601 gives 3, snow; 741 gives 4, mist.
			return weatherId / 100 - 3;
		} else if (weatherId == 800) {
			return 5;
		} else if (weatherId == 801 || weatherId == 802) {
			return 6;
		} else if (weatherId == 803 || weatherId == 804) {
			return 7;
		}
		return 8;
	}

	public static int getIconRes(String condition, int weatherId) {
		return ICONS[group(weatherId)];
	}
}
