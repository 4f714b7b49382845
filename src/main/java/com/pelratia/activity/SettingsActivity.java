/*
 * Shows a settings screen with a toggle and three action rows. The toggle stores a flag through
 * Util, asks WidgetProvider to refresh, shows a toast and closes the screen. The rows open the
 * arrange screen, run Util's buy action or start an email to a fixed address, and each one closes
 * the screen afterwards.
 */
package com.pelratia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.ixdetec.pelratia.R;
import com.pelratia.brrx.WidgetProvider;
import com.pelratia.common.AppConstants;
import com.pelratia.util.MyLogger;
import com.pelratia.util.Util;

public class SettingsActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Requested before setContentView, since window features cannot be requested once content
	    // is set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE) ;
	    setContentView(R.layout.settings_item);
	    
	    final Context context = getApplicationContext();
	    final ToggleButton sw = (ToggleButton) findViewById(R.id.switch1);
	    // The stored value is applied before the listener is attached, so setting the initial
	    // state does not save it again or close the screen.
	    if(Util.getDirActionValue(context)){
	    	sw.setChecked(true);
	    }
	    sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean check) {
				MyLogger.i(AppConstants.TAG, "check: ", check);
				if(check){
					Util.putDirActionValue(context, true);
					// The widget is refreshed after either change so it reflects the new setting.
					WidgetProvider.updateSelected(context, false);
					Util.showToast(context, context.getResources().getString(R.string.dirActionOn));
				}else{
					Util.putDirActionValue(context, false);
					WidgetProvider.updateSelected(context, false);
					Util.showToast(context, context.getResources().getString(R.string.dirActionOff));
				}
				SettingsActivity.this.finish();
			}
		});
	    final View arrange = findViewById(R.id.row_2);
	    arrange.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent arrange = new Intent(context, ArrangeActivity.class);
				// NEW_TASK is needed because the activity is started from the application context,
				// not from an activity.
				arrange.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(arrange);
				SettingsActivity.this.finish();
			}
		});
	    final View rateApp = findViewById(R.id.row_3);
	    rateApp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Util.buyAction(context);
				SettingsActivity.this.finish();
			}
		});
	    
	    final View contact_us = findViewById(R.id.row_4);
	    contact_us.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Util.sendEmail(context, "contact@mailbox.example");
				SettingsActivity.this.finish();
			}
		});
	}
}
