/*
 * Receives the cities the client found for a position and hands the first one's id to
 * WeatherWidgetProvider.loadWeatherForLocation. A null or empty list ends the load as FAILED and
 * redraws.
 */
package helper;

import android.content.Context;

import app.theme.black.pistol.beforerainstorm.WeatherWidgetProvider;
import app.theme.black.pistol.beforerainstorm.WeatherWidgetProvider.LoadState;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.List;

/**
 * Loads the weather of the first city found near the device's location.
 */
public class LocationSearchListener extends WeatherResultListener implements WeatherClient.CityEventListener {

	public LocationSearchListener(Context ctx) {
		super(ctx);
	}

	@Override
	public void onCityListRetrieved(List<City> cities) {
		if (cities != null && !cities.isEmpty()) {
			// This path sets no load state itself; that is left to whatever loadWeatherForLocation
			// does.
			WeatherWidgetProvider.loadWeatherForLocation(ctx, cities.get(0).getId());
		} else {
			finish(LoadState.FAILED);
		}
	}
}
