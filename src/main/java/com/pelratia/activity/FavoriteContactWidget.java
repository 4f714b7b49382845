/*
 * Hosts a layout whose handler starts WidgetProvider as a service, passing the widget IDs held in
 * WidgetProvider.appid so those widgets refresh.
 */
package com.pelratia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixdetec.pelratia.R;
import com.pelratia.brrx.WidgetProvider;

@SuppressLint("Registered")
public class FavoriteContactWidget extends Activity{
	
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.main);
		}
		
		/**
		 * The View parameter fits the form of an onClick handler named in a layout; the view
		 * itself is unused.
		 */
		public void requestUpdate(View v){
			startTheService();
		}
		
		public void startTheService() {
			// With no stored IDs, nothing is started.
			if(WidgetProvider.appid != null){
			Intent intent = new Intent(this, WidgetProvider.class);
			intent.putExtra("appWidgetIds", WidgetProvider.appid);
			startService(intent);
			}
		}
}
