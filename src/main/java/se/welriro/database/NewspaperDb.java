/*
 * Static helpers that turn Newspaper objects into rows of the newspaper table and back, always
 * through the content resolver and the provider's newspaper URIs. Writes build ContentValues keyed
 * by the column constants below. Reads run a query, convert each row with cursorToNewspaper, and
 * close the cursor before returning. A single row is addressed by appending its id to the
 * collection URI, which the provider turns into an _id condition.
 */
package se.welriro.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;

import se.welriro.data.Newspaper;

/**
 * A simple facade for accessing a Newspaper in the Content Provider.
 */
public class NewspaperDb {

	/**
	 * The provider reads this name to choose the table for newspaper URIs.
	 */
	public static final String NEWSPAPER_TABLE = "newspaper";
	public static final String NEWSPAPER_COLUMN_ID = BaseColumns._ID; // Use the BaseColumn which has the _id and _count constants
	public static final String NEWSPAPER_COLUMN_COUNTRY = "country";
	public static final String NEWSPAPER_COLUMN_US_STATE = "state";
	public static final String NEWSPAPER_COLUMN_NAME = "name";
	public static final String NEWSPAPER_COLUMN_URL = "url";
	public static final String NEWSPAPER_COLUMN_URL_NON_MOBILE = "url_non_mobile";
	/**
	 * cursorToNewspaper reads this column, but createNewspaper and updateNewspaper here do not
	 * write it.
	 */
	public static final String NEWSPAPER_COLUMN_MOBILIZER = "mobilizer";

	/**
	 * The caller chooses the _id. The returned URI comes from the provider and ends in the id that
	 * the insert reported.
	 */
	public static Uri createNewspaper(final Context context, final long newspaperId, final String country, final String usState,
			final String name, final String url, final String urlNonMobile) {
		ContentValues values = new ContentValues();
		values.put(NEWSPAPER_COLUMN_ID, newspaperId);
		values.put(NEWSPAPER_COLUMN_COUNTRY, country);
		values.put(NEWSPAPER_COLUMN_US_STATE, usState);
		values.put(NEWSPAPER_COLUMN_NAME, name);
		values.put(NEWSPAPER_COLUMN_URL, url);
		values.put(NEWSPAPER_COLUMN_URL_NON_MOBILE, urlNonMobile);
		ContentResolver contentResolver = context.getContentResolver();
		return contentResolver.insert(MyContentProvider.CONTENT_URI, values);
	}

	/**
	 * Converts the row the cursor is on now. It returns null for a null cursor or for one still
	 * before its first row (position -1). getColumnIndex expects every column named here to be in
	 * the cursor, which a query with a null projection provides.
	 */
	public static Newspaper cursorToNewspaper(final Cursor cursor) {
		Newspaper newspaper = null;
		if (cursor != null && cursor.getPosition() != -1) {
			newspaper = new Newspaper();
			newspaper.setId(cursor.getLong(cursor.getColumnIndex(NEWSPAPER_COLUMN_ID)));
			newspaper.setCountry(cursor.getString(cursor.getColumnIndex(NEWSPAPER_COLUMN_COUNTRY)));
			newspaper.setUsState(cursor.getString(cursor.getColumnIndex(NEWSPAPER_COLUMN_US_STATE)));
			newspaper.setName(cursor.getString(cursor.getColumnIndex(NEWSPAPER_COLUMN_NAME)));
			newspaper.setUrl(cursor.getString(cursor.getColumnIndex(NEWSPAPER_COLUMN_URL)));
			newspaper.setUrlNonMobile(cursor.getString(cursor.getColumnIndex(NEWSPAPER_COLUMN_URL_NON_MOBILE)));
			newspaper.setMobilizer(cursor.getString(cursor.getColumnIndex(NEWSPAPER_COLUMN_MOBILIZER)));
		}
		return newspaper;
	}

	public static void deleteNewspaper(final Context context, final long newspaperId) {
		// Builds .../newspapers/<id>, which the provider restricts to _id='<id>'; with no extra
		// selection, only that row can be removed.
		Uri singleUri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI, String.valueOf(newspaperId));
		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.delete(singleUri, null, null);
	}

	public static ArrayList<Newspaper> getAllNewspapers(final Context context, final String country, final String usState,
			final String searchTerm) {
		ArrayList<Newspaper> newspapers = new ArrayList<Newspaper>();
		String orderBy = NEWSPAPER_COLUMN_NAME;
		// Parameterized filter in which country is always required. For example, country US, state
		// CA and term "news" give country = ? AND state LIKE ? AND name like ? with args [US,
		// %CA%, %news%].
		String where = NEWSPAPER_COLUMN_COUNTRY + " = ?";
		ArrayList<String> whereValues = new ArrayList<String>();
		whereValues.add(country);
		// The state filter applies only to US, and "All" in any letter case turns it off. country
		// must not be null, because equals is called on it.
		if (country.equals("US") && usState != null && usState.length() > 0 && !usState.equalsIgnoreCase("All")) {
			where = where + " AND " + NEWSPAPER_COLUMN_US_STATE + " LIKE ?";
			whereValues.add("%" + usState + "%");
		}
		if (searchTerm != null && searchTerm.length() > 0) {
			where = where + " AND name like ?";
			whereValues.add("%" + searchTerm + "%");
		}
		String[] whereValuesArray = whereValues.toArray(new String[whereValues.size()]);
		ContentResolver contentResolver = context.getContentResolver();
		// A null projection returns all columns, which cursorToNewspaper needs; results are
		// ordered by name.
		Cursor cursor = contentResolver.query(MyContentProvider.CONTENT_URI, null, where, whereValuesArray, orderBy);
		if (cursor != null) {
			// moveToFirst on an empty cursor leaves it after the last row, so the loop adds
			// nothing and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Newspaper note = NewspaperDb.cursorToNewspaper(cursor);
				newspapers.add(note);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return newspapers;
	}

	public static Newspaper getNewspaper(final Context context, final long newspaperId) {
		Newspaper note = null;
		Uri singleUri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI, String.valueOf(newspaperId));
		ContentResolver contentResolver = context.getContentResolver();
		// Returns null when the cursor is null or no row has this id.
		Cursor cursor = contentResolver.query(singleUri, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				note = NewspaperDb.cursorToNewspaper(cursor);
			}
			cursor.close();
		}
		return note;
	}
	
	public static void updateNewspaper(final Context context, final long newspaperId, final String country, final String usState,
			final String name, final String url, final String urlNonMobile) {
		// Only the row with this id changes. _id is not in the values, so it keeps its current
		// value.
		Uri singleUri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI, String.valueOf(newspaperId));
		ContentValues values = new ContentValues();
		values.put(NEWSPAPER_COLUMN_COUNTRY, country);
		values.put(NEWSPAPER_COLUMN_US_STATE, usState);
		values.put(NEWSPAPER_COLUMN_NAME, name);
		values.put(NEWSPAPER_COLUMN_URL, url);
		values.put(NEWSPAPER_COLUMN_URL_NON_MOBILE, urlNonMobile);
		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.update(singleUri, values, null, null);
	}

}
