/*
 * Lets the user tick favorite contacts and delete them from both the widget's shared contact list
 * and the database. onCreate hides the buttons and starts a task that copies the shared list into
 * allConlist off the UI thread, then binds DelConAdapter and shows the buttons. Row taps and the
 * select-all box record choices in checkMap and isSelectAll, which getView reads through
 * isChecked. OK runs a second task that removes everything or only the mapped contacts, refreshes
 * the widget and finishes. One ProgressDialog field serves both tasks.
 */
package com.pelratia.activity;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ListView;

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

public class DeleteMultiActivity extends ListActivity{

	private static final String FAVWIDGET_TRIAL = AppConstants.TAG;

	private List<Contact> allConlist = new ArrayList<Contact>();
	private Button cancelBtn ;
	private Button okBtn;
	private CheckBox selAllCheck;
	private Context context;
	private ProgressDialog pd ;
	/**
	 * Checked contacts keyed by their numeric contact ID. An ID that fails to parse is logged: row
	 * taps then fall back to key 0, while select-all skips that contact.
	 */
	@SuppressLint("UseSparseArrays")
	private final Map<Integer,Contact> checkMap = new HashMap<Integer,Contact>();
	private DelConAdapter contactsAdapter = null;
	/**
	 * When true, every row draws as checked and OK deletes all contents rather than only the
	 * mapped contacts.
	 */
	private boolean isSelectAll = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		setTitle(this.getResources().getString(R.string.delete));
		setContentView(R.layout.configwidget);

		cancelBtn = (Button) findViewById(R.id.button_Cancel);
		okBtn = (Button) findViewById(R.id.button_OK);
		// Hidden until the loading task has bound the adapter, so OK cannot run before the list
		// exists.
		enableBtns(View.INVISIBLE);
		
		showContacts(); 

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pd may belong to either task, so it is dismissed before finishing to leave no
				// dialog showing.
				if(pd != null && pd.isShowing()){
					pd.dismiss();
				} 
				finish();
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AsyncTask<Void,Void,Void>(){

					private boolean isUpdateNeeded = false;
					
					@Override
					protected void onPreExecute() {
						pd = new ProgressDialog(DeleteMultiActivity.this);
						pd.setTitle(R.string.processing);
						pd.setMessage(getResources().getString(R.string.please_wait));
						pd.setCancelable(false);
						pd.setIndeterminate(true);
						pd.show();
					}

					@Override
					protected Void doInBackground(Void... params) {
						DatabaseHelper db = DatabaseHelper.getInstance(context);

						MyLogger.i(FAVWIDGET_TRIAL,"isSelectAll: ", isSelectAll);
						// The widget's shared list is edited in place alongside the database
						// delete, so the two stay in step.
						List<Contact> uiList = WidgetRemoteViewFactory.getContactsList();
						// Select-all clears the shared list and wipes the table with
						// deleteAllContents. If the shared list is null, nothing is deleted and no
						// widget update follows.
						if(isSelectAll){	
							if(uiList != null){
								uiList.clear();
								db.deleteAllContents();
								isUpdateNeeded = true;
							}

						}else{
							Collection<Contact> list = checkMap.values();
							MyLogger.i(FAVWIDGET_TRIAL,"Removing list: ", list.size());
							if(list.size()>0){
								// removeAll matches by equals, so removal from the shared list
								// depends on how Contact defines equality. allConlist is a
								// separate copy and keeps its items.
								uiList.removeAll(list);
								db.deleteContact(list);
								isUpdateNeeded = true;
							}			
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						MyLogger.i(FAVWIDGET_TRIAL,"isUpdateNeeded: ", isUpdateNeeded);
						if(isUpdateNeeded){
							WidgetProvider.updateSelected(context,false);
						}
						if(pd != null){
							pd.dismiss();
						}
						finish();
					}


				}.execute((Void) null);


			}
		});

		selAllCheck = (CheckBox) findViewById(R.id.check_select_all);
		selAllCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (((CheckBox) view).isChecked()) {
					isSelectAll = true;
					for(Contact contact : allConlist){
						try{
							// A contact whose ID is not numeric is logged and left out of
							// checkMap, though isSelectAll still makes it draw as checked.
							int intId = Integer.valueOf(contact.getContact_ID());
							checkMap.put(intId, contact);
						}catch(NumberFormatException e){
							MyLogger.e(FAVWIDGET_TRIAL,"Exception: ", e.getMessage());
						}
					}

				}else{
					checkMap.clear();
					isSelectAll = false;
				}
				contactsAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * A row counts as checked when its ID is mapped or select-all is on. For example, ID 7 with
	 * isSelectAll false is checked only if key 7 was stored.
	 */
	private boolean isChecked(int id){
		return checkMap.containsKey(id) || isSelectAll ;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Contact contact = allConlist.get(position);
		if(contact != null){
			String item_ID = contact.getContact_ID();
			MyLogger.i(FAVWIDGET_TRIAL,"item_ID: ", item_ID);

			int intId = 0;
			try{
				intId = Integer.valueOf(item_ID);
			}catch(NumberFormatException e){
				MyLogger.e(FAVWIDGET_TRIAL,"Exception: ", e.getMessage());
			}
			CheckedTextView check = (CheckedTextView) v;
			MyLogger.i(FAVWIDGET_TRIAL,"contact: ", contact);
			MyLogger.i(FAVWIDGET_TRIAL,"check.isChecked(): ", check.isChecked(),", isSelectAll: ", isSelectAll);
			if(checkMap.containsKey(intId)){
				check.setChecked(false);
				checkMap.remove(intId);
			}else{
				check.setChecked(true);
				checkMap.put(intId, contact);
			}

			// Tapping a row while select-all is ticked turns select-all off and leaves the tapped
			// row unchecked and unmapped, whichever branch ran above. For example, with contacts
			// 1, 2 and 3 all mapped, tapping 2 leaves checkMap holding 1 and 3.
			if(selAllCheck.isChecked()){
				isSelectAll = false;
				selAllCheck.setChecked(false);
				check.setChecked(false);
				checkMap.remove(intId);
			}
			MyLogger.i(FAVWIDGET_TRIAL,"checkMap: ", checkMap);
		}
	}

	private void showContacts() {

		new AsyncTask<Void,Void,Void>(){

			private final ListView contactsListView = (ListView) findViewById(android.R.id.list);

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(DeleteMultiActivity.this);
				pd.setTitle(R.string.processing);
				pd.setMessage(getResources().getString(R.string.please_wait));
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... arg) {
				allConlist = readAllFavorites();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The adapter is backed by allConlist itself, so getView and onListItemClick index
				// the same positions.
				contactsAdapter = new DelConAdapter(DeleteMultiActivity.this,R.layout.configwidget,allConlist);
				contactsListView.setAdapter(contactsAdapter);
				enableBtns(View.VISIBLE);
				if(pd != null){
					pd.dismiss();
				}
			}


		}.execute((Void) null);
	}

	private void enableBtns(int visibilityFlag){
		if(okBtn != null && cancelBtn != null){
			okBtn.setVisibility(visibilityFlag);
			cancelBtn.setVisibility(visibilityFlag);
		}
	}

	private List<Contact> readAllFavorites(){
		// A new ArrayList is filled from the shared list, so later edits to the shared list do not
		// change the rows shown here. A null shared list gives an empty list.
		List<Contact> list = new ArrayList<Contact>();
		List<Contact> uiList = WidgetRemoteViewFactory.getContactsList();
		if(uiList != null){
			list.addAll(uiList);
		}
		return list;

	}

	/**
	 * Draws each contact as a checked text row with a photo loaded in the background, reading
	 * selection state from the activity's checkMap and isSelectAll.
	 */
	private class DelConAdapter extends ArrayAdapter<Contact>{

		private final Context context;
		private List<Contact> list = new ArrayList<Contact>();

		private DelConAdapter(Context context, int textViewResourceId, List<Contact> conlist){
			super(context, textViewResourceId, conlist);
			list = conlist;
			this.context = context; 
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(android.R.layout.simple_list_item_checked, null);
				// set up the ViewHolder
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.chT = (CheckedTextView) view.findViewById(android.R.id.text1);
				// store the holder with the view.
				view.setTag(viewHolder);
			}
			
			try{
				final Contact contact = list.get(position);
				
				if(contact == null){
					return view;
				}
				
				// A contact with no ID is removed from the backing list and a redraw is requested.
				// This row is still bound below: Integer.valueOf throws on null, so id stays 0.
				if(contact.getContact_ID() == null){
					list.remove(contact);
					notifyDataSetChanged();
				}
				int id = 0 ;
				try{
					id = Integer.valueOf(contact.getContact_ID());
				}catch(NumberFormatException e){
					MyLogger.e(FAVWIDGET_TRIAL,"Exception: ", e.getMessage());
				}

				ViewHolder holder = (ViewHolder) view.getTag();
				holder.contact = contact;
				if(contact.getName() != null){
					holder.chT.setText(contact.getName());
				}else{
					holder.chT.setText(contact.getEmailID());
				}

				new AsyncTask<Void,Void,Void>(){

					private Drawable d = null;

					@Override
					protected Void doInBackground(Void... arg0) {
						// The default contact image is decoded first and replaced only when a
						// thumbnail for this contact ID is found.
						Bitmap temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_contact);
						Bitmap photo = Util.getThumbnailBitmap(context, contact.getContact_ID());
						if(photo != null){
							temp = photo;
						}
						d =  new BitmapDrawable(getResources(), temp);
						return null;
					}

					@Override
					protected void onPostExecute(Void param) {
						// A recycled row may show another contact by now.
						if(holder.contact == contact){
							holder.chT.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
						}
					}
				}.execute((Void) null);

				// Set in both branches because a recycled row may still carry the previous
				// contact's check state.
				if(isChecked(id)){
					holder.chT.setChecked(true);
				}else{
					holder.chT.setChecked(false);
				}
			}catch(IndexOutOfBoundsException e){
				MyLogger.e(FAVWIDGET_TRIAL,"Exception: ", e.getMessage());
			}
			return view;
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}


	/**
	 * Ties a row's text view to the contact it currently shows, so the photo task can tell whether
	 * the row was rebound meanwhile.
	 */
	private static class ViewHolder {
		private CheckedTextView chT;
		private Contact contact;
	}
}
