/*
 * Wraps the app's SharedPreferences behind typed getters and setters. Every method takes an
 * optional SharedPreferences and a Context; prefs falls back to the default preferences when the
 * first is null, and the context also resolves resource-id keys and defaults. User settings are
 * keyed by string resources, while saved selections such as country, continent, US state, refresh
 * flag and server URL use the fixed key constants below. Writes go through apply, so they reach
 * disk asynchronously but later reads see them at once.
 */
package se.welriro.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import se.welriro.R;

/**
 * Reads and writes the app's settings; a null SharedPreferences means the default preferences.
 */
public class PreferenceHandler {

	/**
	 * These literal names are the stored keys; renaming one loses the value already saved under
	 * it.
	 */
	private static final String KEY_COUNTRY = "country";
	private static final String KEY_CONTINENT = "savedContinent";
	private static final String KEY_US_STATE = "savedUSState";
	private static final String KEY_REFRESH = "refresh";
	private static final String KEY_SERVER_URL = "server_url";

	/**
	 * This is public so other classes can share the same fallback; ServerParametersHandler stores
	 * its values through it.
	 */
	public static SharedPreferences prefs(final SharedPreferences sharedPreferences, final Context context) {
		return sharedPreferences != null ? sharedPreferences : PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * keyId is a string resource id, resolved here into the key text.
	 */
	private static String getString(final SharedPreferences sharedPreferences, final Context context, final int keyId,
			final String defaultValue) {
		return prefs(sharedPreferences, context).getString(context.getString(keyId), defaultValue);
	}

	private static boolean getBoolean(final SharedPreferences sharedPreferences, final Context context, final int keyId,
			final boolean defaultValue) {
		return prefs(sharedPreferences, context).getBoolean(context.getString(keyId), defaultValue);
	}

	public static String getTheme(final SharedPreferences sharedPreferences, final Context context) {
		return getString(sharedPreferences, context, R.string.preference_key_theme, context.getString(R.string.theme_default_value));
	}

	public static void setTheme(final SharedPreferences sharedPreferences, final Context context, final String theme) {
		prefs(sharedPreferences, context).edit().putString(context.getString(R.string.preference_key_theme), theme).apply();
	}

	public static boolean showFlags(final SharedPreferences sharedPreferences, final Context context) {
		return getBoolean(sharedPreferences, context, R.string.preference_key_show_flags, true);
	}

	public static void setShowFlags(final SharedPreferences sharedPreferences, final Context context, final boolean showFlags) {
		prefs(sharedPreferences, context).edit().putBoolean(context.getString(R.string.preference_key_show_flags), showFlags).apply();
	}

	public static boolean showNumberOfNewspapers(final SharedPreferences sharedPreferences, final Context context) {
		return getBoolean(sharedPreferences, context, R.string.preference_key_show_number_of_newspapers, true);
	}

	public static boolean startWithFavorite(final SharedPreferences sharedPreferences, final Context context) {
		return getBoolean(sharedPreferences, context, R.string.preference_key_start_with_favorite, false);
	}

	/**
	 * @return -1 never, 1 always, 2 on Wi-Fi only
	 */
	public static int getSyncAtStartFromPref(final SharedPreferences sharedPreferences, final Context context) {
		// The value is stored as a string holding a number, and parseInt throws
		// NumberFormatException on anything else.
		return Integer.parseInt(getString(sharedPreferences, context, R.string.preference_key_sync_at_start, "-1"));
	}

	public static void setBrowser(final SharedPreferences sharedPreferences, final Context context, final String browser) {
		prefs(sharedPreferences, context).edit().putString(context.getString(R.string.preference_key_browser), browser).apply();
	}

	private static String getBrowser(final SharedPreferences sharedPreferences, final Context context) {
		// With nothing saved, the browser defaults to custom tabs.
		return getString(sharedPreferences, context, R.string.preference_key_browser, context.getString(R.string.browser_custom_tabs_value));
	}

	public static boolean isExtenalBrowser(final SharedPreferences sharedPreferences, final Context context) {
		// At most one of this and isCustomTabsBrowser is true. When neither matches,
		// IntentHandler.startBrowser opens the in-app WebView.
		return getBrowser(sharedPreferences, context).equals(context.getString(R.string.browser_external_value));
	}

	public static boolean isCustomTabsBrowser(final SharedPreferences sharedPreferences, final Context context) {
		return getBrowser(sharedPreferences, context).equals(context.getString(R.string.browser_custom_tabs_value));
	}

	public static String getScreenOrientation(final SharedPreferences sharedPreferences, final Context context) {
		// The default is "auto"; WebViewActivity acts only on "portrait" and "landscape".
		return getString(sharedPreferences, context, R.string.preference_key_screen_orientation, "auto");
	}

	public static int getTextSize(final SharedPreferences sharedPreferences, final Context context) {
		// A percentage stored as text, with default "100", which WebViewActivity passes to the
		// WebView's text zoom.
		return Integer.parseInt(getString(sharedPreferences, context, R.string.preference_key_text_size, "100"));
	}

	public static boolean isTransparentMenuIcons(final SharedPreferences sharedPreferences, final Context context) {
		return getBoolean(sharedPreferences, context, R.string.preference_key_transparent_menu_icons, false);
	}

	public static boolean isCountryInPrefSet(final SharedPreferences sharedPreferences, final Context context) {
		// This checks only that the fixed country key exists. It is true once setCountryInPref or
		// saveCountryCode has run, even if the saved value equals the default.
		return prefs(sharedPreferences, context).contains(KEY_COUNTRY);
	}

	public static String getCountryFromPref(final SharedPreferences sharedPreferences, final Context context) {
		// Falls back to the newspaper_country resource when no country is saved.
		return prefs(sharedPreferences, context).getString(KEY_COUNTRY, context.getString(R.string.newspaper_country));
	}

	public static void setCountryInPref(final SharedPreferences sharedPreferences, final String countryCode, final Context context) {
		prefs(sharedPreferences, context).edit().putString(KEY_COUNTRY, countryCode).apply();
	}

	public static void saveCountryCode(final SharedPreferences sharedPreferences, final String countryCode, final Context context) {
		// This writes the same key as setCountryInPref.
		setCountryInPref(sharedPreferences, countryCode, context);
	}

	public static void saveContinent(final SharedPreferences sharedPreferences, final String continent, final Context context) {
		prefs(sharedPreferences, context).edit().putString(KEY_CONTINENT, continent).apply();
	}

	public static String getUSStateFromPref(final SharedPreferences sharedPreferences, final Context context) {
		// Falls back to the states_all resource string when no state is saved.
		return prefs(sharedPreferences, context).getString(KEY_US_STATE, context.getString(R.string.states_all));
	}

	public static void saveUSState(final SharedPreferences sharedPreferences, final String state, final Context context) {
		prefs(sharedPreferences, context).edit().putString(KEY_US_STATE, state).apply();
	}

	public static boolean isRefreshSet(final SharedPreferences sharedPreferences, final Context context) {
		// False until setRefreshInPref stores true.
		return prefs(sharedPreferences, context).getBoolean(KEY_REFRESH, false);
	}

	public static void setRefreshInPref(final SharedPreferences sharedPreferences, final Context context, final boolean refresh) {
		prefs(sharedPreferences, context).edit().putBoolean(KEY_REFRESH, refresh).apply();
	}

	public static String getServerUrl(final SharedPreferences sharedPreferences, final Context context) {
		// The value is used as a prefix: ServerParametersIntentService appends "parameters.json"
		// straight to it, so it needs its trailing slash.
		return prefs(sharedPreferences, context).getString(KEY_SERVER_URL, context.getString(R.string.server_url));
	}
}
