/*
 * A Robolectric shadow, registered through WidgetTest's @Config, that sends a provider-wide
 * updateAppWidget to the per-id overload. The views Robolectric keeps for each placed widget then
 * receive the update.
 */
package com.veldetro.andriod.daily.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home screen's part that Robolectric lacks: an update sent to a provider reaches each of its
 * widgets.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
