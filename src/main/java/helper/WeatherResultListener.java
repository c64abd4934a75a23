/*
 * Base for the weather client's listeners. Each listener holds a context, and on a result or any
 * error it ends through finish, which records the load state and then pushes the widget's views.
 */
package helper;

import android.content.Context;

import app.theme.black.pistol.beforerainstorm.WeatherWidgetProvider;
import app.theme.black.pistol.beforerainstorm.WeatherWidgetProvider.LoadState;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;

/**
 * The part the weather listeners share: each result or error sets the load state and redraws.
 */
abstract class WeatherResultListener implements WeatherClient.WeatherClientListener {

	protected final Context ctx;

	WeatherResultListener(Context ctx) {
		this.ctx = ctx;
	}

	protected void finish(LoadState state) {
		WeatherWidgetProvider.setLoadState(state);
		WeatherWidgetProvider.pushCurrentViews(ctx);
	}

	@Override
	public void onWeatherError(WeatherLibException e) {
		finish(LoadState.FAILED);
	}

	@Override
	public void onConnectionError(Throwable t) {
		// Connection errors and library errors alike end as FAILED, with no retry.
		finish(LoadState.FAILED);
	}
}
