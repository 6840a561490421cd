/*
 * Shows the user's favorite newspapers in a RecyclerView and lets each one be deleted, edited or
 * reordered. A cursor loader on the favorites URI serves only as a change signal. Each load result
 * starts a background task that reads the full list through NewspaperFavoriteDb, hands it to the
 * adapter, and then updates the host's favorite count and tab title. Sorting runs in a support
 * action mode, which locks the drawer, disables the swipe layout and makes item clicks do nothing;
 * ending the mode asks the adapter to persist the order. The fragment casts its host to
 * NewspaperActivity and reads and writes its mActionMode, mDrawerLayout and mSwipeLayout fields
 * directly.
 */
package se.welriro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.welriro.adapter.NewspaperFavoriteAdapter;
import se.welriro.data.Newspaper;
import se.welriro.database.MyContentProvider;
import se.welriro.database.NewspaperFavoriteDb;
import se.welriro.handler.PreferenceHandler;
import se.welriro.itemtouchhelper.OnStartDragListener;
import se.welriro.itemtouchhelper.SimpleItemTouchHelperCallback;
import se.welriro.theme.ThemeUtils;

public class NewspaperFavoriteFragment extends AbstractNewspaperFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		NewspaperFavoriteAdapter.ItemClickListener, OnStartDragListener {

	/**
	 * Loader id checked in onCreateLoader and reused by restart().
	 */
	public static final int URL_LOADER = 1;

	private RecyclerView mRecyclerView;
	private NewspaperFavoriteAdapter mNewspaperAdapter;
	private ItemTouchHelper mItemTouchHelper;

	/**
	 * Reads favorites off the UI thread; onPostExecute then applies the list on the UI thread.
	 */
	private class GetNewspaperFavoritesTask extends AsyncTask<String, Void, ArrayList<Newspaper>> {
		@Override
		protected ArrayList<Newspaper> doInBackground(String... url) {
			// The list comes straight from the database, not from the loader's cursor.
			return NewspaperFavoriteDb.getAllNewspapers(getActivity());
		}

		@Override
		protected void onPostExecute(ArrayList<Newspaper> result) {
			super.onPostExecute(result);

			mNewspaperAdapter.setListContent(result);

			// Any exception here, such as a null activity after detach or a host of another type,
			// is swallowed. The adapter already holds the new list, but the count and tab title
			// may then be stale.
			try {
				((NewspaperActivity) getActivity()).mFavoriteCount = mNewspaperAdapter.getItemCount();
				((NewspaperActivity) getActivity()).updateTabTitle();
			} catch (Exception e) {
				// Failures while updating the activity are ignored
			}
		}
	}

	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// setStatusBarColor exists only from Lollipop, so older devices keep their status bar
			// color.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), ThemeUtils.primaryColorDark));
			}

			((NewspaperActivity) getActivity()).mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

			// Returning true lets the action mode start.
			return true;
		}

		// Called each time the action mode is shown. Always called after onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			((NewspaperActivity) getActivity()).mSwipeLayout.setEnabled(false);

			// Here you can perform updates to the CAB due to
			// an invalidate() request
			mode.setTitle(R.string.sort_newspapers);
			mode.setSubtitle(R.string.drag_by_the_handle);

			// Returning false reports that the menu was not changed; only the title and subtitle
			// are set.
			return false;
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// As we only need the done-button we just finish the mode at this point
			mode.finish();
			// Any action item, including the done button, ends the mode and so triggers
			// onDestroyActionMode.
			return true;
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			((NewspaperActivity) getActivity()).mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

			((NewspaperActivity) getActivity()).mActionMode = null;
			// The order is saved when the mode ends, whether it ends through done or through back.
			mNewspaperAdapter.persistChanges();
		}
	};

	static NewspaperFavoriteFragment newInstance() {
		NewspaperFavoriteFragment fragment = new NewspaperFavoriteFragment();

		return fragment;
	}

	/**
	 * Newspapers with an org id get Delete and Sort, and the rest get Delete, Edit and Sort. The
	 * click handler matches which against indexOf of each label, so shifted positions still
	 * resolve. With an org id, which 1 equals indexOf(Sort) = 1, while indexOf(Edit) is -1 and
	 * never matches.
	 */
	private void longClickAction(final Newspaper newspaper) {
		final List<String> itemList = new ArrayList<>();

		if (newspaper.getOrgId() != null) {
			itemList.add(getActivity().getString(R.string.delete));
			itemList.add(getActivity().getString(R.string.sort));
		}
		else {
			itemList.add(getActivity().getString(R.string.delete));
			itemList.add(getActivity().getString(R.string.edit_newspaper));
			itemList.add(getActivity().getString(R.string.sort));
		}

		CharSequence[] items = itemList.toArray(new CharSequence[itemList.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(newspaper.getName())
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The 'which' argument contains the index position
						// of the selected item
						if (which == itemList.indexOf(getString(R.string.delete))) {
							// The favorite is deleted by appending its id to the favorites URI.
							Uri uri = Uri.withAppendedPath(MyContentProvider.CONTENT_URI_FAVORITES, String.valueOf(newspaper.getId()));
							getActivity().getContentResolver().delete(uri, null, null);

							Toast.makeText(getActivity(), newspaper.getName() + " " + getActivity().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
						}
						else if (which == itemList.indexOf(getString(R.string.edit_newspaper))) {
							if (newspaper.getOrgId() != null) {
								Toast.makeText(getActivity(), R.string.only_added, Toast.LENGTH_SHORT).show();
							}
							else {
								((NewspaperActivity) getActivity()).addLink(newspaper);
							}
						}
						else if (which == itemList.indexOf(getString(R.string.sort))) {
							// Sort from the dialog enters the same mode as the options menu item.
							startActionMode();
						}
					}
				});

		builder.create().show();
	}

	/**
	 * The mode is stored on the activity, which is how onClick and onLongClick tell that sorting
	 * is active; notifyDataSetChanged then rebinds every row.
	 */
	private void startActionMode() {
		((NewspaperActivity) getActivity()).mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mActionModeCallback);
		mNewspaperAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// These are two parallel arrays, state values and display names, passed to the adapter
		// with the state saved in preferences.
		List<String> us_states = Arrays.asList(getActivity().getResources().getStringArray(R.array.us_state_array_values));
		List<String> us_states_names = Arrays.asList(getActivity().getResources().getStringArray(R.array.us_state_array));
		
		mNewspaperAdapter = new NewspaperFavoriteAdapter(getActivity(), this, us_states_names, us_states, 
				PreferenceHandler.getUSStateFromPref(null, getActivity()));

		// mRecyclerView is set in onCreateView, which must run before this method.
		final RecyclerView recyclerView = (RecyclerView) mRecyclerView;
		recyclerView.setAdapter(mNewspaperAdapter);

		mNewspaperAdapter.setClickListener(this);

		// Drag and swipe gestures go through the adapter; onStartDrag forwards drags started from
		// a row.
		ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mNewspaperAdapter);
		mItemTouchHelper = new ItemTouchHelper(callback);
		mItemTouchHelper.attachToRecyclerView(recyclerView);

		// The loader starts last because its results are written into mNewspaperAdapter, which
		// must already exist.
		getLoaderManager().initLoader(URL_LOADER, null, this);
	}

	@Override
	public void onClick(View view, int position) {
		// Taps are ignored while the sort mode is active.
		if (((NewspaperActivity) getActivity()).mActionMode == null) {
			Newspaper newspaper = mNewspaperAdapter.getItem(position);

			mCallbacks.onItemSelected(newspaper, true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this the fragment wouldn't receive the sort_favorites menu item.
		setHasOptionsMenu(true);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if (id == URL_LOADER) {
			// The ordering has no effect on the shown list, because the cursor is never read.
			return new CursorLoader(getActivity(), MyContentProvider.CONTENT_URI_FAVORITES, null, null, null, "sort_id");
		}

		// Any other id gets no loader.
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.newspaper_fragment, container, false);

		mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);

		return rootView;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The cursor is ignored, so every load result triggers a full reload from the database.
		new GetNewspaperFavoritesTask().execute();
	}

	/**
	 * The fragment keeps no reference to the cursor, so there is nothing to release here.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	@Override
	public void onLongClick(View view, int position) {
		// Long presses are ignored while sorting, so the option dialog can't open over the action
		// mode.
		if (((NewspaperActivity) getActivity()).mActionMode == null) {
			longClickAction(mNewspaperAdapter.getItem(position));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The options menu starts the same sort mode as the long-press dialog.
			case R.id.sort_favorites:
				startActionMode();
				break;
			default:
				break;
		}

		// The call falls through to the superclass in every case.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		// Called through OnStartDragListener so the touch helper begins dragging that row.
		mItemTouchHelper.startDrag(viewHolder);
	}

	/**
	 * restartLoader drops the current loader and queries again, and the new result reloads the
	 * list through onLoadFinished.
	 */
	public void restart() {
		getLoaderManager().restartLoader(URL_LOADER, null, this);
	}
}
