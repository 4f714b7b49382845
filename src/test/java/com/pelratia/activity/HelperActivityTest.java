/*
 * Robolectric tests of HelperActivity's number and email lists for contact 2, which the fixture
 * gives two numbers and two emails. The contact is handed over through DataHolder before the
 * activity starts, and the intent extra picks the list: 104 for calls, 105 for emails. Tapping a
 * row starts a call or a mail chooser, and the negative button finishes the activity.
 */
package com.pelratia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.pelratia.WidgetTestBase;
import com.pelratia.data.DataHolder;
import com.pelratia.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import host.HomeScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HelperActivityTest extends WidgetTestBase {

	private HelperActivity open(int code) {
		DataHolder.INSTANCE.getSingleton().setContact(Util.getContact(app, "2", null));
		Intent intent = new Intent(app, HelperActivity.class).putExtra("com.trial.activity.HelperActivity", code);
		HelperActivity helper = Robolectric.buildActivity(HelperActivity.class, intent).setup().get();
		HomeScreen.idle();
		return helper;
	}

	private static void tapRow(int position) {
		ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// The row view is built from the dialog list's adapter and clicked directly, so the tap is
		// handled by the row view itself rather than by the ListView.
		list.getAdapter().getView(position, null, list).performClick();
		HomeScreen.idle();
	}

	@Test
	public void callListTapCallsThatNumber() {
		HelperActivity helper = open(104);
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
		tapRow(1);

		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Row 1 is the contact's second number, dialled as tel:5550199.
		assertEquals("tel:5550199", call.getDataString());
		assertTrue(helper.isFinishing());
	}

	@Test
	public void emailListTapOpensTheMailChooser() {
		open(105);
		tapRow(0);

		// The chooser wraps the send intent in EXTRA_INTENT, and row 0's address is its first
		// recipient.
		Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("bob@mail.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void cancelFinishes() {
		HelperActivity helper = open(104);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		HomeScreen.idle();
		assertTrue(helper.isFinishing());
	}
}
