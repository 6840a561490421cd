/*
 * Static helpers for the favorites table, which stores copies of newspapers. Each copy keeps the
 * source newspaper's id in org_id and its place in the user's list in sort_id. A new favorite goes
 * after the current highest sort_id, lists come back ordered by sort_id, and updateSortId moves
 * one row. updateNewspaper pushes edits of a source newspaper to its copies by matching org_id,
 * while delete and updateSortId address a favorite by its own _id.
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
 * A simple facade for accessing a favorite Newspaper in the Content Provider.
 */
public class NewspaperFavoriteDb {

	/**
	 * The provider reads this name to choose the table for favorite URIs.
	 */
	public static final String NEWSPAPER_TABLE = "newspaper_favorite";
	public static final String NEWSPAPER_COLUMN_ID = BaseColumns._ID; // Use the BaseColumn which has the _id and _count constants
	/**
	 * Id of the newspaper row this favorite was copied from; it can be NULL, which
	 * cursorToNewspaper checks for.
	 */
	public static final String NEWSPAPER_COLUMN_ORIGINAL_ID = "org_id";
	public static final String NEWSPAPER_COLUMN_COUNTRY = "country";
	public static final String NEWSPAPER_COLUMN_US_STATE = "state";
	public static final String NEWSPAPER_COLUMN_NAME = "name";
	public static final String NEWSPAPER_COLUMN_URL = "url";
	public static final String NEWSPAPER_COLUMN_URL_NON_MOBILE = "url_non_mobile";
	public static final String NEWSPAPER_COLUMN_MOBILIZER = "mobilizer";
	/**
	 * Position in the favorites list; getAllNewspapers sorts on it in ascending order.
	 */
	public static final String NEWSPAPER_COLUMN_SORT_ID = "sort_id";

	/**
	 * _id is left to the database. sort_id is one above the current maximum, so favorites with
	 * sort_id 1 to 5 give the new one 6.
	 */
	public static Uri createNewspaper(final Context context, final String country, final String usState, final String name, final String url,
			final String urlNonMobile, Long originalId) {
		ContentValues values = new ContentValues();
		values.put(NEWSPAPER_COLUMN_ORIGINAL_ID, originalId);
		values.put(NEWSPAPER_COLUMN_COUNTRY, country);
		values.put(NEWSPAPER_COLUMN_US_STATE, usState);
		values.put(NEWSPAPER_COLUMN_NAME, name);
		values.put(NEWSPAPER_COLUMN_URL, url);
		values.put(NEWSPAPER_COLUMN_URL_NON_MOBILE, urlNonMobile);
		values.put(NEWSPAPER_COLUMN_SORT_ID, getMaxSortId(context) + 1);
		ContentResolver contentResolver = context.getContentResolver();
		return contentResolver.insert(MyContentProvider.CONTENT_URI_FAVORITES, values);
	}
	
	/**
	 * Copies the newspaper's fields and records its _id as org_id.
	 */
	public static Uri createNewspaper(final Context context, final Newspaper newspaper) {
			return createNewspaper(context, newspaper.getCountry(), newspaper.getUsState(), newspaper.getName(),
				newspaper.getUrl(), newspaper.getUrlNonMobile(), Long.valueOf(newspaper.getId()));
	}

	/**
	 * Reads the current row as the newspaper version does, except that orgId is set only when
	 * org_id is not NULL.
	 */
	public static Newspaper cursorToNewspaper(final Cursor cursor) {
		Newspaper newspaper = null;
		if (cursor != null && cursor.getPosition() != -1) {
			newspaper = new Newspaper();
			newspaper.setId(cursor.getLong(cursor.getColumnIndex(NEWSPAPER_COLUMN_ID)));
			if (!cursor.isNull(cursor.getColumnIndex(NEWSPAPER_COLUMN_ORIGINAL_ID))) {
				newspaper.setOrgId(cursor.getLong(cursor.getColumnIndex(NEWSPAPER_COLUMN_ORIGINAL_ID)));
			}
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
		Uri singleUri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI_FAVORITES, String.valueOf(newspaperId));
		ContentResolver contentResolver = context.getContentResolver();
		// The URI already limits the delete to this _id. The provider ANDs this selection as well,
		// giving _id='7' AND (_id = ?) with arg 7.
		contentResolver.delete(singleUri, "_id = ?", new String[] { String.valueOf(newspaperId) } );
	}

	public static ArrayList<Newspaper> getAllNewspapers(final Context context) {
		ArrayList<Newspaper> newspapers = new ArrayList<Newspaper>();
		ContentResolver contentResolver = context.getContentResolver();
		// Ordered by sort_id so that the list follows the user's arrangement.
		Cursor cursor = contentResolver.query(MyContentProvider.CONTENT_URI_FAVORITES, null, null, null, NEWSPAPER_COLUMN_SORT_ID);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Newspaper note = NewspaperFavoriteDb.cursorToNewspaper(cursor);
				newspapers.add(note);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return newspapers;
	}

	/**
	 * The single projected column is MAX(sort_id) over all favorites, read at index 0. The result
	 * is 0 when the resolver returns no cursor.
	 */
	public static int getMaxSortId(final Context context) {
		int sortId = 0;
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(MyContentProvider.CONTENT_URI_FAVORITES,
				new String[] { "MAX(" + NEWSPAPER_COLUMN_SORT_ID + ")" }, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			sortId = cursor.getInt(0);
			cursor.close();
		}
		return sortId;
	}

	public static void updateNewspaper(final Context context, final long originalNewspaperId, final String country, final String usState,
			final String name, final String url, final String urlNonMobile) {
		ContentValues values = new ContentValues();
		values.put(NEWSPAPER_COLUMN_COUNTRY, country);
		values.put(NEWSPAPER_COLUMN_US_STATE, usState);
		values.put(NEWSPAPER_COLUMN_NAME, name);
		values.put(NEWSPAPER_COLUMN_URL, url);
		values.put(NEWSPAPER_COLUMN_URL_NON_MOBILE, urlNonMobile);
		ContentResolver contentResolver = context.getContentResolver();
		// Matches on org_id rather than _id, so every favorite copied from that newspaper gets the
		// new fields; sort_id and org_id are left as they were.
		contentResolver.update(MyContentProvider.CONTENT_URI_FAVORITES, values, NEWSPAPER_COLUMN_ORIGINAL_ID + " = ?",
				new String[] { String.valueOf(originalNewspaperId) });
	}

	public static void updateSortId(final Context context, final long id, final int sortId) {
		// Changes only this favorite's sort_id. The id appears both in the URI and in the
		// selection, so the provider's WHERE becomes _id='<id>' AND (_id = ?).
		Uri singleUri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI_FAVORITES, String.valueOf(id));
		ContentValues values = new ContentValues();
		values.put(NEWSPAPER_COLUMN_SORT_ID, sortId);
		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.update(singleUri, values, NEWSPAPER_COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
	}
}
