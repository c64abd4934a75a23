/*
 * Schedules the update alarm, and cancels it together with its PendingIntent.
 */
package helper;

import android.app.PendingIntent;
import android.content.Context;

/**
 * Sets and cancels the update alarm that WidgetAlarmHelper owns.
 */
public class UpdateScheduler {

	public static void schedule(Context ctx) {
		WidgetAlarmHelper.schedule(ctx);
	}

	public static void cancel(Context ctx) {
		PendingIntent pi = WidgetAlarmHelper.alarmIntent(ctx);
		WidgetAlarmHelper.alarmManager(ctx).cancel(pi);
		// Because the PendingIntent itself is cancelled too, a later alarmIntent call creates a
		// fresh one.
		pi.cancel();
	}
}
