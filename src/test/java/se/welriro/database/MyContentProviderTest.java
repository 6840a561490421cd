/*
 * Exercises MyContentProvider through the application's ContentResolver. It covers per-table URIs,
 * per-row URIs built by appending an id, a row id combined with a selection, inserts, updates and
 * deletes. It also checks that an unknown path is refused and that a version-1 database file is
 * upgraded. Before each test, setUp registers the provider under its authority so the resolver can
 * route these URIs to it.
 */
package se.welriro.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.welriro.data.Country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The four tables through their content:// URIs, by table and by row.
 */
@RunWith(RobolectricTestRunner.class)
public class MyContentProviderTest {

	private ContentResolver mResolver;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(MyContentProvider.class, com.obvovia.newspaper.MyContentProviderAuthority.AUTHORITY);
		mResolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	private int count(final Uri uri, final String selection, final String... args) {
		// Without varargs the selection arguments are passed as null rather than as an empty
		// array; the cursor is closed once it has been counted.
		Cursor cursor = mResolver.query(uri, null, selection, args.length > 0 ? args : null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void theTablesAreReachedByTableAndByRow() {
		// A fresh database holds three newspapers for FI and 17 countries.
		assertEquals(3, count(MyContentProvider.CONTENT_URI, "country = ?", "FI"));
		assertEquals(17, count(MyContentProvider.CONTENT_URI_COUNTRIES, null));
		Country finland = CountryDb.getCountry(RuntimeEnvironment.getApplication(), "FI");
		// A row URI is the table URI with the row's id appended as the last path segment.
		Uri finlandRow = Uri.withAppendedPath(MyContentProvider.CONTENT_URI_COUNTRIES, String.valueOf(finland.getId()));
		assertEquals(1, count(finlandRow, null));
		// a row's id joined with a selection
		assertEquals(0, count(finlandRow, "continent = ?", "Asia"));
		ContentValues favorite = new ContentValues();
		favorite.put("favorite", 1);
		// An update through a row URI with a selection changes the row only when both match: Asia
		// matches nothing and Europe matches Finland, so 0 rows and then 1 row.
		assertEquals(0, mResolver.update(finlandRow, favorite, "continent = ?", new String[] { "Asia" }));
		assertEquals(1, mResolver.update(finlandRow, favorite, "continent = ?", new String[] { "Europe" }));
		// Exactly one favourite country remains after the update, so none was a favourite in the
		// fresh database.
		assertEquals(1, count(MyContentProvider.CONTENT_URI_COUNTRIES, "favorite = 1"));

		ContentValues bookmark = new ContentValues();
		bookmark.put("bookmark_name", "HS");
		bookmark.put("url", "https://www.hs.fi");
		bookmark.put("date_updated", "2026-12-10 10:00:00");
		// insert returns a URI whose last segment is the new row id, which is then appended to the
		// table URI.
		Uri inserted = mResolver.insert(MyContentProvider.CONTENT_URI_BOOKMARKS, bookmark);
		Uri bookmarkRow = Uri.withAppendedPath(MyContentProvider.CONTENT_URI_BOOKMARKS, inserted.getLastPathSegment());
		assertEquals(1, count(bookmarkRow, null));
		assertEquals(1, mResolver.delete(bookmarkRow, null, null));
		// The bookmarks table is empty once its only inserted row is deleted.
		assertEquals(0, count(MyContentProvider.CONTENT_URI_BOOKMARKS, null));

		ContentValues paper = new ContentValues();
		paper.put("name", "Own");
		paper.put("url", "http://own.fi");
		Uri favoriteRow = Uri.withAppendedPath(MyContentProvider.CONTENT_URI_FAVORITES,
				mResolver.insert(MyContentProvider.CONTENT_URI_FAVORITES, paper).getLastPathSegment());
		assertEquals(1, count(favoriteRow, null));
		// A row id combined with a name that does not match deletes nothing; the whole-table
		// delete after it then removes the one row still left.
		assertEquals(0, mResolver.delete(favoriteRow, "name = ?", new String[] { "Other" }));
		assertEquals(1, mResolver.delete(MyContentProvider.CONTENT_URI_FAVORITES, null, null));
	}

	@Test
	public void aVersionOneDatabaseIsUpgradedKeepingItsFavorites() {
		Context context = RuntimeEnvironment.getApplication();
		// The databases folder may not exist before any database has been opened, and
		// openOrCreateDatabase on a File needs the folder.
		context.getDatabasePath("newspaper.db").getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("newspaper.db"), null);
		// The old schema lacks the mobilizer and state columns, and setVersion(1) makes the
		// provider's database helper upgrade this file on its first open.
		old.execSQL("create table newspaper (_id integer primary key, country text not null, name text not null, url text not null)");
		old.execSQL("create table newspaper_favorite (_id integer primary key, org_id integer default null, country text,"
				+ " name text not null, url text not null, sort_id integer not null default 0)");
		old.execSQL("insert into newspaper_favorite (country, name, url) values ('FI', 'Own', 'http://own.fi')");
		old.setVersion(1);
		old.close();
		// This first query through the provider opens the file and triggers the upgrade; FI still
		// yields three newspapers afterwards.
		assertEquals(3, count(MyContentProvider.CONTENT_URI, "country = ?", "FI"));
		// The favourite written under version 1 survives the upgrade, with the added columns null.
		assertEquals(1, count(MyContentProvider.CONTENT_URI_FAVORITES, "name = ? and mobilizer is null and state is null", "Own"));
	}

	@Test
	public void anUnknownUriIsRefused() {
		// The papers path matches none of the provider's URIs.
		Uri unknown = Uri.parse("content://" + com.obvovia.newspaper.MyContentProviderAuthority.AUTHORITY + "/papers");
		try {
			mResolver.query(unknown, null, null, null, null);
			// fail() throws AssertionError, which the IllegalArgumentException catch does not
			// swallow, so a query that returns normally fails the test.
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			mResolver.delete(unknown, null, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
