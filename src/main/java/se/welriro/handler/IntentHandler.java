package se.welriro.handler;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import se.welriro.NewspaperActivity;
import se.welriro.R;
import se.welriro.WebViewActivity;
import se.welriro.customtabs.CustomTabActivityHelper;
import se.welriro.data.Newspaper;

/**
 * Starts the browsers a newspaper opens in.
 */
public class IntentHandler {

	public static void startInternalBrowser(final Activity activity, final Newspaper newspaper, final boolean isFavorite,
			final boolean isBookmark) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("newspaper", newspaper);
		intent.putExtra("favorite", isFavorite);
		intent.putExtra("bookmark", isBookmark);
		activity.startActivityForResult(intent, NewspaperActivity.VIEW_NEWSPAPER);
	}

	/**
	 * Opens the newspaper in the browser the settings name; the custom tab leaves out the mobilizer
	 * when showMobilizer is false and the translation when isTranslated is true.
	 */
	public static void startBrowser(final Activity activity, final Newspaper newspaper, final boolean isFavorite,
			final boolean isBookmark, final boolean showMobilizer, final boolean isTranslated) {
		if (PreferenceHandler.isExtenalBrowser(null, activity)) {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newspaper.getUrl())));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(activity, activity.getString(R.string.invalid_url) + ": " + newspaper.getUrl(), Toast.LENGTH_SHORT).show();
			}
		} else if (PreferenceHandler.isCustomTabsBrowser(null, activity)) {
			CustomTabActivityHelper.startCustomTab(activity, showMobilizer, newspaper, isFavorite, isBookmark, isTranslated);
		} else {
			startInternalBrowser(activity, newspaper, isFavorite, isBookmark);
		}
	}
}
