/*
 * Checks that the first start takes its country from the default Locale, or opens a dialog when
 * the country is not in the table. Its static helpers are shared with the other tests: start
 * builds a visible NewspaperActivity and waits until the all-newspapers list has rows. await polls
 * a condition while running the main looper, and allList, row and rowName read that list.
 */
package se.welriro;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;
import java.util.function.BooleanSupplier;

import se.welriro.handler.PreferenceHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first start takes the phone's country, or asks for one.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Captured when JUnit creates the instance, once per test, so restoreLocale puts back the
	 * default that each test overrides.
	 */
	private final Locale mLocale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(mLocale);
	}

	static NewspaperActivity start() {
		final NewspaperActivity activity = Robolectric.buildActivity(NewspaperActivity.class).setup().visible().get();
		// Returns only once the list has at least one laid-out child, or fails after await's time
		// runs out.
		await(() -> allList(activity).getChildCount() > 0);
		return activity;
	}

	// lists load and filter on threads of their own
	static void await(final BooleanSupplier condition) {
		// 200 tries with a 10 ms sleep between them give the worker threads about two seconds of
		// wall time, plus the time spent idling, before the test fails.
		for (int i = 0; i < 200; i++) {
			// Idling delivers main-thread work that the worker threads posted back; the condition
			// is checked after it, so results that have arrived are seen at once.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Rethrown unchecked so that callers need no throws clause.
				throw new RuntimeException(e);
			}
		}
		fail("condition not met");
	}


	static RecyclerView allList(final NewspaperActivity activity) {
		for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof NewspaperFragment) {
				// Needs the fragment's view to exist; a fragment without a view gives a
				// NullPointerException here.
				return (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
			}
		}
		return null;
	}

	static View row(final RecyclerView list, final int position) {
		// A view holder exists for a position only after that row is bound and laid out, so this
		// waits for it before reading.
		await(() -> list.findViewHolderForAdapterPosition(position) != null);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	static String rowName(final RecyclerView list, final int position) {
		View row = row(list, position);
		return ((TextView) row.findViewById(R.id.title_one_row)).getText().toString()
				+ ((TextView) row.findViewById(R.id.title_two_rows)).getText();
	}

	@Test
	public void firstStartTakesThePhonesCountryAndListsItsPapers() {
		// The Finnish locale is expected to give the title Finland, three newspapers and an empty
		// favorites tab.
		Locale.setDefault(new Locale("fi", "FI"));
		NewspaperActivity activity = start();

		assertEquals("Finland", activity.getSupportActionBar().getTitle());
		TabLayout tabs = (TabLayout) activity.findViewById(R.id.sliding_tabs);
		assertEquals("ALL (3)", tabs.getTabAt(0).getText().toString());
		assertEquals("FAVORITES (0)", tabs.getTabAt(1).getText().toString());
		RecyclerView list = allList(activity);
		assertEquals(3, list.getAdapter().getItemCount());
		assertEquals("Helsingin Sanomat", rowName(list, 0));
	}

	@Test
	public void firstStartAsksForACountryTheTableLacks() {
		// A locale whose country the table lacks leaves no country stored, and the start shows the
		// country-not-set dialog instead.
		Locale.setDefault(new Locale("xx", "ZZ"));
		NewspaperActivity activity = start();

		assertFalse(PreferenceHandler.isCountryInPrefSet(null, activity));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(activity.getString(R.string.country_not_set_title), shadowOf(dialog).getTitle().toString());
	}
}
