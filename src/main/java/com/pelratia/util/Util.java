/*
 * Static helpers that read the device contacts provider, start call, video call, SMS, e-mail and
 * store activities, load and reshape contact photos, and keep one boolean preference. The contact
 * readers build Contact objects through getContact, which runs three queries per id: name, one
 * phone number and one e-mail address. getAllDevContacts and getFavoriteContacts feed ids from
 * their own cursors into it. The intent launchers strip dashes from numbers and set
 * FLAG_ACTIVITY_NEW_TASK, so a Context that is not an Activity can start them. The class holds no
 * fields; the one preference lives in the SharedPreferences file named by AppConstants.
 */
package com.pelratia.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.ixdetec.pelratia.R;
import com.pelratia.adapter.WidgetRemoteViewFactory;
import com.pelratia.common.AppConstants;
import com.pelratia.data.Contact;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All members are static and the class keeps no state, so nothing needs creating or initializing
 * before use.
 */
public class Util {
	/**
	 * Returns the shared log tag used by every MyLogger call in this class.
	 */
	public static String getTAG() {
		return AppConstants.TAG;
	}

	/**
	 * Finds a front camera by calling the platform Camera class through reflection. It reads the
	 * camera count, creates one CameraInfo object and refills it for each index through
	 * getCameraInfo. It stops at the first camera whose facing field is 1, the value the platform
	 * uses for a front-facing camera. Any reflection failure caught below is logged and leaves the
	 * result false, as does a camera count of zero.
	 */
	@SuppressWarnings({ "rawtypes" })
	public static boolean isFrontCamPresent() {
		boolean camSupported = false;
		try {
			Class cameraClazz = Class.forName("android.hardware.Camera");

			Object camInfo = null;
			int numOfCameras = 0;
			Field camFacing = null;
			Method getNumCamMethod = cameraClazz.getMethod("getNumberOfCameras");
			if (getNumCamMethod != null) {
				numOfCameras = (Integer) getNumCamMethod.invoke(null, (Object[]) null);
			}

			Class cameraInfoClazz = Class.forName("android.hardware.Camera$CameraInfo");
			if (cameraInfoClazz != null) {
				camInfo = cameraInfoClazz.newInstance();
			}
			if (camInfo != null) {
				camFacing = camInfo.getClass().getField("facing");
			}

			Method getCamInfoMethod = cameraClazz.getMethod("getCameraInfo", int.class, cameraInfoClazz);
			if ((getCamInfoMethod != null) && (cameraInfoClazz != null) && (camFacing != null)) {
				for (int i = 0; i < numOfCameras; i++) {
					// The same CameraInfo instance is reused; each getCameraInfo call overwrites
					// its facing field before the check below reads it.
					getCamInfoMethod.invoke(null, i, camInfo);
					if (camFacing.getInt(camInfo) == 1) {
						camSupported = true;
						break;
					}
				}
			}
		} catch (ClassNotFoundException e) {
			MyLogger.e(Util.getTAG(), "ClassNotFoundException", e.getMessage());
		} catch (NoSuchMethodException e) {
			MyLogger.e(Util.getTAG(), "NoSuchMethodException", e.getMessage());
		} catch (NoSuchFieldException e) {
			MyLogger.e(Util.getTAG(), "NoSuchFieldException", e.getMessage());
		} catch (IllegalAccessException e) {
			MyLogger.e(Util.getTAG(), "IllegalAccessException", e.getMessage());
		} catch (InvocationTargetException e) {
			MyLogger.e(Util.getTAG(), "InvocationTargetException", e.getMessage());
		} catch (InstantiationException e) {
			MyLogger.e(Util.getTAG(), "InstantiationException", e.getMessage());
		} catch (SecurityException e) {
			MyLogger.e(Util.getTAG(), "SecurityException", e.getMessage());
		}

		MyLogger.i(Util.getTAG(), "video call camera support ", camSupported);
		return camSupported;
	}

	/**
	 * Appends the text plus a newline to a file at the external storage root. Seeking to the
	 * current length makes each call add to the end. For a file that does not exist yet, length()
	 * is 0 and "rw" mode creates it. writeBytes writes one byte per char, its low eight bits. When
	 * storage is not mounted or the write throws, the user sees a toast instead.
	 */
	public static void saveToFile(Context context, String text) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			try {
				File log = new File(Environment.getExternalStorageDirectory() + "/mylogfile.txt");
				long fileLength = log.length();
				RandomAccessFile raf = new RandomAccessFile(log, "rw");
				raf.seek(fileLength);
				raf.writeBytes(text + "\n");
				raf.close();
			} catch (IOException e) {
				MyLogger.e(Util.getTAG(), "Exception: ", e.getMessage());
				Util.showToast(context, "Couldn't save");
			}
		} else {
			Util.showToast(context, "File not accessible..");
		}
	}

	/**
	 * The getter and putter below both go through this one private preferences file, so they read
	 * and write the same store.
	 */
	public static SharedPreferences getDirActionSharedPref(Context context) {
		return context.getSharedPreferences(AppConstants.SHARED_PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns false until putDirActionValue has stored a value.
	 */
	public static boolean getDirActionValue(Context context) {
		SharedPreferences sp = getDirActionSharedPref(context);
		return sp.getBoolean(AppConstants.CONFIG_DIRECT_ACTION, false);
	}

	public static void putDirActionValue(Context context, boolean value) {
		SharedPreferences sp = getDirActionSharedPref(context);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(AppConstants.CONFIG_DIRECT_ACTION, value);
		// commit writes synchronously and returns only after the write, so a following
		// getDirActionValue sees the new value.
		edit.commit();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The OK button runs the caller's listener, which may be null. Cancel does nothing beyond the
	 * dismissal the dialog performs for any button press.
	 */
	public static void showAlertDialog(Context context, DialogInterface.OnClickListener onClickListener,
			String title, String msg) {
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(context);
		myAlertDialog.setTitle(title);
		myAlertDialog.setMessage(msg);
		myAlertDialog.setPositiveButton("OK", onClickListener);
		myAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		myAlertDialog.show();
	}

	/**
	 * Lists contacts ordered by display name, one Contact per phone-number row, so a contact with
	 * two numbers is added twice. Each row calls getContact, which runs three more queries for
	 * that id. A null cursor or an empty provider gives an empty list. The finally block closes
	 * the cursor even if getContact throws.
	 */
	public static List<Contact> getAllDevContacts(final Context context) {
		List<Contact> deviceContacts = new ArrayList<>();
		Cursor pCur = null;
		try {
			pCur = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID }, null, null,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
			if ((pCur != null) && (pCur.getCount() > 0)) {

				while (pCur.moveToNext()) {
					String contactID = pCur.getString(pCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
					Contact contact = new Contact();
					getContact(context, contactID, contact);
					deviceContacts.add(contact);
				}
			}
		} finally {
			if (pCur != null) {
				pCur.close();
			}
		}
		return deviceContacts;
	}

	/**
	 * Collects every phone number stored for one contact id, in provider order. The id is bound as
	 * a selection argument rather than joined into the SQL text. A contact with no numbers, or a
	 * null cursor, gives an empty list.
	 */
	public static List<String> getPhoneNumbers(final Context context, String contactID) {
		List<String> numbers = new ArrayList<>();
		MyLogger.i(Util.getTAG(), "contactID: ", contactID);
		Cursor pCur = null;
		try {
			pCur = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
					new String[] { String.valueOf(contactID) }, null);
			if ((pCur != null) && (pCur.getCount() > 0)) {

				while (pCur.moveToNext()) {
					String phone = pCur.getString(pCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					MyLogger.i(Util.getTAG(), "number: ", phone);
					numbers.add(phone);
				}
			}
		} finally {
			if (pCur != null) {
				pCur.close();
			}
		}
		return numbers;
	}

	/**
	 * Follows the same pattern as getPhoneNumbers, for e-mail rows. The column index is looked up
	 * once before the loop. An empty cursor simply skips the loop, so no count check is needed.
	 */
	public static List<String> getEmailAddresses(final Context context, String contactID) {
		List<String> emailids = new ArrayList<>();
		MyLogger.i(Util.getTAG(), "contactID: ", contactID);
		Cursor pCur = null;
		try {
			pCur = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Email.DATA },
					ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
					new String[] { String.valueOf(contactID) }, null);
			if (pCur != null) {
				int emailColumnIndex = pCur
						.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

				while (pCur.moveToNext()) {
					String email = pCur.getString(emailColumnIndex);
					MyLogger.i(Util.getTAG(), "email: ", email);
					emailids.add(email);
				}
			}
		} finally {
			if (pCur != null) {
				pCur.close();
			}
		}
		return emailids;
	}

	/**
	 * Fills the given Contact, or a new one when null is passed, with the id, display name, one
	 * phone number and one e-mail address. Each value comes from its own query, and that query's
	 * cursor is closed before the next one opens. A field with no matching row is left untouched,
	 * so a reused Contact keeps its old value there. getAllDevContacts passes a fresh object;
	 * getFavoriteContacts passes null.
	 */
	public static Contact getContact(final Context context, String contactID, Contact contact) {
		MyLogger.i(Util.getTAG(), "contactID: ", contactID, ", contactParam is null? ",
				(contact == null));
		if (contact == null) {
			contact = new Contact();
		}
		contact.setContact_ID(contactID);
		Cursor cursor = null;
		try {
			// get contact's name
			cursor = context.getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI,
					new String[] { ContactsContract.Contacts.DISPLAY_NAME },
					ContactsContract.Contacts._ID + "=?",
					new String[] { String.valueOf(contactID) }, null);
			if (cursor != null && cursor.getCount() > 0) {
				// _ID is the contacts table's key, so at most one row matches and the first row is
				// the one read.
				cursor.moveToFirst();
				int nameFieldColumnIndex = cursor
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				String name = cursor.getString(nameFieldColumnIndex);
				contact.setName(name);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// get contact's phone number
		Cursor pCur = null;
		try {
			pCur = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
					new String[] { String.valueOf(contactID) }, null);
			if ((pCur != null) && (pCur.getCount() > 0)) {
				// When a contact has several numbers, the last row is used, while the e-mail query
				// below takes the first row.
				pCur.moveToLast();
				String phone = pCur.getString(pCur
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				MyLogger.i(Util.getTAG(), "number: ", phone);
				contact.setNumber(phone);
			}
		} finally {
			if (pCur != null) {
				pCur.close();
			}
		}
		// get contact's e-mail address
		Cursor emailCur = null;
		try {
			emailCur = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Email.DATA },
					ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
					new String[] { String.valueOf(contactID) }, null);
			if ((emailCur != null) && (emailCur.getCount() > 0)) {
				int emailColumnIndex = emailCur
						.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

				emailCur.moveToFirst();
				String email = emailCur.getString(emailColumnIndex);
				MyLogger.i(Util.getTAG(), "email: ", email);
				contact.setEmailID(email);
			}
		} finally {
			if (emailCur != null) {
				emailCur.close();
			}
		}

		MyLogger.i(Util.getTAG(), "contact: ", contact);
		return contact;
	}

	/**
	 * Starts a direct call, not the dialer, after removing dashes: "12-34-56" becomes
	 * "tel:123456". Spaces and other separators stay in. A null number does nothing. Exceptions
	 * from startActivity, such as a missing handler, reach the caller.
	 */
	public static void callNumber(Context context, String phoneNumber) {
		MyLogger.i(Util.getTAG(), "phone call phoneNumber: ", phoneNumber);
		if (phoneNumber != null) {
			String numberToDial = phoneNumber.replace("-", "");
			Intent intentPhoneCall = new Intent(Intent.ACTION_CALL);
			MyLogger.i(Util.getTAG(), "phoneNumber : ", numberToDial);
			intentPhoneCall.setData(Uri.parse("tel:" + numberToDial));
			intentPhoneCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentPhoneCall);
		}
	}

	/**
	 * Sends a custom action carrying a videocall extra and a tel: URI; whether anything handles it
	 * depends on the device. Unlike callNumber, any exception is caught and only logged, including
	 * ActivityNotFoundException when no handler exists. The caller gets no sign of failure.
	 */
	public static void videoCall(Context context, String phoneNumber) {
		MyLogger.i(Util.getTAG(), "videoCall phoneNumber: ", phoneNumber);
		if (phoneNumber != null) {
			try {
				String numberToDial = phoneNumber.replace("-", "");
				Intent intentVideoCall = new Intent("com.android.phone.videocall");
				intentVideoCall.putExtra("videocall", true);
				intentVideoCall.setData(Uri.parse("tel:" + numberToDial));
				intentVideoCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intentVideoCall);
			} catch (Exception e) {
				MyLogger.i(Util.getTAG(), "Video call failed... ", e.getMessage());
			}
		}
	}

	/**
	 * Opens an SMS compose screen through an sms: URI built the same way as in callNumber.
	 * Exceptions from startActivity reach the caller.
	 */
	public static void sendSMS(Context context, String phoneNumber) {
		MyLogger.i(Util.getTAG(), "sms phoneNumber: ", phoneNumber);
		if (phoneNumber != null) {
			String numberToDial = phoneNumber.replace("-", "");
			Intent intentSMS = new Intent(Intent.ACTION_SENDTO);
			intentSMS.addCategory(Intent.CATEGORY_DEFAULT);
			intentSMS.setType("vnd.android-dir/mms-sms");
			intentSMS.setData(Uri.parse("sms:" + numberToDial));
			intentSMS.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentSMS);
		}
	}

	public static void sendEmail(Context context, String emailID) {
		MyLogger.i(Util.getTAG(), "emailID: ", emailID);
		if (emailID != null) {
			Intent intentEmail = new Intent(Intent.ACTION_SEND);
			intentEmail.putExtra(Intent.EXTRA_EMAIL, new String[] { emailID });
			intentEmail.putExtra(Intent.EXTRA_SUBJECT, "Subject");
			intentEmail.putExtra(Intent.EXTRA_TEXT, "Hi " + emailID.split("@")[0]);
			intentEmail.setType("message/rfc822");
			Intent intentChooser = Intent.createChooser(intentEmail, context.getResources()
					.getString(R.string.choose_em_client));
			intentChooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentChooser);
		}
	}

	/**
	 * Loads the contact's small photo. Below API 11 it hands off to getContactImage. Otherwise it
	 * queries the photo subdirectory of the contact URI, contacts/<id>/photo, and decodes the blob
	 * in the first row. On that path it returns null for a null id or context, a null cursor, no
	 * row or a null blob.
	 */
	public static Bitmap getThumbnailBitmap(final Context context, String contactId) {
		Bitmap bitmap = null;
		MyLogger.i(Util.getTAG(), "contactId: ", contactId);
		if (Util.getAPILevel() < Build.VERSION_CODES.HONEYCOMB) {
			bitmap = getContactImage(context, contactId);
		} else {
			if (contactId == null || context == null) {
				return null;
			}
			Uri contactPhotoUri = null;
			try {
				contactPhotoUri = ContactsContract.Contacts.CONTENT_URI;
				contactPhotoUri = ContentUris.withAppendedId(contactPhotoUri,
						Long.valueOf(contactId));
				contactPhotoUri = Uri.withAppendedPath(contactPhotoUri,
						ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
			} catch (NumberFormatException e) {
				MyLogger.e(Util.getTAG(), "Exception: ", e.getMessage());
			}
			if (contactPhotoUri == null) {
				return null;
			}
			Cursor cursor = context.getContentResolver().query(contactPhotoUri,
					new String[] { ContactsContract.Contacts.Photo.PHOTO }, null, null, null);
			if (cursor == null) {
				return null;
			}
			try {
				if (cursor.moveToFirst()) {
					byte[] data = cursor.getBlob(0);
					if (data != null) {
						InputStream inputStream = new ByteArrayInputStream(data);
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inScaled = true;
						// inMutable makes the decoded bitmap editable in place.
						options.inMutable = true;
						return BitmapFactory.decodeStream(inputStream, null, options);
					}
				}
			} finally {
				cursor.close();
			}
		}
		return bitmap;
	}

	/**
	 * Loads the full-size contact photo and scales it to exactly 200 by 200 pixels without keeping
	 * the aspect ratio. For example, a 400 by 300 image gets factors 0.5 and about 0.667. Below
	 * API 11 getContactImage is used and no scaling is done. An IOException ends the attempt
	 * silently; if it comes before decoding, the result is null.
	 */
	public static Bitmap getLargeBitmap(final Context context, String contactId) {
		Bitmap bitmap = null;
		if (Util.getAPILevel() < Build.VERSION_CODES.HONEYCOMB) {
			bitmap = getContactImage(context, contactId);
		} else {
			if (contactId == null || context == null) {
				return null;
			}
			Uri contactPhotoUri = null;
			try {
				contactPhotoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
						Long.valueOf(contactId));
				String displayPhoto = ContactsContract.Contacts.Photo.DISPLAY_PHOTO;
				// HONEYCOMB_MR2 is API 13. The DISPLAY_PHOTO directory exists from API 14, so up
				// to 13 the PHOTO directory is used instead.
				if (getAPILevel() <= Build.VERSION_CODES.HONEYCOMB_MR2) {
					displayPhoto = ContactsContract.Contacts.Photo.PHOTO;
				}
				contactPhotoUri = Uri.withAppendedPath(contactPhotoUri, displayPhoto);
			} catch (NumberFormatException e) {
				MyLogger.e(Util.getTAG(), "Exception: ", e.getMessage());
			}
			try {
				AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(
						contactPhotoUri, "r");
				InputStream ins = fd.createInputStream();
				if (ins != null) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inMutable = true;
					bitmap = BitmapFactory.decodeStream(ins, null, options);
					ins.close();
					fd.close();
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					int newWidth = 200;
					int newHeight = 200;

					float scaleWidth = ((float) newWidth) / width;
					float scaleHeight = ((float) newHeight) / height;
					// CREATE A MATRIX FOR THE MANIPULATION
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);
					float degrees = 0;
					// A zero-degree rotation leaves the matrix as the plain scale set above.
					matrix.postRotate(degrees);

					// Filtering is on, so downscaling is smoothed. The reference to the decoded
					// source bitmap is replaced, not recycled.
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
				}
			} catch (IOException e) {
			}
		}
		return bitmap;
	}

	/**
	 * Reads the contact's photo stream through the provider helper and decodes it. A contact with
	 * no photo yields a null stream and a null result. A non-numeric id and a failed close are
	 * both caught and logged.
	 */
	public static Bitmap getContactImage(final Context context, String contactID) {
		InputStream inputStream = null;
		Bitmap photo = null;
		if (contactID != null) {
			try {
				ContentResolver contentResolver = context.getContentResolver();
				inputStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver,
						ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
								Long.valueOf(contactID)));

				if (inputStream != null) {
					photo = BitmapFactory.decodeStream(inputStream);
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (NumberFormatException e) {
				MyLogger.e(Util.getTAG(), "Exception: ", e.getMessage());
				// contactID is not a valid String.
			} catch (IOException e) {
				MyLogger.e(Util.getTAG(), "Exception: ", e.getMessage());
				// Could not close the inputStream.
			}
		}
		return photo;
	}

	/**
	 * Scales to newWidth while keeping the aspect ratio. For example, a 400 by 200 bitmap with
	 * newWidth 100 has ratio 2, so newHeight is 50 and both factors are 0.25. The input is
	 * recycled, so the caller must not use bm afterwards.
	 */
	private static Bitmap getResizedBitmap(Bitmap bm, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float aspectRatio = (float) width / height;
		float newHeight = newWidth / aspectRatio;
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = newHeight / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		bm.recycle();
		return resizedBitmap;
	}

	/**
	 * Returns a new ARGB_8888 copy with corners rounded to a radius of pixels; the input is left
	 * intact. The canvas is first cleared to transparent, then a filled rounded rectangle is drawn
	 * as a mask. With SRC_IN, the bitmap drawn next keeps its pixels only where the mask has
	 * alpha. The corners outside the arc stay transparent, and the mask's own color never shows.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		float roundPx = pixels;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xFF424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Reports whether the list from WidgetRemoteViewFactory already holds a Contact with this id,
	 * compared as exact strings. Null entries are skipped. A null id or a null list counts as not
	 * a duplicate.
	 */
	public static boolean isDuplicateContact(String contactToAdd) {
		MyLogger.i(Util.getTAG(), "contactID: ", contactToAdd);
		boolean isDuplicate = false;
		if (contactToAdd != null) {
			List<Contact> allContacts = WidgetRemoteViewFactory.getContactsList();
			if (allContacts != null) {
				for (Contact existingContact : allContacts) {
					if (existingContact == null
							|| !contactToAdd.equals(existingContact.getContact_ID())) {
						continue;
					}
					isDuplicate = true;
					break;
				}
			}
		}
		return isDuplicate;
	}

	/**
	 * Opens a store page for the app. The integer meta-data entry named by
	 * AppConstants.STORE_LOCATION picks the pair of URIs. Values 1, 2 and 3 each have their own
	 * store URI and web URI. Any other value, including a missing entry read as 0, uses the same
	 * pair as 2. If the app has no meta-data at all, metaData is null, the NullPointerException
	 * catch logs it and nothing opens.
	 */
	public static void buyAction(Context context) {
		try {
			// the store to open is chosen by the store_location meta-data value

			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			int store_location = appInfo.metaData.getInt(AppConstants.STORE_LOCATION, 0);
			String store_uri;
			String http_uri;
			MyLogger.i(Util.getTAG(), "store_location: ", store_location);

			switch (store_location){
				case	1: //SamsungOBP
					store_uri = AppConstants.SAMSUNG_STORE_URI;
					http_uri = "http://www.samsungapps.com/appquery/sellerProductList.as?SellerID=SELLER_ID";
					break;
				case 2: //Google Play
					store_uri = AppConstants.GOOGLE_STORE_URI;
					http_uri = AppConstants.GOOGLE_HTTP_URI;
					break;
				case 3: //amazon app store
					store_uri = AppConstants.AMAZON_STORE_URI;
					http_uri = "http://www.amazon.com/Sample-Author-Favorite-Contact-Widget/dp/B00ICVO0CI";
					break;
				default: // do google play
					store_uri = AppConstants.GOOGLE_STORE_URI;
					http_uri = AppConstants.GOOGLE_HTTP_URI;
					break;
			}

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			
			intent.setData(Uri.parse(store_uri));

			// tryLaunch absorbs ActivityNotFoundException, so this chain handles a missing store
			// or browser. It tries the chosen store URI, its web URI, then the default store and
			// web URIs. A toast appears only after all four attempts fail.
			if (!tryLaunch(context, intent)) {
				intent.setData(Uri.parse(http_uri));
				if (!tryLaunch(context, intent)) {
					// A fresh intent is built for the default store, with the same flags as the
					// first one.
					intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(Uri.parse(AppConstants.GOOGLE_STORE_URI));
					if (!tryLaunch(context, intent)) {
						intent.setData(Uri.parse(AppConstants.GOOGLE_HTTP_URI));
						if (!tryLaunch(context, intent)) {
							showToast(context,
									context.getResources().getString(R.string.buy_launch_fail_msg));
						}
					}
				}
			}

		} catch (ActivityNotFoundException e) {
			MyLogger.e(Util.getTAG(), "ActivityNotFoundException...", e.getMessage());
		} catch (PackageManager.NameNotFoundException e) {
			MyLogger.e(Util.getTAG(), "Failed to load meta-data, NameNotFound: ", e.getMessage());
		} catch (NullPointerException e) {
			MyLogger.e(Util.getTAG(), "Failed to load meta-data, NullPointer: ", e.getMessage());
		}
	}

	/**
	 * Returns false only when no activity handles the intent; any other exception from
	 * startActivity goes to the caller.
	 */
	private static boolean tryLaunch(Context context, Intent intent) {
		boolean launch = true;
		boolean exceptionOccured = false;
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			MyLogger.e(Util.getTAG(), "Launch buy action failed...", e.getMessage());
			exceptionOccured = true;
		}
		if (exceptionOccured) {
			launch = false;
		}
		return launch;
	}

	/**
	 * Returns the running platform's SDK level, the value the photo loaders compare against the
	 * VERSION_CODES constants.
	 */
	public static int getAPILevel() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Maps each starred contact's integer id to a Contact built by getContact, so each starred row
	 * costs three more queries. A HashMap keeps no order. The catch covers only a
	 * NumberFormatException raised by the work on a row, and the loop then moves on to the next
	 * row.
	 */
	@SuppressLint({ "UseSparseArrays" })
	public static Map<Integer, Contact> getFavoriteContacts(Context context) {
		Map<Integer, Contact> contactIDNameList = new HashMap<Integer, Contact>();
		int contactID = -1;
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		Cursor cursor = null;
		String[] projection = new String[] { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.STARRED };
		String selection = ContactsContract.Contacts.STARRED + "=1";

		cursor = context.getContentResolver().query(uri, projection, selection, null, null);

		while (cursor.moveToNext()) {
			try {
				// projection[0] is the _ID column; the id is read as an int and turned back into a
				// string for getContact.
				contactID = cursor.getInt(cursor.getColumnIndex(projection[0]));
				Contact contact = getContact(context, String.valueOf(contactID), null);
				contactIDNameList.put(contactID, contact);
			} catch (NumberFormatException e) {
				MyLogger.e(Util.getTAG(), "Exception: ", e.getMessage());
			}
		}

		cursor.close();

		return contactIDNameList;
	}
}
