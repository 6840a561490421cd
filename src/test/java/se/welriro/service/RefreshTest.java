/*
 * Runs the newspaper refresh, the sync-at-start decision and the server-parameters download
 * against a temporary folder that acts as the server. pointAtServer stores the folder's file: URI
 * as server_url and sets the country to FI. The helper serve writes files under that folder, such
 * as newspapers/FI.json and parameters.json. The helper refresh starts the update service through
 * NewspaperActivity.onRefresh, runs it synchronously and returns the first broadcast it recorded.
 * The helper syncsAtStart builds the activity under a given setting and network type and reports
 * whether it started the update service.
 */
package se.welriro.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import se.welriro.NewspaperActivity;
import se.welriro.R;
import se.welriro.data.Newspaper;
import se.welriro.database.NewspaperDb;
import se.welriro.database.NewspaperFavoriteDb;
import se.welriro.handler.PreferenceHandler;
import se.welriro.server.params.ServerParametersHandler;
import se.welriro.server.params.ServerParametersIntentService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The refresh from the server, the sync at start, and the server parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class RefreshTest {

	@Rule
	public TemporaryFolder mServer = new TemporaryFolder();

	private Context mContext;

	@Before
	public void pointAtServer() {
		mContext = RuntimeEnvironment.getApplication();
		// The default shared preferences live in the file named after the package plus
		// _preferences; commit writes synchronously, so the value is there before any activity
		// reads it.
		mContext.getSharedPreferences(mContext.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
				.putString("server_url", mServer.getRoot().toURI().toString()).commit();
		PreferenceHandler.setCountryInPref(null, "FI", mContext);
	}

	private void serve(final String path, final String content) throws Exception {
		File file = new File(mServer.getRoot(), path);
		// Creates nested folders such as newspapers before the file is written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	private Intent refresh() {
		NewspaperActivity activity = Robolectric.buildActivity(NewspaperActivity.class).setup().get();
		activity.onRefresh();
		// onRefresh sets the refresh flag before the service runs, and the service run below
		// clears it.
		assertTrue(PreferenceHandler.isRefreshSet(null, activity));
		Intent started = shadowOf(activity).getNextStartedService();
		// The activity may start other services first, so these are skipped; if no update service
		// was started, started becomes null and this line throws a NullPointerException.
		while (!NewspaperUpdateIntentService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(activity).getNextStartedService();
		}
		// handleIntent runs the service's work on the test thread, so the database changes and the
		// broadcast are done when it returns.
		Robolectric.buildIntentService(NewspaperUpdateIntentService.class, started).create().handleIntent();
		assertFalse(PreferenceHandler.isRefreshSet(null, activity));
		// Runs main-thread work the service posted, such as the toast the tests read later.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// get(0) is the first broadcast recorded since the start or since clearBroadcastIntents,
		// which is why the second test clears the list before its second refresh.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
	}

	@Test
	public void aRefreshAddsUpdatesAndDeletesAsTheServerSays() throws Exception {
		// Helsingin Sanomat is favoured, then renamed on the server; the other two are gone; 99 is new
		List<Newspaper> before = NewspaperDb.getAllNewspapers(mContext, "FI", null, null);
		Newspaper hs = before.get(0);
		NewspaperFavoriteDb.createNewspaper(mContext, hs);
		// The served list keeps the favoured newspaper's id under the new name HS, adds id 99 and
		// leaves out the other two FI newspapers.
		serve("newspapers/FI.json", "[{\"id\":" + hs.getId() + ",\"country\":\"FI\",\"state\":null,\"name\":\"HS\","
				+ "\"url\":\"https://www.hs.fi\",\"url_non_mobile\":null},"
				+ "{\"id\":99,\"country\":\"FI\",\"name\":\"Hufvudstadsbladet\",\"url\":\"https://www.hbl.fi\"}]");

		Intent broadcast = refresh();

		assertEquals(NewspaperActivity.ResponseReceiver.ACTION_RESP, broadcast.getAction());
		// The defaults are the opposite of the expected values, so a missing extra fails the
		// assert.
		assertTrue(broadcast.getBooleanExtra("omsg", false));
		assertFalse(broadcast.getBooleanExtra("error", true));
		List<Newspaper> after = NewspaperDb.getAllNewspapers(mContext, "FI", null, null);
		// The list order is the renamed newspaper first and the new one second.
		assertEquals(2, after.size());
		assertEquals("HS", after.get(0).getName());
		assertEquals("Hufvudstadsbladet", after.get(1).getName());
		// The favourite copy made before the refresh is renamed as well.
		assertEquals("HS", NewspaperFavoriteDb.getAllNewspapers(mContext).get(0).getName());
		assertEquals(mContext.getString(R.string.newspapers_updated), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnreadableServerLeavesTheListAndBroadcastsTheError() throws Exception {
		int before = NewspaperDb.getAllNewspapers(mContext, "FI", null, null).size();
		// With nothing served yet, the update fails and the broadcast carries error true.
		Intent missing = refresh();
		assertTrue(missing.getBooleanExtra("error", false));

		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		// An entry without a url can't be read as a newspaper, so this refresh also fails and the
		// FI list keeps its old size.
		serve("newspapers/FI.json", "[{\"id\":1,\"name\":\"no url\"}]");
		Intent unparsable = refresh();
		assertTrue(unparsable.getBooleanExtra("error", false));
		assertEquals(before, NewspaperDb.getAllNewspapers(mContext, "FI", null, null).size());
		assertEquals(mContext.getString(R.string.newspapers_update_error), ShadowToast.getTextOfLatestToast());
	}

	private boolean syncsAtStart(final String setting, final int networkType) {
		mContext.getSharedPreferences(mContext.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
				.putString(mContext.getString(R.string.preference_key_sync_at_start), setting).commit();
		ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric reports a connected active network of the given type while the activity
		// starts.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				networkType, 0, true, NetworkInfo.State.CONNECTED));
		NewspaperActivity activity = Robolectric.buildActivity(NewspaperActivity.class).setup().get();
		Intent started;
		// Drains every service the start launched and returns false once the queue is empty
		// without an update service.
		while ((started = shadowOf(activity).getNextStartedService()) != null) {
			if (NewspaperUpdateIntentService.class.getName().equals(started.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theSyncAtStartFollowsItsSetting() {
		// As asserted: -1 never syncs, even on Wi-Fi; 1 syncs on mobile; 2 syncs on Wi-Fi but not
		// on mobile.
		assertFalse(syncsAtStart("-1", ConnectivityManager.TYPE_WIFI));
		assertTrue(syncsAtStart("1", ConnectivityManager.TYPE_MOBILE));
		assertFalse(syncsAtStart("2", ConnectivityManager.TYPE_MOBILE));
		assertTrue(syncsAtStart("2", ConnectivityManager.TYPE_WIFI));
	}

	@Test
	public void theInterstitialIsDueAfterTheViewsAndTheTimeTheServerSets() throws Exception {
		// Without downloaded parameters, no interstitial is due.
		assertFalse(ServerParametersHandler.showInterstitial(mContext));

		serve("parameters.json", "{\"interstitial\":true,\"interstitial_views\":2,\"interstitial_minutes\":30}");
		// This call only starts the service; the test takes the started intent from the
		// application and runs it by hand.
		ServerParametersIntentService.getParametersFromServer(mContext);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildIntentService(ServerParametersIntentService.class, started).create().handleIntent();

		// With interstitial_views 2, the first call is false and the second is true, so each call
		// counts as a view.
		assertFalse(ServerParametersHandler.showInterstitial(mContext));
		assertTrue(ServerParametersHandler.showInterstitial(mContext));
		// just shown: the count starts again, and the least time holds it back
		ServerParametersHandler.setInterstitialAdShowedDate(null, System.currentTimeMillis(), mContext);
		ServerParametersHandler.setInterstitialWaitCount(null, -1, mContext);
		// Three calls in a row stay false while the last showing is only moments old, under the
		// 30-minute minimum.
		assertFalse(ServerParametersHandler.showInterstitial(mContext));
		assertFalse(ServerParametersHandler.showInterstitial(mContext));
		assertFalse(ServerParametersHandler.showInterstitial(mContext));
		// 31 * 60 * 1000 is 1,860,000 ms, 31 minutes ago, past the 30-minute minimum, so the next
		// call is true.
		ServerParametersHandler.setInterstitialAdShowedDate(null, System.currentTimeMillis() - 31 * 60 * 1000, mContext);
		assertTrue(ServerParametersHandler.showInterstitial(mContext));
	}
}
