/*
 * Keeps favourite contacts in one SQLite table through a single process-wide helper obtained from
 * getInstance. Each contact is keyed by its contact_id, so writing a contact whose contact_id is
 * already stored replaces the old row. Every CRUD method is synchronized on the helper and opens
 * the database through sInstance, which is this same object once getInstance has built it. Batch
 * adds, priority updates and batch deletes each run in one transaction, while single-row calls
 * write directly.
 */
package com.pelratia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelratia.common.AppConstants;
import com.pelratia.util.MyLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    // Database Version
    private static final int DATABASE_VERSION = 1;
    
    // Database Name
    private static final String DATABASE_NAME = "favoritestrial";
    
    // Contacts table name
    private static final String TABLE_CONTACTS = "contacttrial";
    
    // Contacts Table Columns names
    private static final String KEY_ID = "id";
    /**
     * Declared UNIQUE ON CONFLICT REPLACE: an insert with a stored contact_id deletes the old row
     * and inserts a new one, which gets a new id, since id is the SQLite rowid alias.
     */
    private static final String KEY_CONTACT_ID = "contact_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_PH_NO = "phone_number";
    private static final String KEY_EMAIL = "phone_email";
    private static final String KEY_PRIORITY = "phone_priority";
    
    
    private static DatabaseHelper sInstance = null;
    
	public static DatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept rather than the caller's, so the helper, which lives
            // as long as the process, does not hold on to an Activity.
            sInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

	private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Building the table.
		MyLogger.i(AppConstants.TAG, "CREATE_CONTACTS_TABLE: ", CREATE_CONTACTS_TABLE);
		// SQLiteOpenHelper calls onCreate only when the database file does not yet exist, on the
		// first getReadableDatabase or getWritableDatabase call.
		db.execSQL(CREATE_CONTACTS_TABLE);
	}
	
	/**
	 * Raising DATABASE_VERSION triggers this method.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Droping table if there was any.
		MyLogger.i(AppConstants.TAG, "Droping table...: ");		
		// Any version increase drops the table with all stored contacts before rebuilding it
		// empty; nothing is migrated.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
		
		// Create table again.
		onCreate(db);
	}
	
	// Creating Contacts Table
	private static final String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
            + KEY_ID + " INTEGER PRIMARY KEY," + KEY_CONTACT_ID + " TEXT NOT NULL UNIQUE ON CONFLICT REPLACE,"
            + KEY_NAME + " TEXT," + KEY_PH_NO + " TEXT," + KEY_EMAIL + " TEXT," + KEY_PRIORITY + " TEXT" + " );";
	 
	/**
	 * All CRUD(Create, Read, Update, Delete) Operations
	 */
	 
	public synchronized void deleteAllContents(){
		MyLogger.i(AppConstants.TAG, "Delete all contacts....");
		SQLiteDatabase db = sInstance.getWritableDatabase();
		// Removes every row but keeps the table, so later inserts work without onCreate running
		// again.
		db.execSQL("DELETE FROM " + TABLE_CONTACTS);
	}
	
    // Adding a list of contacts.
    public synchronized void addContact(Collection<Contact> list) {
    	if(list == null){
    		return;
    	}
    	
    	MyLogger.i(AppConstants.TAG, "list.size(): ", list.size());
    	
        SQLiteDatabase db = sInstance.getWritableDatabase();
        // One transaction for the whole list commits all rows together and avoids a commit per
        // row; null elements are skipped, and a contact_id repeated within the list leaves its
        // last occurrence stored.
        db.beginTransaction();
        
        for(Contact contact: list){
	        if(contact != null){
	        	ContentValues values = new ContentValues();
	            values.put(KEY_CONTACT_ID, contact.getContact_ID()); // Contact ID
	            values.put(KEY_NAME, contact.getName()); // Contact Name
	            values.put(KEY_PH_NO, contact.getNumber()); 
	            values.put(KEY_EMAIL, contact.getEmailID());
	            values.put(KEY_PRIORITY, contact.getPriority());
	            
	            // Inserting Row
	            db.insert(TABLE_CONTACTS, null, values);
	        }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    
    // Adding new contact.
    public synchronized void addContact(Contact contact) {
    	if(contact == null){
    		return;
    	}
    	
    	MyLogger.i(AppConstants.TAG, "contact: ", contact);
        SQLiteDatabase db = sInstance.getWritableDatabase();
        
    	// Through the contact_id constraint this insert also overwrites a stored contact with the
    	// same contact_id; the row id returned by insert is discarded.
    	ContentValues values = new ContentValues();
        values.put(KEY_CONTACT_ID, contact.getContact_ID()); // Contact ID
        values.put(KEY_NAME, contact.getName()); // Contact Name
        values.put(KEY_PH_NO, contact.getNumber());
        values.put(KEY_EMAIL, contact.getEmailID());
        values.put(KEY_PRIORITY, contact.getPriority());
        
        // Inserting Row
        db.insert(TABLE_CONTACTS, null, values);
    }
 
    
    // Getting single contact
    public synchronized Contact getContact(String id, Contact contactParam) {
    	Contact contact;
    	
    	MyLogger.i(AppConstants.TAG, "id: ", id, ", contactParam null? ", contactParam == null);
    	
    	// Passing a contact lets the caller reuse an object; when no row matches id, the returned
    	// contact is unchanged, either the caller's or a new empty one.
    	if(contactParam == null){
    		contact = new Contact();
    	}else{
    		contact = contactParam;
    	}
         	
        SQLiteDatabase db = sInstance.getReadableDatabase();
		Cursor cursor = null;
		
		try{
        	cursor = db.query(TABLE_CONTACTS, new String[] { KEY_CONTACT_ID, 
            		KEY_NAME, KEY_PH_NO, KEY_EMAIL, KEY_PRIORITY}, KEY_CONTACT_ID + "=?",
                    new String[] { id }, null, null, null, null);
            
            // contact_id is unique, so at most one row matches and only the first is read; column
            // indexes follow the projection above, not the table order.
            if (cursor != null && cursor.moveToNext()) {
            	contact.setContact_ID(cursor.getString(0));
            	contact.setName(cursor.getString(1));
            	contact.setNumber(cursor.getString(2));
            	contact.setEmailID(cursor.getString(3));
            	contact.setPriority(cursor.getString(4));
            }
        } finally {
            if (cursor != null) {
            	cursor.close();
            }
        } 
        return contact;
    }
 
    // Get all data.
    public synchronized Cursor getAllDataCursor() {
    	// Returns an open cursor over every column in table order, starting with id; the caller
    	// must close it.
    	SQLiteDatabase db = sInstance.getWritableDatabase();
    	String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;
        return db.rawQuery(selectQuery, null);
    }
    
    public synchronized List<Contact> getAllContacts() {
    	List<Contact> contactList = null;
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;
        SQLiteDatabase db = sInstance.getWritableDatabase();
        
        Cursor cursor = null;
        try{
        	cursor = db.rawQuery(selectQuery, null);
        
	        // An empty table returns null rather than an empty list, so callers must check for
	        // null.
	        if (cursor != null && cursor.moveToFirst()) {
	        	MyLogger.i(AppConstants.TAG, "cursor.getCount(): ", cursor.getCount());
	        	
	        	contactList = new ArrayList<Contact>();
	        	do {
	                Contact contact = new Contact();
	                // SELECT * puts id at index 0, so contact fields start at index 1, unlike in
	                // getContact.
	                contact.setContact_ID(cursor.getString(1));
	                contact.setName(cursor.getString(2));
	                contact.setNumber(cursor.getString(3));
	                contact.setEmailID(cursor.getString(4));
	                contact.setPriority(cursor.getString(5));
	                
	                // Adding contact to list
	                contactList.add(contact);
	            } while (cursor.moveToNext());
	        }
	    }finally{
	    	if(cursor != null){
	    		cursor.close();
	    	}
	    }
        return contactList;
    }
    
    
    // Update the priority of contacts in database.
    public synchronized int updateContactPriority(List<Contact> list){
    	int numOfRowsAffected = 0;
    	
    	if(list != null){
    		 SQLiteDatabase db = sInstance.getWritableDatabase();
    		 db.beginTransaction();
    		 try{
    			 for(Contact contact: list){
    				 ContentValues values = new ContentValues();
    				 // Only the priority column changes; contacts are matched by contact_id, and
    				 // one not in the table adds 0 to the count.
    				 values.put(KEY_PRIORITY, contact.getPriority());
    				 int affectedRow = db.update(TABLE_CONTACTS, values, KEY_CONTACT_ID + " = ?",
    						 new String[] { contact.getContact_ID() });
    				 numOfRowsAffected += affectedRow;
    			 }
    			 // If any update throws, endTransaction in the finally block rolls back every
    			 // update of the list.
    			 db.setTransactionSuccessful();
    		 }finally{
    			 db.endTransaction();
    		 }
    			
    	}
    	
    	return numOfRowsAffected;
    }
    
    // Updating single contact.
    public synchronized int updateContact(Contact contact) {
    	int rowsUpdated = 0;
    	
    	if(contact != null){
    	    SQLiteDatabase db = sInstance.getWritableDatabase();
    	    
    		ContentValues values = new ContentValues();
            // Only name and number are written; email and priority keep their stored values.
            values.put(KEY_NAME, contact.getName());
            values.put(KEY_PH_NO, contact.getNumber());
     
            // Updating row.
            rowsUpdated = db.update(TABLE_CONTACTS, values, KEY_CONTACT_ID + " = ?",
                    new String[] { String.valueOf(contact.getContact_ID()) });
    	}
    	
    	return rowsUpdated;
    }
    
    
   
    // Deleting single contact.
    public synchronized int deleteContact(Contact contact) {
    	MyLogger.i(AppConstants.TAG, "contact: ", contact);
    	
    	int returnValue = 0;
    	
    	if(contact != null){
    		SQLiteDatabase db = sInstance.getWritableDatabase();
            // Returns the number of rows deleted: 0 for a null contact or an unknown contact_id,
            // otherwise 1 since contact_id is unique.
            returnValue = db.delete(TABLE_CONTACTS, KEY_CONTACT_ID + " = ?",
            		new String[] { String.valueOf(contact.getContact_ID()) });
    	}
    	return returnValue;
    }
    
    public synchronized void deleteContact(Collection<Contact> list) {
    	
    	if(list == null){
    		return;
    	}
    	
    	MyLogger.i(AppConstants.TAG, " list.size(): ", list.size());
    	
    	SQLiteDatabase db = sInstance.getWritableDatabase();
    	// All deletions share one transaction; null elements are skipped and the number of deleted
    	// rows is not reported.
    	db.beginTransaction();
    	for(Contact contact: list){
    		if(contact != null){
                db.delete(TABLE_CONTACTS, KEY_CONTACT_ID + " = ?",
                		new String[] { String.valueOf(contact.getContact_ID()) });
    		}
    	}
    	db.setTransactionSuccessful();
    	db.endTransaction();
    }
  
    // Getting contacts Count
    public synchronized int getContactsCount() {
    	SQLiteDatabase db = sInstance.getReadableDatabase();
        // Counts rows by querying every contact_id and reading the cursor's size, closing the
        // cursor before returning.
        Cursor cursor = db.query(TABLE_CONTACTS, new String[] { KEY_CONTACT_ID},
                null, null, null, null, null, null);
    	
        int count = cursor.getCount();
        cursor.close();
        
        return count;
    }
	
}
