/*
 * Draws a weather widget into one shared bitmap and pushes it to every placed instance of this
 * provider through AppWidgetManager. Static state ties the entry points together: the cached
 * bitmap and canvas, the load state and the last seen location. Each build first sets the clock
 * formats and may start a weather load, then redraws from whatever current weather and forecast
 * WeatherManager holds. Loading takes the location from preferences, or falls back to a device
 * location search, and then requests current conditions and a five-day forecast. Lifecycle
 * callbacks start or cancel the update schedule and free the bitmap.
 */
package app.theme.black.pistol.beforerainstorm;

import helper.ClockFormatter;
import helper.DateFormatter;
import helper.DisplayUtils;
import helper.ForecastListener;
import helper.CurrentWeatherListener;
import helper.LocationSearchListener;
import helper.SettingsHelper;
import helper.TypefaceLoader;
import helper.UpdateScheduler;
import helper.WeatherIconMapper;
import helper.WeatherManager;
import helper.WeatherTextMapper;
import helper.WidgetAlarmHelper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import app.theme.weather.pref.WeatherLocationPreference;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.DayForecast;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeatherWidgetProvider extends AppWidgetProvider {

	/**
	 * Chooses the message drawContent shows when no current weather exists: FAILED and UNKOWN show
	 * the no-data string, LOADDING the loading string, NOPROVIDER the no-location string; SUCESSED
	 * has no branch there, so an empty string is drawn.
	 */
	public enum LoadState {
		UNKOWN, LOADDING, SUCESSED, FAILED, NOPROVIDER;
	}

	/**
	 * Lets buildViews call WidgetAlarmHelper.schedule once per process; being static, it resets to
	 * false when the process restarts.
	 */
	private static boolean alarmScheduled = false;

	/**
	 * Screens wider than 1000 px use 1020, others 850; like the sizes below, it is computed once
	 * at class initialization, so later changes in screen width are not picked up.
	 */
	private static final float baseHeight = (DisplayUtils.getScreenWidth() > 1000) ? 1020 : 850;
	/**
	 * Height-to-width ratio of the drawing area, e.g. 500 / 850 ≈ 0.588.
	 */
	private static final float scale = 500 / baseHeight;
	private static final float scaleFactor = baseHeight / 1080;
	/**
	 * Example: a 720 px screen gives baseHeight 850 and scaleFactor ≈ 0.787, so the width is
	 * min(566, 850) = 566 and the height is (int)(566 × 0.588) = 332; a 1080 px screen hits the
	 * cap at 1020 and gets a height of 500.
	 */
	private static final int widgetWidth = Math.min((int) (DisplayUtils.getScreenWidth() * scaleFactor), (int) baseHeight);
	private static final int widgetHeight = (int) (widgetWidth * scale);
	/**
	 * Transparent margin added on each side of the bitmap; every drawing offset below starts from
	 * it.
	 */
	private static final int padding = DisplayUtils.dpToPx(8.0F);

	/**
	 * Starts empty, so the first non-empty configured location counts as a change and forces a
	 * load.
	 */
	private static String lastLocation = "";
	/**
	 * Set on every build from the system 24-hour setting.
	 */
	private static boolean twelveHourClock = false;
	private static String[] dayNames = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

	/**
	 * The unit setting is compared against this string to tell formatTemp whether to convert to
	 * Celsius.
	 */
	private static String celsiusUnit = "C";
	private static String fahrenheitUnit = "F";

	/**
	 * Shared by the loader, the draw code and outside callers through setLoadState; only
	 * loadWeather's guard keeps two loads from running at once.
	 */
	private static LoadState loadState = LoadState.UNKOWN;

	/**
	 * Builds views and may start a load, but does not push them; the caller must pass the result
	 * to pushViews.
	 */
	public static RemoteViews createViews(Context ctx) {
		return buildViewsForLocation(ctx);
	}

	/**
	 * Only records the state; nothing is redrawn until a later build.
	 */
	public static LoadState setLoadState(LoadState state) {
		loadState = state;
		return loadState;
	}

	public static void pushViews(Context ctx, RemoteViews remoteviews) {
		updateWidget(ctx, remoteviews);
	}

	/**
	 * Goes straight to fetchWeather, so it neither checks nor sets LOADDING the way loadWeather
	 * does.
	 */
	public static void loadWeatherForLocation(Context ctx, String location) {
		fetchWeather(ctx, location);
	}

	/**
	 * The given widget ids are ignored; the update service refreshes all instances.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		WeatherUpdateService.fetchAll(context);
	}

	/**
	 * Nothing is redrawn on resize, because the bitmap size comes only from the screen-width
	 * constants.
	 */
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

	}

	/**
	 * Runs when the first instance is placed; it starts the service and schedules periodic
	 * updates.
	 */
	@Override
	public void onEnabled(Context context) {
		WeatherUpdateService.start(context);
		UpdateScheduler.schedule(context);
	}

	/**
	 * Runs when the last instance is removed; it frees the cached bitmap so the next render
	 * allocates a new one.
	 */
	@Override
	public void onDisabled(Context context) {
		releaseBitmaps();
		UpdateScheduler.cancel(context);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

	}

	/**
	 * Passing true forces loadWeather even when the location has not changed.
	 */
	public static void refreshWidget(Context ctx, boolean refresh) {
		updateWidget(ctx, buildViews(ctx, refresh));
	}

	public static void pushCurrentViews(Context ctx) {
		updateWidget(ctx, buildViewsForLocation(ctx));
	}

	/**
	 * Holds the PendingIntent returned by the one-time alarm scheduling in buildViews.
	 */
	private static PendingIntent alarmIntent;
	/**
	 * One bitmap is reused for every render; the canvas below draws into it and must be dropped
	 * with it.
	 */
	private static Bitmap widgetBitmap;
	private static Canvas canvas;

	/**
	 * The canvas is cleared too, because it is bound to the recycled bitmap; renderBitmap
	 * recreates both on the next render.
	 */
	private static void releaseBitmaps() {
		if (widgetBitmap != null && !widgetBitmap.isRecycled()) {
			widgetBitmap.recycle();
			widgetBitmap = null;
		}
		if (canvas != null) {
			canvas = null;
		}
	}

	/**
	 * The formats and load step run before rendering, so a state that loadWeather sets (such as
	 * LOADDING) already shows in the bitmap built here.
	 */
	private static RemoteViews buildViews(Context ctx, boolean reset) {
		RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.widget_main_2);
		updateDateFormats(ctx, reset);
		Bitmap bitmap = renderBitmap(ctx);
		views.setImageViewBitmap(R.id.widget_2, bitmap);

		if (!alarmScheduled) {
			alarmIntent = WidgetAlarmHelper.schedule(ctx);
			alarmScheduled = true;
		}

		// Tapping the widget opens WeatherActivity.
		views.setOnClickPendingIntent(R.id.widget_weather_2, createClickIntent(ctx));

		return views;
	}

	// Builds the views and forces a weather reload when the configured location has changed.
	private static RemoteViews buildViewsForLocation(Context ctx) {
		RemoteViews views = null;
		// The location key from the settings is resolved to a location string by
		// WeatherLocationPreference.
		String loc = WeatherLocationPreference.getLocation(SettingsHelper.getLocationKey(ctx.getContentResolver()));
		// Counts as a change when the two values are not both empty and differ, e.g. lastLocation
		// "" and loc "London" forces a reload, while two empty values do not.
		if ((!(TextUtils.isEmpty(loc) && TextUtils.isEmpty(lastLocation))) && (!lastLocation.equals(loc))) {
			lastLocation = loc;
			views = buildViews(ctx, true);
		} else {
			views = buildViews(ctx, false);
		}
		return views;
	}

	/**
	 * Sets the ClockFormatter patterns on every build, "HH" for a 24-hour system and "hh"
	 * otherwise, before anything loads.
	 */
	private static void updateDateFormats(Context ctx, boolean reset) {
		if (DateFormat.is24HourFormat(ctx)) {
			ClockFormatter.getInstance().setTimeFormat("HH", "mm");
			twelveHourClock = false;
		} else {
			ClockFormatter.getInstance().setTimeFormat("hh", "mm");
			twelveHourClock = true;
		}
		ClockFormatter.getInstance().setDateFormat("MMMM", "d", "yyyy");
		ClockFormatter.getInstance().update(ctx);

		ClockFormatter.getInstance().setWeekdayFormat("EEEE");

		// Loads automatically only when there is no data and no load has been tried yet; after
		// FAILED or NOPROVIDER, only a reset request tries again.
		if ((WeatherManager.getInstance(ctx).getCurrentWeather() == null) && (loadState == LoadState.UNKOWN)) {
			loadWeather(ctx);
		} else if (reset) {
			loadWeather(ctx);
		}
	}

	/**
	 * Example size: a 566 × 332 area with 16 px padding gives a 598 × 364 ARGB_8888 bitmap,
	 * created once and then reused.
	 */
	private static Bitmap renderBitmap(Context ctx) {
		if (widgetBitmap == null) {
			widgetBitmap = Bitmap.createBitmap(widgetWidth + padding * 2, widgetHeight + padding * 2, Bitmap.Config.ARGB_8888);
		}
		if (canvas == null) {
			canvas = new Canvas(widgetBitmap);
		}
		// Clears the previous frame, because the same bitmap is drawn over on each call.
		widgetBitmap.eraseColor(Color.TRANSPARENT);
		drawWidgetContent(ctx);
		return widgetBitmap;
	}

	/**
	 * Every element is placed at a percentage of the background image's width and height, measured
	 * from the image's top-left corner, so the layout follows the image rather than the bitmap.
	 */
	private static void drawWidgetContent(Context ctx) {

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.widget_bg_2);
		Matrix matrix = new Matrix();
		// An identity scale, so the background keeps its decoded size.
		matrix.postScale(1, 1);
		Bitmap background = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		int fixWidth = background.getWidth();
		int fixHeight = background.getHeight();
		// Centers the background inside the padded area; e.g. a 566 px area, a 500 px image and 16
		// px padding give startX = 16 + 33 = 49. A background wider than the area gives a smaller
		// or negative offset.
		int startX = padding + (widgetWidth - fixWidth) / 2;
		int startY = padding + (widgetHeight - fixHeight) / 2;

		int centerX = padding + widgetWidth / 2;
		int centerY = padding + widgetHeight / 2;

		canvas.drawBitmap(background, startX, startY, paint);

		// Reused for every text measurement; its height is added to each baseline so that the
		// percentage marks roughly the top of the text.
		Rect r = new Rect();

		// text
		paint.setTypeface(TypefaceLoader.load(ctx, ctx.getResources().getString(R.string.weather_font_type)));
		String text = "";
		int basex = startX;
		int basey = startY;

		paint.setTextSize(ctx.getResources().getDimension(R.dimen.weather02_font_size));
		paint.setColor(ctx.getResources().getColor(R.color.time_font_color));
		CurrentWeather cw = WeatherManager.getInstance(ctx).getCurrentWeather();
		if (cw != null) {
			// The icon and the description both come from the condition name together with the
			// numeric weather id.
			int id = WeatherIconMapper.getIconRes(cw.weather.currentCondition.getCondition(), cw.weather.currentCondition.getWeatherId());
			int textid = WeatherTextMapper.getTextRes(cw.weather.currentCondition.getCondition(), cw.weather.currentCondition.getWeatherId());
			Bitmap iconBitmap = BitmapFactory.decodeResource(ctx.getResources(), id);
			int iconW = iconBitmap.getWidth();
			int iconH = iconBitmap.getHeight();
			Matrix iconMatrix = new Matrix();
			// The current-condition icon is drawn at 70 percent of its decoded size, with its
			// top-left corner at 5 percent and 10 percent.
			iconMatrix.postScale(0.7f, 0.7f);
			iconBitmap = Bitmap.createBitmap(iconBitmap, 0, 0, iconW, iconH, iconMatrix, true);

			basex = startX + (int) (fixWidth * 5 / 100.0f);
			basey = startY + (int) (fixHeight * 10 / 100.0f);
			canvas.drawBitmap(iconBitmap, basex, basey, paint);
			text = ctx.getResources().getString(textid);

			if (!TextUtils.isEmpty(text)) {
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTextSize(ctx.getResources().getDimension(R.dimen.temp03_font_size));
				paint.getTextBounds(text, 0, text.length(), r);

				basex = startX + (int) (fixWidth * 25 / 100.0f);
				basey = startY + (int) (fixHeight * 25 / 100.0f) + r.height();
				canvas.drawText(text, basex, basey, paint);

			}

			// The cast truncates toward zero, e.g. 72.9 becomes 72.
			int temp = (int) cw.weather.temperature.getTemp();
			String tempunit = SettingsHelper.getTempUnit(ctx.getContentResolver());

			// Example: 73 (°F) with unit "C" gives "23°C".
			text = SettingsHelper.formatTemp(temp, tempunit.equals(celsiusUnit)) + "\u00B0" + tempunit;

			if (!TextUtils.isEmpty(text)) {
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTextSize(ctx.getResources().getDimension(R.dimen.temp02_font_size));
				paint.getTextBounds(text, 0, text.length(), r);

				basex = startX + (int) (fixWidth * 25 / 100.0f);

				basey = startY + (int) (fixHeight * 10 / 100.0f) + r.height();

				canvas.drawText(text, basex, basey, paint);

			}

			// Humidity and wind go in the right-hand column at 75 percent, humidity on the upper
			// line and wind on the lower line.
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(ctx.getResources().getDimension(R.dimen.temp04_font_size));
			// Truncated like the temperature, e.g. 64.8 shows as "64%".
			text = (int) cw.weather.currentCondition.getHumidity() + "%";
			paint.getTextBounds(text, 0, text.length(), r);

			basex = startX + (int) (fixWidth * 75 / 100.0f);
			basey = startY + (int) (fixHeight * 10 / 100.0f) + r.height();
			canvas.drawText(text, basex, basey, paint);

			// Labelled mph; fetchWeather requests UNIT_SYSTEM.I for all data.
			text = (int) cw.weather.wind.getSpeed() + "mph";
			paint.getTextBounds(text, 0, text.length(), r);

			basex = startX + (int) (fixWidth * 75 / 100.0f);
			basey = startY + (int) (fixHeight * 25 / 100.0f) + r.height();
			canvas.drawText(text, basex, basey, paint);

		} else {
			// Without current weather, a single status line replaces the icon, temperature,
			// humidity and wind.
			text = "";
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(ctx.getResources().getDimension(R.dimen.loading_font_size));
			if (loadState == LoadState.FAILED || loadState == LoadState.UNKOWN) {
				text = ctx.getResources().getString(R.string.weather_no_data_1);
			} else if (loadState == LoadState.LOADDING) {
				text = ctx.getResources().getString(R.string.text_loading);
			} else if (loadState == LoadState.NOPROVIDER) {
				text = ctx.getResources().getString(R.string.weather_no_location);
			}

			paint.getTextBounds(text, 0, text.length(), r);

			basex = startX + (fixWidth - text.length()) / 2;

			basey = startY + (int) (fixHeight * 25 / 100.0f) + r.height();
			canvas.drawText(text, basex, basey, paint);
		}

		// Labels the next four days, starting tomorrow, at 17, 37, 60 and 80 percent; the forecast
		// temperatures below use the same x positions. The CENTER alignment set here is never
		// reset, so those temperatures are centered under the labels.
		Calendar week = Calendar.getInstance();
		week.setTime(new Date());

		// Adding to DAY_OF_WEEK moves the date forward one day and rolls over month and year ends.
		week.add(Calendar.DAY_OF_WEEK, 1);
		String day = DateFormatter.format(week.getTimeInMillis(), "EEE", Locale.getDefault());
		if (!TextUtils.isEmpty(day)) {
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(ctx.getResources().getDimension(R.dimen.week2_font_size));
			paint.getTextBounds(day, 0, day.length(), r);

			basex = startX + (int) (fixWidth * 17 / 100.0f);
			basey = startY + (int) (fixHeight * 45 / 100.0f) + r.height();
			canvas.drawText(day, basex, basey, paint);
		}

		week.add(Calendar.DAY_OF_WEEK, 1);
		day = DateFormatter.format(week.getTimeInMillis(), "EEE", Locale.getDefault());
		if (!TextUtils.isEmpty(day)) {
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(ctx.getResources().getDimension(R.dimen.week2_font_size));
			paint.getTextBounds(day, 0, day.length(), r);

			basex = startX + (int) (fixWidth * 37 / 100.0f);
			basey = startY + (int) (fixHeight * 45 / 100.0f) + r.height();
			canvas.drawText(day, basex, basey, paint);
		}

		week.add(Calendar.DAY_OF_WEEK, 1);
		day = DateFormatter.format(week.getTimeInMillis(), "EEE", Locale.getDefault());
		if (!TextUtils.isEmpty(day)) {
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(ctx.getResources().getDimension(R.dimen.week2_font_size));
			paint.getTextBounds(day, 0, day.length(), r);

			basex = startX + (int) (fixWidth * 60 / 100.0f);
			basey = startY + (int) (fixHeight * 45 / 100.0f) + r.height();
			canvas.drawText(day, basex, basey, paint);
		}

		week.add(Calendar.DAY_OF_WEEK, 1);
		day = DateFormatter.format(week.getTimeInMillis(), "EEE", Locale.getDefault());
		if (!TextUtils.isEmpty(day)) {
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(ctx.getResources().getDimension(R.dimen.week2_font_size));
			paint.getTextBounds(day, 0, day.length(), r);

			basex = startX + (int) (fixWidth * 80 / 100.0f);
			basey = startY + (int) (fixHeight * 45 / 100.0f) + r.height();
			canvas.drawText(day, basex, basey, paint);
		}

		// Forecast icons are drawn at half their decoded size.
		Matrix forecastMatrix = new Matrix();
		forecastMatrix.postScale(0.5f, 0.5f);

		WeatherForecast fw = WeatherManager.getInstance(ctx).getForecast();
		if (fw != null) {
			String tempunit = SettingsHelper.getTempUnit(ctx.getContentResolver());
			List<DayForecast> forecastDays = fw.getForecast();

			// Needs at least five entries. Entries 1 to 4 go under the four day labels and entry 0
			// is not drawn; with fewer entries the day labels still appear, but no forecast icons
			// or temperatures do.
			if (forecastDays.size() > 4) {
				DayForecast fw1 = forecastDays.get(1);
				DayForecast fw2 = forecastDays.get(2);
				DayForecast fw3 = forecastDays.get(3);
				DayForecast fw4 = forecastDays.get(4);

				if (fw1 != null) {
					int id = WeatherIconMapper.getIconRes(fw1.weather.currentCondition.getCondition(), fw1.weather.currentCondition.getWeatherId());
					Bitmap iconBitmap = BitmapFactory.decodeResource(ctx.getResources(), id);
					iconBitmap = Bitmap.createBitmap(iconBitmap, 0, 0, iconBitmap.getWidth(), iconBitmap.getHeight(), forecastMatrix, true);

					basex = startX + (int) (fixWidth * 11 / 100.0f);
					basey = startY + (int) (fixHeight * 55 / 100.0f);
					canvas.drawBitmap(iconBitmap, basex, basey, paint);

					paint.setTextSize(ctx.getResources().getDimension(R.dimen.temp05_font_size));
					// Uses the forecast's day temperature, truncated, and formats it the same way
					// as the current temperature.
					text = SettingsHelper.formatTemp((int) fw1.forecastTemp.day, tempunit.equals(celsiusUnit)) + "\u00B0" + tempunit;
					paint.getTextBounds(text, 0, text.length(), r);

					basey = startY + (int) (fixHeight * 85 / 100.0f) + r.height();
					basex = startX + (int) (fixWidth * 17 / 100.0f);
					canvas.drawText(text, basex, basey, paint);
				}
				if (fw2 != null) {
					int id = WeatherIconMapper.getIconRes(fw2.weather.currentCondition.getCondition(), fw2.weather.currentCondition.getWeatherId());
					Bitmap iconBitmap = BitmapFactory.decodeResource(ctx.getResources(), id);
					iconBitmap = Bitmap.createBitmap(iconBitmap, 0, 0, iconBitmap.getWidth(), iconBitmap.getHeight(), forecastMatrix, true);

					basex = startX + (int) (fixWidth * 32 / 100.0f);
					basey = startY + (int) (fixHeight * 55 / 100.0f);
					canvas.drawBitmap(iconBitmap, basex, basey, paint);

					paint.setTextSize(ctx.getResources().getDimension(R.dimen.temp05_font_size));
					text = SettingsHelper.formatTemp((int) fw2.forecastTemp.day, tempunit.equals(celsiusUnit)) + "\u00B0" + tempunit;
					paint.getTextBounds(text, 0, text.length(), r);

					basey = startY + (int) (fixHeight * 85 / 100.0f) + r.height();
					basex = startX + (int) (fixWidth * 37 / 100.0f);
					canvas.drawText(text, basex, basey, paint);
				}
				if (fw3 != null) {
					int id = WeatherIconMapper.getIconRes(fw3.weather.currentCondition.getCondition(), fw3.weather.currentCondition.getWeatherId());
					Bitmap iconBitmap = BitmapFactory.decodeResource(ctx.getResources(), id);
					iconBitmap = Bitmap.createBitmap(iconBitmap, 0, 0, iconBitmap.getWidth(), iconBitmap.getHeight(), forecastMatrix, true);

					basex = startX + (int) (fixWidth * 54 / 100.0f);
					basey = startY + (int) (fixHeight * 55 / 100.0f);
					canvas.drawBitmap(iconBitmap, basex, basey, paint);

					paint.setTextSize(ctx.getResources().getDimension(R.dimen.temp05_font_size));
					text = SettingsHelper.formatTemp((int) fw3.forecastTemp.day, tempunit.equals(celsiusUnit)) + "\u00B0" + tempunit;
					paint.getTextBounds(text, 0, text.length(), r);

					basey = startY + (int) (fixHeight * 85 / 100.0f) + r.height();
					basex = startX + (int) (fixWidth * 60 / 100.0f);
					canvas.drawText(text, basex, basey, paint);
				}
				if (fw4 != null) {
					int id = WeatherIconMapper.getIconRes(fw4.weather.currentCondition.getCondition(), fw4.weather.currentCondition.getWeatherId());
					Bitmap iconBitmap = BitmapFactory.decodeResource(ctx.getResources(), id);
					iconBitmap = Bitmap.createBitmap(iconBitmap, 0, 0, iconBitmap.getWidth(), iconBitmap.getHeight(), forecastMatrix, true);

					basex = startX + (int) (fixWidth * 73 / 100.0f);
					basey = startY + (int) (fixHeight * 56 / 100.0f);
					canvas.drawBitmap(iconBitmap, basex, basey, paint);

					paint.setTextSize(ctx.getResources().getDimension(R.dimen.temp05_font_size));
					text = SettingsHelper.formatTemp((int) fw4.forecastTemp.day, tempunit.equals(celsiusUnit)) + "\u00B0" + tempunit;
					paint.getTextBounds(text, 0, text.length(), r);

					basey = startY + (int) (fixHeight * 85 / 100.0f) + r.height();
					basex = startX + (int) (fixWidth * 80 / 100.0f);
					canvas.drawText(text, basex, basey, paint);
				}
			}
		}

	}

	/**
	 * The LOADDING guard also stops re-entry: the nested buildViewsForLocation calls reach
	 * updateDateFormats with the state already set to LOADDING and the location already recorded,
	 * so they do not call loadWeather again.
	 */
	public static void loadWeather(Context ctx) {

		if (loadState != LoadState.LOADDING) {
			loadState = LoadState.LOADDING;
			// Redraws the shared bitmap with the loading message; the views are not pushed here.
			buildViewsForLocation(ctx);

			String loc = WeatherLocationPreference.getLocation(SettingsHelper.getLocationKey(ctx.getContentResolver()));

			// With no configured location it falls back to the last known location; if that is
			// null, the NOPROVIDER message is drawn and pushed.
			if (TextUtils.isEmpty(loc)) {

				String lastKnownLocation = SettingsHelper.getLastLocation(ctx);
				if (lastKnownLocation == null) {
					loadState = LoadState.NOPROVIDER;
					buildViewsForLocation(ctx);
					pushCurrentViews(ctx);
				} else {
					WeatherClient client = WeatherManager.getInstance(ctx).getClient();
					if (client != null) {
						try {
							// Searches for a city by device location with the library's default
							// criteria; the listener receives the result.
							client.searchCityByLocation(WeatherClient.createDefaultCriteria(), new LocationSearchListener(ctx));
						} catch (LocationProviderNotFoundException e) {
							// A missing location provider and a denied location permission both
							// end in FAILED and an immediate push of the no-data message.
							loadState = LoadState.FAILED;
							updateWidget(ctx, buildViewsForLocation(ctx));
						} catch (SecurityException e) {
							loadState = LoadState.FAILED;
							updateWidget(ctx, buildViewsForLocation(ctx));
						}
					} else {
						loadState = LoadState.FAILED;
						updateWidget(ctx, buildViewsForLocation(ctx));
					}
				}

			} else {
				// The state stays LOADDING here; nothing in this method changes it once the
				// requests have been sent.
				fetchWeather(ctx, loc);
			}

		}

	}

	/**
	 * Changes the config shared by WeatherManager and hands it to the client before either
	 * request, so both use five results and unit system I.
	 */
	private static void fetchWeather(Context ctx, String loc) {
		WeatherClient client = WeatherManager.getInstance(ctx).getClient();
		WeatherConfig config = WeatherManager.getInstance(ctx).getConfig();
		config.ApiKey = "YOUR_API_KEY";

		// Five days, matching the forecastDays.size() > 4 check in drawWidgetContent.
		config.maxResult = 5;
		config.numDays = 5;

		config.unitSystem = WeatherConfig.UNIT_SYSTEM.I;

		client.updateWeatherConfig(config);

		WeatherRequest request = new WeatherRequest(loc);
		// Current conditions and the forecast are requested with the same request object, and each
		// has its own listener.
		client.getCurrentCondition(request, new CurrentWeatherListener(ctx));
		client.getForecastWeather(request, new ForecastListener(ctx));

	}

	/**
	 * Updating by ComponentName sends the same views to every instance of this provider.
	 */
	private static void updateWidget(Context ctx, RemoteViews remoteviews) {
		ComponentName cn = new ComponentName(ctx, WeatherWidgetProvider.class);
		AppWidgetManager.getInstance(ctx).updateAppWidget(cn, remoteviews);
	}

	/**
	 * Each call builds the same intent with request code 0.
	 */
	private static PendingIntent createClickIntent(Context ctx) {

		Intent intent = new Intent(ctx, WeatherActivity.class);
		return PendingIntent.getActivity(ctx, 0, intent, 0);
	}

}
