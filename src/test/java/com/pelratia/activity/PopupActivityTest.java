/*
 * Robolectric tests of PopupActivity, opened for a position in the widget's contact list. The
 * popup shows the contact's name and photo above a CustomViewPager whose pages list numbers and
 * emails, with a header and an arrow for each page. A video-call page is added when a front camera
 * exists. The helpers collect rows across all pages by their text and read the photo bitmap's
 * width.
 */
package com.pelratia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetec.pelratia.R;
import com.pelratia.WidgetTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

import host.ContactsProvider;
import host.HomeScreen;
import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class PopupActivityTest extends WidgetTestBase {

	private PopupActivity open(int position) {
		Intent intent = new Intent(app, PopupActivity.class).putExtra("view_position", position)
				.putExtra("SelectedArrow", 104);
		PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, intent).setup().get();
		HomeScreen.idle();
		return popup;
	}

	private static View row(PopupActivity popup, String text) {
		return rows(popup, text).get(0);
	}

	/** The rows of every page that show this text, in page order. */
	private static List<View> rows(PopupActivity popup, String text) {
		List<View> rows = new ArrayList<View>();
		ViewGroup pager = (ViewGroup) popup.findViewById(R.id.viewpager);
		for (int page = 0; page < pager.getChildCount(); page++) {
			ListView list = (ListView) pager.getChildAt(page);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// Each row is built by the page's adapter with no recycled view, so rows on pages
				// not on screen are found too.
				View row = list.getAdapter().getView(i, null, list);
				if (text.equals(((TextView) row.findViewById(R.id.text_Item)).getText().toString())) {
					rows.add(row);
				}
			}
		}
		return rows;
	}

	private static int photoWidth(PopupActivity popup) {
		Bitmap photo = ((BitmapDrawable) ((ImageView) popup.findViewById(R.id.img_photo)).getDrawable()).getBitmap();
		return photo.getWidth();
	}

	@Test
	public void showsTheContactsPagesAndItsRowsCallTextAndMail() {
		hold("1", "2");
		PopupActivity popup = open(1);
		CustomViewPager pager = (CustomViewPager) popup.findViewById(R.id.viewpager);

		assertEquals("Bob Baker", ((TextView) popup.findViewById(R.id.text_name)).getText().toString());
		// Contact 1 has a photo and contact 2 has none. Comparing the bitmap width with 200 tells
		// which image is shown.
		assertNotEquals(200, photoWidth(popup));
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(View.GONE, popup.findViewById(R.id.l_v_call).getVisibility());
		// The pager height follows the rows: two numbers and two emails give 210, twice the 105
		// seen for a contact with one of each.
		assertEquals(210, pager.getLayoutParams().height);
		assertEquals(View.VISIBLE, popup.findViewById(R.id.arrow_call).getVisibility());

		// Tapping a page header moves the pager to that page and shows only that page's arrow.
		popup.findViewById(R.id.l_email).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, popup.findViewById(R.id.arrow_email).getVisibility());
		assertEquals(View.INVISIBLE, popup.findViewById(R.id.arrow_call).getVisibility());
		popup.findViewById(R.id.l_call).performClick();
		assertEquals(0, pager.getCurrentItem());

		// Numbers are shown with dashes but dialled without them, as tel:5550199. The sms icon on
		// an email row opens a chooser rather than a text message.
		row(popup, "555-0199").findViewById(R.id.img_call).performClick();
		assertEquals("tel:5550199", nextStarted().getDataString());
		row(popup, "555-0102").findViewById(R.id.img_sms).performClick();
		assertEquals("sms:5550102", nextStarted().getDataString());
		row(popup, "bob@work.example").findViewById(R.id.img_sms).performClick();
		assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
	}

	@Test
	public void aContactWithNoNumberOrEmailOpensWithoutAnArrowChoice() throws Exception {
		// The added contact has neither a number nor an email, and the intent carries no
		// SelectedArrow. The popup must still open and show the name.
		List<Long> eve = ContactsProvider.fill(app.getContentResolver(),
				new BufferedReader(new StringReader("Eve Empty;1;;;")));
		hold(String.valueOf(eve.get(0)));
		PopupActivity popup = Robolectric.buildActivity(PopupActivity.class,
				new Intent(app, PopupActivity.class).putExtra("view_position", 0)).setup().get();

		assertEquals("Eve Empty", ((TextView) popup.findViewById(R.id.text_name)).getText().toString());
	}

	@Test
	public void openingThePopupAgainLeavesNoPhotoFileOpen() {
		hold("1");
		open(0);
		// Counts this process's open file descriptors after one open. Ten more opens must add
		// fewer than five, so the photo streams cannot stay open.
		int before = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 10; i++) {
			open(0);
		}
		assertTrue(new File("/proc/self/fd").list().length < before + 5);
	}

	@Test
	public void aFrontCameraAddsTheVideoCallPageAndOneOfEachKeepsTheShortPager() {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Registering a front-facing camera at index 0 makes the popup add the video-call page,
		// giving three pages.
		ShadowCamera.addCameraInfo(0, front);
		hold("1");
		PopupActivity popup = open(0);
		CustomViewPager pager = (CustomViewPager) popup.findViewById(R.id.viewpager);

		assertEquals(200, photoWidth(popup));
		assertEquals(3, pager.getAdapter().getCount());
		// Contact 1 has one number and one email, so the pager keeps the short 105 height even
		// with three pages.
		assertEquals(105, pager.getLayoutParams().height);
		popup.findViewById(R.id.l_v_call).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, popup.findViewById(R.id.arrow_v_call).getVisibility());
		List<String> actions = new ArrayList<String>();
		// Number 555-0101 appears on the call page and on the video-call page, in that order.
		// Their call icons start ACTION_CALL and the video-call action respectively.
		for (View row : rows(popup, "555-0101")) {
			row.findViewById(R.id.img_call).performClick();
			actions.add(nextStarted().getAction());
		}
		assertEquals(Arrays.asList(Intent.ACTION_CALL, "com.android.phone.videocall"), actions);
	}
}
