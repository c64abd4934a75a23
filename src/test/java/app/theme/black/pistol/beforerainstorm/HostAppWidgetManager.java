/*
 * A Robolectric shadow that sends views pushed for a provider to every widget bound to that
 * provider, as the system's widget service does.
 */
package app.theme.black.pistol.beforerainstorm;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The launcher's part that Robolectric's AppWidgetManager leaves out: views pushed to a provider
 * reach every widget bound to it, as the system's widget service does.
 */
@Implements(AppWidgetManager.class)
public class HostAppWidgetManager extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		// With no widgets bound, getAppWidgetIds returns an empty array and nothing is updated.
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
