/*
 * Drives the widget configuration activity that HomeScreen.openConfig opens for a placed widget.
 * The tests read which contact rows are ticked and click rows, select-all and OK. They also type
 * into the options-menu search. They then check what DatabaseHelper stored and the result the
 * activity set. OK must give RESULT_OK and back must give RESULT_CANCELED, in both cases with the
 * widget id and with the activity finishing.
 */
package com.pelratia.config;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SearchView;

import com.ixdetec.pelratia.R;
import com.pelratia.WidgetTestBase;
import com.pelratia.data.Contact;
import com.pelratia.data.DatabaseHelper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import host.HomeScreen;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetConfigTest extends WidgetTestBase {

	/**
	 * Keeps the row texts whose tick state equals ticked, in list order, so one call for each
	 * state splits the rows in two.
	 */
	private static List<String> names(List<CheckedTextView> rows, boolean ticked) {
		List<String> names = new ArrayList<String>();
		for (CheckedTextView row : rows) {
			if (row.isChecked() == ticked) {
				names.add(row.getText().toString());
			}
		}
		return names;
	}

	/**
	 * Sorted "name number" strings make the comparison independent of storage order;
	 * getAllContacts returns null on an empty table, as DatabaseHelperTest shows, so this is only
	 * called after something was saved.
	 */
	private static List<String> savedNumbers(DatabaseHelper db) {
		List<String> numbers = new ArrayList<String>();
		for (Contact contact : db.getAllContacts()) {
			numbers.add(contact.getName() + " " + contact.getNumber());
		}
		Collections.sort(numbers);
		return numbers;
	}

	@Test
	public void starredArePreTickedAChosenNumberIsKeptAndOkReturnsTheWidgetId() {
		int widgetId = HomeScreen.placeWidget();
		ActivityController<WidgetConfig> controller = HomeScreen.openConfig(widgetId);
		WidgetConfig config = controller.get();
		List<CheckedTextView> rows = HomeScreen.rows(config);
		assertEquals(Arrays.asList("Alice Archer", "Carol Cruz"), names(rows, true));
		assertEquals(Arrays.asList("Bob Baker", "Dan Dunn"), names(rows, false));

		ListView list = (ListView) config.findViewById(android.R.id.list);
		// Row 1 is Bob, who starts unticked; clicking him asks for his main number, and picking
		// item 1 stores 5550199 for him while Alice and Carol keep their own numbers.
		list.performItemClick(rows.get(1), 1, 1);
		assertEquals("Choose the main number", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		config.findViewById(R.id.button_OK).performClick();
		HomeScreen.idle();

		assertEquals(Arrays.asList("Alice Archer 555-0101", "Bob Baker 5550199", "Carol Cruz 555-0103"),
				savedNumbers(DatabaseHelper.getInstance(app)));
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals(widgetId, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(config.isFinishing());
	}

	@Test
	public void selectAllThenOkSavesEveryListedContact() {
		WidgetConfig config = HomeScreen.openConfig(HomeScreen.placeWidget()).get();
		// Select-all ticks every row, so OK saves all four listed contacts.
		config.findViewById(R.id.check_select_all).performClick();
		HomeScreen.idle();
		config.findViewById(R.id.button_OK).performClick();
		HomeScreen.idle();

		assertEquals(4, DatabaseHelper.getInstance(app).getAllContacts().size());
	}

	private static void search(WidgetConfig config, String query) {
		// onCreateOptionsMenu is called by hand on a RoboMenu, and item 0's action view must be
		// the SearchView; setQuery with submit false only changes the query text.
		RoboMenu menu = new RoboMenu(config);
		config.onCreateOptionsMenu(menu);
		((SearchView) menu.getItem(0).getActionView()).setQuery(query, false);
		HomeScreen.idle();
	}

	@Test
	public void searchNarrowsTheList() {
		WidgetConfig config = HomeScreen.openConfig(HomeScreen.placeWidget()).get();
		// The query "car" leaves only Carol Cruz, and her row stays ticked because she is one of
		// the pre-ticked starred contacts.
		search(config, "car");

		assertEquals(Arrays.asList("Carol Cruz"), names(HomeScreen.rows(config), true));
		assertEquals(1, HomeScreen.rows(config).size());
	}

	@Test
	public void okWithSelectAllOnOrEarlierAndASearchWithNoMatchStillEndsTheConfiguration() {
		// An empty search result does not block OK: with select-all on and nothing matching,
		// nothing is saved, so the database is still empty when the second activity starts.
		WidgetConfig all = HomeScreen.openConfig(HomeScreen.placeWidget()).get();
		all.findViewById(R.id.check_select_all).performClick();
		search(all, "zzz");
		all.findViewById(R.id.button_OK).performClick();
		HomeScreen.idle();
		assertEquals(Activity.RESULT_OK, shadowOf(all).getResultCode());
		assertNull(DatabaseHelper.getInstance(app).getAllContacts());

		WidgetConfig earlier = HomeScreen.openConfig(HomeScreen.placeWidget()).get();
		earlier.findViewById(R.id.check_select_all).performClick();
		((ListView) earlier.findViewById(android.R.id.list)).performItemClick(HomeScreen.rows(earlier).get(0), 0, 0);
		search(earlier, "zzz");
		earlier.findViewById(R.id.button_OK).performClick();
		HomeScreen.idle();
		assertEquals(Activity.RESULT_OK, shadowOf(earlier).getResultCode());
		assertEquals(Arrays.asList("Carol Cruz 555-0103"), savedNumbers(DatabaseHelper.getInstance(app)));
	}

	@Test
	public void backReturnsCanceledWithTheWidgetId() {
		int widgetId = HomeScreen.placeWidget();
		WidgetConfig config = HomeScreen.openConfig(widgetId).get();
		config.onBackPressed();

		assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
		assertEquals(widgetId, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(config.isFinishing());
	}
}
