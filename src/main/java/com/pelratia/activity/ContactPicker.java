/*
 * Opens the system contact picker and reports the result by broadcast. For a new contact, its ID
 * and details are written into the shared Contact from DataHolder, then BR_DIR_NUM_SELECTION is
 * sent. A contact that is already present shows a toast and sends BR_CONTACT_PICKER instead. Any
 * other result only refreshes the widget.
 */
package com.pelratia.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.ixdetec.pelratia.R;
import com.pelratia.brrx.WidgetProvider;
import com.pelratia.common.AppConstants;
import com.pelratia.data.Contact;
import com.pelratia.data.DataHolder;
import com.pelratia.util.MyLogger;
import com.pelratia.util.Util;

public class ContactPicker extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		// CONTACT_PICK (101) is the request code that onActivityResult matches.
		startActivityForResult(intent, AppConstants.IntConstants.CONTACT_PICK);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MyLogger.i(AppConstants.TAG, "requestCode: ", requestCode, ", resultCode: ", resultCode);
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
			
			case AppConstants.IntConstants.CONTACT_PICK :
				Uri result = data.getData();
				// The contact ID is the last path segment of the returned URI, so a URI ending in
				// /42 gives "42".
				String contactID = result.getLastPathSegment();
				MyLogger.i(AppConstants.TAG, "contactID: ", contactID);
				if(Util.isDuplicateContact(contactID)) {
					MyLogger.i(AppConstants.TAG, "duplicate contact id : ", contactID);
					Util.showToast(getApplicationContext(), getResources().getString(R.string.duplicate_con_msg));
					Intent brIntent = new Intent();
					brIntent.setAction(AppConstants.BR_CONTACT_PICKER);
					getApplicationContext().sendBroadcast(brIntent);
				}
				else {
					// The shared Contact is filled in place rather than replaced, so anything
					// holding DataHolder's instance sees the new values.
					final Contact contact = DataHolder.INSTANCE.getSingleton().getContact();
					contact.setContact_ID(contactID);
					Util.getContact(getApplicationContext(), contactID, contact);
					
					Intent brIntent = new Intent();
					brIntent.setAction(AppConstants.BR_DIR_NUM_SELECTION);
					getApplicationContext().sendBroadcast(brIntent);
				}
				finish();
				break;

			default:
				break;
			}
			
		}
		else {
			// Reached for any non-OK result, such as the user backing out of the picker.
			WidgetProvider.updateSelected(getApplicationContext(), false);
		}
		finish();
	}
}
