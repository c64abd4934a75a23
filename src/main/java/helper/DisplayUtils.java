/*
 * Pixel sizes taken from the system display metrics.
 */
package helper;

import android.content.res.Resources;

/**
 * Screen sizes from the system display metrics, so they can be read without a Context.
 */
public class DisplayUtils {

	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int dpToPx(float dp) {
		// Example: 10 dp at density 2.75 is 27.5, which rounds to 28 px.
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
