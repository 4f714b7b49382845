/*
 * Lets the user tick several device contacts in a searchable list and adds the ticked ones to the
 * widget's contacts. The loader puts its cursor in allContCursor. The inner adapter draws each row
 * from that cursor and asks isChecked for the row's tick state. Row clicks and the select-all box
 * update checkMap, removedMap and the two select-all flags. Pressing OK runs addContacts, which
 * turns that state into a contact list off the UI thread, drops contacts the widget already shows,
 * stores the rest and refreshes the widget.
 */
package com.pelratia.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;

import com.ixdetec.pelratia.R;
import com.pelratia.adapter.WidgetRemoteViewFactory;
import com.pelratia.brrx.WidgetProvider;
import com.pelratia.common.AppConstants;
import com.pelratia.data.Contact;
import com.pelratia.data.DatabaseHelper;
import com.pelratia.util.MyLogger;
import com.pelratia.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddMultiActivity extends ListActivity {
	
	private Context context = null;
	/**
	 * Besides drawing rows, the adapter is the loader callback, the search text listener and the
	 * search close listener.
	 */
	private FavSimpleCursorAdapter simpleCursorAdapter = null;
	private CheckBox selAllCheck = null;
	private AlertDialog alert = null;
	private AlertDialog emailAlert = null;
	/**
	 * True only while the select-all box is ticked; any row click clears it.
	 */
	private boolean isSelectAll = false;
	private ProgressDialog pd = null;
	
	/**
	 * Cursor last delivered by the loader, read by getView and addContacts; addContacts closes it
	 * in both select-all branches, after which getView returns blank views.
	 */
	private Cursor allContCursor = null;
	/**
	 * Row count of allContCursor, used only to size the list built in the select-all branch.
	 */
	private int totalRecordCount;
	@SuppressLint("UseSparseArrays")
	private final Map<Integer, Contact> checkMap = new HashMap<Integer, Contact>();
	/**
	 * Stays true after a row click clears isSelectAll, so rows covered by select-all stay ticked
	 * unless they appear in removedMap.
	 */
	private boolean isPreviousAll = false;
	
	@SuppressLint("UseSparseArrays")
	private final Map<Integer, Contact> removedMap = new HashMap<Integer, Contact>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		
		setTitle(getResources().getString(R.string.add));
		setContentView(R.layout.configwidget);
		
		Button cancelBtn = (Button)findViewById(R.id.button_Cancel);
		Button okBtn = (Button)findViewById(R.id.button_OK);
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(pd != null) {
					if(pd.isShowing())
						pd.dismiss();
				}
				finish();
			}
		});
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addContacts(checkMap);
			}
		});
		
		selAllCheck = (CheckBox)findViewById(R.id.check_select_all);
		selAllCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				CheckBox check = (CheckBox)view;
				// Ticking keeps earlier hand picks in checkMap, while unticking clears all
				// selection state so no row reads as checked.
				if(check.isChecked()) {
					isSelectAll = true;
					isPreviousAll = true;
					removedMap.clear();
				}
				else {
					checkMap.clear();
					removedMap.clear();
					isSelectAll = false;
					isPreviousAll = false;
				}
				// Redraws every visible row so each one reads its new tick state through
				// isChecked.
				simpleCursorAdapter.notifyDataSetChanged();
			}
		});
		
		String[] from = { ContactsContract.Contacts.DISPLAY_NAME };
		int[] to = { R.id.text };
		
		simpleCursorAdapter = new FavSimpleCursorAdapter(context, android.R.id.list, null, from, to, 0);
		setListAdapter(simpleCursorAdapter);
		final LoaderManager loaderManager = getLoaderManager();
		// Loader id 0 is reused by every restartLoader call, and the adapter receives each cursor
		// it produces.
		loaderManager.initLoader(0, null, simpleCursorAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		final LoaderManager loaderManager = getLoaderManager();
		// Reloads the contacts each time the screen resumes, using whatever search filter is
		// current.
		loaderManager.restartLoader(0, null, simpleCursorAdapter);
	}
	
	@Override
	protected void onStop() {
		// Both choosers are dismissed here: the number one in alert, the email one in emailAlert.
		if(alert != null) {
			if(alert.isShowing()) {
				alert.dismiss();
			}
		}
		if(emailAlert != null && emailAlert.isShowing()) {
			emailAlert.dismiss();
		}
		super.onStop();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(getResources().getString(R.string.search));  
		item.setIcon(android.R.drawable.ic_menu_search);
		// The show-as-action call is made only above API level 10 (GINGERBREAD_MR1).
		if(Util.getAPILevel() > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		SearchView searchView = new SearchView(this);
		searchView.setOnQueryTextListener(simpleCursorAdapter);
		item.setActionView(searchView);
		searchView.setOnCloseListener(simpleCursorAdapter);
		return true;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The clicked row's cursor supplies the contact _ID used as the key in both maps.
		final Cursor cursor = (Cursor)l.getItemAtPosition(position);
		final int item_ID = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
		MyLogger.i(AppConstants.TAG, "item_ID: ", item_ID);
		final CheckedTextView check = (CheckedTextView)v;
		Contact contact = Util.getContact(context, String.valueOf(item_ID), null );
		MyLogger.i(AppConstants.TAG, "contact: ", contact );
		if(!check.isChecked())	{
			check.setChecked(true);
			List<String> numList = Util.getPhoneNumbers(getApplicationContext(), contact.getContact_ID());
			List<String> emailList = Util.getEmailAddresses(getApplicationContext(), contact.getContact_ID());
			// A chooser opens only for more than one number or email; otherwise the contact keeps
			// what Util.getContact filled in.
			if(numList.size() > 1 || emailList.size() > 1) {
				showChooser(contact, numList, emailList);
			}
			// Stored at once; a chooser choice made later sets its field on this same object.
			checkMap.put(item_ID, contact);
			removedMap.remove(item_ID);
		}
		else {
			check.setChecked(false);
			checkMap.remove(item_ID);
			removedMap.put(item_ID, contact);
		}
		// A hand click ends select-all but leaves isPreviousAll set. For example, select all and
		// then untick row 5: isSelectAll becomes false, isPreviousAll stays true and removedMap
		// holds 5, so only row 5 shows unticked.
		if(selAllCheck.isChecked()) {
			selAllCheck.setChecked(false);
			isSelectAll = false;
		}
	}
	
	/**
	 * Can show two dialogs, email first and then number. The number dialog is created last and
	 * opens on top; emailAlert holds the email dialog and alert the number dialog.
	 */
	private void showChooser(final Contact contact, List<String> numList, List<String> emailList) {
		if(emailList.size() > 1) {
			final String[] items = emailList.toArray(new String[0]);
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.direct_email_msg);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					String selectedEmail = items[item];
					contact.setEmailID(selectedEmail);
					MyLogger.i(AppConstants.TAG, "selectedEmail: ", selectedEmail);
				}
			});
			emailAlert = builder.create();
			emailAlert.show();
		}
		if(numList.size() > 1) {
			final String[] items = numList.toArray(new String[0]);
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.direct_num_msg);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// Dashes are stripped from the chosen number, so "12-34" is stored as "1234".
					String selectedNumber = items[item].replace("-", "");
					contact.setNumber(selectedNumber);
					MyLogger.i(AppConstants.TAG, "selectedNumber: ", selectedNumber);
				}
			});
			alert = builder.create();
			alert.show();
		}
	}
	
	/**
	 * Collection.removeAll uses Contact.equals. When list is checkMap.values(), matching entries
	 * are removed from checkMap itself.
	 */
	private void removeDuplicates(Collection<Contact> list) {
		List<Contact> UIList = WidgetRemoteViewFactory.getContactsList();
		if(UIList != null && list != null) {
			list.removeAll(UIList);
		}
	}
	
	private void addContacts(final Map<Integer, Contact> map) {
		// A null map does nothing: no dialog, no save, and the screen stays open.
		if(map != null) {
			MyLogger.i(AppConstants.TAG, "map.size() ", map.size());
			AsyncTask<Void, Void, Void> addContAsyncTask = new AsyncTask<Void, Void, Void>() {
				
				private Collection<Contact> list;
				
				@Override
				protected void onPreExecute() {
					// The progress dialog cannot be cancelled; onPostExecute dismisses it.
					pd = new ProgressDialog(AddMultiActivity.this);
					pd.setTitle(R.string.processing);
					pd.setMessage(AddMultiActivity.this.getResources().getString(R.string.please_wait));
					pd.setCancelable(false);
					pd.setIndeterminate(true);
					pd.show();
				}

				@Override
				protected Void doInBackground(Void... params) {
					MyLogger.i(AppConstants.TAG, "isSelectAll: ", isSelectAll, ", isPreviousAll: ", isPreviousAll);
					// With no cursor, or a closed one, nothing is stored, but onPostExecute still
					// refreshes the widget and finishes.
					if(allContCursor != null && !allContCursor.isClosed()) {
						if(isSelectAll) {
							// Reads every row of the current cursor, so only rows that match an
							// active search filter are added.
							list = new ArrayList<Contact>(totalRecordCount);
							if(allContCursor.moveToFirst()) {
								do {
									int contact_ID = allContCursor.getInt(allContCursor.getColumnIndex(BaseColumns._ID));
									Contact contact = Util.getContact(context, String.valueOf(contact_ID), null );
									list.add(contact);
								} while (allContCursor.moveToNext());
							}
							// After this close, getView draws blank views until the loader
							// delivers a new cursor.
							allContCursor.close();
						}
						else if(isPreviousAll) {
							try {
								// Picked rows keep the number and email chosen for them, even outside
								// the search filter; the other ticked rows are read from the cursor.
								list = new ArrayList<Contact>(map.values());
								if(allContCursor.moveToFirst()) {
									do {
										int contact_ID = allContCursor.getInt(allContCursor.getColumnIndex(BaseColumns._ID));
										if(isChecked(contact_ID) && !map.containsKey(contact_ID)) {
											Contact contact = Util.getContact(context, String.valueOf(contact_ID), null );
											list.add(contact);
										}
									} while (allContCursor.moveToNext());
								}
							}
							finally {
								allContCursor.close();
							}
						}
						else {
							// A live view of the map's values, not a copy.
							list = map.values();
						}
						MyLogger.i(AppConstants.TAG, "before removeDuplicates: ", list.size() );
						removeDuplicates(list);
						MyLogger.i(AppConstants.TAG, "after removeDuplicates: ", list.size() );
						DatabaseHelper db = DatabaseHelper.getInstance(context);
						// Saved to the database and then appended to the in-memory list used by
						// the widget's view factory, so both hold the new contacts.
						db.addContact(list);
						WidgetRemoteViewFactory.getContactsList().addAll(list);
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					MyLogger.i(AppConstants.TAG, "on post execute....");
					// The widget is refreshed whether or not anything was added.
					WidgetProvider.updateSelected(getApplicationContext(), false);
					if(pd != null) {
						pd.dismiss();
					}
					finish();
				}
			};
			addContAsyncTask.execute((Void) null);
		}
	}
	
	// A row counts as checked if picked by hand, or covered by "select all" and not unchecked since.
	private boolean isChecked(int id) {
		return (checkMap.containsKey(id) || isSelectAll || (!removedMap.containsKey(id) && isPreviousAll));
	}
	
	private class FavSimpleCursorAdapter extends SimpleCursorAdapter implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener, SearchView.OnCloseListener {
		
		private final Context mContext;
		private String cursorFilter;
		
		private FavSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
			this.mContext = context;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			View view = null;
			// A closed cursor yields an empty placeholder View instead of a row.
			if(!allContCursor.isClosed()) {
				if(convertView == null) {
					LayoutInflater inflator = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflator.inflate(android.R.layout.simple_list_item_checked, null);
					final ViewHolder holder = new ViewHolder();
					holder.chT = (CheckedTextView)view.findViewById(android.R.id.text1);
					view.setTag(holder);
				}
				else {
					view = convertView;
				}
				// The list position is used directly as a row of allContCursor, the cursor that
				// onLoadFinished also swaps into the adapter.
				allContCursor.moveToPosition(position);
				final ViewHolder holder = (ViewHolder)view.getTag();
				final int id = allContCursor.getInt(allContCursor.getColumnIndex(BaseColumns._ID));
				// Records which contact this view now shows; the photo task compares against it
				// before applying its image.
				holder.id = id;
				AsyncTask<Void, Void, Void> drawTask = new AsyncTask<Void, Void, Void>() {
					
					private Drawable d = null;
					
					@Override
					protected Void doInBackground(Void... params) {
						// The bundled default image is decoded first and replaced by the contact's
						// thumbnail when one exists.
						Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_contact);
						Bitmap utilBitmap = Util.getThumbnailBitmap(mContext, String.valueOf(id));
						if(utilBitmap != null) {
							bitmap = utilBitmap;
						}
						d = new BitmapDrawable(getResources(), bitmap);
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						// A recycled row may show another contact by now.
						if(holder.id == id) {
							holder.chT.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
						}
					}
				};
				drawTask.execute((Void) null);
				String name = allContCursor.getString(allContCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				holder.chT.setText(name);
				// The tick comes from isChecked rather than the view's own state, so a recycled
				// view never keeps the previous row's tick.
				if(AddMultiActivity.this.isChecked(id)) {
					holder.chT.setChecked(true);
				}
				else {
					holder.chT.setChecked(false);
				}
				MyLogger.i(AppConstants.TAG, "holder.chT: ",holder.chT.isChecked());
			}
			else {
				MyLogger.i(AppConstants.TAG, "Cursor is closed....");
				view = new View(mContext);
			}
			return view;
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
			Uri baseUri;
			// The search text is URI-encoded and appended to the filter URI; a null filter loads
			// all contacts.
			if(cursorFilter != null) {
				baseUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(cursorFilter));
			}
			else {
				baseUri = ContactsContract.Contacts.CONTENT_URI;
			}
			String[] projection = {BaseColumns._ID, ContactsContract.Contacts.DISPLAY_NAME };
			// The selection drops contacts whose display name is null or empty, and rows are
			// sorted by display name.
			return new CursorLoader(mContext, baseUri, projection, "((" + ContactsContract.Contacts.DISPLAY_NAME + " NOTNULL) AND (" + ContactsContract.Contacts.DISPLAY_NAME + " != '' ))", null, ContactsContract.Contacts.DISPLAY_NAME);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// Stored before the closed check, so a closed cursor still replaces allContCursor.
			allContCursor = cursor;
			if(!cursor.isClosed()) {
				totalRecordCount = allContCursor.getCount();
				MyLogger.i(AppConstants.TAG, "totalRecordCount: ", totalRecordCount);
				swapCursor(cursor);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			swapCursor(null);
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// Empty text clears the filter; deleting the last search character reloads the full
			// list.
			cursorFilter = (TextUtils.isEmpty(newText)) ? null : newText;
			getLoaderManager().restartLoader(0, null, this);
			return true;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			// Returning false leaves submit handling to the SearchView, because filtering already
			// happens on every text change.
			return false;
		}

		@Override
		public boolean onClose() {
			// Returning false lets the SearchView carry out its default close behaviour.
			return false;
		}
	}
	
	/**
	 * Attached as the tag of each row view so that getView can reuse it.
	 */
	private static class ViewHolder {
		private CheckedTextView chT;
		private int id;
	}

}
