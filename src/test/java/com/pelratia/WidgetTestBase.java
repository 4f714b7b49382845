package com.pelratia;

import android.app.Application;
import android.content.Intent;

import com.lib.util.LibUtil;
import com.pelratia.adapter.WidgetRemoteViewFactory;
import com.pelratia.data.Contact;
import com.pelratia.data.DataHolder;
import com.pelratia.data.DatabaseHelper;
import com.pelratia.util.Util;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import host.HomeScreen;

import static org.robolectric.Shadows.shadowOf;

/**
 * A fresh phone for each test: the contacts of stubs/contacts.txt (1 Alice: starred, one number,
 * one email, photo; 2 Bob: two numbers, two emails; 3 Carol: starred, one number; 4 Dan: one
 * email), and the app's static state as after a start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WidgetTestBase {
	protected Application app;
	protected List<Long> ids;

	@Before
	public void freshPhone() throws Exception {
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "sInstance", null);
		ReflectionHelpers.setStaticField(LibUtil.class, "errorDialogShowing", false);
		WidgetRemoteViewFactory.getContactsList().clear();
		DataHolder.INSTANCE.getSingleton().setContact(new Contact());
		app = RuntimeEnvironment.getApplication();
		ids = HomeScreen.installContacts("stubs/contacts.txt");
	}

	/** The next activity the app started, or null. */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Saves the contacts with these ids through the database and the widget's list. */
	protected void hold(String... contactIDs) {
		for (int i = 0; i < contactIDs.length; i++) {
			Contact contact = Util.getContact(app, contactIDs[i], null);
			contact.setPriority(String.valueOf(i));
			DatabaseHelper.getInstance(app).addContact(contact);
			WidgetRemoteViewFactory.getContactsList().add(contact);
		}
	}
}
