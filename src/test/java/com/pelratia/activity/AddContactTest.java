/*
 * Robolectric tests of adding a contact to the widget through ContactPicker. The picker is started
 * from the widget's add button, from the picker broadcast, or from ContactService for a given row.
 * The helpers open whatever activity the app started last, answer the picker's ACTION_PICK with a
 * contact URI or a cancel, and click an item in the latest chooser dialog. They idle HomeScreen
 * after each step so queued work finishes. Each test then checks the database and the widget's
 * contact list.
 */
package com.pelratia.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;

import com.ixdetec.pelratia.R;
import com.pelratia.WidgetTestBase;
import com.pelratia.adapter.WidgetRemoteViewFactory;
import com.pelratia.data.Contact;
import com.pelratia.data.DatabaseHelper;
import com.pelratia.service.ContactService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import host.HomeScreen;
import android.appwidget.AppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddContactTest extends WidgetTestBase {

	/** Opens the activity the app started last and returns it. */
	private <T extends Activity> T openStarted(Class<T> type) {
		Intent intent = nextStarted();
		// Fails at once, showing the class actually started, if the app started a different
		// activity than the one expected.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		HomeScreen.idle();
		return activity;
	}

	/** Answers the picker's ACTION_PICK as the phone's picker does; 0 cancels. */
	private void pick(ContactPicker picker, long contactID) {
		Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The fixture's contact ids run from 1, so 0 is free to mean a cancelled pick.
		if (contactID == 0) {
			shadowOf(picker).receiveResult(pick, Activity.RESULT_CANCELED, null);
		} else {
			shadowOf(picker).receiveResult(pick, Activity.RESULT_OK,
					new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID)));
		}
		HomeScreen.idle();
	}

	private void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		HomeScreen.idle();
	}

	@Test
	public void menuAddPicksAContactAndAsksForItsNumberThenItsEmail() {
		int widgetId = HomeScreen.placeWidget();
		hold("1");
		shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId)
				.findViewById(R.id.menu_Add).performClick();
		HomeScreen.idle();
		// Contact 2 has two numbers and two emails, so HelperActivity is started twice after the
		// pick: first to choose the number, then the email. Item 1 is chosen each time.
		pick(openStarted(ContactPicker.class), 2);
		openStarted(HelperActivity.class);
		choose(1);
		openStarted(HelperActivity.class);
		choose(1);

		Contact bob = DatabaseHelper.getInstance(app).getContact("2", null);
		assertEquals("5550199", bob.getNumber());
		assertEquals("bob@work.example", bob.getEmailID());
		// Contact 1 was held first at index 0, so the newly added contact is appended at index 1
		// of the widget's list.
		assertEquals(bob, WidgetRemoteViewFactory.getContactsList().get(1));
	}

	@Test
	public void oneNumberAndEmailIsSavedAtOnceADuplicateIsRefusedACancelSavesNothing() {
		HomeScreen.placeWidget();
		app.sendBroadcast(new Intent("com.trial.receiver.BR_CONTACT_PICKER"));
		HomeScreen.idle();
		pick(openStarted(ContactPicker.class), 1);
		assertEquals("555-0101", DatabaseHelper.getInstance(app).getContact("1", null).getNumber());
		// Contact 1 has one number and one email, so it is saved straight away and no
		// HelperActivity follows. The only intent left is the picker's own ACTION_PICK.
		assertEquals("nothing started after the pick", Intent.ACTION_PICK, nextStarted().getAction());

		// This second picker is built directly rather than from a started intent. Picking contact
		// 1 again is refused with the duplicate toast.
		ContactPicker again = Robolectric.buildActivity(ContactPicker.class).setup().get();
		pick(again, 1);
		assertEquals(app.getString(R.string.duplicate_con_msg), ShadowToast.getTextOfLatestToast());
		// After the refusal the app has started a picker again. Cancelling it leaves exactly one
		// contact in both the database and the widget's list.
		pick(openStarted(ContactPicker.class), 0);
		assertEquals(1, DatabaseHelper.getInstance(app).getContactsCount());
		assertEquals(1, WidgetRemoteViewFactory.getContactsList().size());
	}

	@Test
	public void contactServiceOpensThePickerForTheRow() {
		HomeScreen.placeWidget();
		Intent intent = new Intent(app, ContactService.class).putExtra("view_position", 2);
		ContactService service = Robolectric.buildService(ContactService.class, intent).create().startCommand(0, 1).get();
		// ContactService does its work on its own looper, stored in mServiceLooper. That looper is
		// idled by hand before the picker it starts can be seen.
		Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
		shadowOf(worker).idle();
		ContactPicker picker = openStarted(ContactPicker.class);
		// The row position from the service's intent reaches the picker unchanged.
		assertEquals(2, picker.getIntent().getIntExtra("view_position", -1));
		pick(picker, 3);

		assertEquals("Carol Cruz", DatabaseHelper.getInstance(app).getContact("3", null).getName());
		assertTrue(picker.isFinishing());
	}
}
