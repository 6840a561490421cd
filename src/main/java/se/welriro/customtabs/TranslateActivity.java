/*
 * Replaces the newspaper's URL with a translation URL for the page in the "url" extra, opens it in
 * the browser the settings choose, and finishes at once.
 */
package se.welriro.customtabs;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import java.util.Locale;

import se.welriro.R;
import se.welriro.data.Newspaper;
import se.welriro.handler.IntentHandler;

/**
 * Opens the page translated into the phone's language, in the browser the settings name.
 */
public class TranslateActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Newspaper newspaper = (Newspaper) getIntent().getSerializableExtra("newspaper");
		// The translate_url format string takes the device's language code first and the encoded
		// page URL second.
		newspaper.setUrl(getString(R.string.translate_url, Locale.getDefault().getLanguage(),
				Uri.encode(getIntent().getStringExtra("url"))));

		IntentHandler.startBrowser(this, newspaper, getIntent().getBooleanExtra("favorite", false),
				getIntent().getBooleanExtra("bookmark", false), true, true);
		finish();
	}
}
