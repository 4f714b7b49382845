/*
 * Handles the contact-adding broadcasts: one opens the contact picker, and the rest take the
 * contact left in DataHolder's singleton and decide whether the user must first choose a single
 * number or email. A contact with more than one phone number goes to HelperActivity for a
 * direct-dial choice, and one with more than one email goes to HelperActivity for an email choice.
 * Otherwise the contact is written to the database, appended to the widget's shared list, and
 * every widget instance is refreshed. Each action is tested in its own if rather than an else
 * chain.
 */
package com.pelratia.brrx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelratia.activity.ContactPicker;
import com.pelratia.activity.HelperActivity;
import com.pelratia.adapter.WidgetRemoteViewFactory;
import com.pelratia.common.AppConstants;
import com.pelratia.data.Contact;
import com.pelratia.data.DataHolder;
import com.pelratia.data.DatabaseHelper;
import com.pelratia.util.MyLogger;
import com.pelratia.util.Util;

import java.util.List;

public class ContactBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
		if (intent != null) {
			MyLogger.i(AppConstants.TAG, "Broad cast received... intent.getAction(): ", intent.getAction());
			
			final String action = intent.getAction();

			if (AppConstants.BR_CONTACT_PICKER.equals(action)) {
				final Intent in = new Intent(context, ContactPicker.class);
				// NEW_TASK is needed because the activity is started from a receiver's context,
				// not from an activity.
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(in);
			}

			if (AppConstants.BR_DIR_NUM_SELECTION.equals(action)) {
				final Contact contact = DataHolder.INSTANCE.getSingleton().getContact();
				MyLogger.i(AppConstants.TAG, "contact: ", contact);
				if (contact != null) {
					final List<String> numList = Util.getPhoneNumbers(context, contact.getContact_ID());
					// For example, two numbers open the number chooser and emails are not checked
					// here; one number with three emails opens the email chooser; one number and
					// one email saves at once.
					if (numList.size() > 1) {
						MyLogger.i(AppConstants.TAG, "select direct num needed... ");
						Intent helperIntent = new Intent(context, HelperActivity.class);
						helperIntent.putExtra(AppConstants.HELPER_ACTIVITY, AppConstants.IntConstants.DIRECT_DIAL_CONTACT);
						helperIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(helperIntent);
					} else {
						final List<String> emailList = Util.getEmailAddresses(context, contact.getContact_ID());
						if (emailList.size() > 1) {
							startDirectEmailSelection(context);
						} else {
							addContact2DB(context, contact);
						}
					}
				}
			}

			// Skips the number count and goes straight to the email count.
			if (AppConstants.BR_DIR_EMAIL_SELECTION.equals(action)) {
				final Contact contact = DataHolder.INSTANCE.getSingleton().getContact();
				if (contact != null) {
					final List<String> emailList = Util.getEmailAddresses(context, contact.getContact_ID());
					if (emailList.size() > 1) {
						startDirectEmailSelection(context);
					} else {
						addContact2DB(context, contact);
					}
				}
			}

			// Saves without any count checks; addContact2DB ignores a null contact.
			if (AppConstants.BR_ADD_CONTACT.equals(action)) {
				Contact pickedContact = DataHolder.INSTANCE.getSingleton().getContact();
				addContact2DB(context, pickedContact);
			}
			
		}
    }

	private void startDirectEmailSelection(final Context context) {
		MyLogger.i(AppConstants.TAG, "direct email selection needed....");
		Intent helperIntent = new Intent(context, HelperActivity.class);
		helperIntent.putExtra(AppConstants.HELPER_ACTIVITY, AppConstants.IntConstants.DIRECT_EMAIL_CONTACT);
		helperIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(helperIntent);
	}

	private void addContact2DB(final Context context, Contact contact) {
		MyLogger.i(AppConstants.TAG, "addContact2DB contact: ", contact);
		if(contact != null) {
			// Appends to the live shared list, so the new contact stays at the end until the next
			// sortOnPriority.
			List<Contact> list = WidgetRemoteViewFactory.getContactsList();
			if(list != null) {
				final DatabaseHelper db = DatabaseHelper.getInstance(context);
				db.addContact(contact);
				list.add(contact);
				
				// Refreshes every instance of this widget so the added contact can be shown.
				WidgetProvider.updateSelected(context, true);
			}
		}
	}
    
}
