/*
 * Backs a widget's collection view: each factory request gets a new WidgetRemoteViewFactory built
 * from the application context and the requesting intent.
 */
package com.pelratia.service;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.pelratia.adapter.WidgetRemoteViewFactory;
import com.pelratia.common.AppConstants;
import com.pelratia.util.MyLogger;

public class WidgetService extends RemoteViewsService{
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		MyLogger.i(AppConstants.TAG, "onGetViewFactory called.... ");
		return new WidgetRemoteViewFactory(getApplicationContext(), intent); 
	}

}
