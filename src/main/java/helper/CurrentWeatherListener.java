/*
 * Handles the client's current-weather result: it stores the result in the application's
 * WeatherManager, then sets SUCESSED and redraws through finish. Errors take the base class's
 * FAILED path.
 */
package helper;

import android.content.Context;

import app.theme.black.pistol.beforerainstorm.WeatherWidgetProvider.LoadState;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;

public class CurrentWeatherListener extends WeatherResultListener implements WeatherClient.WeatherEventListener {

	public CurrentWeatherListener(Context ctx) {
		super(ctx);
	}

	@Override
	public void onWeatherRetrieved(CurrentWeather weather) {
		WeatherManager.getInstance(ctx).setCurrentWeather(weather);
		finish(LoadState.SUCESSED);
	}
}
