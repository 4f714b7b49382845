/*
 * Receives the widget's broadcasts and refreshes all instances through Helper.updateWidget. It
 * turns row taps into a call, SMS, email or popup, and starts the add, delete, settings and buy
 * screens. Row taps look the contact up by index in WidgetRemoteViewFactory's shared list and
 * store it in DataHolder's singleton. Most user actions advance a preference counter that shows an
 * interstitial ad when it wraps. A repeating alarm, started with the first instance and cancelled
 * with the last, sends CONTACT_WIDGET_UPDATE back here.
 */
package com.pelratia.brrx;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetec.pelratia.R;
import com.lib.util.LibUtil;
import com.pelratia.activity.AddMultiActivity;
import com.pelratia.activity.DeleteMultiActivity;
import com.pelratia.activity.HelperActivity;
import com.pelratia.activity.PopupActivity;
import com.pelratia.activity.SettingsActivity;
import com.pelratia.adapter.WidgetRemoteViewFactory;
import com.pelratia.common.AppConstants;
import com.pelratia.common.Helper;
import com.pelratia.data.Contact;
import com.pelratia.data.DataHolder;
import com.pelratia.util.MyLogger;
import com.pelratia.util.Util;

import java.util.List;

public class WidgetProvider extends AppWidgetProvider {

	/**
	 * Holds the ids from the latest onUpdate call and is overwritten on each call.
	 */
	public static int[] appid;

    public WidgetProvider() {
        super();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Custom actions are handled first; super.onReceive at the end still dispatches the
        // standard widget broadcasts to onUpdate, onEnabled and onDisabled.
        final String action = intent.getAction();
        MyLogger.i(AppConstants.TAG, "action: ", action);
        if(AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
        	MyLogger.i(AppConstants.TAG, "Updating widget...");
        	// Refreshes every instance, not only the ids in the broadcast; super.onReceive then
        	// runs onUpdate for the broadcast's own ids as well.
        	updateSelected(context, false);
        } else if(AppConstants.APPWIDGET_UPDATE_OPTIONS.equals(action)) {
        	MyLogger.i(AppConstants.TAG, "Updating widget...");
        	updateSelected(context, false);
        } else if(AppConstants.BOOT_COMPLETED.equals(action)) {
        	MyLogger.i(AppConstants.TAG, "Boot completed event got in fav widget...");
        	updateSelected(context, false);
        	// Alarms do not survive a reboot, so the repeating refresh is scheduled again here.
        	startAlarm(context);
        } else if(AppConstants.GRID_ITEM_ACTION.equals(action)) {
        	updateSelected(context, false);
            final Bundle bundle = intent.getExtras();
            MyLogger.i(AppConstants.TAG, "bundle: ", bundle);
            // Position defaults to 0 when ITEM_POSITION is absent; an index past the end is caught
            // below and leaves contact null.
            int position = intent.getIntExtra(AppConstants.ITEM_POSITION, 0);
            MyLogger.i(AppConstants.TAG, "position: ", position);
            List<Contact> list = WidgetRemoteViewFactory.getContactsList();
    		Contact contact = null;
    		try {
    			contact = list.get(position);
    		} catch (IndexOutOfBoundsException e) {
    			MyLogger.e(AppConstants.TAG, e.getMessage());
    		}
    		// Stored before any branch runs, even when null, so whatever runs next finds the
    		// tapped contact in DataHolder.
    		DataHolder.INSTANCE.getSingleton().setContact(contact);
            if(bundle != null) {
            	//for call
            	if(bundle.containsKey(AppConstants.EXTRA_ITEM_CONTACT)) {
            		if(contact != null) {
            			// The direct-action setting decides the outcome: true dials at once, false
            			// opens the popup with the call arrow selected.
            			boolean dirActionValue = Util.getDirActionValue(context);
            			MyLogger.i(AppConstants.TAG, "dirActionValue: ", dirActionValue);
            			if(dirActionValue) {
            				Util.callNumber(context, contact.getNumber());
            			} else {
            				openContactPopup(context, position);
            			}
            		}
            	}
            	//for contact photo
            	if(bundle.containsKey(AppConstants.EXTRA_ITEM_CONTACT_PHOTO)) {
            		// A photo tap always opens the popup, whatever the direct-action setting.
            		openContactPopup(context, position);
            	}
            	//for sms
            	if(bundle.containsKey(AppConstants.EXTRA_ITEM_SMS)) {
            		// SMS needs a number and email needs an address; without one the tap does
            		// nothing but still counts toward the ad.
            		if(contact != null && contact.getNumber() != null) {
            			boolean dirActionValue = Util.getDirActionValue(context);
            			MyLogger.i(AppConstants.TAG, "dirActionValue: ", dirActionValue);
            			if(dirActionValue) {
            				Util.sendSMS(context, contact.getNumber());
            			} else {
                			openContactPopup(context, position);
            			}
            		}
            	}
            	//for email
            	if(bundle.containsKey(AppConstants.EXTRA_ITEM_EMAIL)) {
            		if(contact != null && contact.getEmailID() != null) {
            			boolean dirActionValue = Util.getDirActionValue(context);
            			MyLogger.i(AppConstants.TAG, "dirActionValue: ", dirActionValue);
            			if(dirActionValue) {
            				Util.sendEmail(context, contact.getEmailID());
            			} else {
                			openEmailPopup(context, position);
            			}
            		}
            	}
            }
            // Counted once per row tap, whichever branch ran.
            processAdFrequency(context);
        } else if (AppConstants.EXTRA_ITEM_ADD_CON.equals(action)) {
        	// A blank contact replaces any contact left in DataHolder from an earlier tap before
        	// the picker opens.
        	Contact contact = new Contact();
        	DataHolder.INSTANCE.getSingleton().setContact(contact);
        	addNewContact(context);
        	processAdFrequency(context);
        } else if(AppConstants.EXTRA_ITEM_DEL_CON.equals(action)) {
        	boolean noDelCon = false;
        	List<Contact> list = WidgetRemoteViewFactory.getContactsList();
        	if(list == null) {
        		noDelCon = true;
        	}
        	if (list != null && list.size() == 0) {
        		noDelCon = true;
    		}
        	
        	// With nothing to delete, the user gets a toast and the method returns here, so the ad
        	// count is not advanced and super.onReceive is not reached.
        	if(noDelCon) {
        		Util.showToast(context, context.getResources().getString(R.string.no_con_to_del_msg));
        		return;
        	}
        	
        	deleteMultiple(context);
        	processAdFrequency(context);
        } else if(AppConstants.EXTRA_ITEM_ADD_MULTI.equals(action)) {
        	addMultiContact(context);
        	processAdFrequency(context);
        }  else if(AppConstants.EXTRA_ITEM_SETTINGS.equals(action)) {
        	showSettings(context);
        	processAdFrequency(context);
        } else if(AppConstants.REFRESH.equals(action)) {
        	updateSelected(context, false);
        	// The toast text is empty, so the completion icon set on the message view is its only
        	// content.
        	Toast toast =  Toast.makeText(context, "", Toast.LENGTH_SHORT);
        	TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);
        	if (tv != null){
        	    tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.complete, 0, 0, 0);
        	    tv.setCompoundDrawablePadding(0);
        	}
        	toast.show();
        	processAdFrequency(context);
        } else if(AppConstants.EXTRA_ITEM_BUY_NOW.equals(action)) {
        	Intent buyPopup = new Intent(context, HelperActivity.class);
    		buyPopup.putExtra(AppConstants.HELPER_ACTIVITY, AppConstants.IntConstants.BUY_POPUP);
    		buyPopup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	context.startActivity(buyPopup);
        	processAdFrequency(context);
        }
        
        else if (AppConstants.CONTACT_WIDGET_UPDATE.equals(action)) {
            // Sent by the repeating alarm scheduled in startAlarm.
            updateSelected(context, false);
        }
        super.onReceive(context, intent);
    }

    private void showSettings(final Context context) {
    	Intent settingsIntent = new Intent(context, SettingsActivity.class);
		settingsIntent.putExtra(AppConstants.HELPER_ACTIVITY, AppConstants.IntConstants.SETTINGS);
		settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(settingsIntent);
	}

	// Shows an interstitial ad on every fourth counted action
	private void processAdFrequency(Context context) {
		SharedPreferences pref = context.getSharedPreferences(AppConstants.SHARED_PREF_NAME, Context.MODE_PRIVATE);
		int count = pref.getInt(AppConstants.INTERSTITIAL_AD_COUNT_KEY, 0);
		MyLogger.i(AppConstants.TAG, "ad count: ", count);
		// With a reset count of N, successive calls raise the stored count from 0 up to N. The
		// call that finds N writes 0 and shows the ad, so the ad appears on every (N+1)th call.
		// commit writes synchronously, so the next broadcast reads the new value.
		if (count < AppConstants.INTERSTITIAL_AD_RESET_COUNT) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(AppConstants.INTERSTITIAL_AD_COUNT_KEY, ++count);
			editor.commit();
		} else if(count >= AppConstants.INTERSTITIAL_AD_RESET_COUNT) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(AppConstants.INTERSTITIAL_AD_COUNT_KEY, 0);
			editor.commit();
			displayInterAd(context);
		}
	}
	
	private void displayInterAd(Context context) {
		LibUtil.displayInterstitialAd(context);
	}

	private void openContactPopup(Context context, int position) {
		// Looks the contact up again by position; the popup receives only the index and the call
		// arrow choice, not the contact itself.
		Contact contact = WidgetRemoteViewFactory.getContactsList().get(position);
		if (contact != null) {
			Intent intent = new Intent(context, PopupActivity.class);
			intent.putExtra(AppConstants.VIEW_POSITION, position);
			intent.putExtra(AppConstants.ARROW_SELECTION, AppConstants.IntConstants.CALL_SELECTION);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	private void openEmailPopup(Context context, int position) {
		// Same lookup as openContactPopup, but preselects the email arrow.
		Contact contact = WidgetRemoteViewFactory.getContactsList().get(position);
		if (contact != null) {
			Intent intent = new Intent(context, PopupActivity.class);
			intent.putExtra(AppConstants.VIEW_POSITION, position);
			intent.putExtra(AppConstants.ARROW_SELECTION, AppConstants.IntConstants.EMAIL_SELECTION);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	private void addMultiContact(Context context) {
		Intent addMulti = new Intent(context, AddMultiActivity.class);
		addMulti.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(addMulti); 
	}
	private void addNewContact(Context context) {
		// Sends a broadcast instead of starting ContactPicker directly; ContactBroadcastReceiver
		// handles this action by starting the picker.
		Intent brIntent = new Intent();
		brIntent.setAction(AppConstants.BR_CONTACT_PICKER);
		context.sendBroadcast(brIntent);
	}
	private void deleteMultiple(Context context) {
		Intent delMulti = new Intent(context, DeleteMultiActivity.class);
		delMulti.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(delMulti);
	}

    public static void updateSelected(final Context context, final boolean isScroll) {
    	// Finds every placed instance by component name, so callers without an id list, such as
    	// ContactBroadcastReceiver, can refresh them all. With no instances the loop does nothing.
    	ComponentName thisAppWidget = new ComponentName(
	            context.getPackageName(), WidgetProvider.class.getName());
	    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
	    for (int i = 0; i < appWidgetIds.length; i++) {
			MyLogger.i(AppConstants.TAG, "widgate update for id: ", appWidgetIds[i]);
			Helper.updateWidget(context, appWidgetIds[i], appWidgetManager);
		}
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager,
            final int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Keeps this call's ids in the static field before refreshing each one.
        appid = appWidgetIds;
        for (int i = 0; i < appWidgetIds.length; i++) {
			MyLogger.i(AppConstants.TAG, "widgate update for id: ", appWidgetIds[i]);
			Helper.updateWidget(context, appWidgetIds[i], appWidgetManager);
		}
    }

    @Override
    public void onEnabled(final Context context) {
    	MyLogger.i(AppConstants.TAG, "onEnabled");
        super.onEnabled(context);
        // onEnabled runs when the first instance is placed, so the refresh alarm starts then.
        startAlarm(context);
    }
    
    private void startAlarm(final Context context) {
    	// Request code 0 and the implicit CONTACT_WIDGET_UPDATE intent identify the alarm.
    	// FLAG_UPDATE_CURRENT reuses a matching PendingIntent, so repeated calls replace one alarm
    	// rather than stacking new ones.
    	final PendingIntent updateIntent = PendingIntent.getBroadcast(context, 0, new Intent(AppConstants.CONTACT_WIDGET_UPDATE), PendingIntent.FLAG_UPDATE_CURRENT);
        final AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The first run is immediate, then every 15 minutes. RTC does not wake the
        // device, so runs missed while asleep fire on the next wake.
        alarmMgr.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, updateIntent);
    }
    
    private void cancelAlarm(final Context context) {
    	// Builds a PendingIntent equal to startAlarm's, with the same request code and action,
    	// because AlarmManager.cancel matches on that equality.
    	final PendingIntent updateIntent = PendingIntent.getBroadcast(context, 0, new Intent(AppConstants.CONTACT_WIDGET_UPDATE), PendingIntent.FLAG_UPDATE_CURRENT);
        final AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(updateIntent);
    }

    @Override
    public void onDisabled(final Context context) {
    	MyLogger.i(AppConstants.TAG, "onDisabled");
        // onDisabled runs after the last instance is removed, so the periodic refresh stops there.
        cancelAlarm(context);
        super.onDisabled(context);
    }
}
