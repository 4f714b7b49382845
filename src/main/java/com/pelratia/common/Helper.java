package com.pelratia.common;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.ixdetec.pelratia.R;
import com.pelratia.brrx.WidgetProvider;
import com.pelratia.service.WidgetService;
import com.pelratia.util.MyLogger;

public class Helper {

	/**
	 * Rebuilds the whole widget for one instance: a grid fed by WidgetService, a click template
	 * for grid items, the menu buttons, then a data reload and the layout push.
	 */
	public static void updateWidget(Context context, int appWidgetId, AppWidgetManager appWidgetManager) {

		MyLogger.i(AppConstants.TAG, "appWidgetId: ", appWidgetId);
		// Intent to start our service.
		Intent mServiceIntent = new Intent(context, WidgetService.class);
		// Intent equality ignores extras, so the widget id alone would not make this intent
		// unique.
		mServiceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				appWidgetId);
		// Encoding the intent into its data URI makes it differ per widget id. Without it, every
		// widget instance would share one adapter factory.
		mServiceIntent.setData(Uri.parse(mServiceIntent.toUri(Intent.URI_INTENT_SCHEME)));

		// RemoteViews to provide a custom layout for each widget's GridView
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.main);

		rv.setRemoteAdapter(R.id.gridView, mServiceIntent);

		// Broadcast template sent to the widget provider when a grid item is
		// clicked.
		Intent configIntent = new Intent(context, WidgetProvider.class);
		configIntent.setAction(AppConstants.GRID_ITEM_ACTION);
		configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		configIntent.setData(Uri.parse(configIntent.toUri(Intent.URI_INTENT_SCHEME)));

		// The data URI makes this template differ per widget id, so each widget keeps its own
		// PendingIntent and its own id; FLAG_UPDATE_CURRENT refreshes that one's extras.
		PendingIntent configPendingIntent = PendingIntent.getBroadcast(context,
				0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Each grid item supplies only a fill-in intent, which is merged into this template when
		// clicked.
		rv.setPendingIntentTemplate(R.id.gridView, configPendingIntent);

		// Add button intent
		Intent addbuttonIntent = new Intent(context, WidgetProvider.class);
		addbuttonIntent
				.setAction(AppConstants.EXTRA_ITEM_ADD_CON);
		// With flags 0, an existing PendingIntent with the same action is reused as is.
		PendingIntent mPendingAdd = PendingIntent.getBroadcast(context, 0,
				addbuttonIntent, 0);
		rv.setOnClickPendingIntent(R.id.menu_Add, mPendingAdd);

		// Delete button intent
		Intent deleteBtnIntent = new Intent(context, WidgetProvider.class);
		deleteBtnIntent
				.setAction(AppConstants.EXTRA_ITEM_DEL_CON);
		PendingIntent mPendingDel = PendingIntent.getBroadcast(context, 0,
				deleteBtnIntent, 0);
		rv.setOnClickPendingIntent(R.id.menu_Delete, mPendingDel);

		// Add Multi button intent
		Intent addMulti = new Intent(context, WidgetProvider.class);
		addMulti.setAction(AppConstants.EXTRA_ITEM_ADD_MULTI);
		PendingIntent mPendingAddMulti = PendingIntent.getBroadcast(context, 0,
				addMulti, 0);
		rv.setOnClickPendingIntent(R.id.menu_add_multi, mPendingAddMulti);

		// Settings button intent
		Intent settings = new Intent(context, WidgetProvider.class);
		settings.setAction(AppConstants.EXTRA_ITEM_SETTINGS);
		PendingIntent mPendingSettings = PendingIntent.getBroadcast(context, 0,
				settings, 0);
		rv.setOnClickPendingIntent(R.id.menu_settings, mPendingSettings);

		// Refresh button intent
		Intent refresh = new Intent(context, WidgetProvider.class);
		refresh.setAction(AppConstants.REFRESH);
		PendingIntent mPendingRefresh = PendingIntent.getBroadcast(context, 0,
				refresh, 0);
		rv.setOnClickPendingIntent(R.id.menu_refresh, mPendingRefresh);
		
		// Buy Now button intent
		Intent buyNow = new Intent(context, WidgetProvider.class);
		buyNow.setAction(AppConstants.EXTRA_ITEM_BUY_NOW);
		PendingIntent mPendingBuy = PendingIntent.getBroadcast(context, 0,
				buyNow, 0);
		rv.setOnClickPendingIntent(R.id.menu_buy_now, mPendingBuy);
		
		// Trigger grid data refresh
		appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId,
				R.id.gridView);

		// Update the App widget manager
		appWidgetManager.updateAppWidget(appWidgetId, rv);
	}
	
}
