/*
 * Plays the system's and the launcher's part for the Robolectric tests. It starts the weather
 * server once, runs the queued service intents, fakes a last known location, and reads both the
 * widget's drawn bitmap and the provider's load state.
 */
package app.theme.black.pistol.beforerainstorm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import weatherserver.WeatherServer;

/**
 * What the system and the launcher do around the widget under Robolectric, for the tests and the
 * start.
 */
final class Host {

	/** Starts the weather server stand-in once per run on a free port, reached as the HTTP proxy. */
	static void startWeatherServer() throws IOException {
		// The proxy port property doubles as a started flag, so the server runs once per JVM.
		// WidgetStart sets the property to its own server instead.
		if (System.getProperty("http.proxyPort") == null) {
			// Port 0 lets the system pick a free port, which is then read back from the server's
			// bound address.
			int port = WeatherServer.start(0, Paths.get("stubs/weatherserver/cities.csv")).getAddress().getPort();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
		}
	}

	/** Runs every service intent started so far, each on the service's own worker thread. */
	static void runStartedServices(Application app) {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// startCommand hands the intent to IntentService's worker thread, and idling every
			// looper runs it. The outer loop then picks up any services started in the meantime.
			Robolectric.buildService(WeatherUpdateService.class, intent).create().startCommand(0, 1);
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				shadowOf(looper).idle();
			}
		}
	}

	/** Gives the device a last known location from an enabled provider. */
	static void setDeviceLocation(Application app, double lat, double lon) {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lon);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The provider must be enabled, because SettingsHelper.getLastLocation only looks at
		// enabled providers.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
	}

	static Bitmap widgetBitmap(Application app, int widgetId) {
		ImageView image = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(R.id.widget_2);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	static WeatherWidgetProvider.LoadState loadState() throws ReflectiveOperationException {
		// setAccessible lets the test read the static field whatever its access.
		Field f = WeatherWidgetProvider.class.getDeclaredField("loadState");
		f.setAccessible(true);
		return (WeatherWidgetProvider.LoadState) f.get(null);
	}
}
