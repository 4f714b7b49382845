/*
 * Holds the string keys, broadcast actions, store links and integer codes that the app's classes
 * share, so that senders and receivers match on the same values. Helper.updateWidget sets several
 * of these strings as the actions of broadcasts sent to WidgetProvider, and uses TAG as its log
 * tag. IntConstants keeps the integer codes apart from the strings.
 */
package com.pelratia.common;

public class AppConstants {

	public static final String ACTION_WIDGET_RECEIVER = "ActionReceiverWidget";
	public static final String VIEW_POSITION = "view_position";
	public static final String CONTACT_WIDGET_UPDATE = "ContactWidgetUpdate";

	public static final int INTERSTITIAL_AD_RESET_COUNT = 3;

	public static final String INTERSTITIAL_AD_COUNT_KEY = "INTERSTITIAL_AD_COUNT";
	/**
	 * Log tag passed to MyLogger, as in the appWidgetId log line of Helper.updateWidget.
	 */
	public static final String TAG = "favwidgettrial";
	public static final String LOCAL_DATA_URI_STRING = "android.resource://";
	public static final String FAV_DATA_KEY = "favorite.data";
	public static final String CONTACT_PICKER = "com.trial.activity.ContactPicker";
	public static final String SHARED_PREF_NAME = "com.trial.widget";
	public static final String DIRECT_CONTACT_SELECTED = "DirectContactSelected";
	public static final String CHOOSER_NUM_LIST = "ChooserNumberList";
	public static final String HELPER_ACTIVITY = "com.trial.activity.HelperActivity";
	public static final String BR_CONTACT_PICKER = "com.trial.receiver.BR_CONTACT_PICKER";
	public static final String BR_ADD_CONTACT = "com.trial.receiver.BR_ADD_CONTACT";
	public static final String BR_DIR_NUM_SELECTION = "com.trial.receiver.BR_DIR_NUM_SELECTION";
	public static final String BR_DIR_EMAIL_SELECTION = "com.trial.receiver.BR_DIR_EMAIL_SELECTION";
	public static final String ITEM_POSITION = "com.trial.widget.ITEM_POSITION";
	/**
	 * Action of the PendingIntent template set on the widget's grid. Helper adds the widget id and
	 * a per-widget data URI to it, so the receiver can tell which widget's item was tapped.
	 */
	public static final String GRID_ITEM_ACTION = "com.trial.widget.GRID_ITEM_ACTION";
	public static final String EXTRA_ITEM_CONTACT_PHOTO = "com.trial.widget.EXTRA_ITEM_CONTACT_PHOTO";
	public static final String EXTRA_ITEM_DEL_CONTACT_PHOTO = "com.trial.widget.EXTRA_ITEM_DEL_CONTACT_PHOTO";
	public static final String EXTRA_ITEM_CONTACT = "com.trial.widget.EXTRA_ITEM_CONTACT";
	public static final String EXTRA_ITEM_SMS = "com.trial.widget.EXTRA_ITEM_SMS";
	/**
	 * Used with the item actions that follow and with REFRESH as the actions of the widget's menu
	 * button broadcasts. Those intents differ only by action and all use request code 0, so each
	 * value must stay unique or two buttons would share one PendingIntent.
	 */
	public static final String EXTRA_ITEM_ADD_CON = "com.trial.widget.EXTRA_ITEM_ADD_CON";
	public static final String EXTRA_ITEM_DEL_CON = "com.trial.widget.EXTRA_ITEM_DEL_CON";
	public static final String EXTRA_ITEM_ADD_MULTI = "com.trial.widget.EXTRA_ITEM_ADD_MULTI";
	public static final String EXTRA_ITEM_SETTINGS = "com.trial.widget.EXTRA_ITEM_SETTINGS";
	public static final String EXTRA_ITEM_BUY_NOW = "com.trial.widget.EXTRA_ITEM_BUY_NOW";
	
	public static final String ARROW_SELECTION = "SelectedArrow";
	public static final String CHOOSE_NUM_TITLE = "Choose main Number";
	public static final String CHOOSE_EMAIL_TITLE = "Choose main Email ID";
	/**
	 * Action of the menu refresh button broadcast, built the same way as the menu actions above.
	 */
	public static final String REFRESH = "com.trial.widget.REFRESH";
	public static final String EXTRA_ITEM_EMAIL = "com.trial.widget.EXTRA_ITEM_EMAIL";
	
	public static final String GOOGLE_HTTP_URI = "https://play.google.com/store/apps/details?id=com.favcon.widget";
	public static final String SAMSUNG_HTTP_URI = "http://www.samsungapps.com/appquery/sellerProductList.as?SellerID=YOUR_SELLER_ID";
	public static final String AMAZON_HTTP_URI = "http://www.amazon.com/Example-Developer-Favorite-Contact-Widget/dp/B00ICVO0CI";

	/**
	 * Store-app URI forms, kept beside the web links above.
	 */
	public static final String GOOGLE_STORE_URI = "market://details?id=com.favcon.widget";
	public static final String AMAZON_STORE_URI = "http://amzn.to/1tyDqu8";
	public static final String SAMSUNG_STORE_URI = "samsungapps://ProductDetail//com.favcon.widget";
	
	public static final String STORE_LOCATION = "store_location";
	public static final String CONFIG_DIRECT_ACTION = "config_direct_action";
	/**
	 * Copies of platform action strings. They must equal the framework's values character for
	 * character to match system broadcasts.
	 */
	public static final String APPWIDGET_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";
	public static final String APPWIDGET_UPDATE_OPTIONS = "android.appwidget.action.APPWIDGET_UPDATE_OPTIONS";
	
	public static final String BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
	

	/*
	 * Public Int Constants
	 */

	public static class IntConstants {

		/**
		 * Distinct codes from 100 to 111, with 103 not assigned. A new code should not reuse one
		 * of these, so that no two meanings share a value.
		 */
		public static final int DIRECT_DIAL_CONTACT = 100;
		public static final int CONTACT_PICK = 101;
		public static final int DIRECT_EMAIL_CONTACT = 102;
		public static final int CALL_SELECTION = 104;
		public static final int EMAIL_SELECTION = 105;
		public static final int DELETE_MULTIPLE = 106;
		public static final int ADD_MULTIPLE = 107;
		public static final int SMS_SELECTION = 108;
		public static final int V_CALL_SELECTION = 109;
		public static final int SETTINGS = 110;
		public static final int BUY_POPUP = 111;
	}

}
