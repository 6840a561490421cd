/*
 * Opens the page from the "url" extra through a mobilizer in the browser the settings choose, then
 * finishes without showing anything. The mobilizer is the newspaper's own, or the mobilizer_url
 * resource when the newspaper has none.
 */
package se.welriro.customtabs;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import se.welriro.R;
import se.welriro.data.Newspaper;
import se.welriro.handler.IntentHandler;

/**
 * Opens the page through the newspaper's mobilizer, in the browser the settings name.
 */
public class MobilizerActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Newspaper newspaper = (Newspaper) getIntent().getSerializableExtra("newspaper");
		String mobilizer = newspaper.getMobilizer();
		if (mobilizer == null || mobilizer.length() == 0) {
			mobilizer = getString(R.string.mobilizer_url);
		}
		// The encoded page URL is appended to the mobilizer prefix. The false, false flags make a
		// custom tab leave out a second mobilizer while still offering translate.
		newspaper.setUrl(mobilizer + Uri.encode(getIntent().getStringExtra("url")));

		IntentHandler.startBrowser(this, newspaper, getIntent().getBooleanExtra("favorite", false),
				getIntent().getBooleanExtra("bookmark", false), false, false);
		finish();
	}
}
