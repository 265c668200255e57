/*
 * A home screen widget whose button opens LockerActivity. onUpdate builds one PendingIntent and
 * applies the same RemoteViews to every widget id it is given.
 */
package com.cyrero.ioslock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class AppWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Intent intent=new Intent(context, LockerActivity.class);

		// Request code 0 and flags 0, so every widget shares one PendingIntent.
		PendingIntent pi=PendingIntent.getActivity(context, 0,
				intent, 0);
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_button_layout);

        updateViews.setOnClickPendingIntent(R.id.widget_button, pi);

        appWidgetManager.updateAppWidget(appWidgetIds, updateViews);
    
	}

}
