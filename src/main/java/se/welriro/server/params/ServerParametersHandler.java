package se.welriro.server.params;

import android.content.Context;
import android.content.SharedPreferences;

import se.welriro.handler.PreferenceHandler;

/**
 * Keeps the server's parameters and the interstitial state, and decides when an interstitial is due.
 */
public class ServerParametersHandler {

	private static final String KEY_INTERSTITIAL_ENABLED = "interstitialEnabled";
	private static final String KEY_INTERSTITIAL_VIEWS = "interstitialViews";
	private static final String KEY_INTERSTITIAL_MINUTES = "interstitialMinutes";
	private static final String KEY_INTERSTITIAL_WAIT_COUNT = "interstitialWaitCount";
	private static final String KEY_INTERSTITIAL_SHOWED_DATE = "interstitialShowedDate";

	/**
	 * @param enabled whether interstitials are shown at all
	 * @param views   the newspaper views between two interstitials
	 * @param minutes the least time between two interstitials
	 */
	public static void setParameters(final SharedPreferences sharedPreferences, final boolean enabled, final int views,
			final int minutes, final Context context) {
		PreferenceHandler.prefs(sharedPreferences, context).edit()
				.putBoolean(KEY_INTERSTITIAL_ENABLED, enabled)
				.putInt(KEY_INTERSTITIAL_VIEWS, views)
				.putInt(KEY_INTERSTITIAL_MINUTES, minutes)
				.apply();
	}

	public static void setInterstitialWaitCount(final SharedPreferences sharedPreferences, final int count, final Context context) {
		PreferenceHandler.prefs(sharedPreferences, context).edit().putInt(KEY_INTERSTITIAL_WAIT_COUNT, count).apply();
	}

	public static void setInterstitialAdShowedDate(final SharedPreferences sharedPreferences, final long date, final Context context) {
		PreferenceHandler.prefs(sharedPreferences, context).edit().putLong(KEY_INTERSTITIAL_SHOWED_DATE, date).apply();
	}

	/**
	 * Counts this newspaper view and tells whether it is to load an interstitial: the server allows them,
	 * enough views have passed since the last one, and the least time between two has passed.
	 */
	public static boolean showInterstitial(final Context context) {
		SharedPreferences sharedPreferences = PreferenceHandler.prefs(null, context);
		if (!sharedPreferences.getBoolean(KEY_INTERSTITIAL_ENABLED, false)) {
			return false;
		}
		int count = sharedPreferences.getInt(KEY_INTERSTITIAL_WAIT_COUNT, 0) + 1;
		setInterstitialWaitCount(sharedPreferences, count, context);

		long minutes = sharedPreferences.getInt(KEY_INTERSTITIAL_MINUTES, 0);
		long showedDate = sharedPreferences.getLong(KEY_INTERSTITIAL_SHOWED_DATE, 0);
		return count >= sharedPreferences.getInt(KEY_INTERSTITIAL_VIEWS, 0)
				&& System.currentTimeMillis() - showedDate >= minutes * 60 * 1000;
	}
}
