/*
 * Builds the single PendingIntent for a fetch-all service start and hands it to AlarmManager as an
 * inexact hourly alarm.
 */
package helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import app.theme.black.pistol.beforerainstorm.WeatherUpdateService;

/**
 * The one repeating alarm that has WeatherUpdateService fetch all weather about hourly.
 */
public class WidgetAlarmHelper {

	public static PendingIntent schedule(Context ctx) {
		PendingIntent pi = alarmIntent(ctx);
		// ELAPSED_REALTIME does not wake the device, and the first run comes about an hour after
		// scheduling.
		alarmManager(ctx).setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, pi);
		return pi;
	}

	static PendingIntent alarmIntent(Context ctx) {
		// With request code 0 and flags 0, an equal intent returns the existing PendingIntent. So
		// repeated schedule calls replace the same alarm, and cancel finds it.
		return PendingIntent.getService(ctx, 0, WeatherUpdateService.fetchAllIntent(ctx), 0);
	}

	static AlarmManager alarmManager(Context ctx) {
		return (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
	}
}
