/*
 * Creates a Typeface from a font file in the app's assets.
 */
package helper;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceLoader {

	/**
	 * path is the font's path inside the app's assets.
	 */
	public static Typeface load(Context ctx, String path) {
		return Typeface.createFromAsset(ctx.getAssets(), path);
	}
}
