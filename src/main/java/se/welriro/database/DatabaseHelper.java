/*
 * Creates and migrates the SQLite file newspaper.db. onCreate builds the newspaper,
 * newspaper_favorite and country tables, lets BookmarkDb add its own, then seeds country and
 * newspaper rows from asset files, each file inside one transaction via initDB. onUpgrade follows
 * one of two migration chains chosen by the application's isWorldNewspaperVersion flag, adding
 * columns step by step according to the old version, and both chains end by rebuilding the country
 * table from its asset.
 */
package se.welriro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import se.welriro.NewspaperApplication;
import se.welriro.R;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "newspaper.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as
	 * oldVersion.
	 */
	private static final int DATABASE_VERSION = 8;

	private static final String CREATE_TABLE_NEWSPAPER = "create table newspaper ("
			+ "_id integer primary key, "
			+ "country text not null, "
			+ "state text, "
			+ "name text not null, "
			+ "url text not null, "
			+ "url_non_mobile text, "
			+ "mobilizer text);";

	private static final String CREATE_TABLE_NEWSPAPER_FAVORITE = "create table newspaper_favorite ("
			+ "_id integer primary key, "
			+ "org_id integer default null, "
			+ "country text, "
			+ "state text, "
			+ "name text not null, "
			+ "url text not null, "
			+ "url_non_mobile text, "
			+ "mobilizer text, "
			+ "sort_id integer not null default 0);";

	/**
	 * favorite is declared boolean but SQLite stores it as an integer, 0 by default, which
	 * CountryDb reads with getInt.
	 */
	private static final String CREATE_TABLE_COUNTRY = "create table " + CountryDb.COUNTRY_TABLE + " ("
			+ CountryDb.COUNTRY_COLUMN_ID + " integer primary key, "
			+ CountryDb.COUNTRY_COLUMN_CODE + " text not null, "
			+ CountryDb.COUNTRY_COLUMN_NAME + " text not null, "
			+ CountryDb.COUNTRY_COLUMN_CONTINENT + " text not null, "
			+ CountryDb.COUNTRY_COLUMN_FAVORITE + " boolean not null default 0);";

	private final Context context;

	DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	public DatabaseHelper(final Context context) {
		super(context, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * If any statement throws, setTransactionSuccessful is skipped and endTransaction rolls the
	 * whole file back. An IOException is caught inside insertDefaultData, so statements run before
	 * it are still committed.
	 */
	private void initDB(final SQLiteDatabase db, final String filename) {
		db.beginTransaction();
		try {
			insertDefaultData(db, filename);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// Each line of the asset file is executed as one SQL statement
	private void insertDefaultData(final SQLiteDatabase db, final String filename) {
		try {
			final BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(
					filename), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				db.execSQL(line);
			}
			in.close();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_COUNTRY);
		db.execSQL(DatabaseHelper.CREATE_TABLE_NEWSPAPER);
		db.execSQL(DatabaseHelper.CREATE_TABLE_NEWSPAPER_FAVORITE);
		BookmarkDb.onCreate(db, context);
		initDB(db, "db_init_country.txt");
		initDB(db, "db_init_newspaper.txt");
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		Log.w(DatabaseHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion
				+ ", which will destroy all old data");

		// Each flavor runs its own chain of version checks with different thresholds, e.g.
		// BookmarkDb upgrades below 6 here but below 4 in the other branch.
		if (((NewspaperApplication) context.getApplicationContext()).isWorldNewspaperVersion()) {
			// From version 1: newspaper is dropped, recreated with all current columns and
			// reseeded, favorites gain url_non_mobile, mobilizer and state, BookmarkDb upgrades,
			// and country is rebuilt. From version 3 both tables instead gain mobilizer and state
			// by ALTER. From 6 or 7 only the country rebuild runs.
			if (oldVersion < 4) {
				if (oldVersion == 1) {
					db.execSQL("DROP TABLE IF EXISTS newspaper");
					db.execSQL("ALTER TABLE newspaper_favorite"
							+ " ADD url_non_mobile TEXT AFTER url");
					db.execSQL(DatabaseHelper.CREATE_TABLE_NEWSPAPER);
					initDB(db, "db_init_newspaper.txt");
				}
				// a newspaper table made anew from version 1 has the mobilizer and state already
				if (oldVersion > 1) {
					db.execSQL("ALTER TABLE newspaper ADD mobilizer TEXT AFTER url_non_mobile");
				}
				db.execSQL("ALTER TABLE newspaper_favorite"
						+ " ADD mobilizer TEXT AFTER url_non_mobile");
			}

			if (oldVersion < 5) {
				if (oldVersion > 1) {
					db.execSQL("ALTER TABLE newspaper"
							+ " ADD state TEXT AFTER country");
				}
				db.execSQL("ALTER TABLE newspaper_favorite"
						+ " ADD state TEXT AFTER country");
			}

			if (oldVersion < 6) {
				BookmarkDb.onUpgrade(db, oldVersion, newVersion);
			}

			// Runs on every upgrade regardless of the old version, so country rows are replaced by
			// the asset contents and favorite flags set before the upgrade are discarded.
			db.execSQL("DROP TABLE IF EXISTS " + CountryDb.COUNTRY_TABLE);
			db.execSQL(CREATE_TABLE_COUNTRY);
			initDB(db, "db_init_country.txt");
		} else {
			// As in the other branch, a version 1 newspaper table is replaced rather than altered,
			// so later steps skip it through the oldVersion > 1 checks.
			if (oldVersion == 1) {
				db.execSQL("DROP TABLE IF EXISTS newspaper");
				db.execSQL("ALTER TABLE newspaper_favorite"
						+ " ADD url_non_mobile TEXT AFTER url");
				db.execSQL(DatabaseHelper.CREATE_TABLE_NEWSPAPER);
				initDB(db, "db_init_newspaper.txt");
			}

			if (oldVersion < 3) {
				// a newspaper table made anew from version 1 has the mobilizer, country and state already
				if (oldVersion > 1) {
					db.execSQL("ALTER TABLE newspaper ADD mobilizer TEXT AFTER url_non_mobile");
				}
				db.execSQL("ALTER TABLE newspaper_favorite"
						+ " ADD mobilizer TEXT AFTER url_non_mobile");
			}

			if (oldVersion < 4) {
				BookmarkDb.onUpgrade(db, oldVersion, newVersion);
			}

			// Below 7, country and state columns are added to both tables, except that a newspaper
			// table just recreated from version 1 already has them; then every newspaper row's
			// country is set to the newspaper_country string, including freshly seeded rows.
			if (oldVersion < 7) {
				if (oldVersion > 1) {
					db.execSQL("ALTER TABLE newspaper"
							+ " ADD country TEXT AFTER _id");
				}
				db.execSQL("ALTER TABLE newspaper_favorite"
						+ " ADD country TEXT AFTER _id");
				if (oldVersion > 1) {
					db.execSQL("ALTER TABLE newspaper"
							+ " ADD state TEXT AFTER country");
				}
				db.execSQL("ALTER TABLE newspaper_favorite"
						+ " ADD state TEXT AFTER country");
				db.execSQL("UPDATE newspaper"
						+ " SET country = '" + context.getString(R.string.newspaper_country) + "'");
			}

			// Same unconditional country table rebuild as in the other branch.
			db.execSQL("DROP TABLE IF EXISTS " + CountryDb.COUNTRY_TABLE);
			db.execSQL(CREATE_TABLE_COUNTRY);
			initDB(db, "db_init_country.txt");
		}
	}
}
