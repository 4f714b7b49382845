/*
 * Shows a pop-up with the actions for one contact picked from the widget's contact list, which is
 * chosen by the position passed in the launching intent. onCreate fills the photo and name, then
 * builds up to three pages in order (phone numbers, video call numbers when a front camera exists,
 * email addresses) and puts them in a view pager. Tab icons and page swipes are kept in step
 * through the arrow helpers, which show one arrow and hide the others. Each action finishes the
 * pop-up before starting the call, SMS, video call or email, and the pop-up also finishes as soon
 * as it stops.
 */
package com.pelratia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetec.pelratia.R;
import com.pelratia.adapter.WidgetRemoteViewFactory;
import com.pelratia.common.AppConstants;
import com.pelratia.data.Contact;
import com.pelratia.util.MyLogger;
import com.pelratia.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PopupActivity extends Activity {
	private Context context;
	private LayoutInflater inflater;
	private CustomViewPager vp;
	private CustomPagerAdapter pagerAdapter;
	private enum ContactType {CALL, VCALL, EMAIL};
	/**
	 * Set by the page builders as each page is added; the email builder runs last, so a contact
	 * with both numbers and emails ends up EMAIL. Used by onCreate to pick a default page when the
	 * intent gives no arrow selection, and stays null when no page was built.
	 */
	private ContactType contactType;
	/**
	 * True when Util reports a front camera; it decides whether the video call page and icon exist
	 * and how page positions map to arrows.
	 */
	private boolean vCallSupport = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The application context is kept for bitmap loading, list views and launching actions
	    // after this activity has finished.
	    context = getApplicationContext();

	    // Must come before setContentView, because window features can only be requested before
	    // content is added.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    Intent intent = getIntent();
	    if(intent != null){
	    	// Defaults to 0, so an intent without a position opens the first contact of the list.
	    	int position = intent.getIntExtra(AppConstants.VIEW_POSITION, 0);
	    	MyLogger.i(AppConstants.TAG, "position: ", position);
	    	// The list is owned by the widget's remote view factory, so the position must index
	    	// the same list the widget rendered.
	    	List<Contact> list = WidgetRemoteViewFactory.getContactsList();
	    	if(list != null){
	    		Contact contact = list.get(position);
	    		if(contact != null){
	    			setContentView(R.layout.popup);
	    			
	    			//Photo
	    			ImageView photo = (ImageView) findViewById(R.id.img_photo);
	    			// Falls back from the large photo to the thumbnail, and then to the bundled
	    			// default image, so the view never gets a null bitmap from these lookups.
	    			Bitmap bitmap = Util.getLargeBitmap(context, contact.getContact_ID());
	    			if(bitmap == null){
	    				bitmap = Util.getThumbnailBitmap(context, contact.getContact_ID());
	    				if(bitmap == null){
	    					bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_contact);
	    				}
	
	    			}
	    			photo.setImageBitmap(bitmap);
	    			
	    			//name or Email ID
	    			TextView nameText = (TextView) findViewById(R.id.text_name);
	    			// Contacts with no display name show their email address in its place.
	    			if(contact.getName() == null){
	    				nameText.setText(contact.getEmailID());
	    			}else{
	    				nameText.setText(contact.getName());
	    			}
	
	    			//View List
	    			vp = (CustomViewPager) findViewById(R.id.viewpager);
	    			List<ListView> viewList = new Vector<ListView>();
	    			// Must be set before the create methods run, since each returns without adding
	    			// a page when the inflater is null.
	    			inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    			
	    			int numItems = 1;
	    			List<String> numList = Util.getPhoneNumbers(getApplicationContext(), contact.getContact_ID());
	    			List<String> emailList = Util.getEmailAddresses(getApplicationContext(), contact.getContact_ID());
	    			// Example: two phone numbers and one email give numItems 2, which later
	    			// doubles the pager height so two rows fit.
	    			if((numList.size()>1) || (emailList.size()>1)){
	    				numItems = 2;
	    			}
	    			MyLogger.i(AppConstants.TAG, " numItems: ", numItems);
	    			//Create Call View for contact
	    			createCallViews(contact, viewList);
	    			
	    			//Create Video call View for contact
	    			vCallSupport = Util.isFrontCamPresent();
	    			MyLogger.i(AppConstants.TAG, " vCallSupport: ", vCallSupport);
	    			// Without a front camera no video call page is added, so the email page moves
	    			// from index 2 to index 1.
	    			if(vCallSupport){
	    				createVCallViews(contact, viewList);
	    			}
	    			
	    			//Email View
	    			createEmailViews(contact, viewList);
	    			
	    			// Page order in the adapter is the order the create methods appended their
	    			// list views: call, video call, email.
	    			pagerAdapter = new CustomPagerAdapter(context,  viewList);
	    			vp.setAdapter(pagerAdapter);
	    			setViewPagerListner(vp);
	    			setIconListeners();
	    			
	    			//intent flags for setting arrow
	    			int arrowSelection = intent.getIntExtra(AppConstants.ARROW_SELECTION, 0);
	    			MyLogger.i(AppConstants.TAG, " arrowSelection: ", arrowSelection);
	    			// An explicit arrow selection from the intent wins; otherwise the default case
	    			// falls back to the last page type built.
	    			switch(arrowSelection){
	    				case AppConstants.IntConstants.CALL_SELECTION: //set call arrow 
	    							setCallSelected();
	    							break;
	    				case AppConstants.IntConstants.EMAIL_SELECTION: //set email arrow
	    							setEmailSelected();
	    							break;
	    				case AppConstants.IntConstants.V_CALL_SELECTION: //set v call arrow
	    							setVCallSelected();
	    							break;
	    				default:
	    						MyLogger.i(AppConstants.TAG, " contactType: ", contactType);
	    						// No page was built for a contact with no numbers and no emails.
	    						if (contactType == null) {
	    							break;
	    						}
	    						// VCALL is never assigned by the builders, so that case only keeps
	    						// the switch complete.
	    						switch (contactType) {
	    							case CALL:
	    								setCallSelected();
										break;
	    							case EMAIL:
	    								setEmailSelected();
										break;
									case VCALL:
		    							break;
								}
	    			}
	    			
	    			// Heights are in pixels: 105 for single-row pages, 210 when any page has more
	    			// than one row.
	    			int height = 105;
	    			if(numItems > 1){
	    				height = 210;
	    			}
	    			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	    				    LinearLayout.LayoutParams.MATCH_PARENT, height);
	    			vp.setLayoutParams(params);
    			}
	    		}
	    	}
	    }

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing on stop means each launch builds a fresh pop-up for the requested contact
		// rather than resuming an old one.
		finish();
	}
	
	/**
	 * Builds the phone page, one row per number with a call icon and an SMS icon; if the first
	 * number is blank or there are none, the call tab icon and its border are hidden with GONE
	 * instead.
	 */
	private void createCallViews(Contact contact, final List<ListView> viewList){
		if((contact == null) || (viewList == null) || (inflater == null)){
			return;
		}
		List<String> numList = Util.getPhoneNumbers(getApplicationContext(), contact.getContact_ID());
		//Create Call View for contact
		if((numList.size()>0) && (!"".equals(numList.get(0)))){
			final ListView listView = new ListView(context);
			listView.setScrollbarFadingEnabled(false);
			listView.setBackgroundColor(Color.TRANSPARENT);
			List<View> numViewList = new ArrayList<View>();
			for(final String number: numList){
				// Rows are inflated without a parent, because they are handed out directly by
				// ListItemAdapter rather than attached here.
				final View callView = inflater.inflate(R.layout.popup_list_item, null);
				final TextView callText = (TextView) callView.findViewById(R.id.text_Item);
				callText.setText(number);
				final ImageView call = (ImageView) callView.findViewById(R.id.img_call);
				call.setImageResource(R.drawable.image_call);
				call.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						MyLogger.i(AppConstants.TAG, "Call click number: ", number);
						// The pop-up is finished before the action starts, so it is not left
						// behind the dialer or messaging screen.
						PopupActivity.this.finish();
						Util.callNumber(context, number);
					}
				});
				// Only call rows show this second border; video call and email rows keep the
				// layout's default.
				final View bar = callView.findViewById(R.id.call_border_2);
				bar.setVisibility(View.VISIBLE);
				final ImageView sms = (ImageView) callView.findViewById(R.id.img_sms);
				sms.setImageResource(R.drawable.img_sms);
				sms.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						MyLogger.i(AppConstants.TAG, "sms click number: ", number);
						PopupActivity.this.finish();
						Util.sendSMS(context, number);
					}
				});
				numViewList.add(callView);
			}
			// The adapter receives the already built rows, so the list shows exactly these views
			// in this order.
			listView.setAdapter(new ListItemAdapter(context, R.id.myListView, numViewList));
			
			viewList.add(listView);
			// Marks calls as the default page unless the email builder, which runs later,
			// overrides it.
			contactType = ContactType.CALL;
		}else{
			setVisibleCallIcons(View.GONE);
		}
	}
	/**
	 * Uses the same phone number list as the call page, but each row gets only a video call icon;
	 * a missing or blank first number hides the video call tab icon and border.
	 */
	private void createVCallViews(Contact contact, final List<ListView> viewList){
		if((contact == null) || (viewList == null) || (inflater == null)){
			return;
		}
		List<String> vCallList = Util.getPhoneNumbers(getApplicationContext(), contact.getContact_ID());
		if((vCallList.size()>0) && (!"".equals(vCallList.get(0)))){
			final ListView listView = new ListView(context);
			listView.setScrollbarFadingEnabled(false);
			listView.setBackgroundColor(Color.TRANSPARENT);
			List<View> vCallNumList = new ArrayList<View>();
			for(final String number: vCallList){
				final View vCallView = inflater.inflate(R.layout.popup_list_item, null);
				final TextView vCallText = (TextView) vCallView.findViewById(R.id.text_Item);
				vCallText.setText(number);
				final ImageView vCall = (ImageView) vCallView.findViewById(R.id.img_call);
				vCall.setImageResource(R.drawable.img_v_call);
				vCall.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						MyLogger.i(AppConstants.TAG, "V Call click number: ", number);
						PopupActivity.this.finish();
						Util.videoCall(context, number);
					}
				});
				vCallNumList.add(vCallView);
			}
			listView.setAdapter(new ListItemAdapter(context, R.id.myListView, vCallNumList));
			
			viewList.add(listView);
		}else{
			// GONE removes the video call tab so the call and email tabs close the gap.
			setVisibleVCallIcons(View.GONE);
		}
	}
	
	/**
	 * Builds the email page, one row per address; unlike the phone lookups, a null address list is
	 * checked here as well.
	 */
	private void createEmailViews(Contact contact, final List<ListView> viewList){
		if((contact == null) || (viewList == null) || (inflater == null)){
			return;
		}
		List<String> emailList = Util.getEmailAddresses(getApplicationContext(), contact.getContact_ID());
		if((emailList != null) && (emailList.size()>0) && (!"".equals(emailList.get(0)))){
			final ListView listView = new ListView(context);
			listView.setScrollbarFadingEnabled(false);
			listView.setBackgroundColor(Color.TRANSPARENT);
			List<View> emailListView = new ArrayList<View>();
			for(final String emailID: emailList){
				final View emailView = inflater.inflate(R.layout.popup_list_item, null);
				final TextView emailText = (TextView) emailView.findViewById(R.id.text_Item);
				emailText.setText(emailID);
				// The email icon reuses the row's SMS slot, leaving the call slot of the shared
				// row layout without an image.
				final ImageView email = (ImageView) emailView.findViewById(R.id.img_sms);
				email.setImageResource(R.drawable.img_email);
				email.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						MyLogger.i(AppConstants.TAG, "email click id: ", emailID);
						PopupActivity.this.finish();
						Util.sendEmail(context, emailID);
					}
				});
				emailListView.add(emailView);
			}
			listView.setAdapter(new ListItemAdapter(context, R.id.myListView, emailListView));
			
			viewList.add(listView);
			// Overrides CALL, making email the default page whenever the contact has addresses.
			contactType = ContactType.EMAIL;
		}else{
			// INVISIBLE, not GONE, keeps the email tab's space in the layout even when the contact
			// has no addresses.
			setVisibleEmailIcons(View.INVISIBLE);
		}
	}

	/**
	 * Serves prebuilt row views; the resource id passed to ArrayAdapter is not used for inflation
	 * because getView is overridden.
	 */
	private static class ListItemAdapter extends ArrayAdapter<View>{
		private final List<View> list;
		
		private ListItemAdapter(Context context, int resource, List<View> list){
			super(context, resource, list);
			this.list = list;
		}
		
		/**
		 * Returns the stored view for the position and ignores convertView, so rows are never
		 * recycled and each position keeps its own listeners.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
            return list.get(position);
        }
	}
	
	/**
	 * Adapter to handle view pager
	 */
	private class CustomPagerAdapter extends PagerAdapter {

	    /**
	     * The same list the create methods filled; its size and order define the pages and their
	     * positions.
	     */
	    private final List<ListView> pages;


	    private CustomPagerAdapter(Context context, List<ListView> viewList) {
	        this.pages = viewList;
	    }


	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        View page = pages.get(position);
	        // Padding is reapplied to the pager each time a page is created.
	        container.setPadding(1, 10, 0, 0);
	        // The page view itself is added and returned as the page key, which isViewFromObject
	        // relies on.
	        container.addView(page);
	        return page;
	    }

	    @Override
	    public int getCount() {
	        return pages.size();
	    }


	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        // Matches by the view itself, since instantiateItem returns the page view as its key.
	        return view.equals(object);
	    }


	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        // Detaches the page when the pager drops it; the same view can be added again later
	        // because the list keeps it.
	        container.removeView((View) object);
	    }

	}
	
	private void setViewPagerListner(ViewPager viewPager){
		if(viewPager != null){
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				
				@Override
				public void onPageSelected(int position) {
					// Positions map to arrows depending on whether the video call page exists;
					// positions with no match leave the arrows unchanged.
					if(vCallSupport){
						switch (position) {
						case 0: // Call
							setCallVisibility();
							break;
						case 1: // VCall
							setVCallVisibility();
							break;
						case 2: // Email
							setEmailVisibility();
							break;
						}
					}else{
						switch (position) {
						case 0: // Call
							setCallVisibility();
							break;
						case 1: // Email
							setEmailVisibility();
							break;
						}
					}
					
				}
			});
		}
	}

	/**
	 * Sets a listener on Call Email Icons
	 */
	private void setIconListeners(){
		// Every tab icon's click moves the pager and its arrow the same way the intent's arrow
		// selection does.
		View lCall = findViewById(R.id.l_call);
		lCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setCallSelected();
			}
		});
		
		if(vCallSupport){
			View lVCall = findViewById(R.id.l_v_call);
			lVCall.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					setVCallSelected();
				}
			});
		}else{
			// Hides the video call tab without a front camera, even if the phone page builder left
			// it visible.
			setVisibleVCallIcons(View.GONE);
		}
		
		View lEmail = findViewById(R.id.l_email);
		lEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setEmailSelected();
			}
		});
	}
	
	/**
	 * Sets Call View pager action
	 */
	private void setCallSelected(){
		setCallVisibility();
		// Jumps to page index 0 with a smooth scroll.
		vp.setCurrentItem(0, true);
	}
	
	/**
	 * Sets V-Call View pager action
	 */
	private void setVCallSelected(){
		setVCallVisibility();
		// Jumps to page index 1, the video call page when a front camera exists.
		vp.setCurrentItem(1, true);
	}
	
	/**
	 * Sets Email View pager action
	 */
	private void setEmailSelected(){
		setEmailVisibility();
		// Jumps to page index 2, which is the email page only when all three pages were built.
		vp.setCurrentItem(2, true);
	}
	/**
	 * Sets Call Arrow visible and VCall & Email arrow invisible
	 */
	private void setCallVisibility(){
		// Exactly one of the three arrows is shown after each of these helpers runs.
		View v = findViewById(R.id.arrow_call);
		v.setVisibility(View.VISIBLE);
		v = findViewById(R.id.arrow_v_call);
		v.setVisibility(View.INVISIBLE);
		v = findViewById(R.id.arrow_email);
		v.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Sets Email Arrow visible and Call & VCall arrow invisible
	 */
	private void setEmailVisibility(){
		View v = findViewById(R.id.arrow_call);
		v.setVisibility(View.INVISIBLE);
		v = findViewById(R.id.arrow_v_call);
		v.setVisibility(View.INVISIBLE);
		v = findViewById(R.id.arrow_email);
		v.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sets VCall Arrow visible and Email & Call arrow invisible
	 */
	private void setVCallVisibility(){
		View v = findViewById(R.id.arrow_call);
		v.setVisibility(View.INVISIBLE);
		v = findViewById(R.id.arrow_v_call);
		v.setVisibility(View.VISIBLE);
		v = findViewById(R.id.arrow_email);
		v.setVisibility(View.INVISIBLE);
	}

	/**
	 * Sets visibility for Call buttons in popup
	 */
	private void setVisibleCallIcons(int isVisible){
		// Takes a View visibility constant such as GONE or INVISIBLE and applies it to the tab
		// icon and its border together.
		findViewById(R.id.l_call).setVisibility(isVisible);
		findViewById(R.id.call_border).setVisibility(isVisible);
	}
	
	/**
	 * Sets visibility for V-Call buttons in popup
	 */
	private void setVisibleVCallIcons(int isVisible){
		findViewById(R.id.l_v_call).setVisibility(isVisible);
		findViewById(R.id.vcall_border).setVisibility(isVisible);
	}
	
	/**
	 * Sets visibility for Email buttons in popup
	 */
	private void setVisibleEmailIcons(int isVisible){
		findViewById(R.id.l_email).setVisibility(isVisible);
		findViewById(R.id.email_border).setVisibility(isVisible);
	}
}
