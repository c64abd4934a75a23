/*
 * Shares one WeatherClient, its WeatherConfig, and the latest current weather and forecast among
 * all callers, tied to the application context. The listeners store each result through the
 * setters, and other code reads it back through the getters. getClient builds the client lazily on
 * first use, passing it this same config object.
 */
package helper;

import android.content.Context;

import com.survivingwithandroid.weather.lib.StandardHttpClient;
import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.WeatherProviderInstantiationException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.provider.openweathermap.OpenweathermapProviderType;

/**
 * Holds the weather client, its config and the last weather the listeners stored, once per
 * application.
 */
public class WeatherManager {

	private static WeatherManager instance;

	private final Context ctx;
	private final WeatherConfig config = new WeatherConfig();
	private WeatherClient client;
	private CurrentWeather currentWeather;
	private WeatherForecast forecast;

	private WeatherManager(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * The instance is replaced whenever the application context differs from the stored one, which
	 * drops the client and the cached weather. This happens, for example, when Robolectric creates
	 * a new Application for each test.
	 */
	public static synchronized WeatherManager getInstance(Context ctx) {
		Context app = ctx.getApplicationContext();
		if (instance == null || instance.ctx != app) {
			instance = new WeatherManager(app);
		}
		return instance;
	}

	/**
	 * null when the client cannot be built.
	 */
	public synchronized WeatherClient getClient() {
		// A failed build leaves client null, so the next call tries again.
		if (client == null) {
			try {
				client = new WeatherClient.ClientBuilder().attach(ctx).httpClient(StandardHttpClient.class)
						.provider(new OpenweathermapProviderType()).config(getConfig()).build();
			} catch (WeatherProviderInstantiationException e) {
				return null;
			}
		}
		return client;
	}

	public WeatherConfig getConfig() {
		return config;
	}

	public CurrentWeather getCurrentWeather() {
		return currentWeather;
	}

	public void setCurrentWeather(CurrentWeather currentWeather) {
		this.currentWeather = currentWeather;
	}

	public WeatherForecast getForecast() {
		return forecast;
	}

	public void setForecast(WeatherForecast forecast) {
		this.forecast = forecast;
	}
}
