/*
 * Robolectric tests of the multi-select add and delete screens. AddMultiActivity lists all four
 * phone contacts and can filter them by search. Ticking a single contact that has several numbers
 * opens a number choice. On OK it saves the ticked contacts the widget does not already hold.
 * DeleteMultiActivity lists the widget's contacts and deletes the ticked ones, or all of them.
 * Results are compared by sorted id, so the order in which the screens store contacts does not
 * matter.
 */
package com.pelratia.activity;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SearchView;

import com.ixdetec.pelratia.R;
import com.pelratia.WidgetTestBase;
import com.pelratia.adapter.WidgetRemoteViewFactory;
import com.pelratia.data.Contact;
import com.pelratia.data.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.HomeScreen;
import android.app.Activity;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddDeleteMultiTest extends WidgetTestBase {

	private static List<String> ids(List<Contact> contacts) {
		List<String> ids = new ArrayList<String>();
		for (Contact contact : contacts) {
			ids.add(contact.getContact_ID());
		}
		Collections.sort(ids);
		return ids;
	}

	private static void tick(Activity activity, int row) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		CheckedTextView view = HomeScreen.rows(activity).get(row);
		// The row index is passed as both position and id, which simulates a user's tap on that
		// row and toggles its check.
		list.performItemClick(view, row, row);
		HomeScreen.idle();
	}

	private static void press(Activity activity, int id) {
		activity.findViewById(id).performClick();
		HomeScreen.idle();
	}

	@Test
	public void addMultiSearchesTicksAsksForTheNumberAndSavesOnOk() {
		HomeScreen.placeWidget();
		hold("1");
		AddMultiActivity add = Robolectric.buildActivity(AddMultiActivity.class).setup().get();
		HomeScreen.idle();
		// All four fixture contacts are listed, including contact 1 that the widget already holds.
		assertEquals(4, HomeScreen.rows(add).size());
		RoboMenu menu = new RoboMenu(add);
		add.onCreateOptionsMenu(menu);
		((SearchView) menu.getItem(0).getActionView()).setQuery("bo", false);
		HomeScreen.idle();
		assertEquals("Bob Baker", HomeScreen.rows(add).get(0).getText().toString());

		tick(add, 0);
		// Contact 2 has two numbers, so ticking it opens a choice. Item 0 is expected to be stored
		// as 5550102.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		press(add, R.id.button_OK);

		assertEquals("5550102", DatabaseHelper.getInstance(app).getContact("2", null).getNumber());
		// Contact 1 was already held, so the widget's list holds ids 1 and 2 with no second 1.
		assertEquals(Arrays.asList("1", "2"), ids(WidgetRemoteViewFactory.getContactsList()));
		assertTrue(add.isFinishing());
	}

	@Test
	public void selectAllThenUntickingOneSavesTheOthersTheWidgetDoesNotHold() {
		hold("1");
		AddMultiActivity add = Robolectric.buildActivity(AddMultiActivity.class).setup().get();
		HomeScreen.idle();
		// Select all ticks every row, and tapping row 2 then unticks contact 3. Contacts 2 and 4
		// are saved next to the already held 1.
		press(add, R.id.check_select_all);
		tick(add, 2);
		press(add, R.id.button_OK);

		assertEquals(Arrays.asList("1", "2", "4"), ids(DatabaseHelper.getInstance(app).getAllContacts()));
		assertEquals(Arrays.asList("1", "2", "4"), ids(WidgetRemoteViewFactory.getContactsList()));
	}

	@Test
	public void selectAllAgainTicksEarlierUntickedRowsAndARowPickedAfterKeepsItsChosenNumber() {
		AddMultiActivity add = Robolectric.buildActivity(AddMultiActivity.class).setup().get();
		HomeScreen.idle();
		// Row 0 is unticked after select all, then ticked again by a second select all. Row 1 is
		// tapped off and on, and the second tap opens the number choice, so contact 2 keeps number
		// item 0.
		press(add, R.id.check_select_all);
		tick(add, 0);
		press(add, R.id.check_select_all);
		tick(add, 1);
		tick(add, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		press(add, R.id.button_OK);

		assertEquals(Arrays.asList("1", "2", "3", "4"), ids(DatabaseHelper.getInstance(app).getAllContacts()));
		assertEquals("5550102", DatabaseHelper.getInstance(app).getContact("2", null).getNumber());
	}

	@Test
	public void aContactWithoutAnIdLeavesTheDeleteList() {
		hold("1", "2");
		Contact noId = new Contact();
		noId.setName("No id");
		// A contact with a null id is put first in the widget's list. Once all rows are bound, the
		// delete screen's adapter counts only the two held contacts.
		WidgetRemoteViewFactory.getContactsList().add(0, noId);
		DeleteMultiActivity delete = Robolectric.buildActivity(DeleteMultiActivity.class).create().get();
		HomeScreen.idle();
		ListView list = (ListView) delete.findViewById(android.R.id.list);
		// Measured to fit its rows, as in a parent that wraps it: every row is bound in one pass.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		HomeScreen.idle();

		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void deleteRemovesTheTickedContactsOrAll() {
		hold("1", "2", "3");
		DeleteMultiActivity delete = Robolectric.buildActivity(DeleteMultiActivity.class).setup().get();
		HomeScreen.idle();
		// Ticking row 1 and pressing OK deletes contact 2 from both the database and the widget's
		// list, and closes the screen.
		tick(delete, 1);
		press(delete, R.id.button_OK);
		assertEquals(Arrays.asList("1", "3"), ids(DatabaseHelper.getInstance(app).getAllContacts()));
		assertEquals(Arrays.asList("1", "3"), ids(WidgetRemoteViewFactory.getContactsList()));
		assertTrue(delete.isFinishing());

		DeleteMultiActivity deleteAll = Robolectric.buildActivity(DeleteMultiActivity.class).setup().get();
		HomeScreen.idle();
		// With every row ticked, OK removes all contacts. getAllContacts then returns null rather
		// than an empty list.
		press(deleteAll, R.id.check_select_all);
		press(deleteAll, R.id.button_OK);
		assertNull(DatabaseHelper.getInstance(app).getAllContacts());
		assertTrue(WidgetRemoteViewFactory.getContactsList().isEmpty());
	}
}
