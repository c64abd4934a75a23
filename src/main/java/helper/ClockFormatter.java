/*
 * Keeps one shared set of SimpleDateFormat patterns, which the setters change, and on update
 * formats the current instant with each pattern into its fields. update reads the clock once, so
 * time, date and weekday all describe the same instant, and it uses the first locale of the
 * context's configuration.
 */
package helper;

import android.content.Context;

import java.util.Locale;

/**
 * Keeps the clock patterns and formats the current time, date and weekday with them.
 */
public class ClockFormatter {

	private static final ClockFormatter instance = new ClockFormatter();

	private String timePattern = "HH:mm";
	private String datePattern = "MMMM d, yyyy";
	private String weekdayPattern = "EEEE";

	private String time;
	private String date;
	private String weekday;

	public static ClockFormatter getInstance() {
		return instance;
	}

	public void setTimeFormat(String hour, String minute) {
		// Example: ("hh", "mm") gives "hh:mm".
		timePattern = hour + ":" + minute;
	}

	public void setDateFormat(String month, String day, String year) {
		datePattern = month + " " + day + ", " + year;
	}

	public void setWeekdayFormat(String pattern) {
		weekdayPattern = pattern;
	}

	public void update(Context ctx) {
		Locale locale = ctx.getResources().getConfiguration().getLocales().get(0);
		long now = System.currentTimeMillis();
		time = DateFormatter.format(now, timePattern, locale);
		date = DateFormatter.format(now, datePattern, locale);
		weekday = DateFormatter.format(now, weekdayPattern, locale);
	}
}
