/*
 * Shows the widget's contacts as draggable items so the user can reorder them, then saves the new
 * order. onCreate builds one item view per contact in a background task and hands the views to
 * DraggableView. OK reads the arranged list back, writes priorities to the database, replaces the
 * in-memory widget list and refreshes the widget. DraggableView's update flag is off from onCreate
 * until onStop.
 */
package com.pelratia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.pelratia.R;
import com.pelratia.adapter.WidgetRemoteViewFactory;
import com.pelratia.brrx.WidgetProvider;
import com.pelratia.common.AppConstants;
import com.pelratia.data.Contact;
import com.pelratia.data.DatabaseHelper;
import com.pelratia.util.MyLogger;
import com.pelratia.util.Util;
import com.pelratia.widget.DraggableView;

import java.util.ArrayList;
import java.util.List;

public class ArrangeActivity extends Activity {

	private int dpi;
	private DraggableView dragView;
	private ProgressDialog pd = null;
	/**
	 * Captured once when the class is first loaded; being static, it is shared by every instance
	 * of this screen.
	 */
	private static List<Contact> conList = WidgetRemoteViewFactory.getContactsList();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arrange_activity);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		dpi = metrics.densityDpi;
		
		final View cancelView = findViewById(R.id.arrange_cancel);
		cancelView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		final View okView = findViewById(R.id.arrange_ok);
		okView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dragView != null) {
					List<Contact> arrangedList = dragView.getArrangedList();
					DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
					db.updateContactPriority(arrangedList);
					// The in-memory list is replaced as well, so the widget shows the new order
					// without rereading the database.
					WidgetRemoteViewFactory.clearAndAdd(arrangedList);
					WidgetProvider.updateSelected(getApplicationContext(), false);
					finish();
				}
			}
		});
		
		dragView = (DraggableView)findViewById(R.id.dragView);
		// Turned off while arranging; onStop turns it back on.
		DraggableView.setUpdateTaskFlag(false);
		AsyncTask<Void, Void, Void> loadTask = new AsyncTask<Void, Void, Void>(){

			private final List<View> viewList = new ArrayList<View>();
			
			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(ArrangeActivity.this);
				pd.setTitle(R.string.processing);
				pd.setMessage(getResources().getString(R.string.please_wait));
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				// Item views are built in the background, and a null contact adds a null entry.
				for(Contact contact : conList) {
					viewList.add(getContactView(contact));
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// All item views are handed to DraggableView at once on the UI thread, after every
				// one has been built.
				dragView.addView(viewList);
				MyLogger.i(AppConstants.TAG, "on post execute... ");
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			}
		};
		loadTask.execute((Void) null);
	}
	
	@Override
	public void finish() {
		// The progress dialog is dismissed before finishing so it does not outlive the window.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.finish();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		DraggableView.setUpdateTaskFlag(true);
	}
	
	private View getContactView(Contact contact) {
		ImageView img = null;
		TextView text = null;
		LinearLayout limg = null;
		View view = null;
		if(contact != null) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.arrange_item, null);
			// The photo falls back from the large bitmap to the thumbnail and then to the bundled
			// default image.
			Bitmap bitmap = Util.getLargeBitmap(this, contact.getContact_ID());
			if(bitmap == null) {
				bitmap = Util.getThumbnailBitmap(this, contact.getContact_ID());
			}
			if(bitmap == null) {
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_contact);
			}
			img = (ImageView)view.findViewById(R.id.img_arrange);
			text = (TextView)view.findViewById(R.id.text_arrange);
			img.setImageBitmap(bitmap);
			text.setText(contact.getName());
			view.setTag(contact);
			limg = (LinearLayout)view.findViewById(R.id.l_img);
			// The photo box is sized from screen density; at 320 dpi it is 218 by 144 pixels.
			int pWidth = Math.round(dpi * .68f);
			int pHeight = Math.round(dpi * .45f);
			limg.setLayoutParams(new LinearLayout.LayoutParams(pWidth, pHeight));
		}
		return view;
	}
}
