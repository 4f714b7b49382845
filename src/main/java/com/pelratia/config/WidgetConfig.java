/*
 * Lets the user pick which contacts a home-screen widget will hold, then saves them and hands the
 * widget id back to the widget host. A ListActivity shows a contacts cursor that the inner adapter
 * loads and filters, since it also serves as the loader callbacks and the search listener. Ticks
 * are tracked in checkMap, removedMap and two select-all flags, which isChecked combines; both the
 * list rows and the OK path read them. OK runs a background task that builds the contact list from
 * those flags and the current cursor, writes it through DatabaseHelper, and then returns
 * RESULT_OK.
 */
package com.pelratia.config;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import com.pelratia.common.AppConstants;
import com.pelratia.common.Helper;
import com.pelratia.data.Contact;
import com.pelratia.data.DatabaseHelper;
import com.pelratia.util.MyLogger;
import com.pelratia.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class WidgetConfig extends ListActivity {

	private Button cancelBtn, okBtn;
	/**
	 * Chooser dialogs from showChooser, held so onPause can dismiss them.
	 */
	private AlertDialog alert, emailAlert;
	/**
	 * Read from the launch extras and sent back in every result, so the host can match the result
	 * to its widget.
	 */
	private int appWidgetId;
	private Context context;
	private CheckBox selAllCheck;
	/**
	 * Latest cursor delivered by the loader, shared by getView, the OK task and onStop; it may be
	 * search-filtered, and both getView and the OK task skip it once it is closed.
	 */
	private Cursor allContCursor;
	/**
	 * True only while the select-all box is ticked; clicking a row while the box is ticked clears
	 * it.
	 */
	private boolean isSelectAll = false;
	/**
	 * Row count of the last loaded cursor, used only to size the list built for select-all.
	 */
	private int totalRecordCount;
	/**
	 * Contacts ticked one by one, keyed by contact id; it starts with the favorites and holds the
	 * Contact objects whose chosen number or email the chooser dialogs set.
	 */
	@SuppressLint("UseSparseArrays")
	private final Map<Integer, Contact> checkMap = new HashMap<Integer, Contact>();
	private FavSimpleCursorAdapter simpleCursorAdapter;
	/**
	 * Ids unticked after select-all was used, so they stay unticked while isPreviousAll is true.
	 */
	private final Map<Integer, Contact> removedMap = new HashMap<Integer, Contact>();
	/**
	 * Stays true after a row click clears isSelectAll, so every row not in removedMap still counts
	 * as ticked; only unticking the select-all box resets it.
	 */
	private boolean isPreviousAll = false;
	/**
	 * Progress dialog of the save task, held here so finish can dismiss it.
	 */
	private ProgressDialog pd = null;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.configwidget);

		// By default, if user presses the back button, we will return RESULT_CANCELED
		setResult(RESULT_CANCELED);

		this.context = getApplicationContext();

		final Intent intent = getIntent();
		if (intent != null) {
			final Bundle extras = intent.getExtras();
			if (extras != null) {
				// A launch with no extras at all leaves the field at its default of 0.
				this.appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
			}

			MyLogger.i(AppConstants.TAG, "appWidgetId ", this.appWidgetId);

			// Replaces the bare cancel result so that a cancel still names the widget.
			Intent returnIntent = new Intent();
			returnIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId);
			setResult(RESULT_CANCELED, returnIntent);

			// Favorites start out ticked because isChecked looks them up in checkMap.
			final Map<Integer, Contact> starredContacts = Util.getFavoriteContacts(this.context);
			this.checkMap.putAll(starredContacts);

			// Updates the widget once, before any choice is saved.
			initialUpdate();

			this.cancelBtn = (Button) findViewById(R.id.button_Cancel);
			this.okBtn = (Button) findViewById(R.id.button_OK);

			this.cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}

			});

			this.okBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyLogger.i(AppConstants.TAG, "isSelectAll ",isSelectAll);
					// Passes checkMap itself; addContacts reads the select-all flags when it runs
					// to decide how much more to add.
					addContacts(checkMap);
				}

			});

			
			this.selAllCheck = (CheckBox) findViewById(R.id.check_select_all);
			
			this.selAllCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CheckBox check = (CheckBox)view;
					// Ticking select-all keeps earlier single picks in checkMap and forgets
					// earlier untick marks; unticking it drops every pick, favorites included, so
					// all rows show unticked.
					if (check.isChecked()) {
						isSelectAll = true;
						isPreviousAll = true;
						removedMap.clear();
					} else {
						checkMap.clear();
						removedMap.clear();
						isSelectAll = false;
						isPreviousAll = false;
					}
					// Refresh the ListView
					simpleCursorAdapter.notifyDataSetChanged();
				}
			});

			// This is the array to dictate the db columns we are interested in
			String[] columns = new String[] { ContactsContract.Contacts.DISPLAY_NAME };
			// This is the array of ids that will be populated with the row
			// contents from your query
			int[] to = new int[] { R.id.text };

			// The adapter starts with no cursor; rows appear once onLoadFinished swaps one in.
			this.simpleCursorAdapter =new FavSimpleCursorAdapter(this.context, android.R.id.list,null, columns, to, 0);

			setListAdapter(this.simpleCursorAdapter);

			// Starts the query
			LoaderManager loaderManager = getLoaderManager();
			// onResume and search text changes restart this same loader id 0, so each of them
			// replaces the same cursor.
			loaderManager.initLoader(0, null, this.simpleCursorAdapter);
		}
	}

	/**
	 * onStop closes allContCursor, so coming back needs a fresh query before rows can be drawn
	 * again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Restart the contacts loader
		getLoaderManager().restartLoader(0, null, this.simpleCursorAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(getResources().getString(R.string.search));
		item.setIcon(android.R.drawable.ic_menu_search);
		// The action bar placement call exists from API 11 on, hence the check against level 10.
		if (Util.getAPILevel() > Build.VERSION_CODES.GINGERBREAD_MR1) {
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		
		SearchView searchView = new SearchView(this);
		searchView.setOnQueryTextListener(simpleCursorAdapter);

		item.setActionView(searchView);
		
		searchView.setOnCloseListener(this.simpleCursorAdapter);
		
		return true;
	}

	/**
	 * Open chooser dialogs are dismissed before the activity leaves the screen, so none stays
	 * attached to its window.
	 */
	@Override
	protected void onPause() {
		// Both choosers are dismissed here: the number one in alert, the email one in emailAlert.
		if (this.alert != null && this.alert.isShowing()) {
			this.alert.dismiss();
		}
		if (this.emailAlert != null && this.emailAlert.isShowing()) {
			this.emailAlert.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Closing here makes getView show blank rows and the OK task skip saving until onResume's
		// reload delivers a new cursor.
		if (this.allContCursor != null) {
			this.allContCursor.close();
		}

		super.onStop();
	}

	/**
	 * Toggles one row based on its on-screen check state. Ticking looks up the contact, may open
	 * choosers and files it in checkMap; unticking files it in removedMap so that select-all no
	 * longer counts it.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Cursor cursor = (Cursor) l.getItemAtPosition(position);

		int item_ID = cursor.getInt(cursor
				.getColumnIndex(ContactsContract.Contacts._ID));
		CheckedTextView itemCheck = (CheckedTextView) v;

		// The same Contact object is stored in checkMap and passed to showChooser, so a later pick
		// in a dialog changes what will be saved.
		Contact contact = Util.getContact(this.context, String.valueOf(item_ID),null);

		if (!itemCheck.isChecked()) {
			itemCheck.setChecked(true);

			List<String> numList = Util.getPhoneNumbers(getApplicationContext(),contact.getContact_ID());
			List<String> emailList = Util.getEmailAddresses(getApplicationContext(), contact.getContact_ID());
			
			// Choosers appear only when there is more than one number or email; with one or none,
			// the contact is kept as loaded.
			if (numList.size() > 1 || emailList.size() > 1) {
				showChooser(contact, numList, emailList);
			}
			
			// Stored right away without waiting for the dialogs, so if nothing is picked the
			// contact keeps what Util.getContact gave it.
			this.checkMap.put(item_ID, contact);
			// Remove the item from removedMap
			this.removedMap.remove(item_ID);
		} else {
			itemCheck.setChecked(false);
			this.checkMap.remove(item_ID);
			this.removedMap.put(item_ID, contact);
		}
		// Clicking a single item clears the select-all state
		if (this.selAllCheck.isChecked()) {
			this.selAllCheck.setChecked(false);
			this.isSelectAll = false;
		}
	}

	/**
	 * Saves the picks off the main thread and then ends the configuration. Example: select-all is
	 * ticked, then contact 7 is unticked by a click, so isSelectAll is false and isPreviousAll is
	 * true; the middle branch then saves checkMap's values plus every cursor row except 7.
	 */
	private void addContacts(final Map<Integer, Contact> map) {

		new AsyncTask<Void, Void, Void>() {
			private Collection<Contact> list;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(WidgetConfig.this); 
				pd.setTitle(R.string.processing); 
				pd.setMessage(getResources().getString(R.string.please_wait)); 
				// Not cancelable, so the user cannot act on the screen while the write runs.
				pd.setCancelable(false); 
				pd.setIndeterminate(true); 
				pd.show();
			}
			
			@Override
			protected Void doInBackground(Void... arg0) {
				MyLogger.i(AppConstants.TAG, "isSelectAll: ", WidgetConfig.this.isSelectAll,", isPreviousAll: ",WidgetConfig.this.isPreviousAll);

				// When the cursor is closed or missing, nothing is written, but onPostExecute
				// still ends with RESULT_OK.
				if (allContCursor != null && !allContCursor.isClosed()) {
					// If the user has clicked on the checkbox select all, then
					// add all the records in the database
					if (WidgetConfig.this.isSelectAll) {
						try {
							// Rewinds because getView leaves the cursor at the last drawn row.
							allContCursor.moveToPosition(-1);
							// Each branch that walks the cursor closes it in finally, since the
							// activity finishes right after.
							list = new ArrayList<Contact>(totalRecordCount);
							while (allContCursor.moveToNext()) {
								int contact_ID = allContCursor.getInt(allContCursor.getColumnIndex(ContactsContract.Contacts._ID));
								Contact contact = Util.getContact(context,String.valueOf(contact_ID), null);
								list.add(contact);
							}
						} finally {
							// Close the cursor and free allContCursor
							// resources
							allContCursor.close();
						}
					} else if (isPreviousAll) {
						try {
							allContCursor.moveToPosition(-1);
							// Picked rows keep the number and email chosen for them, even outside
							// the search filter; the other ticked rows are read from the cursor.
							list = new ArrayList<Contact>(map.values());
							while (allContCursor.moveToNext()) {
								int contact_ID = allContCursor.getInt(allContCursor.getColumnIndex(ContactsContract.Contacts._ID));
								// Rows already in map were added above, so this check keeps them
								// from being added twice.
								if (isChecked(contact_ID) && !map.containsKey(contact_ID)) {
									Contact contact = Util.getContact(context,String.valueOf(contact_ID), null);
									list.add(contact);
								}
							}
						} finally {
							// Close the cursor and free allContCursor
							// resources
							allContCursor.close();
						}
					} else {
						// Only the single picks are saved; values() here is a view backed by the
						// live map.
						list = map.values();
					}

					MyLogger.i(AppConstants.TAG, "total items added: ", list.size());
					// Add the records in the database
					DatabaseHelper db = DatabaseHelper.getInstance(context);
					db.addContact(list);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				MyLogger.i(AppConstants.TAG,"on post execute... ");
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				// Runs on the main thread after the write, whether or not anything was saved.
				endConfig();
			}
		}.execute((Void)null);
	}

	private void copyAllCursorData(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.moveToFirst();
			do {
				int contact_ID = allContCursor.getInt(allContCursor.getColumnIndex(ContactsContract.Contacts._ID));
				Contact contact = Util.getContact(context,String.valueOf(contact_ID), null);
				checkMap.put(contact_ID, contact);
			} while (cursor.moveToNext());
		}
	}

	/**
	 * Overridden so that both cancel and endConfig remove the progress dialog before the activity
	 * goes.
	 */
	@Override
	public void finish() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.finish();
	}

	/**
	 * Reports success to the widget host, which expects the widget id in the result intent.
	 */
	private void endConfig() {
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.appWidgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}

	/**
	 * Sets a stored flag through Util and redraws this widget using the current appWidgetId;
	 * onCreate calls it after reading the id.
	 */
	public void initialUpdate() {
		Util.putDirActionValue(this.context, true);
		Helper.updateWidget(this.context, this.appWidgetId,
				AppWidgetManager.getInstance(this.context));
	}

	/**
	 * Opens one list dialog for each contact field that has more than one value; each pick writes
	 * straight into contact.
	 */
	private void showChooser(final Contact contact,
			final List<String> numList, final List<String> emailList) {
		// When both lists have several entries, both dialogs are shown: emailAlert holds the email
		// dialog and alert the number dialog.
		if(emailList.size() > 1) {
			final String[] items = emailList.toArray(new String[] {});
			// create the builder
			final AlertDialog.Builder emailBuilder = new AlertDialog.Builder(this);
			emailBuilder.setTitle(R.string.direct_email_msg);
			emailBuilder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					String selectedEmail = items[item];				
					contact.setEmailID(selectedEmail);
					MyLogger.i(AppConstants.TAG,"selectedEmail: ",selectedEmail);
				}

			});
			// create the alert dialog with the alert dialog builder instance
			this.emailAlert = emailBuilder.create();
			// show the alert dialog
			this.emailAlert.show();
		}

	   	if(numList.size() > 1) {
			final String[] items = numList.toArray(new String[] {});
			// create the builder
			final AlertDialog.Builder numBuilder = new AlertDialog.Builder(this);
			numBuilder.setTitle(R.string.direct_num_msg);
			numBuilder.setItems(items, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int item) {
		        	// Only dashes are stripped, so 555-0100 is stored as 5550100; spaces or
		        	// brackets are kept.
		        	String selectedNumber = items[item].replace("-", ""); // lets have only digits.
					contact.setNumber(selectedNumber);
					MyLogger.i(AppConstants.TAG,"selectedNumber: ",selectedNumber);
		        }
		    });
			// create the alert dialog with the alert dialog builder instance
			this.alert = numBuilder.create();
			// show the alert dialog
			this.alert.show();	
	   	}
	}

	/**
	 * A row counts as ticked if it was picked singly, if select-all is on, or if select-all was
	 * used earlier and the row has not been unticked since. Example: after select-all and then
	 * unticking id 7, isChecked(7) is false because 7 is in removedMap, while isChecked(9) is true
	 * through isPreviousAll.
	 */
	private boolean isChecked(int id) {
		return ((this.checkMap.containsKey(id)) || this.isSelectAll || (!this.removedMap.containsKey(id) && this.isPreviousAll));
	}

	/**
	 * Row tag holding the text view to fill and the contact id it currently shows, which the
	 * thumbnail task checks.
	 */
	private static class ViewHolder {
		private CheckedTextView chT;
		private int id;
	}

	/**
	 * Adapter that draws rows straight from allContCursor; it also loads the contacts cursor and
	 * reloads it whenever the search text changes.
	 */
	private class FavSimpleCursorAdapter extends SimpleCursorAdapter implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener, SearchView.OnCloseListener {
		private final Context mContext;
		private String cursorFilter;

		@SuppressWarnings("deprecation")
		private FavSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
			this.mContext = context;
		}

		/**
		 * Reads allContCursor rather than the adapter's own cursor; onLoadFinished normally sets
		 * both to the same cursor.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			View view = null;

			if (allContCursor != null && !allContCursor.isClosed()) {
				if (convertView == null) { 
					final LayoutInflater layoutInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
					view = layoutInflater.inflate(android.R.layout.simple_list_item_checked, null);
					final ViewHolder holder = new ViewHolder(); 
					holder.chT = (CheckedTextView) view.findViewById(android.R.id.text1);
					view.setTag(holder);
				} else {
					view = convertView;
				}

				// Positions the shared cursor on this row before reading its id and name.
				allContCursor.moveToPosition(position);
				ViewHolder holder = (ViewHolder) view.getTag();
				final int id = allContCursor.getInt(allContCursor.getColumnIndex(ContactsContract.Contacts._ID));
				holder.id = id;

				// Decodes the thumbnail, or the default contact image, off the main thread; a new
				// task starts on every bind, even for reused rows.
				AsyncTask<Void,Void,Void> task =  new AsyncTask<Void, Void, Void>() {
					private Drawable d =  null;
					@Override
					protected Void doInBackground(Void... arg0) {
						Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_contact);
						// Get thumbnail from contact
						Bitmap utilBitmap = Util.getThumbnailBitmap(mContext, String.valueOf(id));
						if (utilBitmap != null) {
							bitmap = utilBitmap;
						}

						this.d =  new BitmapDrawable(getResources(), bitmap);
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						// A recycled row may show another contact by now.
						if (holder.id == id) {
							holder.chT.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
						}
					}
					
				};
				task.execute((Void)null);

				String name = allContCursor.getString(allContCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				holder.chT.setText(name);

				// Both states are set because a reused row may still carry the previous row's
				// tick.
				if (isChecked(id)) {
					holder.chT.setChecked(true);
				} else {
					holder.chT.setChecked(false);
				}
			} else {
				MyLogger.i(AppConstants.TAG,"Cursor is closed....");
				// An empty placeholder view keeps the list from reading a closed cursor.
				view = new View(this.mContext);
			}

			return view;
		}

		/**
		 * Builds the query for loader 0: the filter URI with the encoded search text when there is
		 * one, otherwise all contacts. Rows without a display name are left out and the rest are
		 * sorted by name.
		 */
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			Uri baseUri;
	        if (this.cursorFilter != null) {
	        	baseUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI,Uri.encode(cursorFilter));
	        } else {
	        	baseUri = ContactsContract.Contacts.CONTENT_URI;
	        }
	        String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
			
			// Now create and return a CursorLoader that will take care of
			// creating a Cursor for the data being displayed.
			return new CursorLoader(mContext, baseUri, projection,
					"((" + ContactsContract.Contacts.DISPLAY_NAME + " NOTNULL) AND (" +
					ContactsContract.Contacts.DISPLAY_NAME + " != '' ))",
					null, ContactsContract.Contacts.DISPLAY_NAME);
		}

		/**
		 * Publishes the cursor to the activity before the closed check, so a closed cursor still
		 * replaces allContCursor and getView then shows blank rows.
		 */
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			allContCursor = cursor;
			// Swap the new cursor in. (The framework will take care of closing the
			// old cursor once we return.)
			if (!cursor.isClosed()) {
				// Recorded before swapping so the select-all sizing matches this cursor.
				totalRecordCount = cursor.getCount();
				MyLogger.i(AppConstants.TAG, "totalRecordCount: ", totalRecordCount);
				this.swapCursor(cursor);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// This is called when the last Cursor provided to onLoadFinished()
			// above is about to be closed. We need to make sure we are no
			// longer using it.
			this.swapCursor(null);
		}

		@Override
		public boolean onQueryTextChange(String newText) {
	        // Empty text maps to null, which onCreateLoader treats as no filter, so clearing the
	        // search shows every contact again.
	        this.cursorFilter = !TextUtils.isEmpty(newText) ? newText : null;
	        getLoaderManager().restartLoader(0, null, this);
	        return true;
		}

		/**
		 * Returning false leaves submit to SearchView's default handling; the list already follows
		 * every text change.
		 */
		@Override
		public boolean onQueryTextSubmit(String query) {
			return false;
		}

		/**
		 * Returning false lets SearchView run its default close behaviour.
		 */
		@Override
		public boolean onClose() {
			return false;
		}
	}
}
