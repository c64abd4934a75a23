/*
 * Formats an epoch-millisecond instant with a pattern and locale, building a new SimpleDateFormat
 * on every call.
 */
package helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

	public static String format(long millis, String pattern, Locale locale) {
		return new SimpleDateFormat(pattern, locale).format(new Date(millis));
	}
}
