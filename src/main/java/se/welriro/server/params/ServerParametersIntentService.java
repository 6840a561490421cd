/*
 * Fetches parameters.json from the configured server URL on an IntentService worker thread and
 * stores its interstitial settings through ServerParametersHandler. getParametersFromServer only
 * starts the service and returns at once.
 */
package se.welriro.server.params;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import se.welriro.handler.PreferenceHandler;
import se.welriro.service.NewspaperUpdateIntentService;

/**
 * Reads the server's parameters.json and keeps its values.
 */
public class ServerParametersIntentService extends IntentService {

	public ServerParametersIntentService() {
		super("ServerParametersIntentService");
	}

	public static void getParametersFromServer(final Context context) {
		context.startService(new Intent(context, ServerParametersIntentService.class));
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		// A failed fetch stays quiet: a read error, bad JSON or a missing key is logged, and the
		// stored parameters keep their previous values.
		try {
			JSONObject parameters = new JSONObject(NewspaperUpdateIntentService.read(
					PreferenceHandler.getServerUrl(null, this) + "parameters.json"));
			ServerParametersHandler.setParameters(null, parameters.getBoolean("interstitial"),
					parameters.getInt("interstitial_views"), parameters.getInt("interstitial_minutes"), this);
		} catch (IOException | JSONException e) {
			Log.w(ServerParametersIntentService.class.getName(), "Server parameters not read: " + e);
		}
	}
}
