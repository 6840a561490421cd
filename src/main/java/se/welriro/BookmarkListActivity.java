/*
 * Lists saved bookmarks from the content provider, most recently updated first, through a cursor
 * loader that feeds a SimpleCursorAdapter. A tap either opens the bookmark in a custom tab, when
 * the activity was started with the fromChromeCustomTabs extra, or returns its id and url to the
 * caller as result code 2. A long press offers deletion through the content resolver. A view
 * binder rewrites the stored UTC timestamp into a short display form. The loader and adapter share
 * one cursor: onLoadFinished swaps it in and onLoaderReset swaps it out.
 */
package se.welriro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import se.welriro.customtabs.CustomTabActivityHelper;
import se.welriro.data.Newspaper;
import se.welriro.database.BookmarkDb;
import se.welriro.database.MyContentProvider;
import se.welriro.theme.ThemeUtils;

public class BookmarkListActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>{

	private static final int URL_LOADER = 0;
	private SimpleCursorAdapter mAdapter;

	/**
	 * Shows a one-item dialog titled with the bookmark name, and choosing item 0 (Delete) removes
	 * that row and shows a toast.
	 */
	private void bookmarkDialog(final long id, final String name) {
		CharSequence[] items = new CharSequence[] { getApplicationContext().getString(R.string.delete) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(name)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The 'which' argument contains the index position
						// of the selected item
						if (which == 0) {
							// The row is addressed by appending its _id to the bookmarks URI, so
							// id 7 gives the bookmarks URI followed by "/7".
							Uri uri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI_BOOKMARKS, String.valueOf(id));
							getContentResolver().delete(uri, null, null);
							Toast.makeText(getApplicationContext(), name + " " + getApplicationContext().getString(R.string.deleted_from_bookmarks), Toast.LENGTH_SHORT).show();
						}
					}
				});

		builder.create().show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme is applied before setContentView so the inflated layout uses it.
		ThemeUtils.onActivityCreateSetTheme(this, false);

		setContentView(R.layout.bookmark_activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		getSupportLoaderManager().initLoader(URL_LOADER, null, this);

		String[] columns = { "bookmark_name", "name", "date_updated" };
		int[] to = { R.id.bookmark_name, R.id.bookmark_newspaper_name, R.id.bookmark_date };

		// The adapter starts without a cursor and gets one in onLoadFinished. Columns map to view
		// ids by position: bookmark_name, name and date_updated go to the name, newspaper name and
		// date views.
		mAdapter = new SimpleCursorAdapter(this, R.layout.bookmark_item, null, columns, to, 0);

		final ListView listView = (ListView) findViewById(R.id.bookmark_listview);

		// The binder handles only the date view and returns false for the rest, so those columns
		// keep the adapter's default text binding.
		mAdapter.setViewBinder(new CustomViewBinder());
		listView.setAdapter(mAdapter);

		listView.setEmptyView(findViewById(android.R.id.empty));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor cursor = (Cursor )parent.getItemAtPosition(position);

				// When the extra is present, the tapped row is turned into a Newspaper and opened
				// directly, and this activity closes instead of returning a result.
				if (getIntent().getBooleanExtra("fromChromeCustomTabs", false)) {
					Newspaper newspaper = BookmarkDb.cursorToNewspaper(cursor);

					CustomTabActivityHelper.startCustomTab(BookmarkListActivity.this, true, newspaper, false, true, false);
					finish();
				} else {
					Intent intent = new Intent();
					// Both extras are read from the cursor row, so the query must include the _id
					// and url columns.
					intent.putExtra("id", cursor.getLong(cursor.getColumnIndex("_id")));
					intent.putExtra("url", cursor.getString(cursor.getColumnIndex("url")));

					setResult(2, intent);
					finish();
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);

				bookmarkDialog(cursor.getLong(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("bookmark_name")));

				return true;
			}
		});
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The null projection returns every column, which covers those the adapter and click
		// handlers read. Sorting by date_updated DESC puts the newest bookmark first.
		CursorLoader loader = new CursorLoader(this, MyContentProvider.CONTENT_URI_BOOKMARKS, null, null, null, "date_updated DESC");

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow behaves like back, and the item still falls through to the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			default: break;
		}

		return super.onOptionsItemSelected(item);
	}

	private class CustomViewBinder implements SimpleCursorAdapter.ViewBinder {

		/**
		 * Stored values are parsed with the full pattern and shown with the short one, so
		 * yyyy-MM-dd HH:mm:ss text becomes dd MMM, HH:mm. Locale.US keeps month names and digits
		 * fixed.
		 */
		DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		DateFormat dateTimeShortFormat = new SimpleDateFormat("dd MMM, HH:mm", Locale.US);

		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			boolean dated = false;

			if (view.getId() == R.id.bookmark_date) {
				dated = true;

				TextView tv = (TextView) view;

				// The stored value is parsed as UTC. The display format keeps its default zone, so
				// the shown time is the device's local time.
				dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				String dateTime = cursor.getString(cursor.getColumnIndex("date_updated"));

				try {
					Date newsDate = dateTimeFormat.parse(dateTime);

					tv.setText(dateTimeShortFormat.format(newsDate));
				} catch (ParseException e1) {
					tv.setText(dateTime);
				}
			}

			// Returning true tells the adapter this view is bound, which is true only for the date
			// view.
			return dated;
		}
	}
}
