/*
 * Handles each request on IntentService's worker thread by opening ContactPicker with the
 * request's view position, which defaults to 0.
 */
package com.pelratia.service;

import android.app.IntentService;
import android.content.Intent;

import com.pelratia.activity.ContactPicker;
import com.pelratia.common.AppConstants;
import com.pelratia.util.MyLogger;

//IntentService is a base class for Services that handle asynchronous requests (expressed as Intents) on demand.
public class ContactService extends IntentService  {

    /**
     * This no-argument constructor lets the system create the service; the class name becomes the
     * worker thread's name.
     */
    public ContactService() {
        super(ContactService.class.getName());
    }


    public ContactService(String pName) {
        super(pName);

    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
    	int viewPosition = intent.getIntExtra(AppConstants.VIEW_POSITION, 0);
    	MyLogger.i(AppConstants.TAG, "position: ", viewPosition);
    	Intent picker = new Intent(this, ContactPicker.class);
    	picker.putExtra(AppConstants.VIEW_POSITION, viewPosition);
        // Starting an activity from a service context, which has no task of its own, requires
        // FLAG_ACTIVITY_NEW_TASK.
        picker.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(picker);
    }
}
