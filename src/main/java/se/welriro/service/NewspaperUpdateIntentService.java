/*
 * Downloads the newspaper list for the country stored in preferences and syncs the local tables
 * with it, on the IntentService worker thread. It runs only for intents whose "imsg" extra is
 * "newspapers". The JSON array is fetched with read and then reconciled by updateNewspapers: new
 * ids are inserted, changed rows are rewritten in both NewspaperDb and NewspaperFavoriteDb, and
 * that country's rows missing from the answer are deleted. Whether it succeeds or fails, the
 * refresh preference is cleared and ACTION_RESP is broadcast with "omsg" and "error" set as
 * opposites.
 */
package se.welriro.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import se.welriro.NewspaperActivity;
import se.welriro.data.Newspaper;
import se.welriro.database.NewspaperDb;
import se.welriro.database.NewspaperFavoriteDb;
import se.welriro.handler.PreferenceHandler;

/**
 * Updates the chosen country's newspapers from the server's newspapers/COUNTRY.json.
 */
public class NewspaperUpdateIntentService extends IntentService {

	public NewspaperUpdateIntentService() {
		super("NewspaperUpdateIntentService");
	}

	/**
	 * Buffers the whole body in 8 KB chunks and decodes it as UTF-8 only at the end, so a
	 * multi-byte character split across two chunks stays intact. The stream is closed even when
	 * reading throws.
	 */
	public static String read(final String address) throws IOException {
		InputStream in = new URL(address).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		// Any other or missing "imsg" returns without a broadcast or a preference change.
		if (!"newspapers".equals(intent.getStringExtra("imsg"))) {
			return;
		}
		boolean error = false;
		try {
			String country = PreferenceHandler.getCountryFromPref(null, this);
			// Nothing is inserted between the server URL and "newspapers/", so the stored server
			// URL must end with a slash. For example, country "se" appends "newspapers/se.json".
			updateNewspapers(country, new JSONArray(read(PreferenceHandler.getServerUrl(null, this)
					+ "newspapers/" + country + ".json")));
		} catch (IOException | JSONException e) {
			Log.w(NewspaperUpdateIntentService.class.getName(), "Newspapers not updated: " + e);
			error = true;
		}
		// This runs on both success and failure, so the refresh flag never stays set after an
		// attempt.
		PreferenceHandler.setRefreshInPref(null, this, false);

		Intent broadcastIntent = new Intent(NewspaperActivity.ResponseReceiver.ACTION_RESP);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("omsg", !error);
		broadcastIntent.putExtra("error", error);
		sendBroadcast(broadcastIntent);
	}

	// everything is parsed before the list is touched, so a bad answer leaves it as it was
	private void updateNewspapers(final String country, final JSONArray array) throws JSONException {
		Newspaper[] newspapers = new Newspaper[array.length()];
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			Newspaper newspaper = new Newspaper();
			newspaper.setId(object.getLong("id"));
			newspaper.setCountry(object.getString("country"));
			// isNull covers both a missing key and JSON null. Without it, optString would give the
			// text "null" for a JSON null.
			newspaper.setUsState(object.isNull("state") ? null : object.optString("state", null));
			newspaper.setName(object.getString("name"));
			newspaper.setUrl(object.getString("url"));
			newspaper.setUrlNonMobile(object.isNull("url_non_mobile") ? null : object.optString("url_non_mobile", null));
			newspapers[i] = newspaper;
		}

		// Every id in the answer is collected here; duplicate ids collapse into one entry.
		Set<Long> ids = new HashSet<>();
		for (Newspaper newspaper : newspapers) {
			ids.add(newspaper.getId());
			Newspaper existing = NewspaperDb.getNewspaper(this, newspaper.getId());
			if (existing == null) {
				NewspaperDb.createNewspaper(this, newspaper.getId(), newspaper.getCountry(), newspaper.getUsState(),
						newspaper.getName(), newspaper.getUrl(), newspaper.getUrlNonMobile());
			} else if (!existing.equals(newspaper)) {
				NewspaperDb.updateNewspaper(this, newspaper.getId(), newspaper.getCountry(), newspaper.getUsState(),
						newspaper.getName(), newspaper.getUrl(), newspaper.getUrlNonMobile());
				NewspaperFavoriteDb.updateNewspaper(this, newspaper.getId(), newspaper.getCountry(), newspaper.getUsState(),
						newspaper.getName(), newspaper.getUrl(), newspaper.getUrlNonMobile());
			}
		}
		// Only rows of the requested country are checked for deletion, so other countries'
		// newspapers are left alone.
		for (Newspaper existing : NewspaperDb.getAllNewspapers(this, country, null, null)) {
			if (!ids.contains(existing.getId())) {
				NewspaperDb.deleteNewspaper(this, existing.getId());
			}
		}
	}
}

