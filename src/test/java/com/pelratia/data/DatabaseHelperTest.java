/*
 * Tests DatabaseHelper on Robolectric's SQLite and the ordering ContactList applies. Rows are
 * keyed by contact id. Priority updates touch only the priority column and count the rows they
 * match. A failing update ends its transaction. Null entries in bulk lists are skipped, and an
 * empty table reads back as null.
 */
package com.pelratia.data;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
	private DatabaseHelper db;

	@Before
	public void freshDatabase() {
		// Clearing the cached sInstance makes getInstance build a new helper for each test, and
		// the first test confirms that the table starts empty.
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "sInstance", null);
		db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	private static Contact contact(String id, String name, String number, String priority) {
		Contact contact = new Contact();
		contact.setContact_ID(id);
		contact.setName(name);
		contact.setNumber(number);
		contact.setEmailID(name.toLowerCase() + "@mail.example");
		contact.setPriority(priority);
		return contact;
	}

	@Test
	public void aContactIdStoredTwiceKeepsOneRowWithTheLaterValues() {
		assertNull(db.getAllContacts());
		db.addContact(contact("7", "Ann", "1", "0"));
		// The second add repeats id 7 with number "2", and the table keeps one row for 7 with that
		// number; the null entry adds nothing, leaving 2 rows.
		db.addContact(Arrays.asList(contact("7", "Ann", "2", "0"), null, contact("8", "Ben", "3", "1")));

		List<Contact> all = db.getAllContacts();
		assertEquals(2, all.size());
		assertEquals("2", db.getContact("7", null).getNumber());
		assertEquals("ben@mail.example", db.getContact("8", null).getEmailID());
	}

	@Test
	public void updateContactPriorityChangesOnlyPrioritiesAndCountsTheRowsFound() {
		db.addContact(Arrays.asList(contact("1", "Ann", "11", "0"), contact("2", "Ben", "22", "1")));

		// Of the three ids only 1 and 2 exist, so the count is 2; the new names and numbers passed
		// for them are not written.
		int found = db.updateContactPriority(Arrays.asList(contact("2", "Other", "99", "0"),
				contact("1", "Other", "99", "1"), contact("3", "Nobody", "0", "2")));

		assertEquals(2, found);
		Contact ben = db.getContact("2", null);
		assertEquals("0", ben.getPriority());
		assertEquals("Ben", ben.getName());
		assertEquals("22", ben.getNumber());
		assertEquals("1", db.getContact("1", null).getPriority());
	}

	@Test
	public void aPriorityUpdateThatFailsLeavesNoTransactionOpen() {
		db.addContact(contact("1", "Ann", "11", "0"));

		// The null second entry makes the update throw, and inTransaction must still be false
		// afterwards.
		assertThrows(NullPointerException.class,
				() -> db.updateContactPriority(Arrays.asList(contact("1", "Ann", "11", "1"), null)));
		assertFalse(db.getWritableDatabase().inTransaction());
	}

	@Test
	public void theContactListOrdersByPriorityWithMissingOnesLast() {
		ContactList list = new ContactList();
		list.addAll(Arrays.asList(contact("1", "Ann", "1", null), contact("2", "Ben", "2", "10"), null,
				contact("3", "Cid", "3", "9")));
		// ContactList serves as its own comparator. Priorities compare as numbers, so "9" comes
		// before "10", where a string comparison would reverse them. The contact with no priority
		// follows, then the null element.
		Collections.sort(list, list);

		assertEquals(Arrays.asList(contact("3", "Cid", "3", "9"), contact("2", "Ben", "2", "10"),
				contact("1", "Ann", "1", null), null), list);
	}

	@Test
	public void bulkDeleteRemovesTheListedContactsAndDeleteAllEmptiesTheTable() {
		db.addContact(Arrays.asList(contact("1", "Ann", "1", "0"), contact("2", "Ben", "2", "1"),
				contact("3", "Cid", "3", "2")));

		// The null entry between the two ids is skipped, leaving only Ben.
		db.deleteContact(Arrays.asList(contact("1", "Ann", "1", "0"), null, contact("3", "Cid", "3", "2")));
		assertEquals(Arrays.asList(contact("2", "Ben", "2", "1")), db.getAllContacts());

		// After deleteAllContents, getAllContacts gives null rather than an empty list, and the
		// count is 0.
		db.deleteAllContents();
		assertNull(db.getAllContacts());
		assertEquals(0, db.getContactsCount());
	}
}
