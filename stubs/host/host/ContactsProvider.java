/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts) under Robolectric.
 * It keeps contacts (display name, starred flag, photo), their phone numbers and emails in an
 * in-memory SQLite database and runs each query's projection, selection, arguments and sort on
 * them. Only the URIs the app uses are answered. Not Android's provider.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {

	public static final String AUTHORITY = ContactsContract.AUTHORITY;

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT,"
				+ " starred INTEGER NOT NULL DEFAULT 0, data15 BLOB)");
		for (String kind : new String[] { "phones", "emails" }) {
			db.execSQL("CREATE TABLE " + kind + " (_id INTEGER PRIMARY KEY,"
					+ " contact_id INTEGER NOT NULL, data1 TEXT)");
			db.execSQL("CREATE VIEW " + kind + "_view AS SELECT " + kind + "._id AS _id, contact_id,"
					+ " data1, display_name FROM " + kind + " JOIN contacts ON contacts._id = contact_id");
		}
		return true;
	}

	/**
	 * The table a URI names, with the rows the URI itself narrows to, as a selection and its
	 * arguments.
	 */
	private String[] target(Uri uri) {
		List<String> path = uri.getPathSegments();
		if (path.size() == 1 && "contacts".equals(path.get(0))) {
			return new String[] { "contacts", null, null };
		}
		if (path.size() == 3 && "contacts".equals(path.get(0)) && "filter".equals(path.get(1))) {
			return new String[] { "contacts", "display_name LIKE ?", "%" + path.get(2) + "%" };
		}
		if (path.size() == 3 && "contacts".equals(path.get(0))
				&& ContactsContract.Contacts.Photo.CONTENT_DIRECTORY.equals(path.get(2))) {
			return new String[] { "contacts", "_id = ?", path.get(1) };
		}
		if (path.size() == 2 && "data".equals(path.get(0))
				&& ("phones".equals(path.get(1)) || "emails".equals(path.get(1)))) {
			return new String[] { path.get(1), null, null };
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String[] target = target(uri);
		String table = "contacts".equals(target[0]) ? "contacts" : target[0] + "_view";
		String where = selection;
		String[] args = selectionArgs;
		if (target[1] != null) {
			where = selection == null ? target[1] : target[1] + " AND (" + selection + ")";
			int extra = selectionArgs == null ? 0 : selectionArgs.length;
			args = new String[extra + 1];
			args[0] = target[2];
			if (extra > 0) {
				System.arraycopy(selectionArgs, 0, args, 1, extra);
			}
		}
		return db.query(table, projection, where, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String[] target = target(uri);
		if (target[1] != null) {
			throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		return ContentUris.withAppendedId(uri, db.insertOrThrow(target[0], null, values));
	}

	/**
	 * contacts/<id>/display_photo: the contact's photo as a file, or FileNotFoundException when it
	 * has none.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		List<String> path = uri.getPathSegments();
		if (path.size() != 3 || !"contacts".equals(path.get(0))
				|| !ContactsContract.Contacts.Photo.DISPLAY_PHOTO.equals(path.get(2))) {
			throw new FileNotFoundException("No file at " + uri);
		}
		byte[] photo = null;
		try (Cursor cursor = db.query("contacts", new String[] { "data15" }, "_id = ?",
				new String[] { path.get(1) }, null, null, null)) {
			if (cursor.moveToFirst()) {
				photo = cursor.getBlob(0);
			}
		}
		if (photo == null) {
			throw new FileNotFoundException("No photo for contact " + path.get(1));
		}
		File file = new File(getContext().getCacheDir(), "display_photo_" + path.get(1));
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(photo);
		} catch (IOException e) {
			throw new FileNotFoundException(e.getMessage());
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The app does not update contacts");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The app does not delete contacts");
	}

	/**
	 * Adds contacts through the resolver, one a line: name;starred (0 or 1);numbers;emails;photo,
	 * numbers and emails separated by commas, photo "yes" for a contact that has one. Blank lines
	 * and lines starting with # are skipped. Returns the ids given, in order.
	 */
	public static List<Long> fill(ContentResolver resolver, BufferedReader reader)
			throws IOException {
		List<Long> ids = new ArrayList<Long>();
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] field = line.split(";", -1);
			ContentValues contact = new ContentValues();
			contact.put("display_name", field[0].isEmpty() ? null : field[0]);
			contact.put("starred", Integer.parseInt(field[1].trim()));
			if (field.length > 4 && "yes".equals(field[4].trim())) {
				contact.put("data15", photo());
			}
			long id = ContentUris.parseId(resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact));
			ids.add(id);
			addData(resolver, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, id, field[2]);
			addData(resolver, ContactsContract.CommonDataKinds.Email.CONTENT_URI, id, field[3]);
		}
		return ids;
	}

	private static void addData(ContentResolver resolver, Uri uri, long contactID, String list) {
		for (String value : list.split(",")) {
			if (!value.trim().isEmpty()) {
				ContentValues data = new ContentValues();
				data.put("contact_id", contactID);
				data.put("data1", value.trim());
				resolver.insert(uri, data);
			}
		}
	}

	/** A small PNG, as a phone's contact photo would be. */
	private static byte[] photo() {
		Bitmap bitmap = Bitmap.createBitmap(96, 96,
				Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3949AB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
