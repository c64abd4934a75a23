/*
 * Runs the widget once end to end, as a launcher would, and saves two images. The first comes
 * after placing the widget and running what it starts. The second comes after setting the city and
 * unit in the settings screen that the tap opens, and running the fetches those changes start.
 */
package app.theme.black.pistol.beforerainstorm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import helper.SettingsHelper;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the widget under Robolectric and does the launcher's part: binds it, runs the services it
 * starts, taps it and sets the city and unit in the screen that opens. The widget's images go to
 * target/widget.png and target/widget-2.png. Inputs: -Dserver=HOST:PORT (the weather server),
 * -Dcity=ID, -Dunit=C|F and, optionally, -Dlocation=LAT,LON (the device's last known location).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class WidgetStart {

	@Test
	public void start() throws Exception {
		String[] server = System.getProperty("server", "127.0.0.1:8089").split(":");
		System.setProperty("http.proxyHost", server[0]);
		System.setProperty("http.proxyPort", server[1]);
		Application app = RuntimeEnvironment.getApplication();
		// Without -Dlocation the device has no last known location.
		if (System.getProperty("location") != null) {
			String[] latLon = System.getProperty("location").split(",");
			Host.setDeviceLocation(app, Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
		}

		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WeatherWidgetProvider.class, R.layout.widget_main_2);
		Host.runStartedServices(app);
		save(Host.widgetBitmap(app, id), "target/widget.png");

		shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.widget_weather_2).performClick();
		WeatherActivity settings = Robolectric.buildActivity(WeatherActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		((EditTextPreference) settings.findPreference(SettingsHelper.KEY_LOCATION)).setText(System.getProperty("city", ""));
		((ListPreference) settings.findPreference(app.getString(R.string.pref_key_temp_unit))).setValue(System.getProperty("unit", "F"));
		Host.runStartedServices(app);
		save(Host.widgetBitmap(app, id), "target/widget-2.png");
	}

	private static void save(Bitmap bitmap, String path) throws IOException, ReflectiveOperationException {
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Host.loadState reads the state by reflection, which is why ReflectiveOperationException
		// is declared.
		System.out.println("Widget image: " + path + ", load state: " + Host.loadState());
	}
}
