/*
 * Exposes four SQLite tables (newspapers, favorite newspapers, bookmarks, countries) through
 * content URIs under a single authority, so callers reach them through a ContentResolver instead
 * of the database. Each operation runs the URI through a shared static matcher to choose the
 * table. For a URI that ends in a row id, the operation restricts the statement to that id,
 * written as an escaped SQL literal and ANDed with any selection the caller gave. insert, update
 * and delete notify observers of the URI afterwards, and query registers its cursor for those
 * notifications. onCreate must run before any data operation, since they all use the helper it
 * creates.
 */
package se.welriro.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.lang.reflect.Field;

public class MyContentProvider extends ContentProvider {

	/**
	 * Static fields are initialized in text order, so this must stay above the URI constants and
	 * the static block; otherwise they would be built from null. Every URI and MIME type the
	 * provider answers to is derived from this value.
	 */
	private static final String AUTHORITY = initAuthority();
	
	/**
	 * Collection URI for the newspaper table. Appending an id segment, as in .../newspapers/42,
	 * addresses one row.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/newspapers");
	public static final Uri CONTENT_URI_FAVORITES = Uri.parse("content://" + AUTHORITY + "/newspaper_favorites");
	public static final Uri CONTENT_URI_BOOKMARKS = Uri.parse("content://" + AUTHORITY + "/bookmarks");
	public static final Uri CONTENT_URI_COUNTRIES = Uri.parse("content://" + AUTHORITY + "/countries");

	/**
	 * Codes returned by the matcher. Odd values address a whole table; even values address a
	 * single row whose id is the second path segment.
	 */
	private static final int ALL_NEWSPAPERS = 1;
	private static final int SINGLE_NEWSPAPER = 2;
	private static final int ALL_NEWSPAPER_FAVORITES = 3;
	private static final int SINGLE_NEWSPAPER_FAVORITE = 4;
	private static final int ALL_BOOKMARKS = 5;
	private static final int SINGLE_BOOKMARK = 6;
	private static final int ALL_COUNTRIES = 7;
	private static final int SINGLE_COUNTRY = 8;

	/**
	 * With NO_MATCH, an unknown URI matches as -1, which every switch below sends to its default
	 * branch and an IllegalArgumentException.
	 */
	private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		mUriMatcher.addURI(AUTHORITY, "newspapers", ALL_NEWSPAPERS);
		// The * wildcard accepts any text, not only digits, so a single-row id arrives as a string
		// and is escaped rather than parsed as a number.
		mUriMatcher.addURI(AUTHORITY, "newspapers/*", SINGLE_NEWSPAPER);
		mUriMatcher.addURI(AUTHORITY, "newspaper_favorites", ALL_NEWSPAPER_FAVORITES);
		mUriMatcher.addURI(AUTHORITY, "newspaper_favorites/*", SINGLE_NEWSPAPER_FAVORITE);
		mUriMatcher.addURI(AUTHORITY, "bookmarks", ALL_BOOKMARKS);
		mUriMatcher.addURI(AUTHORITY, "bookmarks/*", SINGLE_BOOKMARK);
		mUriMatcher.addURI(AUTHORITY, "countries", ALL_COUNTRIES);
		mUriMatcher.addURI(AUTHORITY, "countries/*", SINGLE_COUNTRY);
	}

	/**
	 * Null until onCreate runs; delete, insert, query and update all open the database through it.
	 */
	private DatabaseHelper mDbHelper;

	/**
	 * Falls back to the built-in default when the named class or its field cannot be read.
	 */
	private static String initAuthority() {
		String authority = "com.obvovia.newspaper.dddddd.contentprovider";
		
		// Read the AUTHORITY field of an optional class; keep the default if it is not available
		try {
			ClassLoader classLoader = MyContentProvider.class.getClassLoader();
			Class<?> aClass = classLoader.loadClass("com.obvovia.newspaper.MyContentProviderAuthority");
			Field field = aClass.getDeclaredField("AUTHORITY");
			// get(null) reads a static field. A null field value would throw NullPointerException
			// from toString, and that exception is not among those caught below.
			authority = field.get(null).toString();
		} catch (ClassNotFoundException exception) {
		} catch (NoSuchFieldException exception) {
		} catch (IllegalArgumentException exception) {
		} catch (IllegalAccessException exception) {
		}
		
		return authority;
	}
	
	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		// Starts as the caller's selection and is used unchanged for whole-table URIs, where a
		// null selection deletes every row of the table.
		String whereClause = selection;
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		String table;
		switch (mUriMatcher.match(uri)) {
		case ALL_NEWSPAPERS:
			table = NewspaperDb.NEWSPAPER_TABLE;
			break;
		case ALL_NEWSPAPER_FAVORITES:
			table = NewspaperFavoriteDb.NEWSPAPER_TABLE;
			break;
		case ALL_BOOKMARKS:
			table = "bookmark";
			break;
		case ALL_COUNTRIES:
			table = "country";
			break;
		case SINGLE_NEWSPAPER:
			// For .../newspapers/42, getPathSegments() is [newspapers, 42], so index 1 is the id.
			String newspaperId = uri.getPathSegments().get(1);
			// Example: id 42 with selection "name = ?" gives _id='42' AND (name = ?). The
			// parentheses keep an OR inside the caller's selection from bypassing the id
			// condition, and selectionArgs still bind only the caller's placeholders because the
			// id is inlined.
			whereClause = NewspaperDb.NEWSPAPER_COLUMN_ID + "=" + DatabaseUtils.sqlEscapeString(newspaperId)
					+ (!TextUtils.isEmpty(selection) ? " AND ("
					+ selection + ')' : "");
			table = NewspaperDb.NEWSPAPER_TABLE;
			break;
		case SINGLE_NEWSPAPER_FAVORITE:
			String newspaperFavoriteId = uri.getPathSegments().get(1);
			whereClause = NewspaperFavoriteDb.NEWSPAPER_COLUMN_ID + "=" + DatabaseUtils.sqlEscapeString(newspaperFavoriteId)
					+ (!TextUtils.isEmpty(selection) ? " AND ("
					+ selection + ')' : "");
			table = NewspaperFavoriteDb.NEWSPAPER_TABLE;
			break;
		case SINGLE_BOOKMARK:
			String bookmarkId = uri.getPathSegments().get(1);
			whereClause = "_id" + "=" + DatabaseUtils.sqlEscapeString(bookmarkId)
					+ (!TextUtils.isEmpty(selection) ? " AND ("
					+ selection + ')' : "");
			table = "bookmark";
			break;
		case SINGLE_COUNTRY:
			String countryId = uri.getPathSegments().get(1);
			whereClause = "_id" + "=" + DatabaseUtils.sqlEscapeString(countryId)
					+ (!TextUtils.isEmpty(selection) ? " AND ("
					+ selection + ')' : "");
			table = "country";
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		// Returns the number of rows removed; the notification below is sent even when that number
		// is zero.
		int rowCount = db.delete(table, whereClause, selectionArgs);
		// Observers registered on this exact URI, including cursors from query, are told to
		// reload.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowCount;
	}

	@Override
	public String getType(final Uri uri) {
		String type;
		switch (mUriMatcher.match(uri)) {
		case ALL_NEWSPAPERS:
			// "dir" types describe a cursor of many rows and "item" types a single row; the suffix
			// repeats the URI's path segment.
			type = "vnd.android.cursor.dir/vnd." + AUTHORITY + ".newspapers";
			break;
		case SINGLE_NEWSPAPER:
			type = "vnd.android.cursor.item/vnd." + AUTHORITY + ".newspapers";
			break;
		case ALL_NEWSPAPER_FAVORITES:
			type = "vnd.android.cursor.dir/vnd." + AUTHORITY + ".newspaper_favorites";
			break;
		case SINGLE_NEWSPAPER_FAVORITE:
			type = "vnd.android.cursor.item/vnd." + AUTHORITY + ".newspaper_favorites";
			break;
		case ALL_BOOKMARKS:
			type = "vnd.android.cursor.dir/vnd." + AUTHORITY + ".bookmarks";
			break;
		case SINGLE_BOOKMARK:
			type = "vnd.android.cursor.item/vnd." + AUTHORITY + ".bookmarks";
			break;
		case ALL_COUNTRIES:
			type = "vnd.android.cursor.dir/vnd." + AUTHORITY + ".countries";
			break;
		case SINGLE_COUNTRY:
			type = "vnd.android.cursor.item/vnd." + AUTHORITY + ".countries";
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		return type;
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		String table;
		// A single-row URI is accepted here too and maps to the same table. Its id segment is
		// ignored, so the new row's id comes from the values or from the database.
		switch (mUriMatcher.match(uri)) {
		case ALL_NEWSPAPERS:
		case SINGLE_NEWSPAPER:
			table = NewspaperDb.NEWSPAPER_TABLE;
			break;
		case ALL_NEWSPAPER_FAVORITES:
		case SINGLE_NEWSPAPER_FAVORITE:
			table = NewspaperFavoriteDb.NEWSPAPER_TABLE;
			break;
		case ALL_BOOKMARKS:
		case SINGLE_BOOKMARK:
			table = "bookmark";
			break;
		case ALL_COUNTRIES:
		case SINGLE_COUNTRY:
			table = "country";
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		// Returns the new row id, or -1 if the insert failed; the URI built below embeds that
		// value in either case.
		long id = db.insert(table, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return Uri.parse("content://" + AUTHORITY + "/" + uri.getPathSegments().get(0) + "/" + id);
	}

	@Override
	public boolean onCreate() {
		// Creates the helper that every data operation shares.
		mDbHelper = new DatabaseHelper(getContext());
		return false;
	}
	
	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
			final String sortOrder) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// The builder holds the table and, for single-row URIs, the id condition. The query call
		// combines that condition with the caller's selection using AND.
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		switch (mUriMatcher.match(uri)) {
		case ALL_NEWSPAPERS:
			queryBuilder.setTables(NewspaperDb.NEWSPAPER_TABLE);
			break;
		case ALL_NEWSPAPER_FAVORITES:
			queryBuilder.setTables(NewspaperFavoriteDb.NEWSPAPER_TABLE);
			break;
		case ALL_BOOKMARKS:
			queryBuilder.setTables("bookmark");
			break;
		case ALL_COUNTRIES:
			queryBuilder.setTables("country");
			break;
		case SINGLE_NEWSPAPER:
			queryBuilder.setTables(NewspaperDb.NEWSPAPER_TABLE);
			queryBuilder.appendWhere(NewspaperDb.NEWSPAPER_COLUMN_ID + "=");
			// Appends the id as a quoted literal, so /countries/42 adds _id='42' to the WHERE
			// clause.
			queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;
		case SINGLE_NEWSPAPER_FAVORITE:
			queryBuilder.setTables(NewspaperFavoriteDb.NEWSPAPER_TABLE);
			queryBuilder.appendWhere(NewspaperFavoriteDb.NEWSPAPER_COLUMN_ID + "=");
			queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;
		case SINGLE_BOOKMARK:
			queryBuilder.setTables("bookmark");
			queryBuilder.appendWhere("_id" + "=");
			queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;
		case SINGLE_COUNTRY:
			queryBuilder.setTables("country");
			queryBuilder.appendWhere("_id" + "=");
			queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		// No GROUP BY or HAVING is used; a null sortOrder leaves the row order up to SQLite.
		Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// Lets the cursor observe the notifyChange calls that insert, update and delete make for
		// this URI.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}
	
	@Override
	public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		// Builds the table and WHERE clause exactly as delete does, so a whole-table URI with a
		// null selection updates every row.
		String whereClause = selection;
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		String table;
		switch (mUriMatcher.match(uri)) {
		case ALL_NEWSPAPERS:
			table = NewspaperDb.NEWSPAPER_TABLE;
			break;
		case ALL_NEWSPAPER_FAVORITES:
			table = NewspaperFavoriteDb.NEWSPAPER_TABLE;
			break;
		case ALL_BOOKMARKS:
			table = "bookmark";
			break;
		case ALL_COUNTRIES:
			table = "country";
			break;
		case SINGLE_NEWSPAPER:
			String newspaperId = uri.getPathSegments().get(1);
			// The escaped id is inlined and the caller's selection is parenthesised, giving for
			// example _id='42' AND (country = ?).
			whereClause = NewspaperDb.NEWSPAPER_COLUMN_ID + "=" + DatabaseUtils.sqlEscapeString(newspaperId)
					+ (!TextUtils.isEmpty(selection) ? " AND ("
					+ selection + ')' : "");
			table = NewspaperDb.NEWSPAPER_TABLE;
			break;
		case SINGLE_NEWSPAPER_FAVORITE:
			String newspaperFavoriteId = uri.getPathSegments().get(1);
			whereClause = NewspaperFavoriteDb.NEWSPAPER_COLUMN_ID + "=" + DatabaseUtils.sqlEscapeString(newspaperFavoriteId)
					+ (!TextUtils.isEmpty(selection) ? " AND ("
					+ selection + ')' : "");
			table = NewspaperFavoriteDb.NEWSPAPER_TABLE;
			break;
		case SINGLE_BOOKMARK:
			String bookmarkId = uri.getPathSegments().get(1);
			whereClause = "_id" + "=" + DatabaseUtils.sqlEscapeString(bookmarkId)
					+ (!TextUtils.isEmpty(selection) ? " AND ("
					+ selection + ')' : "");
			table = "bookmark";
			break;
		case SINGLE_COUNTRY:
			String countryId = uri.getPathSegments().get(1);
			whereClause = "_id" + "=" + DatabaseUtils.sqlEscapeString(countryId)
					+ (!TextUtils.isEmpty(selection) ? " AND ("
					+ selection + ')' : "");
			table = "country";
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		// Returns the number of rows changed; the notification follows regardless of that count.
		int rowCount = db.update(table, values, whereClause, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return rowCount;
	}

}
