/*
 * Drives the main newspaper screen under Robolectric. It covers searching the list, the long-press
 * menus on papers and favourites, sorting and deleting favourites, adding and editing an own
 * paper, the country and favourite-country pickers, and the US state filter. Background tasks run
 * inline, and changes are read both from the screen and from the databases. Counts that fill in
 * after a change are polled with StartTest.await rather than read once. The expected counts, such
 * as seven US papers, three Swedish papers and five countries under continent index 3, Europe, are
 * fixed by the data the tests start with.
 */
package se.welriro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import se.welriro.data.Country;
import se.welriro.data.Newspaper;
import se.welriro.database.CountryDb;
import se.welriro.database.NewspaperDb;
import se.welriro.database.NewspaperFavoriteDb;
import se.welriro.handler.PreferenceHandler;
import se.welriro.itemtouchhelper.SimpleItemTouchHelperCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search, long press, favourites, own papers, countries and US states.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Replaces the executor that AsyncTask work runs on with one that runs each task on the
	 * calling thread, so work triggered by a click is done before the next line.
	 */
	@Before
	public void runTasksAtOnce() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Runs what is posted to the main looper, such as the effects of dialog clicks and list
	 * updates.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Stores the country before starting, so the screen opens on it.
	 */
	private static NewspaperActivity start(final String country) {
		PreferenceHandler.setCountryInPref(null, country, RuntimeEnvironment.getApplication());
		return StartTest.start();
	}

	/**
	 * Finds the favourites fragment among those attached and returns its list, or null if no such
	 * fragment is attached.
	 */
	private static RecyclerView favoriteList(final NewspaperActivity activity) {
		for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof NewspaperFavoriteFragment) {
				return (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
			}
		}
		return null;
	}

	/**
	 * Long-presses a row and taps the menu item whose text matches. Matching by text keeps the
	 * test independent of menu order, and a missing item fails the test with its name.
	 */
	private static void longPress(final RecyclerView list, final int position, final String item) {
		StartTest.row(list, position).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].toString().equals(item)) {
				shadowOf(dialog).clickOnItem(i);
				idle();
				return;
			}
		}
		fail(item + " not offered");
	}

	/**
	 * Favourite names in the order the database returns them, which the tests treat as the stored
	 * order.
	 */
	private static List<String> favoriteNames(final NewspaperActivity activity) {
		List<String> names = new java.util.ArrayList<>();
		for (Newspaper newspaper : NewspaperFavoriteDb.getAllNewspapers(activity)) {
			names.add(newspaper.getName());
		}
		return names;
	}

	@Test
	public void searchNarrowsTheListByNameAndClearingRestoresIt() {
		NewspaperActivity activity = start("US");
		RecyclerView list = StartTest.allList(activity);
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();

		// The lowercase query york matches names containing York, so matching ignores case: two of
		// the seven US papers remain.
		search.setQuery("york", false);
		// Filtering updates the adapter later, so the count is polled.
		StartTest.await(() -> list.getAdapter().getItemCount() == 2);
		search.setQuery("", false);
		// An empty query brings back all seven papers.
		StartTest.await(() -> list.getAdapter().getItemCount() == 7);
	}

	@Test
	public void longPressAddsToFavoritesOnceOrReportsBroken() {
		NewspaperActivity activity = start("SE");
		RecyclerView list = StartTest.allList(activity);
		String name = StartTest.rowName(list, 0);

		// The first add shows a toast with the name followed by added_to_favorites.
		longPress(list, 0, activity.getString(R.string.add_to_favorites));
		assertEquals(name + " " + activity.getString(R.string.added_to_favorites), ShadowToast.getTextOfLatestToast());
		// A second add of the same paper shows already_exist and leaves one favourite.
		longPress(list, 0, activity.getString(R.string.add_to_favorites));
		assertEquals(name + " " + activity.getString(R.string.already_exist), ShadowToast.getTextOfLatestToast());
		assertEquals(1, favoriteNames(activity).size());

		longPress(list, 0, activity.getString(R.string.report_broken));
		// Report broken starts an ACTION_SENDTO mail intent.
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// For a mailto address, the scheme-specific part is the address alone.
		assertEquals(activity.getString(R.string.feedback_mail_address), mail.getData().getSchemeSpecificPart());
	}

	@Test
	public void favoritesOpenDeleteAndKeepASortedOrder() {
		NewspaperActivity activity = start("SE");
		// Copies every Swedish paper into favourites, three in all.
		for (Newspaper newspaper : NewspaperDb.getAllNewspapers(activity, "SE", null, null)) {
			NewspaperFavoriteDb.createNewspaper(activity, newspaper);
		}
		// Restarts so the favourites list loads the copied rows.
		activity = StartTest.start();
		RecyclerView favorites = favoriteList(activity);
		StartTest.await(() -> favorites.getAdapter().getItemCount() == 3);
		// Rows follow the stored order.
		assertEquals(favoriteNames(activity).get(0), StartTest.rowName(favorites, 0));

		// In-app browser, so the click starts WebViewActivity with the favourite flag set.
		PreferenceHandler.setBrowser(null, activity, "0");
		StartTest.row(favorites, 1).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertTrue(opened.getBooleanExtra("favorite", false));
		assertEquals(favoriteNames(activity).get(1), ((Newspaper) opened.getSerializableExtra("newspaper")).getName());

		// sort mode from the menu: the handles show, a drag moves the first paper last
		activity.getSupportFragmentManager().getFragments().get(1).onOptionsItemSelected(
				((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.sort_favorites));
		idle();
		// Sort mode runs as an action mode held in mActionMode, and each row shows its drag
		// handle.
		assertNotNull(activity.mActionMode);
		assertEquals(View.VISIBLE, StartTest.row(favorites, 0).findViewById(R.id.drag).getVisibility());
		List<String> before = favoriteNames(activity);
		// The callback is driven directly, acting on the adapter as a real drag would.
		SimpleItemTouchHelperCallback drag = new SimpleItemTouchHelperCallback(
				(se.welriro.itemtouchhelper.ItemTouchHelperAdapter) favorites.getAdapter());
		// Two moves take the first paper to the end. With a, b, c, moving 0 to 1 gives b, a, c,
		// and moving 1 to 2 gives b, c, a.
		drag.onMove(favorites, favorites.findViewHolderForAdapterPosition(0), favorites.findViewHolderForAdapterPosition(1));
		idle();
		drag.onMove(favorites, favorites.findViewHolderForAdapterPosition(1), favorites.findViewHolderForAdapterPosition(2));
		// Ending sort mode clears mActionMode; the stored order is then the moved one.
		activity.mActionMode.finish();
		idle();
		assertNull(activity.mActionMode);
		assertEquals(java.util.Arrays.asList(before.get(1), before.get(2), before.get(0)), favoriteNames(activity));

		// Delete removes the paper both from the list and from the database.
		longPress(favorites, 0, activity.getString(R.string.delete));
		StartTest.await(() -> favorites.getAdapter().getItemCount() == 2);
		assertEquals(2, favoriteNames(activity).size());
	}

	@Test
	public void anOwnNewspaperIsAddedWithItsCountryAndEditedLater() {
		NewspaperActivity activity = start("SE");
		activity.addLink(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.name_edit)).setText("My paper");
		((EditText) dialog.findViewById(R.id.link_edit)).setText("www.mypaper.fi");
		((EditText) dialog.findViewById(R.id.link_non_mobile_edit)).setText("https://desktop.mypaper.fi");
		// The country field starts with the current country, Sweden.
		assertEquals("Sweden", ((TextView) dialog.findViewById(R.id.link_country_view)).getText().toString());

		// tap the country: no continent saved yet, so the first one is shown
		dialog.findViewById(R.id.country_text_view).performClick();
		Dialog countries = ShadowDialog.getLatestDialog();
		((Spinner) countries.findViewById(R.id.spinnerContinent)).setSelection(3);
		ListView countryList = (ListView) countries.findViewById(R.id.dialogList);
		// This continent lists five countries; Finland's index is found by its code rather than
		// assumed.
		StartTest.await(() -> countryList.getAdapter().getCount() == 5);
		shadowOf(countryList).populateItems();
		int finland = -1;
		for (int i = 0; i < countryList.getAdapter().getCount(); i++) {
			if (((Country) countryList.getAdapter().getItem(i)).getCode().equals("FI")) {
				finland = i;
			}
		}
		shadowOf(countryList).performItemClick(finland);
		// Picking a country updates the field in the still-open add dialog.
		assertEquals("Finland", ((TextView) dialog.findViewById(R.id.link_country_view)).getText().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Newspaper own = NewspaperFavoriteDb.getAllNewspapers(activity).get(0);
		assertEquals("My paper", own.getName());
		assertEquals("http://www.mypaper.fi", own.getUrl());
		assertEquals("https://desktop.mypaper.fi", own.getUrlNonMobile());
		// The own paper keeps the picked country code, not the screen's country.
		assertEquals("FI", own.getCountry());

		// an own entry offers edit
		RecyclerView favorites = favoriteList(activity);
		StartTest.await(() -> favorites.getAdapter().getItemCount() == 1);
		// An own paper's long-press menu offers edit, which reopens the dialog filled with the
		// paper's values.
		longPress(favorites, 0, activity.getString(R.string.edit_newspaper));
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("My paper", ((EditText) edit.findViewById(R.id.name_edit)).getText().toString());
		((EditText) edit.findViewById(R.id.name_edit)).setText("My own paper");
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The first stored favourite now carries the new name.
		assertEquals("My own paper", NewspaperFavoriteDb.getAllNewspapers(activity).get(0).getName());
	}

	@Test
	public void aCopiedFavoriteOffersNoEdit() {
		NewspaperActivity activity = start("SE");
		// This favourite is copied from the stock list rather than typed in.
		NewspaperFavoriteDb.createNewspaper(activity, NewspaperDb.getAllNewspapers(activity, "SE", null, null).get(0));
		activity = StartTest.start();
		RecyclerView favorites = favoriteList(activity);
		StartTest.await(() -> favorites.getAdapter().getItemCount() == 1);
		StartTest.row(favorites, 0).performLongClick();
		CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		// Its menu has two entries and the second is sort, so edit is not offered.
		assertEquals(2, items.length);
		assertEquals(activity.getString(R.string.sort), items[1].toString());
	}

	/**
	 * Taps a button that opens a country dialog and returns that dialog.
	 */
	private static Dialog openCountries(final NewspaperActivity activity, final int button) {
		activity.findViewById(button).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void aCountryPickedChangesTheListTitleAndStateButton() {
		NewspaperActivity activity = start("US");
		View stateButton = activity.findViewById(R.id.fab_list_state);
		// For the US, the state button is part of the layout.
		assertNotNull(stateButton.getParent());
		Dialog dialog = openCountries(activity, R.id.fab_list_countries);
		((Spinner) dialog.findViewById(R.id.spinnerContinent)).setSelection(3);
		ListView list = (ListView) dialog.findViewById(R.id.dialogList);
		StartTest.await(() -> list.getAdapter().getCount() == 5);
		// The counter text is expected to read 5 of 17, five being the countries listed.
		assertEquals("5 of 17", ((TextView) dialog.findViewById(R.id.countryCount)).getText().toString());
		// Choosing a continent saves its name, Europe here, in the default preferences.
		assertEquals("Europe", android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getString("savedContinent", ""));

		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		idle();
		Country country = (Country) list.getAdapter().getItem(0);
		// The picked country's name becomes the title, and the state subtitle is cleared.
		assertEquals(country.getName(), activity.getSupportActionBar().getTitle());
		assertNull(activity.getSupportActionBar().getSubtitle());
		// The first paper in the list now belongs to the picked country.
		assertEquals(country.getCode(), NewspaperDb.cursorToNewspaper(
				((se.welriro.adapter.NewspaperCursorAdapter) StartTest.allList(activity).getAdapter()).getItem(0)).getCountry());
		// Outside the US, the state button is removed from its parent.
		assertNull(stateButton.getParent());
	}

	@Test
	public void favoriteCountriesAreAddedAndRemovedByLongPress() {
		NewspaperActivity activity = start("US");
		Dialog favorites = openCountries(activity, R.id.fab_list_favorite_countries);
		TextView empty = (TextView) favorites.findViewById(R.id.emptyFavoriteList);
		// With no favourite countries, the empty message shows.
		StartTest.await(() -> empty.getVisibility() == View.VISIBLE);

		Dialog all = openCountries(activity, R.id.fab_list_countries);
		((Spinner) all.findViewById(R.id.spinnerContinent)).setSelection(3);
		ListView list = (ListView) all.findViewById(R.id.dialogList);
		StartTest.await(() -> list.getAdapter().getCount() == 5);
		shadowOf(list).populateItems();
		// A long press and then a confirm mark the country as a favourite in the database.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Country country = (Country) list.getAdapter().getItem(0);
		assertTrue(CountryDb.getCountry(activity, country.getCode()).isFavorite());

		favorites = openCountries(activity, R.id.fab_list_favorite_countries);
		ListView favoriteList = (ListView) favorites.findViewById(R.id.dialogList);
		// The favourites dialog now lists the one country.
		StartTest.await(() -> favoriteList.getAdapter().getCount() == 1);
		shadowOf(favoriteList).populateItems();
		favoriteList.getOnItemLongClickListener().onItemLongClick(favoriteList, favoriteList.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TextView nowEmpty = (TextView) favorites.findViewById(R.id.emptyFavoriteList);
		// Removing it empties the list and brings back the empty message; both are polled because
		// the update comes later.
		StartTest.await(() -> favoriteList.getAdapter().getCount() == 0 && nowEmpty.getVisibility() == View.VISIBLE);
		assertFalse(CountryDb.getCountry(activity, country.getCode()).isFavorite());
	}

	/**
	 * Taps the state button and picks a state by its position in us_state_array, so callers name
	 * the state rather than an index.
	 */
	private static void pickState(final NewspaperActivity activity, final String state) {
		activity.findViewById(R.id.fab_list_state).performClick();
		List<String> names = java.util.Arrays.asList(activity.getResources().getStringArray(R.array.us_state_array));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(names.indexOf(state));
		idle();
	}

	@Test
	public void aUSStateNarrowsTheList() {
		NewspaperActivity activity = start("US");
		RecyclerView list = StartTest.allList(activity);
		pickState(activity, "New York");
		// The picked state becomes the subtitle.
		assertEquals("New York", activity.getSupportActionBar().getSubtitle());
		// One New York paper remains in the list.
		StartTest.await(() -> list.getAdapter().getItemCount() == 1);
		assertEquals("New York Post", StartTest.rowName(list, 0));

		// Top newspapers widens the list to three papers, led by The New York Times.
		pickState(activity, "Top newspapers");
		StartTest.await(() -> list.getAdapter().getItemCount() == 3);
		assertEquals("The New York Times", StartTest.rowName(list, 0));

		// the state filter is for the US alone
		PreferenceHandler.saveCountryCode(null, "SE", activity);
		// With Sweden saved, picking New York still shows the three Swedish papers, led by
		// Aftonbladet.
		pickState(activity, "New York");
		StartTest.await(() -> list.getAdapter().getItemCount() == 3 && StartTest.rowName(list, 0).equals("Aftonbladet"));
	}
}
