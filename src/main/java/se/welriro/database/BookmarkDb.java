/*
 * Defines the bookmark table and maps rows to and from Newspaper objects. createBookmark fills a
 * row from a name, a URL and an optional newspaper, stamps it with the current UTC time, and
 * inserts it through the content provider. cursorToNewspaper reads a row back into a Newspaper,
 * with the bookmark's own id and URL in place of the newspaper's. Both database creation and
 * upgrade run the same create-if-not-exists statement.
 */
package se.welriro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import se.welriro.data.Newspaper;

/**
 * The bookmark table: a saved page with the fields of its newspaper.
 */
public class BookmarkDb {

	public static final String BOOKMARK_TABLE = "bookmark";

	/**
	 * _id is the row id column name that Android's cursor-backed list adapters expect.
	 */
	public static final String BOOKMARK_COLUMN_ID = "_id";
	public static final String BOOKMARK_COLUMN_BOOKMARK_NAME = "bookmark_name";
	public static final String BOOKMARK_COLUMN_COUNTRY = "country";
	public static final String BOOKMARK_COLUMN_US_STATE = "state";
	public static final String BOOKMARK_COLUMN_NAME = "name";
	public static final String BOOKMARK_COLUMN_URL = "url";
	public static final String BOOKMARK_COLUMN_URL_NON_MOBILE = "url_non_mobile";
	public static final String BOOKMARK_COLUMN_MOBILIZER = "mobilizer";
	public static final String BOOKMARK_COLUMN_DATE_UPDATED = "date_updated";

	/**
	 * Only the bookmark name, URL and date are required; the newspaper columns stay null for a
	 * bookmark saved without a newspaper.
	 */
	private static final String CREATE_TABLE_BOOKMARK = "create table if not exists " + BOOKMARK_TABLE + " ("
			+ BOOKMARK_COLUMN_ID + " integer primary key, "
			+ BOOKMARK_COLUMN_BOOKMARK_NAME + " text not null, "
			+ BOOKMARK_COLUMN_COUNTRY + " text, "
			+ BOOKMARK_COLUMN_US_STATE + " text, "
			+ BOOKMARK_COLUMN_NAME + " text, "
			+ BOOKMARK_COLUMN_URL + " text not null, "
			+ BOOKMARK_COLUMN_URL_NON_MOBILE + " text, "
			+ BOOKMARK_COLUMN_MOBILIZER + " text, "
			+ BOOKMARK_COLUMN_DATE_UPDATED + " text not null);";

	public static void onCreate(final SQLiteDatabase db, final Context context) {
		db.execSQL(CREATE_TABLE_BOOKMARK);
	}

	/**
	 * An upgrade only adds the table where it is missing; existing bookmark rows are kept as they
	 * are.
	 */
	public static void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		db.execSQL(CREATE_TABLE_BOOKMARK);
	}

	public static Uri createBookmark(final Context context, final String bookmarkName, final String url,
			final Newspaper newspaper) {
		// Locale.US keeps the digits ASCII whatever the device locale, and the fixed-width UTC
		// text sorts in time order.
		DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		ContentValues values = new ContentValues();
		values.put(BOOKMARK_COLUMN_BOOKMARK_NAME, bookmarkName);
		values.put(BOOKMARK_COLUMN_URL, url);
		values.put(BOOKMARK_COLUMN_DATE_UPDATED, dateTimeFormat.format(new Date()));
		if (newspaper != null) {
			values.put(BOOKMARK_COLUMN_COUNTRY, newspaper.getCountry());
			values.put(BOOKMARK_COLUMN_US_STATE, newspaper.getUsState());
			values.put(BOOKMARK_COLUMN_NAME, newspaper.getName());
			values.put(BOOKMARK_COLUMN_URL_NON_MOBILE, newspaper.getUrlNonMobile());
			values.put(BOOKMARK_COLUMN_MOBILIZER, newspaper.getMobilizer());
		}
		// Returns the content URI the provider gives the new row.
		return context.getContentResolver().insert(MyContentProvider.CONTENT_URI_BOOKMARKS, values);
	}

	public static Newspaper cursorToNewspaper(final Cursor cursor) {
		Newspaper newspaper = new Newspaper();
		// Each column read here must be in the cursor's projection. The bookmark name is not
		// copied into the Newspaper.
		newspaper.setId(cursor.getLong(cursor.getColumnIndex(BOOKMARK_COLUMN_ID)));
		newspaper.setCountry(cursor.getString(cursor.getColumnIndex(BOOKMARK_COLUMN_COUNTRY)));
		newspaper.setUsState(cursor.getString(cursor.getColumnIndex(BOOKMARK_COLUMN_US_STATE)));
		newspaper.setName(cursor.getString(cursor.getColumnIndex(BOOKMARK_COLUMN_NAME)));
		newspaper.setUrl(cursor.getString(cursor.getColumnIndex(BOOKMARK_COLUMN_URL)));
		newspaper.setUrlNonMobile(cursor.getString(cursor.getColumnIndex(BOOKMARK_COLUMN_URL_NON_MOBILE)));
		newspaper.setMobilizer(cursor.getString(cursor.getColumnIndex(BOOKMARK_COLUMN_MOBILIZER)));
		return newspaper;
	}
}
