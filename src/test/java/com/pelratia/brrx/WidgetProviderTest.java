/*
 * Exercises the widget provider through Robolectric's AppWidgetManager shadow. Widgets are placed
 * with HomeScreen, their current views are fetched by id and their buttons clicked. The tests then
 * check the rendered rows, the activities started, the toasts and the alarm the provider
 * schedules. Every click is followed by HomeScreen.idle() before anything is asserted. Started
 * intents are drained through nextStarted, so each check sees only what the latest press started.
 */
package com.pelratia.brrx;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixdetec.pelratia.R;
import com.pelratia.WidgetTestBase;
import com.pelratia.activity.AddMultiActivity;
import com.pelratia.activity.ContactPicker;
import com.pelratia.activity.DeleteMultiActivity;
import com.pelratia.activity.HelperActivity;
import com.pelratia.activity.SettingsActivity;
import com.pelratia.data.Contact;
import com.pelratia.data.DatabaseHelper;
import com.pelratia.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import host.HomeScreen;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetProviderTest extends WidgetTestBase {

	/**
	 * Returns whatever view the shadow holds for the id at call time, so a caller that needs the
	 * view after an update must call this again rather than keep an older reference.
	 */
	private View widget(int widgetId) {
		return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
	}

	/**
	 * The idle call lives here so that no caller has to idle separately before it asserts on the
	 * result of a press.
	 */
	private void press(int widgetId, int buttonId) {
		widget(widgetId).findViewById(buttonId).performClick();
		HomeScreen.idle();
	}

	/**
	 * Drains nextStarted until it returns null, so a second call right after this one gives an
	 * empty list; every started intent must name an explicit component, because getComponent() is
	 * read without a null check.
	 */
	private List<String> startedClasses() {
		List<String> started = new ArrayList<String>();
		for (Intent intent = nextStarted(); intent != null; intent = nextStarted()) {
			started.add(intent.getComponent().getClassName());
		}
		return started;
	}

	@Test
	public void rowsShowWhatEachContactOffersInPriorityOrder() {
		// Carol's priority of -1 is stored through updateContactPriority before the widget is
		// shown, which moves her to the first row ahead of Alice even though Alice was held first;
		// dan, who offers only email, is listed by his address.
		hold("1", "4", "3");
		Contact carol = Util.getContact(app, "3", null);
		carol.setPriority("-1");
		DatabaseHelper.getInstance(app).updateContactPriority(Arrays.asList(carol));
		GridView grid = HomeScreen.showWidget(HomeScreen.placeWidget());

		assertEquals(3, grid.getChildCount());
		assertEquals("Carol Cruz: call, SMS", HomeScreen.describe(grid.getChildAt(0)));
		assertEquals("Alice Archer: call, SMS, email", HomeScreen.describe(grid.getChildAt(1)));
		assertEquals("dan@mail.example: email", HomeScreen.describe(grid.getChildAt(2)));
	}

	/**
	 * The first press happens with nothing held and must give the no-contacts toast; after one
	 * contact is held, the buttons and opened arrays are paired by index, so both must keep the
	 * same length and order, and draining after each press stops a match coming from an earlier
	 * button.
	 */
	@Test
	public void menuButtonsReachTheProvider() {
		int widgetId = HomeScreen.placeWidget();
		press(widgetId, R.id.menu_Delete);
		assertEquals(app.getString(R.string.no_con_to_del_msg), ShadowToast.getTextOfLatestToast());

		hold("1");
		int[] buttons = { R.id.menu_Add, R.id.menu_add_multi, R.id.menu_Delete, R.id.menu_settings, R.id.menu_buy_now };
		Class<?>[] opened = { ContactPicker.class, AddMultiActivity.class, DeleteMultiActivity.class,
				SettingsActivity.class, HelperActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			press(widgetId, buttons[i]);
			assertTrue(startedClasses().contains(opened[i].getName()));
		}
	}

	@Test
	public void refreshUpdatesEveryWidgetAndShowsTheCheckIcon() {
		// Making the shadow rebuild views on every update lets assertNotSame show that both
		// widgets were updated, even though refresh is pressed on the first one only.
		shadowOf(AppWidgetManager.getInstance(app)).setAlwaysRecreateViewsDuringUpdate(true);
		int first = HomeScreen.placeWidget();
		int second = HomeScreen.placeWidget();
		View firstBefore = widget(first);
		View secondBefore = widget(second);
		press(first, R.id.menu_refresh);

		assertNotSame(firstBefore, widget(first));
		assertNotSame(secondBefore, widget(second));
		// The check icon is looked up as the left compound drawable of the toast's message text
		// and compared by the resource it was created from.
		TextView message = (TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
		assertEquals(R.drawable.complete,
				shadowOf(message.getCompoundDrawables()[0]).getCreatedFromResId());
	}

	@Test
	public void enabledSetsTheFifteenMinuteAlarmDisabledCancelsItBootSetsItAgain() {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		HomeScreen.placeWidget();
		// 900000 ms is 15 × 60 × 1000, a fifteen-minute repeat on the wall clock (RTC), and the
		// pending intent carries the ContactWidgetUpdate action.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertEquals(900000, alarm.getIntervalMs());
		assertEquals("ContactWidgetUpdate", shadowOf(alarm.operation).getSavedIntent().getAction());

		// DISABLED is sent to WidgetProvider by class, while BOOT_COMPLETED below is sent without
		// a component, so it must reach a receiver through its declared filter for the alarm to
		// come back.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, WidgetProvider.class));
		HomeScreen.idle();
		assertNull(shadowOf(alarms).getNextScheduledAlarm());

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		HomeScreen.idle();
		assertEquals(900000, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
	}
}
