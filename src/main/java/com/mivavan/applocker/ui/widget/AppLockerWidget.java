/*
 * Builds one RemoteViews that shows the locked or unlocked image according to
 * AppConfiguration.isLockerActive, and pushes it to every placed instance of this widget.
 * updateRemoteView is static, so code that holds only a Context can refresh the widget.
 */
package com.mivavan.applocker.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.mivavan.applocker.AppConfiguration;
import com.mivavan.applocker.ui.activity.WidgetUnlockActivity;

import org.dalritro.ad.R;

/**
 * Home-screen widget showing whether the locker is on; a tap opens WidgetUnlockActivity, which
 * turns it on or off.
 */
public class AppLockerWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The ids passed in are not used, because updateRemoteView looks up every instance itself.
		updateRemoteView(context);
	}

	public static void updateRemoteView(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		views.setImageViewResource(R.id.image_enable,
				AppConfiguration.getInstance(context).isLockerActive() ? R.drawable.locked : R.drawable.unlocked);

		Intent intent = new Intent(context, WidgetUnlockActivity.class);
		intent.setAction(WidgetUnlockActivity.ACTION_CONFIG);
		// A tap on status_layout starts WidgetUnlockActivity with the ACTION_CONFIG action.
		views.setOnClickPendingIntent(R.id.status_layout, PendingIntent.getActivity(context, 0, intent, 0));

		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Every instance gets the same views. With no widget placed, the id array is empty.
		manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, AppLockerWidget.class)), views);
	}
}
