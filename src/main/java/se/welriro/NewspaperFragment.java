/*
 * Lists the newspapers for the country stored in preferences, and for the US also the stored
 * state, in a RecyclerView. It loads them from the content provider through a single CursorLoader.
 * Text typed in the search view is kept in mCursorFilter, and each change restarts the loader,
 * which rebuilds its selection from the preferences and that filter. A tap passes the row as a
 * Newspaper to the host callbacks. A long press offers to add the newspaper to favorites or to
 * email a report that it is broken. The hosting activity is cast to NewspaperActivity to reach its
 * flags, count and tab title, so it must be that class.
 */
package se.welriro;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.welriro.adapter.NewspaperCursorAdapter;
import se.welriro.data.Newspaper;
import se.welriro.database.MyContentProvider;
import se.welriro.database.NewspaperDb;
import se.welriro.database.NewspaperFavoriteDb;
import se.welriro.handler.PreferenceHandler;

public class NewspaperFragment extends AbstractNewspaperFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        SearchView.OnQueryTextListener, NewspaperCursorAdapter.ItemClickListener {
    /**
     * Id of the only loader this fragment runs; onCreateLoader returns null for any other id.
     */
    public static final int URL_LOADER = 0;

    /**
     * Name substring from the search view, or null when the field is empty; it is written to the
     * saved instance state.
     */
    String mCursorFilter = null;

    private static final String ID_CURSOR_FILTER = "CursorFilter";

    private NewspaperCursorAdapter mNewspaperAdapter;
    private RecyclerView mRecyclerView;

    private SearchView mSearchView;

    /**
     * The position of each label in params decides the action: index 0 adds to favorites and index
     * 1 sends a report.
     */
    private void addToFavoriteDialog(final Newspaper newspaper) {
        final CharSequence[] params = new CharSequence[]{getActivity().getString(R.string.add_to_favorites),
                getActivity().getString(R.string.report_broken)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(newspaper.getName())
                .setItems(params, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            addNewspaperToFavorite(newspaper);
                        } else if (which == 1) {
                            reportBroken(newspaper);
                        }
                    }
                });
        builder.create().show();
    }

    static NewspaperFragment newInstance() {
        return new NewspaperFragment();
    }

    private void reportBroken(final Newspaper newspaper) {
        // A SENDTO intent with a mailto URI matches only email apps; the body carries the
        // newspaper's name, country and id, one per line.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", getActivity().getString(R.string.feedback_mail_address), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getString(R.string.report_broken_subject));
        intent.putExtra(Intent.EXTRA_TEXT, getActivity().getString(R.string.name) + ": " +
                newspaper.getName() + " \n" +
                getActivity().getString(R.string.country) + ": " +
                newspaper.getCountry() + " \n" +
                getActivity().getString(R.string.id) + ": " +
                newspaper.getId() + "\n\n");
        try {
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), R.string.there_are_no_email_clients_installed, Toast.LENGTH_SHORT).show();
        }
    }

    public void addNewspaperToFavorite(final Newspaper newspaper) {
        // Looks up favorites by org_id equal to the newspaper id, so the same newspaper is never
        // stored twice; if the query returns a null cursor, nothing is inserted and no toast
        // appears.
        Cursor cursor = getActivity().getContentResolver().query(MyContentProvider.CONTENT_URI_FAVORITES, null,
                "org_id = ?", new String[]{String.valueOf(newspaper.getId())}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Toast.makeText(getActivity(), newspaper.getName() + " " + getActivity().getString(R.string.already_exist), Toast.LENGTH_SHORT).show();
            } else {
                NewspaperFavoriteDb.createNewspaper(getActivity(), newspaper);
                Toast.makeText(getActivity(), newspaper.getName() + " " + getActivity().getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();
            }
            cursor.close();
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only on a fresh start, not on recreation, is the refresh flag reset and a start sync
        // considered. If the activity set mShowFlagsChanged, the flag is consumed and that one
        // sync is skipped.
        if (savedInstanceState == null) {
            // Set refresh status to false
            PreferenceHandler.setRefreshInPref(null, getActivity(), false);
            if (((NewspaperActivity)getActivity()).mShowFlagsChanged) {
                ((NewspaperActivity)getActivity()).mShowFlagsChanged = false;
            } else {
                mCallbacks.syncAtStart();
            }
        }

        // US state names and values for the adapter
        List<String> usStateValues = Arrays.asList(getActivity().getResources().getStringArray(R.array.us_state_array_values));
        List<String> usStateNames = Arrays.asList(getActivity().getResources().getStringArray(R.array.us_state_array));
        // The adapter starts with a null cursor; rows arrive later in onLoadFinished.
        mNewspaperAdapter = new NewspaperCursorAdapter(getActivity(), null, usStateNames, usStateValues, PreferenceHandler.getUSStateFromPref(null, getActivity()));
        // mRecyclerView comes from onCreateView, which runs before this method.
        mRecyclerView.setAdapter(mNewspaperAdapter);
        mNewspaperAdapter.setClickListener(this);
        if (savedInstanceState != null) {
            mCursorFilter = savedInstanceState.getString(ID_CURSOR_FILTER);
        }
        // If no filter was restored, initLoader reuses an existing loader. Otherwise the filter is
        // cleared and the loader restarted. For example, a restored "post" becomes null, so the
        // new query has no name clause.
        if (mCursorFilter == null) {
            getLoaderManager().initLoader(URL_LOADER, null, this);
        } else {
            mCursorFilter = null;
            getLoaderManager().restartLoader(URL_LOADER, null, this);
        }
    }

    @Override
    public void onClick(View view, int position) {
        // The adapter supplies the cursor for the clicked position, and cursorToNewspaper turns
        // that row into a Newspaper.
        Cursor selectedRow = mNewspaperAdapter.getItem(position);
        Newspaper selectedNewspaper = NewspaperDb.cursorToNewspaper(selectedRow);
        mCallbacks.onItemSelected(selectedNewspaper, false);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for the fragment and the search view
        // never gets its listener.
        setHasOptionsMenu(true);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        if (id == URL_LOADER) {
            SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String countryPref = PreferenceHandler.getCountryFromPref(mSharedPref, getActivity());
            String usStatePref = PreferenceHandler.getUSStateFromPref(mSharedPref, getActivity());
            // The country clause is always present; the state and name clauses are appended, and
            // their arguments are added to ws in the same order as their placeholders.
            String whereClause = "country = ?";
            ArrayList<String> ws = new ArrayList<>();
            ws.add(countryPref);

            // The state clause is added only for country "US" with a non-empty state other than
            // "All" (any case). For example, state "CA" adds "AND state LIKE ?" with argument
            // "%CA%".
            if (countryPref.equals("US") && usStatePref != null && usStatePref.length() > 0 && !usStatePref.equalsIgnoreCase("All")) {
                whereClause += " AND state LIKE ?";
                ws.add("%" + usStatePref + "%");
            }

            // With country "SE" and filter "times", the selection is "country = ? AND name like ?"
            // with arguments ["SE", "%times%"].
            if (mCursorFilter != null && mCursorFilter.length() > 0) {
                whereClause = whereClause + " AND name like ?";
                ws.add("%" + mCursorFilter + "%");
            }

            String[] whereArgs = ws.toArray(new String[ws.size()]);

            // Create the CursorLoader using the query Uri
            return new CursorLoader(
                    getActivity(),               // Context
                    MyContentProvider.CONTENT_URI,     // URI representing the table/resource to be queried
                    null,                   // Projection - the list of columns to return. Null means "all"
                    whereClause,            // Selection criteria
                    whereArgs,                   // Selection arguments
                    "name" // Sort order
            );
        }
        // An invalid id was passed in
        return null;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

        // Skipped when the fragment is detached, because getActivity() would be null. The search
        // item is only looked up here, so it must already be in the menu.
        if (isAdded()) {
            MenuItem searchItem = menu.findItem(R.id.action_search);
            mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            mSearchView.setQueryHint(getActivity().getResources().getString(R.string.search_for_newspapers));
            mSearchView.setIconifiedByDefault(true);
            mSearchView.setOnQueryTextListener(this);
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.newspaper_fragment, container, false);

        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return v;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        // After the new cursor is in place, its row count is stored on the activity, and the tab
        // title is refreshed to show it.
        mNewspaperAdapter.swapCursor(data);
        ((NewspaperActivity)getActivity()).mNewspaperCount = mNewspaperAdapter.getItemCount();
        ((NewspaperActivity)getActivity()).updateTabTitle();
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // Drops the adapter's cursor so it no longer reads from one the loader is releasing.
        mNewspaperAdapter.swapCursor(null);
    }

    @Override
    public void onLongClick(View view, int position) {
        Cursor selectedRow = mNewspaperAdapter.getItem(position);
        Newspaper selectedNewspaper = NewspaperDb.cursorToNewspaper(selectedRow);
        addToFavoriteDialog(selectedNewspaper);
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        // Called when the action bar search text has changed.  Update the search filter, and restart the loader to do a new query with this filter.
        mCursorFilter = (!TextUtils.isEmpty(newText)) ? newText : null;
        getLoaderManager().restartLoader(URL_LOADER, null, this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
        }

        // Returning false leaves the submit to the SearchView's default handling; this method only
        // hides the keyboard.
        return false;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onActivityCreated can read it back after recreation.
        outState.putString(ID_CURSOR_FILTER, mCursorFilter);
    }

    /**
     * Requeries with the current preferences and filter. It does nothing while the fragment is not
     * attached, since getLoaderManager needs an activity.
     */
    public void restart() {
        if (isAdded()) {
            getLoaderManager().restartLoader(URL_LOADER, null, NewspaperFragment.this);
        }
    }
}
