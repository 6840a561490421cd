/*
 * Drives the settings screens under Robolectric and checks what each setting changes on the main
 * newspaper screen. The helper open builds a SettingsActivity from an intent and returns the
 * framework PreferenceFragment in R.id.container. The helper click fires a preference's click
 * listener and returns the intent it started, so open(click(open(...))) walks from the top
 * settings screen to a sub-screen. Tests that begin on the main screen reach settings through the
 * drawer and change preferences there. They then hand NewspaperActivity a cancelled settings
 * result and check what it redraws or restarts.
 */
package se.welriro;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import se.welriro.handler.PreferenceHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screens and what each setting changes.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Runs every main-looper task due within the next second of Robolectric's clock, so posted and
	 * delayed work such as fragment transactions and drawer handling has finished before the next
	 * lookup or assert.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static PreferenceFragment open(final Intent intent) {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		idle();
		// The settings screens are framework fragments, so they are found through
		// getFragmentManager, not the support manager the main screen uses.
		return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container);
	}

	private static Intent click(final PreferenceFragment fragment, final int keyId) {
		Preference preference = fragment.findPreference(fragment.getString(keyId));
		// The listener is called directly rather than through a simulated tap, so the preference
		// must exist and have an OnPreferenceClickListener; otherwise this line throws a
		// NullPointerException.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		// getNextStartedActivity removes and returns the oldest started intent not yet taken, or
		// null if the listener started nothing, so each click consumes exactly one intent.
		return shadowOf(fragment.getActivity()).getNextStartedActivity();
	}

	// the drawer's Settings item, as a user picks it
	private static Intent openSettingsFromTheDrawer(final NewspaperActivity activity) {
		// Opening with animate false leaves the drawer fully open at once, before its Settings
		// menu item is performed as if tapped.
		activity.mDrawerLayout.openDrawer(Gravity.START, false);
		idle();
		((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.settings, 0);
		idle();
		// the closing slide ends (Robolectric draws no animation frames)
		activity.mDrawerLayout.closeDrawer(Gravity.START, false);
		// The intent the Settings item started, or null if it started none.
		return shadowOf(activity).getNextStartedActivity();
	}

	// the settings screen closes (its intent equals its sub-screens', so receiveResult can't pick it out)
	private static void returnFromSettings(final NewspaperActivity activity) {
		// Only the request code identifies the settings screen here; the result is RESULT_CANCELED
		// and the data intent is null.
		activity.onActivityResult(NewspaperActivity.RESULT_SETTINGS_ACTIVITY, android.app.Activity.RESULT_CANCELED, null);
		idle();
	}

	@Test
	public void aThemeChosenInSettingsRecolorsTheMainScreen() {
		NewspaperActivity main = StartTest.start();
		Intent settings = openSettingsFromTheDrawer(main);
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

		// The look-and-feel entry of the top settings screen starts its own SettingsActivity
		// intent, which open then builds into the sub-screen.
		Intent lookAndFeel = click(open(settings), R.string.preference_key_look_and_feel_menu);
		PreferenceFragment fragment = open(lookAndFeel);
		ListPreference theme = (ListPreference) fragment.findPreference(fragment.getString(R.string.preference_key_theme));
		// setValue persists the choice to shared preferences; the main screen only shows it after
		// it is rebuilt.
		theme.setValue(fragment.getString(R.string.theme_red_value));

		returnFromSettings(main);
		// After the settings result the old main screen finishes and starts a new intent; the
		// activity built from that intent is checked for the red tab colour.
		assertTrue(main.isFinishing());
		NewspaperActivity recolored = Robolectric.buildActivity(NewspaperActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ColorDrawable tabs = (ColorDrawable) recolored.findViewById(R.id.sliding_tabs).getBackground();
		assertEquals(ContextCompat.getColor(recolored, R.color.primaryColorRed), tabs.getColor());
	}

	@Test
	public void flagsAndTabCountsFollowTheirSettings() {
		NewspaperActivity main = StartTest.start();
		// With both settings at their defaults, the first row shows a flag and the first tab title
		// ends with the number of newspapers, here 7.
		ImageView flag = (ImageView) StartTest.row(StartTest.allList(main), 0).findViewById(R.id.flag);
		assertNotNull(flag.getDrawable());
		assertEquals("ALL (7)", ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(0).getText().toString());

		Intent settings = openSettingsFromTheDrawer(main);
		PreferenceFragment fragment = open(click(open(settings), R.string.preference_key_look_and_feel_menu));
		((CheckBoxPreference) fragment.findPreference(fragment.getString(R.string.preference_key_show_flags))).setChecked(false);
		((CheckBoxPreference) fragment.findPreference(fragment.getString(R.string.preference_key_show_number_of_newspapers))).setChecked(false);
		returnFromSettings(main);
		idle();

		// The list redraws on a thread of its own, so the test polls until row 0 has no flag
		// drawable instead of asserting at once.
		StartTest.await(() -> ((ImageView) StartTest.row(StartTest.allList(main), 0).findViewById(R.id.flag)).getDrawable() == null);
		// updateTabTitle is called explicitly before the title is read, so the test does not
		// depend on when the tab title would refresh by itself.
		main.updateTabTitle();
		assertEquals("ALL", ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(0).getText().toString());
	}

	@Test
	public void theBrowserSettingPicksTheBrowserKind() {
		// An empty intent opens the top settings screen directly, without the drawer; the
		// web-browser entry then opens its sub-screen.
		PreferenceFragment fragment = open(click(open(new Intent()), R.string.preference_key_web_browser_menu));
		ListPreference browser = (ListPreference) fragment.findPreference(fragment.getString(R.string.preference_key_browser));
		assertEquals(fragment.getString(R.string.custom_tabs_browser_summary), browser.getSummary());

		// ListPreference.setValue does not call the change listener, so the listener is called
		// first and setValue second, doing both halves of a pick in the list dialog.
		browser.getOnPreferenceChangeListener().onPreferenceChange(browser, "2");
		browser.setValue("2");
		assertEquals(fragment.getString(R.string.external_browser), browser.getSummary());
		assertTrue(PreferenceHandler.isExtenalBrowser(null, fragment.getActivity()));

		// Value "0" is neither the external nor the custom-tabs kind, so both checks below are
		// false.
		browser.setValue("0");
		assertFalse(PreferenceHandler.isExtenalBrowser(null, fragment.getActivity()));
		assertFalse(PreferenceHandler.isCustomTabsBrowser(null, fragment.getActivity()));
	}

	@Test
	public void eachScreenOpensFromTheSettings() {
		// keys and screens are parallel arrays: the key at index i must open the class at index i,
		// so both arrays must keep the same length and order.
		int[] keys = { R.string.preference_key_look_and_feel_menu, R.string.preference_key_synchronization_menu,
				R.string.preference_key_web_browser_menu, R.string.preference_key_other_menu };
		Class<?>[] screens = { SettingsLookAndFeelFragment.class, SettingsSyncronizationFragment.class,
				SettingsWebBrowserFragment.class, SettingsOtherFragment.class };
		PreferenceFragment main = open(new Intent());
		assertEquals(SettingsFragment.class, main.getClass());
		for (int i = 0; i < keys.length; i++) {
			assertEquals(screens[i], open(click(main, keys[i])).getClass());
		}
		// The transparent-icons screen sits one level below the web-browser screen, so it takes
		// two clicks to reach.
		PreferenceFragment webBrowser = open(click(main, R.string.preference_key_web_browser_menu));
		PreferenceFragment icons = open(click(webBrowser, R.string.preference_key_transparent_menu_icons_menu));
		assertEquals(SettingsTransparentWebIconsFragment.class, icons.getClass());
		assertNotNull(icons.findPreference(icons.getString(R.string.preference_key_transparent_menu_icons)));
	}
}
