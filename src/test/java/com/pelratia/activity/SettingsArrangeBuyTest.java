/*
 * Robolectric tests of SettingsActivity, Util.buyAction, the buy-now dialog and ArrangeActivity.
 * The settings toggle stores the direct-action value, and the rows open the arrange screen, a
 * store page and a mail chooser. buyAction chooses its link from the app's store_location
 * meta-data and shows a toast when nothing can open it. The arrange tests drag the first
 * DraggableView row below the others with synthetic touch events. They check that OK stores the
 * new priorities and the widget follows them, while cancel keeps the old order.
 */
package com.pelratia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixdetec.pelratia.R;
import com.pelratia.WidgetTestBase;
import com.pelratia.adapter.WidgetRemoteViewFactory;
import com.pelratia.data.Contact;
import com.pelratia.data.DatabaseHelper;
import com.pelratia.util.Util;
import com.pelratia.widget.DraggableView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.HomeScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsArrangeBuyTest extends WidgetTestBase {

	private SettingsActivity settings() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	@Test
	public void settingsToggleStoresTheValueAndTheRowsOpenArrangeStoreAndMail() {
		// The value is stored as true first so the toggle starts checked. One click turns it off,
		// shows the off toast and finishes the activity.
		Util.putDirActionValue(app, true);
		SettingsActivity settings = settings();
		ToggleButton toggle = (ToggleButton) settings.findViewById(R.id.switch1);
		assertTrue(toggle.isChecked());
		toggle.performClick();
		assertFalse(Util.getDirActionValue(app));
		assertEquals(app.getString(R.string.dirActionOff), ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isFinishing());

		// Each row is clicked on a freshly built SettingsActivity.
		settings().findViewById(R.id.row_2).performClick();
		assertEquals(ArrangeActivity.class.getName(), nextStarted().getComponent().getClassName());
		settings().findViewById(R.id.row_3).performClick();
		assertEquals("market://details?id=com.favcon.widget", nextStarted().getDataString());
		settings().findViewById(R.id.row_4).performClick();
		Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("contact@mailbox.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void buyActionTriesTheStoreTheMetaDataNamesThenShowsTheToastWhenNothingOpens() {
		ApplicationInfo info = shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
		// With store_location set to 3, buyAction is expected to start the link checked below.
		info.metaData.putInt("store_location", 3);
		Util.buyAction(app);
		assertEquals("http://amzn.to/1tyDqu8", nextStarted().getDataString());

		// With checkActivities on, Robolectric starts only intents that an installed activity
		// resolves. The link cannot open, and buyAction falls back to its failure toast.
		shadowOf(app).checkActivities(true);
		Util.buyAction(app);
		assertEquals(app.getString(R.string.buy_launch_fail_msg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buyNowOpensTheStoreAndCancelCloses() {
		// Both buttons finish the activity, but only the positive one starts anything. The first
		// started intent left afterwards is therefore the store page.
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			Intent intent = new Intent(app, HelperActivity.class).putExtra("com.trial.activity.HelperActivity", 111);
			HelperActivity helper = Robolectric.buildActivity(HelperActivity.class, intent).setup().get();
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			HomeScreen.idle();
			assertTrue(helper.isFinishing());
		}
		assertEquals("market://details?id=com.favcon.widget", nextStarted().getDataString());
	}

	private static List<String> shown(DraggableView dragView) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < dragView.getChildCount(); i++) {
			names.add(((TextView) dragView.getChildAt(i).findViewById(R.id.text_arrange)).getText().toString());
		}
		return names;
	}

	private static void touch(View view, int action, float y) {
		// One pointer at x 10 and the given y, with the down time and event time taken from the
		// same clock reading. obtain takes the event from a pool, so it is recycled after
		// dispatch.
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Drags the first row down and lets it go over the last one. */
	private static DraggableView arrangeByDrag(ArrangeActivity arrange) {
		HomeScreen.idle();
		DraggableView dragView = (DraggableView) arrange.findViewById(R.id.dragView);
		View first = dragView.getChildAt(0);
		View last = dragView.getChildAt(dragView.getChildCount() - 1);
		// Down 5 pixels into the first row picks it up, and the move lands halfway down the rows.
		// Up 5 pixels into the last row makes the last place the target. With three rows, row 0
		// moves to index 2 and the other two shift up.
		touch(dragView, MotionEvent.ACTION_DOWN, first.getTop() + 5);
		touch(dragView, MotionEvent.ACTION_MOVE, (first.getTop() + last.getBottom()) / 2f);
		touch(dragView, MotionEvent.ACTION_UP, last.getTop() + 5);
		HomeScreen.idle();
		return dragView;
	}

	@Test
	public void dragThenOkStoresTheNewOrderAndTheWidgetFollows() {
		hold("1", "2", "3");
		int widgetId = HomeScreen.placeWidget();
		ArrangeActivity arrange = Robolectric.buildActivity(ArrangeActivity.class).setup().get();
		DraggableView dragView = arrangeByDrag(arrange);
		// The drag is checked on screen before OK: the first contact has moved to the end.
		assertEquals(Arrays.asList("Bob Baker", "Carol Cruz", "Alice Archer"), shown(dragView));
		arrange.findViewById(R.id.arrange_ok).performClick();

		DatabaseHelper db = DatabaseHelper.getInstance(app);
		// The stored priorities equal the shown positions: contact 2 now first gets 0, and contact
		// 1 now last gets 2.
		assertEquals("0", db.getContact("2", null).getPriority());
		assertEquals("2", db.getContact("1", null).getPriority());
		assertEquals("2", WidgetRemoteViewFactory.getContactsList().get(0).getContact_ID());
		assertTrue(arrange.isFinishing());
		// The widget is rendered again, and its grid cells follow the new order.
		GridView grid = HomeScreen.showWidget(widgetId);
		assertTrue(HomeScreen.describe(grid.getChildAt(0)).startsWith("Bob Baker"));
		assertTrue(HomeScreen.describe(grid.getChildAt(2)).startsWith("Alice Archer"));
	}

	@Test
	public void cancelKeepsTheOrder() {
		hold("1", "2", "3");
		ArrangeActivity arrange = Robolectric.buildActivity(ArrangeActivity.class).setup().get();
		arrangeByDrag(arrange);
		arrange.findViewById(R.id.arrange_cancel).performClick();

		// The same drag followed by cancel stores nothing: contact 1 keeps priority 0, and the
		// widget's list keeps ids 1, 2 and 3 in order.
		assertEquals("0", DatabaseHelper.getInstance(app).getContact("1", null).getPriority());
		assertEquals(Arrays.asList("1", "2", "3"), Arrays.asList(id(0), id(1), id(2)));
		assertTrue(arrange.isFinishing());
	}

	private static String id(int position) {
		Contact contact = WidgetRemoteViewFactory.getContactsList().get(position);
		return contact.getContact_ID();
	}
}
