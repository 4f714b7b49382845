/*
 * Checks what a tap on a widget row does. With the direct-action setting on, the tap starts a
 * call, an SMS or a mail for the row's contact; otherwise it opens PopupActivity. The tap also
 * reports the widget id and ignores rows past the list, while refresh presses count toward
 * interstitial ads. Each test holds contacts by id, places a widget, taps through tap(), and reads
 * the result from nextStarted or from the DataHolder singleton.
 */
package com.pelratia.brrx;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.ixdetec.pelratia.R;
import com.lib.view.InterstitialAdActivity;
import com.pelratia.WidgetTestBase;
import com.pelratia.activity.PopupActivity;
import com.pelratia.data.DataHolder;
import com.pelratia.util.Util;

import org.junit.Test;

import host.HomeScreen;
import org.robolectric.Shadows;
import android.appwidget.AppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class WidgetTapTest extends WidgetTestBase {

	/**
	 * Clicks one view inside the given row, idles, and returns the next intent nextStarted gives,
	 * or null when it gives none.
	 */
	private Intent tap(GridView grid, int row, int viewId) {
		grid.getChildAt(row).findViewById(viewId).performClick();
		HomeScreen.idle();
		return nextStarted();
	}

	@Test
	public void directActionCallsTextsAndMailsTheTappedContact() {
		// Row 0 is expected to be contact 1 and row 2 to be contact 4, whose only action is email;
		// tapping that row wraps the send intent in a chooser and leaves contact 4 in DataHolder.
		hold("1", "2", "4");
		Util.putDirActionValue(app, true);
		GridView grid = HomeScreen.showWidget(HomeScreen.placeWidget());

		Intent call = tap(grid, 0, R.id.layout_contact_main);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550101", call.getDataString());
		assertEquals("sms:5550101", tap(grid, 0, R.id.layout_sms).getDataString());
		Intent mail = tap(grid, 2, R.id.layout_contact_main);
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("dan@mail.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("4", DataHolder.INSTANCE.getSingleton().getContact().getContact_ID());
	}

	@Test
	public void withoutDirectActionAndOnThePhotoTheTapOpensThePopup() {
		// With direct action off, the main area opens the popup with the row index in
		// view_position, and the email action sends a different SelectedArrow value than the main
		// area; the photo still opens the popup after direct action is switched back on.
		hold("1", "2");
		Util.putDirActionValue(app, false);
		GridView grid = HomeScreen.showWidget(HomeScreen.placeWidget());

		Intent callPopup = tap(grid, 1, R.id.layout_contact_main);
		assertEquals(PopupActivity.class.getName(), callPopup.getComponent().getClassName());
		assertEquals(1, callPopup.getIntExtra("view_position", -1));
		assertEquals(104, callPopup.getIntExtra("SelectedArrow", -1));
		assertEquals(105, tap(grid, 0, R.id.layout_emailaction).getIntExtra("SelectedArrow", -1));

		Util.putDirActionValue(app, true);
		Intent photoPopup = tap(grid, 0, R.id.layout_photo_con);
		assertEquals(PopupActivity.class.getName(), photoPopup.getComponent().getClassName());
		assertEquals(0, photoPopup.getIntExtra("view_position", -1));
	}

	@Test
	public void aTapInTheFirstOfTwoWidgetsCarriesTheFirstWidgetsId() {
		hold("1");
		int first = HomeScreen.placeWidget();
		HomeScreen.placeWidget();
		tap(HomeScreen.showWidget(first), 0, R.id.layout_contact_main);

		Intent sent = null;
		for (Intent intent : Shadows.shadowOf(app).getBroadcastIntents()) {
			if ("com.trial.widget.GRID_ITEM_ACTION".equals(intent.getAction())) {
				sent = intent;
			}
		}
		assertEquals(first, sent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
	}

	@Test
	public void aTapPastTheListDoesNothing() {
		// Position 3 lies past the single held contact at position 0, so the broadcast must start
		// nothing and leave DataHolder without a contact.
		hold("1");
		Util.putDirActionValue(app, true);
		app.sendBroadcast(new Intent("com.trial.widget.GRID_ITEM_ACTION").setClass(app, WidgetProvider.class)
				.putExtra("com.trial.widget.ITEM_POSITION", 3)
				.putExtra("com.trial.widget.EXTRA_ITEM_CONTACT", "com.trial.widget.EXTRA_ITEM_CONTACT"));
		HomeScreen.idle();

		assertNull(nextStarted());
		assertNull(DataHolder.INSTANCE.getSingleton().getContact());
	}

	@Test
	public void everyFourthCountedActionShowsAnInterstitial() {
		// Eight refresh presses that start two interstitials fit one ad per four counted presses.
		// The widget view is fetched again on each pass and every started intent is drained, so
		// nothing from one pass is counted in the next.
		int widgetId = HomeScreen.placeWidget();
		int ads = 0;
		for (int i = 0; i < 8; i++) {
			View widget = Shadows.shadowOf(AppWidgetManager.getInstance(app))
					.getViewFor(widgetId);
			widget.findViewById(R.id.menu_refresh).performClick();
			HomeScreen.idle();
			for (Intent started = nextStarted(); started != null; started = nextStarted()) {
				if (InterstitialAdActivity.class.getName().equals(started.getComponent().getClassName())) {
					ads++;
				}
			}
		}
		assertEquals(2, ads);
	}
}
