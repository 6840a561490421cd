/*
 * Checks, under Robolectric, which activity a tapped newspaper starts for each browser setting. It
 * follows the bookmark flow from the in-app browser through the bookmark list and back, and checks
 * the page addresses the mobilizer and translate activities build. Most checks read the next
 * activity an activity or the application asked to start rather than running it. The main looper
 * is idled first so that work a click posted has already run.
 */
package se.welriro;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.customtabs.CustomTabsIntent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import se.welriro.customtabs.AlertDialogActivity;
import se.welriro.customtabs.MobilizerActivity;
import se.welriro.customtabs.TranslateActivity;
import se.welriro.data.Newspaper;
import se.welriro.database.MyContentProvider;
import se.welriro.handler.PreferenceHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A paper opens in the chosen browser; bookmarks; the mobilizer and translate actions.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	/**
	 * Runs the tasks already posted to the main looper, such as those a click posts, before the
	 * test reads their effect.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets Sweden and the given browser setting, starts the main screen, taps its first paper and
	 * returns the intent that tap started. The tests below expect setting 0 to mean the in-app
	 * browser, 1 custom tabs and 2 an external app.
	 */
	private static Intent clickFirstPaper(final String browser) {
		PreferenceHandler.setCountryInPref(null, "SE", RuntimeEnvironment.getApplication());
		PreferenceHandler.setBrowser(null, RuntimeEnvironment.getApplication(), browser);
		NewspaperActivity activity = StartTest.start();
		StartTest.row(StartTest.allList(activity), 0).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * A fixed Swedish paper for activities started directly with a newspaper extra.
	 */
	private static Newspaper paper() {
		Newspaper newspaper = new Newspaper();
		newspaper.setName("Aftonbladet");
		newspaper.setCountry("SE");
		newspaper.setUrl("https://www.aftonbladet.se");
		return newspaper;
	}

	/**
	 * Builds the intent a page action is started with: the page address in url and the paper in
	 * newspaper.
	 */
	private static Intent pageIntent(final Class<?> activity, final String url) {
		return new Intent(RuntimeEnvironment.getApplication(), activity).putExtra("url", url)
				.putExtra("newspaper", paper());
	}

	@Test
	public void aPaperOpensInTheBrowserTheSettingsName() {
		Intent internal = clickFirstPaper("0");
		// The in-app browser gets the tapped paper itself as a serialized extra.
		assertEquals(WebViewActivity.class.getName(), internal.getComponent().getClassName());
		assertEquals("Aftonbladet", ((Newspaper) internal.getSerializableExtra("newspaper")).getName());

		Intent external = clickFirstPaper("2");
		// The external choice is a plain view intent on the paper's address.
		assertEquals(Intent.ACTION_VIEW, external.getAction());
		assertEquals("https://www.aftonbladet.se", external.getDataString());

		// a browser that takes custom tabs
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.aftonbladet.se"));
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = "org.browser";
		info.activityInfo.name = "Browser";
		// Registers an app that answers the view intent for the paper's address, so setting 1 has
		// a browser to open a custom tab in.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, info);
		Intent customTab = clickFirstPaper("1");
		// The session extra marks this as a custom tabs intent rather than a plain view.
		assertTrue(customTab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
		assertEquals("https://www.aftonbladet.se", customTab.getDataString());
		ArrayList<android.os.Bundle> items = customTab.getParcelableArrayListExtra(CustomTabsIntent.EXTRA_MENU_ITEMS);
		// The custom tab is expected to carry three menu items.
		assertEquals(3, items.size());
	}

	@Test
	public void aCustomTabNoAppTakesOpensInTheInternalBrowser() {
		// No app answers the view intent in this test, so setting 1 falls back to the in-app
		// browser.
		Intent intent = clickFirstPaper("1");
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void aBookmarkIsSavedFromTheBrowserListedOpenedAndDeleted() {
		Intent browse = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("newspaper", paper());
		// setup runs the activity through create, start and resume, so its views and click
		// handlers exist before the click.
		WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class, browse).setup().get();
		browser.findViewById(R.id.fab_bookmark).performClick();
		idle();

		// The bookmark button asks for a name by starting a dialog activity that is given the page
		// address.
		Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AlertDialogActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals("https://www.aftonbladet.se", ask.getStringExtra("url"));
		AlertDialogActivity dialogActivity = Robolectric.buildActivity(AlertDialogActivity.class, ask).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The name field starts with the paper's name, and the test renames it before saving.
		assertEquals("Aftonbladet", ((EditText) shadowOf(dialog).getView()).getText().toString());
		((EditText) shadowOf(dialog).getView()).setText("Front page");
		// Saving finishes the dialog activity; the saved bookmark is read back later through the
		// bookmark list.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(dialogActivity.isFinishing());

		NewspaperActivity main = StartTest.start();
		// In-app browser, so opening the bookmark starts WebViewActivity.
		PreferenceHandler.setBrowser(null, main, "0");
		main.goBookmarks();
		Intent bookmarks = shadowOf(main).getNextStartedActivity();
		BookmarkListActivity list = Robolectric.buildActivity(BookmarkListActivity.class, bookmarks).setup().get();
		idle();
		final ListView listView = (ListView) list.findViewById(R.id.bookmark_listview);
		// The count is polled until the one saved bookmark shows, rather than read once.
		StartTest.await(() -> listView.getAdapter().getCount() == 1);
		// populateItems lays out the rows so that an item click can be performed on them.
		shadowOf(listView).populateItems();
		shadowOf(listView).performItemClick(0);
		// Tapping a bookmark ends the list with result code 2 and the bookmark in its result
		// intent.
		assertEquals(2, shadowOf(list).getResultCode());
		// Hands that result back to the main screen as if the list had returned, which opens the
		// bookmark.
		shadowOf(main).receiveResult(bookmarks, 2, shadowOf(list).getResultIntent());
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
		Newspaper bookmark = (Newspaper) opened.getSerializableExtra("newspaper");
		assertEquals("https://www.aftonbladet.se", bookmark.getUrl());
		// The page is opened with the bookmark flag set.
		assertTrue(opened.getBooleanExtra("bookmark", false));

		// A fresh bookmark list, built without an intent, is used for the delete path.
		list = Robolectric.buildActivity(BookmarkListActivity.class).setup().get();
		final ListView again = (ListView) list.findViewById(R.id.bookmark_listview);
		StartTest.await(() -> again.getAdapter().getCount() == 1);
		shadowOf(again).populateItems();
		// Long-presses the row; the first item of the menu this opens is expected to delete, and
		// the provider query confirms that no bookmark is left.
		again.getOnItemLongClickListener().onItemLongClick(again, again.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Cursor cursor = list.getContentResolver().query(MyContentProvider.CONTENT_URI_BOOKMARKS, null, null, null, null);
		assertEquals(0, cursor.getCount());
		cursor.close();
	}

	@Test
	public void cancelSavesNoBookmark() {
		AlertDialogActivity activity = Robolectric.buildActivity(AlertDialogActivity.class,
				pageIntent(AlertDialogActivity.class, "https://www.aftonbladet.se/a")).setup().get();
		// Cancel finishes the dialog activity and saves nothing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
		Cursor cursor = activity.getContentResolver().query(MyContentProvider.CONTENT_URI_BOOKMARKS, null, null, null, null);
		assertEquals(0, cursor.getCount());
		cursor.close();
	}

	@Test
	public void theMobilizerAndTranslateActionsOpenTheAddressesBuiltFromThePage() {
		// The in-app browser setting makes the started intent carry the newspaper extra read
		// below, as startInternalBrowser does.
		PreferenceHandler.setBrowser(null, RuntimeEnvironment.getApplication(), "0");
		MobilizerActivity mobilizer = Robolectric.buildActivity(MobilizerActivity.class,
				pageIntent(MobilizerActivity.class, "https://www.aftonbladet.se/a?b=1")).setup().get();
		Newspaper mobilized = (Newspaper) shadowOf(mobilizer).getNextStartedActivity().getSerializableExtra("newspaper");
		assertEquals(mobilizer.getString(R.string.mobilizer_url) + "https%3A%2F%2Fwww.aftonbladet.se%2Fa%3Fb%3D1",
				mobilized.getUrl());

		TranslateActivity translate = Robolectric.buildActivity(TranslateActivity.class,
				pageIntent(TranslateActivity.class, "https://www.aftonbladet.se/a")).setup().get();
		Newspaper translated = (Newspaper) shadowOf(translate).getNextStartedActivity().getSerializableExtra("newspaper");
		// The translate address asks for an automatic source language and English as the target,
		// with the page encoded the same way.
		assertEquals("https://translate.google.com/translate?sl=auto&tl=en&u=https%3A%2F%2Fwww.aftonbladet.se%2Fa",
				translated.getUrl());
	}
}
