/*
 * Tests the load outcomes of WeatherWidgetProvider.refreshWidget against the local weather server.
 * Each test writes the city straight into Settings.System and reads the resulting load state. Also
 * tests the temperature conversion.
 */
package app.theme.black.pistol.beforerainstorm;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;

import app.theme.black.pistol.beforerainstorm.WeatherWidgetProvider.LoadState;
import helper.SettingsHelper;
import helper.WeatherManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherLoadTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.startWeatherServer();
		// The load state is static and outlives each test, so it is reset first.
		WeatherWidgetProvider.setLoadState(LoadState.UNKOWN);
	}

	private LoadState load(String city) throws Exception {
		Settings.System.putString(app.getContentResolver(), SettingsHelper.KEY_LOCATION, city);
		// The state is read right after this call, so these tests rely on the load finishing
		// before refreshWidget returns.
		WeatherWidgetProvider.refreshWidget(app, true);
		return Host.loadState();
	}

	@Test
	public void unknownCityFailsAndNoCityWithoutLocationAsksForOne() throws Exception {
		assertEquals(LoadState.FAILED, load("1"));
		// No city and, in this test, no device location gives NOPROVIDER.
		assertEquals(LoadState.NOPROVIDER, load(""));
	}

	@Test
	public void noCityLoadsTheCityNearestTheDevice() throws Exception {
		Host.setDeviceLocation(app, 48.1, 2.1);
		assertEquals(LoadState.SUCESSED, load(""));
		assertEquals("Paris", WeatherManager.getInstance(app).getCurrentWeather().weather.location.getCity());
	}

	@Test
	public void formatTempConvertsFahrenheitOnlyForCelsius() {
		assertEquals(21, SettingsHelper.formatTemp(70, true));
		// 32 gives 0 * 5 / 9 = 0.
		assertEquals(0, SettingsHelper.formatTemp(32, true));
		assertEquals(-19, SettingsHelper.formatTemp(-2, true));
		assertEquals(70, SettingsHelper.formatTemp(70, false));
	}
}
