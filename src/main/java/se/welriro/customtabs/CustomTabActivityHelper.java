/*
 * Opens a newspaper in a custom tab coloured with the theme's primary colour. The tab's menu
 * always has a bookmark item, and mobilizer and translate items depending on the flags. Each item
 * is a PendingIntent that broadcasts to its receiver with the newspaper and the favorite and
 * bookmark flags. When no installed app can handle the tab's intent, it falls back to the in-app
 * WebView browser through IntentHandler.
 */
package se.welriro.customtabs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;

import se.welriro.R;
import se.welriro.customtabs.receiver.BookmarkBroadcastReceiver;
import se.welriro.customtabs.receiver.MobilizerBroadcastReceiver;
import se.welriro.customtabs.receiver.TranslateBroadcastReceiver;
import se.welriro.data.Newspaper;
import se.welriro.handler.IntentHandler;
import se.welriro.theme.ThemeUtils;

/**
 * Opens a newspaper in a custom tab, with bookmark, mobilizer and translate in its menu.
 */
public class CustomTabActivityHelper {

	/**
	 * @param showMobilizer false when the page is already mobilized
	 * @param isTranslated  true when the page is already translated
	 */
	public static void startCustomTab(final Activity activity, final boolean showMobilizer, final Newspaper newspaper,
			final boolean isFavorite, final boolean isBookmark, final boolean isTranslated) {
		CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder()
				.setToolbarColor(ContextCompat.getColor(activity, ThemeUtils.primaryColor))
				.addMenuItem(activity.getString(R.string.bookmark),
						menuAction(activity, BookmarkBroadcastReceiver.class, newspaper, isFavorite, isBookmark));
		// Mobilizer appears only when asked for, and translate only while the page is
		// untranslated. TranslateActivity passes true for both flags, so a translated page offers
		// bookmark and mobilizer. MobilizerActivity passes false for both, so a mobilized page
		// offers bookmark and translate.
		if (showMobilizer) {
			builder.addMenuItem(activity.getString(R.string.mobilizer),
					menuAction(activity, MobilizerBroadcastReceiver.class, newspaper, isFavorite, isBookmark));
		}
		if (!isTranslated) {
			builder.addMenuItem(activity.getString(R.string.translate),
					menuAction(activity, TranslateBroadcastReceiver.class, newspaper, isFavorite, isBookmark));
		}
		CustomTabsIntent customTabsIntent = builder.build();

		Uri uri = Uri.parse(newspaper.getUrl());
		customTabsIntent.intent.setData(uri);
		// resolveActivity looks at the intent's data, so the URI is set before the check.
		if (customTabsIntent.intent.resolveActivity(activity.getPackageManager()) == null) {
			// no app takes the custom tab
			IntentHandler.startInternalBrowser(activity, newspaper, isFavorite, isBookmark);
		} else {
			customTabsIntent.launchUrl(activity, uri);
		}
	}

	private static PendingIntent menuAction(final Activity activity, final Class<?> receiver, final Newspaper newspaper,
			final boolean isFavorite, final boolean isBookmark) {
		Intent intent = new Intent(activity, receiver);
		intent.putExtra("newspaper", newspaper);
		intent.putExtra("favorite", isFavorite);
		intent.putExtra("bookmark", isBookmark);
		// Every item uses request code 0, but the intents differ by receiver class, so each item
		// gets its own PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras of one already held
		// for the same receiver.
		return PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
