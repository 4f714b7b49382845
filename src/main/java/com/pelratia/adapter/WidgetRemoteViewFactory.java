/*
 * Supplies the rows of a contacts collection widget from one static list that every factory
 * instance, ContactBroadcastReceiver and WidgetProvider all share. onCreate fills the list from
 * DatabaseHelper, onDataSetChanged only re-sorts it by priority, and onDestroy empties it. Rows
 * appended elsewhere through getContactsList therefore appear on the next data-set change without
 * a database reload. getViewAt builds each row from the contact at that index and attaches fill-in
 * intents carrying the index and a marker extra. WidgetProvider.onReceive reads these back to
 * choose between calling, texting, emailing or opening a popup.
 */
package com.pelratia.adapter;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ixdetec.pelratia.R;
import com.pelratia.common.AppConstants;
import com.pelratia.data.Contact;
import com.pelratia.data.ContactList;
import com.pelratia.data.DatabaseHelper;
import com.pelratia.util.MyLogger;
import com.pelratia.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WidgetRemoteViewFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * One list for the whole process, static so the receivers read and append to the same contacts
     * the rows are built from. Row positions are indexes into it, so any reorder changes which
     * contact a position refers to.
     */
    private static final List<Contact> CONTACTS_LIST = new ContactList();

    private final Context mContext;

    /**
     * Returns the live list, not a copy; ContactBroadcastReceiver.addContact2DB appends to it
     * directly.
     */
    public static List<Contact> getContactsList() {
        return CONTACTS_LIST;
    }

    /**
     * Replaces the contents in place, so references already handed out by getContactsList see the
     * new contacts. A null argument leaves the list untouched rather than emptying it.
     */
    public static void clearAndAdd(final List<Contact> contactList) {
        if(contactList != null) {
            CONTACTS_LIST.clear();
            CONTACTS_LIST.addAll(contactList);
        }
    }
    
    /**
     * Orders by String.compareTo, which is case-sensitive: "Zoe" sorts before "adam" because
     * uppercase letters have lower code points.
     */
    public static void sortOnNames() {
    	Collections.sort(CONTACTS_LIST, new Comparator<Contact>() {
	        @Override
	        public int compare(Contact lhs, Contact rhs) {
	            return lhs.getName().compareTo(rhs.getName());
	        }
	    });
    }
    
    /**
     * Priorities are compared as integers, so "10" sorts after "9". A null contact compares equal
     * to everything, and a priority that is missing or fails to parse sorts last.
     */
    public static void sortOnPriority() {
		Collections.sort(CONTACTS_LIST, new Comparator<Contact>() {
			
			@Override
			public int compare(Contact lhs, Contact rhs) {
				
				if(lhs == null || rhs == null) {
					return 0;
				}
				
				// MAX_VALUE is the fallback, so an unparseable priority ranks after every real
				// one. Two unparseable priorities compare equal, and because Collections.sort is
				// stable they keep their previous relative order.
				Integer left = Integer.MAX_VALUE;
				Integer right = Integer.MAX_VALUE;
				try {
					left = Integer.valueOf(lhs.getPriority());
				} catch (NumberFormatException e) {}
				try {
					right = Integer.valueOf(rhs.getPriority());
				} catch (NumberFormatException e) {}
				
				return left.compareTo(right);
			}
		});
	}

    public WidgetRemoteViewFactory(final Context context, final Intent intent) {
        this.mContext = context;
        intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public int getCount() {
        return CONTACTS_LIST.size();
    }

    @Override
    public long getItemId(final int position) {
        // The id is the index into CONTACTS_LIST, the same number put under ITEM_POSITION in each
        // row's fill-in intents.
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host show its default loading view while rows are built.
        return null;
    }

    @SuppressLint("NewApi")
	@Override
    public RemoteViews getViewAt(final int position) {

        final Contact contact = CONTACTS_LIST.get(position);
        // A null entry gets a bare contact layout with no text, photo or click handlers.
        if(contact == null) {
            return new RemoteViews(mContext.getPackageName(), R.layout.contact);
        }
        
        boolean hasContactNum = false;
        boolean hasEmail = false;
        
        if(contact.getNumber() != null) {
        	hasContactNum = true;
        }
        
        if(contact.getEmailID() != null) {
        	hasEmail = true;
        }
        
        final RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.contact);
		
		// The label falls back to the email address when there is no number, so a contact with
		// neither gets null text.
		if (hasContactNum) {
			rv.setTextViewText(R.id.text_name, contact.getName());
		} else {
			rv.setTextViewText(R.id.text_name, contact.getEmailID());
		}

		// Large photo first, then thumbnail, then the default image
		Bitmap bitmap = null;
		// Without a contact ID no lookup is tried, and the null bitmap is what gets set on the
		// image view.
		if (contact.getContact_ID() != null) {
			bitmap = Util.getLargeBitmap(mContext, contact.getContact_ID());
			if (bitmap == null) {
				bitmap = Util.getThumbnailBitmap(mContext, contact.getContact_ID());
			}
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_contact);
			}
		}

		rv.setImageViewBitmap(R.id.image_photo, bitmap);
        
		// The photo area's fill-in intent carries the row index under ITEM_POSITION plus a marker
		// extra whose key equals its value. WidgetProvider.onReceive tests that key with
		// containsKey to tell the taps apart.
		Bundle extrasPhoto = new Bundle();
        extrasPhoto.putInt(AppConstants.ITEM_POSITION, position);
        final Intent photoIntent = new Intent();
        photoIntent.putExtra(AppConstants.EXTRA_ITEM_CONTACT_PHOTO, AppConstants.EXTRA_ITEM_CONTACT_PHOTO);
        photoIntent.putExtras(extrasPhoto);
        rv.setOnClickFillInIntent(R.id.layout_photo_con, photoIntent);
		
		Bundle extrasDelContact = new Bundle();
        extrasDelContact.putInt(AppConstants.ITEM_POSITION, position);
        
        // With a number, the row shows the call icon and reports taps on the main area and on the
        // SMS area as call and SMS markers.
        if(hasContactNum) {
        	rv.setImageViewResource(R.id.img_call, R.drawable.image_call);
        	
            Bundle extrasContact = new Bundle();
            extrasContact.putInt(AppConstants.ITEM_POSITION, position);
            final Intent callIntent = new Intent();
            callIntent.putExtra(AppConstants.EXTRA_ITEM_CONTACT, AppConstants.EXTRA_ITEM_CONTACT);
            callIntent.putExtras(extrasContact);
            rv.setOnClickFillInIntent(R.id.layout_contact_main, callIntent);

			Bundle extrasSMS = new Bundle();
			extrasSMS.putInt(AppConstants.ITEM_POSITION, position);
			final Intent smsIntent = new Intent();
			smsIntent.putExtra(AppConstants.EXTRA_ITEM_SMS, AppConstants.EXTRA_ITEM_SMS);
			smsIntent.putExtras(extrasSMS);
			rv.setOnClickFillInIntent(R.id.layout_sms, smsIntent);
        }
        
        // The four cases work out as follows. Number only hides the email action and keeps the
        // pair of buttons. Email only shows the email action, swaps in the email icon, makes the
        // main area an email tap and hides the pair. Both keeps everything visible and wires the
        // email action below. Neither leaves both areas visible with no call, SMS or email intent.
        if(hasContactNum && !hasEmail) {
        	rv.setViewVisibility(R.id.layout_emailaction, View.GONE);
        } else {
        	rv.setViewVisibility(R.id.layout_emailaction, View.VISIBLE);
        }
        
        if(!hasContactNum && hasEmail) {
        	rv.setImageViewResource(R.id.img_call, R.drawable.img_email);
            Bundle extrasEmail = new Bundle();
            extrasEmail.putInt(AppConstants.ITEM_POSITION, position);
            final Intent emailIntent = new Intent();
            emailIntent.putExtra(AppConstants.EXTRA_ITEM_EMAIL, AppConstants.EXTRA_ITEM_EMAIL);
            emailIntent.putExtras(extrasEmail);
            rv.setOnClickFillInIntent(R.id.layout_contact_main, emailIntent);
            
            rv.setViewVisibility(R.id.layout_both_main, View.GONE);
        } else {
            rv.setViewVisibility(R.id.layout_both_main, View.VISIBLE);
        }
        
        // The separate email action area gets its own email intent only when both are present,
        // because the main area is already the call target.
        if(hasEmail && hasContactNum) {
            Bundle extrasEmail = new Bundle();
            extrasEmail.putInt(AppConstants.ITEM_POSITION, position);
            final Intent emailIntent = new Intent();
            emailIntent.putExtra(AppConstants.EXTRA_ITEM_EMAIL, AppConstants.EXTRA_ITEM_EMAIL);
            emailIntent.putExtras(extrasEmail);
            rv.setOnClickFillInIntent(R.id.layout_emailaction, emailIntent);
        }
        
        return rv;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onCreate() {
    	// Replaces the shared list with every stored contact; if getAllContacts returns null, the
    	// list keeps whatever it already held.
    	final DatabaseHelper db = DatabaseHelper.getInstance(mContext);
        final List<Contact> conList = db.getAllContacts();
        if(conList != null) {
        	MyLogger.i(AppConstants.TAG, "conList.size(): ", conList.size());
        	CONTACTS_LIST.clear();
            CONTACTS_LIST.addAll(conList);
        }
    }
    
    /**
     * Opens the contact's photo stream from the contacts provider after parsing the ID as a long.
     * A non-numeric ID is logged and yields null, as does a contact without a photo.
     */
    private Bitmap getContactImage(final String contactID) {
    	
    	Bitmap photo = null;
    	
    	if(contactID != null) {
    		try {
    			final InputStream inputStream = ContactsContract.Contacts
                        .openContactPhotoInputStream(mContext.getContentResolver(),
                                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactID)));
    			if(inputStream != null) {
    				photo = BitmapFactory.decodeStream(inputStream);
    			}
    			if(inputStream != null) {
    				inputStream.close();
    			}
    		} catch (NumberFormatException e) {
    			MyLogger.e(AppConstants.TAG, "Exception: ", e.getMessage());
    		} catch (IOException e) {
    			MyLogger.e(AppConstants.TAG, "Exception: ", e.getMessage());
			}
    	}
    	
    	return photo;
    }

    @Override
    public void onDataSetChanged() {
    	
    	// Does not reload from the database; it only reorders what the shared list already holds,
    	// including contacts appended by ContactBroadcastReceiver.
    	sortOnPriority();
    }

    @Override
    public void onDestroy() {
        // Empties the static list for every user of it, so WidgetProvider lookups by position find
        // no entries until onCreate runs again.
        CONTACTS_LIST.clear();
    }

}
