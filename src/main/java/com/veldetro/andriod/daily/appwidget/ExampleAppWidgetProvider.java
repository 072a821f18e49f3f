/*
 * Builds the home screen widget's layout, points its previous and next buttons at UpdateService,
 * and starts that service on every widget update. When an instance is deleted, it stops the
 * service once no instances of this provider remain. Install, uninstall and delete are reported as
 * analytics events. All other broadcast handling is left to the AppWidgetProvider base class.
 */
package com.veldetro.andriod.daily.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.veldetro.andriod.daily.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Home screen widget that shows the uncommon words kept by {@link UpdateService}.
 */
public class ExampleAppWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "ExampleAppWidgetProvider";

    /**
     * Written out in full so that pushUpdate can name this provider without a Context; it is used
     * to update every instance at once.
     */
    public static final ComponentName APPWIDGET_COMPONENT_NAME = new ComponentName("com.veldetro.andriod.daily", "com.veldetro.andriod.daily.appwidget.ExampleAppWidgetProvider");
    
    public static final String APP_WIDGET_UPDATE ="appwidgetupdate";   

    /**
     * Initialize given widgets to the default layout and wire up the
     * previous/next buttons.
     */
    private void defaultAppWidget(Context context, int[] appWidgetIds) {
        final String pkgName = context.getPackageName();
        final RemoteViews views = new RemoteViews(pkgName, R.layout.appwidget_provider);

        // The buttons are wired before the push, so the first views shown already carry their
        // click actions.
        linkButtons(context, views);
        pushUpdate(context, appWidgetIds, views);
    }

    private void linkButtons(Context context, RemoteViews views) {
        // Both intents name UpdateService as their component, so the action string only chooses
        // the branch taken in UpdateService.onStart.
        final ComponentName serviceName = new ComponentName(context, UpdateService.class);
        Intent intent = new Intent("com.veldetro.andriod.daily.appwidget.intent.action.APP_WIDGET_PREV");
        intent.setComponent(serviceName);

        // Both calls use request code 0, but their actions differ; PendingIntent matching compares
        // actions, so each button gets its own PendingIntent rather than sharing one.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0 /* no requestCode */,
                intent, 0 /* no flags */);
        views.setOnClickPendingIntent(R.id.app_widget_prev, pendingIntent);

        intent = new Intent("com.veldetro.andriod.daily.appwidget.intent.action.APP_WIDGET_NEXT");
        intent.setComponent(serviceName);

        pendingIntent = PendingIntent.getService(context, 0 /* no requestCode */,
                intent, 0 /* no flags */);
        views.setOnClickPendingIntent(R.id.app_widget_next, pendingIntent);
    }

    /**
     * Push given views directly to our AppWidget.
     */
    private void pushUpdate(Context context, int[] appWidgetIds, RemoteViews views) {
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // A null array updates every instance of this provider through the component name instead
        // of a given set of ids.
        if (appWidgetIds != null) {
            manager.updateAppWidget(appWidgetIds, views);
        } else {
            manager.updateAppWidget(APPWIDGET_COMPONENT_NAME, views);
        }
    }

    /**
     * Log the received action and hand it on to the default handling.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Log.d(TAG, action);

        // The base class turns the widget broadcasts into onUpdate, onDeleted, onEnabled and
        // onDisabled calls, so dropping this line would silence those callbacks.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	Log.d(TAG, "onUpdate");
        // Shows the default layout at once; the service then rebuilds the views with the current
        // word.
        defaultAppWidget(context, appWidgetIds);

        // Start the UpdateService
        Intent updateIntent = new Intent("com.veldetro.andriod.daily.appwidget.service.IMM_UPDATE_SERVICE");
        // Limiting the implicit action to this package makes it resolve to the app's own service;
        // Android refuses implicit service intents without this from 5.0 on.
        updateIntent.setPackage(context.getPackageName());
        context.startService(updateIntent);
    }

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.d(TAG, "onDeleted");
		if(context != null){
			MobclickAgent.onEvent(context, "appwidget_delete");
		}
		
		//stop updateservice service
		Intent updateIntent = new Intent("com.veldetro.andriod.daily.appwidget.service.IMM_UPDATE_SERVICE");
		updateIntent.setPackage(context.getPackageName());
		// This runs each time an instance is removed; the service stops with the last one.
		if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, ExampleAppWidgetProvider.class)).length == 0)
			context.stopService(updateIntent);
		
		// Passed on after the service check, so the base class sees the same ids.
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		Log.d(TAG, "onEnabled");
		if(context != null){
			// Runs when the first instance of this provider is placed.
			MobclickAgent.onEvent(context, "appwidget_install");
		}
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {
		Log.d(TAG, "onDisabled");
		if(context != null){
			// Runs when the last instance of this provider is removed.
			MobclickAgent.onEvent(context, "appwidget_uninstall");
		}
		super.onDisabled(context);
	}
    
}
