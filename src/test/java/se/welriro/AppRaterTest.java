/*
 * Checks when the rate-app prompt appears for given stored launch counts and first-launch dates.
 * It also checks what each of the prompt's buttons does to later launches.
 */
package se.welriro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rate-app prompt after 10 launches and 15 days.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private final SharedPreferences mPrefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("rate_app", Context.MODE_PRIVATE);

	/**
	 * Stores the launch count and a first launch that many days ago, and forgets earlier dialogs
	 * so a launch without a prompt returns null. It then starts the app.
	 */
	private AlertDialog launch(final long launches, final long days) {
		mPrefs.edit().putLong("launch_count", launches).putLong("date_first_launch",
				System.currentTimeMillis() - days * DAY).commit();
		ShadowAlertDialog.reset();
		StartTest.start();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void thePromptShowsOnTheTenthLaunchAfterFifteenDays() {
		// Eight stored launches are too few and fourteen days are too soon; nine stored launches
		// after sixteen days bring the prompt.
		assertNull(launch(8, 20));
		assertNull(launch(20, 14));
		AlertDialog prompt = launch(9, 16);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rateapp), shadowOf(prompt).getTitle().toString());

		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=se.welriro", market.getDataString());
		// Once the app is rated, even 100 launches over 100 days bring no prompt.
		assertNull(launch(100, 100));
	}

	@Test
	public void laterStartsTheCountAgainAndNoThanksStopsIt() {
		launch(9, 16).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Later resets the count to 0 and the first launch to about now.
		assertEquals(0, mPrefs.getLong("launch_count", -1));
		assertTrue(System.currentTimeMillis() - mPrefs.getLong("date_first_launch", 0) < DAY);

		launch(9, 16).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// No thanks sets dontshowagain, which keeps the prompt away for good.
		assertTrue(mPrefs.getBoolean("dontshowagain", false));
		assertNull(launch(100, 100));
	}
}
