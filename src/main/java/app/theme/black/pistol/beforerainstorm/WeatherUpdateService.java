/*
 * Runs widget work on IntentService's worker thread, one intent at a time. An intent with the
 * FETCH_ALL action reloads the weather through WeatherWidgetProvider.refreshWidget. Any other
 * intent, including the plain one from start, only pushes the current views.
 */
package app.theme.black.pistol.beforerainstorm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Does the widget's refreshing off the main thread, since the weather client's HTTP calls block.
 */
public class WeatherUpdateService extends IntentService {

	private static final String ACTION_FETCH_ALL = "app.theme.black.pistol.beforerainstorm.FETCH_ALL";

	public WeatherUpdateService() {
		super("WeatherUpdateService");
	}

	/**
	 * Draws what is cached.
	 */
	public static void start(Context ctx) {
		ctx.startService(new Intent(ctx, WeatherUpdateService.class));
	}

	/**
	 * Reloads the weather and redraws.
	 */
	public static void fetchAll(Context ctx) {
		ctx.startService(fetchAllIntent(ctx));
	}

	/**
	 * The update alarm's PendingIntent wraps this intent. The tests compare against it with
	 * filterEquals, which checks the action and the component.
	 */
	public static Intent fetchAllIntent(Context ctx) {
		return new Intent(ctx, WeatherUpdateService.class).setAction(ACTION_FETCH_ALL);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null && ACTION_FETCH_ALL.equals(intent.getAction())) {
			WeatherWidgetProvider.refreshWidget(this, true);
		} else {
			WeatherWidgetProvider.pushCurrentViews(this);
		}
	}
}
