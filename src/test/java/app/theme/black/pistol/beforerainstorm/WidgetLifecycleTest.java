/*
 * Follows the widget through its life under Robolectric. Placing it loads the chosen city and
 * schedules one alarm, and the alarm starts a fetch. A tap opens WeatherActivity, whose unit
 * change is copied to Settings.System and starts a refetch. The disabled broadcast removes the
 * alarm.
 */
package app.theme.black.pistol.beforerainstorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.provider.Settings;

import app.theme.black.pistol.beforerainstorm.WeatherWidgetProvider.LoadState;

import helper.SettingsHelper;
import helper.WeatherManager;

import com.survivingwithandroid.weather.lib.model.CurrentWeather;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class WidgetLifecycleTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

	private int placeWidget() {
		return shadowOf(AppWidgetManager.getInstance(app)).createWidget(WeatherWidgetProvider.class, R.layout.widget_main_2);
	}

	@Test
	public void placingTheWidgetLoadsTheChosenCityAndPushesItsImage() throws Exception {
		Host.startWeatherServer();
		Settings.System.putString(app.getContentResolver(), SettingsHelper.KEY_LOCATION, "2643743");
		WeatherWidgetProvider.setLoadState(LoadState.UNKOWN);
		int id = placeWidget();
		// The load happens in the services that placing starts, so they are run before the state
		// is checked.
		Host.runStartedServices(app);
		assertEquals(LoadState.SUCESSED, Host.loadState());
		CurrentWeather cw = WeatherManager.getInstance(app).getCurrentWeather();
		assertEquals("London", cw.weather.location.getCity());
		// 12.5 °C as served in °F
		assertEquals(54.5f, cw.weather.temperature.getTemp(), 0.01f);
		// The server returns the smaller of the requested count and the number of days its data
		// lists for the city.
		assertEquals(5, WeatherManager.getInstance(app).getForecast().getForecast().size());
		assertNotNull(Host.widgetBitmap(app, id));
	}

	@Test
	public void theUpdateAlarmStartsAFetch() {
		placeWidget();
		List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		assertEquals(1, scheduled.size());
		// Cleared so that the next started service can only come from the fired alarm.
		shadowOf(app).clearStartedServices();
		shadowOf(alarms).fireAlarm(scheduled.get(0));
		// filterEquals compares action, data, type, class and categories, but not extras.
		assertTrue(shadowOf(app).getNextStartedService().filterEquals(WeatherUpdateService.fetchAllIntent(app)));
	}

	@Test
	public void tappingTheWidgetOpensSettingsWhoseUnitChangeRefetches() {
		int id = placeWidget();
		// The started services push the views that the tap below needs.
		Host.runStartedServices(app);
		shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.widget_weather_2).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(WeatherActivity.class.getName(), opened.getComponent().getClassName());

		// setup runs the activity through to resume, so the change listener is registered before
		// setValue.
		WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class, opened).setup().get();
		((ListPreference) activity.findPreference(app.getString(R.string.pref_key_temp_unit))).setValue("C");
		assertEquals("C", SettingsHelper.getTempUnit(app.getContentResolver()));
		assertTrue(shadowOf(app).getNextStartedService().filterEquals(WeatherUpdateService.fetchAllIntent(app)));
	}

	@Test
	public void removingTheLastWidgetCancelsTheAlarm() {
		placeWidget();
		// Sent straight to onReceive, as the system does after the last widget is removed.
		// AppWidgetProvider passes it on to onDisabled.
		new WeatherWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}
}
