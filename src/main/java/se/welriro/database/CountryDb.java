/*
 * Static helpers that read and write the country table through the ContentResolver at
 * MyContentProvider.CONTENT_URI_COUNTRIES rather than through a database handle. Delete, lookup
 * and update match rows by the code column, and cursorToCountry turns the current cursor row into
 * a Country for both read paths.
 */
package se.welriro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import se.welriro.data.Country;

public class CountryDb {

	public static final String COUNTRY_TABLE = "country";

	public static final String COUNTRY_COLUMN_ID = "_id";
	public static final String COUNTRY_COLUMN_CODE = "code";
	public static final String COUNTRY_COLUMN_NAME = "name";
	public static final String COUNTRY_COLUMN_CONTINENT = "continent";
	public static final String COUNTRY_COLUMN_FAVORITE = "favorite";

	/**
	 * Only code, name and continent are written, so the new row takes the favorite default of 0
	 * from the table definition; returns whatever URI the provider's insert gives back.
	 */
	public static Uri createCountry(final Context context, final String code, final String name, final String continent) {
		final ContentValues values = new ContentValues();
		values.put(CountryDb.COUNTRY_COLUMN_CODE, code);
		values.put(CountryDb.COUNTRY_COLUMN_NAME, name);
		values.put(CountryDb.COUNTRY_COLUMN_CONTINENT, continent);

		final Uri uri = context.getContentResolver().insert(MyContentProvider.CONTENT_URI_COUNTRIES, values);

		return uri;
	}

	/**
	 * Reads the row the cursor currently points at without moving it, so callers must position it
	 * first; the favorite integer maps to true when above 0.
	 */
	private static Country cursorToCountry(final Cursor cursor) {
		final Country country = new Country();
		country.setId(cursor.getLong(cursor.getColumnIndex(CountryDb.COUNTRY_COLUMN_ID)));
		country.setCode(cursor.getString(cursor.getColumnIndex(CountryDb.COUNTRY_COLUMN_CODE)));
		country.setName(cursor.getString(cursor.getColumnIndex(CountryDb.COUNTRY_COLUMN_NAME)));
		country.setContinent(cursor.getString(cursor.getColumnIndex(CountryDb.COUNTRY_COLUMN_CONTINENT)));
		country.setContinent(cursor.getString(cursor.getColumnIndex(CountryDb.COUNTRY_COLUMN_CONTINENT)));
		country.setFavorite(cursor.getInt(cursor.getColumnIndex(CountryDb.COUNTRY_COLUMN_FAVORITE)) > 0);

		return country;
	}

	/**
	 * The parameter is matched against the code column, and every row with that code is deleted.
	 */
	public static void deleteCountry(final Context context, final String country) {
		final String selection = CountryDb.COUNTRY_COLUMN_CODE + " = ?";
		final String[] selectionArgs = { country };
		context.getContentResolver().delete(MyContentProvider.CONTENT_URI_COUNTRIES, selection, selectionArgs);
	}

	/**
	 * Rows come sorted by name. A null cursor yields null, while a cursor with no rows yields an
	 * empty list.
	 */
	public static List<Country> getAllCountries(final Context context) {
		final List<Country> countries = new ArrayList<Country>();
		final Cursor cursor = context.getContentResolver().query(
				MyContentProvider.CONTENT_URI_COUNTRIES, null, null, null,
				CountryDb.COUNTRY_COLUMN_NAME);
		if (cursor != null) {
			// On an empty cursor moveToFirst leaves it after the last row, so the loop body never
			// runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				final Country country = cursorToCountry(cursor);
				countries.add(country);
				cursor.moveToNext();
			}
			cursor.close();
		} else {
			return null;
		}
		return countries;
	}

	public static Country getCountry(final Context context, final String code) {
		// A null code returns null without querying; if several rows share the code, only the
		// first is returned.
		if (code != null) {
			final String selection = CountryDb.COUNTRY_COLUMN_CODE + " = ?";
			final String[] selectionArgs = { code };
			final Cursor cursor = context.getContentResolver().query(MyContentProvider.CONTENT_URI_COUNTRIES, null,
					selection, selectionArgs, null);
			if (cursor != null) {
				cursor.moveToFirst();
				// Closes the cursor before returning null for no match, so it is not leaked.
				if (cursor.isAfterLast()) {
					cursor.close();
					return null;
				}
				final Country country = cursorToCountry(cursor);
				cursor.close();
				return country;
			}
		}
		return null;
	}

	/**
	 * Changes name and continent on every row with the given code; id and favorite keep their
	 * values.
	 */
	public static void updateCountry(final Context context, final String code, final String name,
			final String continent) {
		final ContentValues values = new ContentValues();
		values.put(CountryDb.COUNTRY_COLUMN_NAME, name);
		values.put(CountryDb.COUNTRY_COLUMN_CONTINENT, continent);

		final String selection = CountryDb.COUNTRY_COLUMN_CODE + " = ?";
		final String[] selectionArgs = { code };

		context.getContentResolver().update(MyContentProvider.CONTENT_URI_COUNTRIES, values, selection, selectionArgs);
	}
}
