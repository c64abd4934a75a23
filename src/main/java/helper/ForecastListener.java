/*
 * Handles the client's daily-forecast result: it stores the result in the application's
 * WeatherManager, then sets SUCESSED and redraws through finish. Errors take the base class's
 * FAILED path.
 */
package helper;

import android.content.Context;

import app.theme.black.pistol.beforerainstorm.WeatherWidgetProvider.LoadState;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

public class ForecastListener extends WeatherResultListener implements WeatherClient.ForecastWeatherEventListener {

	public ForecastListener(Context ctx) {
		super(ctx);
	}

	@Override
	public void onWeatherRetrieved(WeatherForecast forecast) {
		WeatherManager.getInstance(ctx).setForecast(forecast);
		finish(LoadState.SUCESSED);
	}
}
