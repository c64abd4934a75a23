/*
 * Draws the widget on a 360x640dp xxhdpi screen with native graphics and checks pixels of its
 * bitmap. It also checks the icon and text mapping. The pixel positions are measured from a 1000
 * by 480 area centred in the bitmap.
 */
package app.theme.black.pistol.beforerainstorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.provider.Settings;

import app.theme.black.pistol.beforerainstorm.WeatherWidgetProvider.LoadState;
import helper.SettingsHelper;
import helper.TypefaceLoader;
import helper.WeatherIconMapper;
import helper.WeatherTextMapper;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class WidgetDrawingTest {

	/**
	 * The colour every undrawn pixel is expected to have.
	 */
	private static final int BACKGROUND = 0xFF263238;

	private final Application app = RuntimeEnvironment.getApplication();

	/** Places a widget with the given city, draws it, and returns the bitmap the widget shows. */
	private Bitmap draw(String city, LoadState state, boolean reset) {
		Settings.System.putString(app.getContentResolver(), SettingsHelper.KEY_LOCATION, city);
		WeatherWidgetProvider.setLoadState(state);
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WeatherWidgetProvider.class, R.layout.widget_main_2);
		// reset true fetches the weather before drawing; false draws with what is cached and the
		// state set above.
		WeatherWidgetProvider.refreshWidget(app, reset);
		return Host.widgetBitmap(app, id);
	}

	@Test
	public void conditionGroupsMapToTheirOwnIconAndTextAndOthersToTheFallback() {
		Set<Integer> icons = new HashSet<>();
		Set<Integer> texts = new HashSet<>();
		// One id from each of groups 0 to 7. Eight distinct results show that no two groups share
		// an icon or a text.
		for (int id : new int[] { 211, 301, 502, 601, 741, 800, 801, 804 }) {
			icons.add(WeatherIconMapper.getIconRes("", id));
			texts.add(WeatherTextMapper.getTextRes("", id));
		}
		assertEquals(8, icons.size());
		assertEquals(8, texts.size());
		// 0, 450 and 900 fall outside every range in WeatherIconMapper.group, so they get group 8.
		for (int id : new int[] { 0, 450, 900 }) {
			assertEquals(R.drawable.weather_unknown, WeatherIconMapper.getIconRes("", id));
			assertEquals(R.string.condition_unknown, WeatherTextMapper.getTextRes("", id));
		}
	}

	@Test
	public void cachedWeatherDrawsConditionIconAndForecastRow() throws Exception {
		// The server is needed because reset true fetches from it.
		Host.startWeatherServer();
		Bitmap b = draw("2643743", LoadState.UNKOWN, true);
		int x = (b.getWidth() - 1000) / 2;
		int y = (b.getHeight() - 480) / 2;
		// London: rain now (70% icon at 5%, 10%), cloudy tomorrow (50% icon at 11%, 55%).
		assertEquals(0xFF1E88E5, b.getPixel(x + 50 + 70, y + 48 + 70));
		assertEquals(0xFFB0BEC5, b.getPixel(x + 110 + 50, y + 264 + 50));
		// Wind 4.1 m/s arrives as 9 mph and is labelled so: nothing is drawn right of "9mph".
		Paint p = new Paint();
		p.setTypeface(TypefaceLoader.load(app, app.getString(R.string.weather_font_type)));
		p.setTextSize(app.getResources().getDimension(R.dimen.temp04_font_size));
		// The scan starts at 752 plus the width of "9mph" in the widget's font and size. Any
		// longer label there, such as another number or unit, would leave non-background pixels in
		// the scanned row.
		for (int px = x + 752 + (int) p.measureText("9mph"); px < x + 1000; px++) {
			assertEquals(BACKGROUND, b.getPixel(px, y + 140));
		}
	}

	@Test
	public void noWeatherAndNoLocationDrawsStatusTextAndNoIcon() {
		// With reset false nothing is fetched, so only the empty city and the NOPROVIDER state
		// decide what is drawn.
		Bitmap b = draw("", LoadState.NOPROVIDER, false);
		int x = (b.getWidth() - 1000) / 2;
		int y = (b.getHeight() - 480) / 2;
		// The icon position used in the cached-weather test must stay background here.
		assertEquals(BACKGROUND, b.getPixel(x + 50 + 70, y + 48 + 70));
		boolean text = false;
		for (int px = x; px < x + 1000; px++) {
			for (int py = y + 120; py < y + 180; py++) {
				// Any pure white pixel in the band from y + 120 to y + 180 counts as status text.
				text |= b.getPixel(px, py) == 0xFFFFFFFF;
			}
		}
		assertTrue(text);
	}
}
