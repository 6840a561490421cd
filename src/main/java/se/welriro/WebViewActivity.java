/*
 * Shows a newspaper page in an in-app WebView. onCreate applies the theme, then the orientation
 * and text-zoom settings, and loads the URL of the Newspaper passed in the "newspaper" extra.
 * Three floating buttons close the menu and broadcast the WebView's current URL to the bookmark,
 * mobilizer or translate receiver. Each broadcast also carries the newspaper and its favorite and
 * bookmark flags, copied from the starting intent. Back steps through the WebView history before
 * leaving the activity.
 */
package se.welriro;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.github.clans.fab.FloatingActionMenu;

import se.welriro.customtabs.receiver.BookmarkBroadcastReceiver;
import se.welriro.customtabs.receiver.MobilizerBroadcastReceiver;
import se.welriro.customtabs.receiver.TranslateBroadcastReceiver;
import se.welriro.data.Newspaper;
import se.welriro.handler.PreferenceHandler;
import se.welriro.theme.ThemeUtils;

/**
 * The internal browser: a newspaper's page in a WebView, with bookmark, mobilizer and translate actions.
 */
public class WebViewActivity extends AppCompatActivity {

	private WebView mWebView;
	private FloatingActionMenu mFabMenu;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeUtils.onActivityCreateSetTheme(this, false);
		setContentView(R.layout.webview_activity);

		// Any value other than "portrait" or "landscape", including the default "auto", leaves the
		// requested orientation unset, so it follows the device.
		String orientation = PreferenceHandler.getScreenOrientation(null, this);
		if (orientation.equals("portrait")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (orientation.equals("landscape")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		mWebView = (WebView) findViewById(R.id.webview);
		// Setting a plain WebViewClient keeps followed links inside this WebView instead of
		// handing them to another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Text zoom is a percentage; the setting defaults to 100, which leaves text unscaled.
		mWebView.getSettings().setTextZoom(PreferenceHandler.getTextSize(null, this));

		mFabMenu = (FloatingActionMenu) findViewById(R.id.fab_menu_web);
		mFabMenu.setMenuButtonColorNormalResId(ThemeUtils.primaryColor);
		mFabMenu.setClosedOnTouchOutside(true);
		if (PreferenceHandler.isTransparentMenuIcons(null, this)) {
			mFabMenu.setAlpha(0.5f);
		}
		findViewById(R.id.fab_bookmark).setOnClickListener(actionListener(BookmarkBroadcastReceiver.class));
		findViewById(R.id.fab_mobilizer).setOnClickListener(actionListener(MobilizerBroadcastReceiver.class));
		findViewById(R.id.fab_translate).setOnClickListener(actionListener(TranslateBroadcastReceiver.class));

		Newspaper newspaper = (Newspaper) getIntent().getSerializableExtra("newspaper");
		setTitle(newspaper.getName());
		mWebView.loadUrl(newspaper.getUrl());
	}

	// sends the action to its receiver, as the custom tab's menu does
	private View.OnClickListener actionListener(final Class<?> receiver) {
		return new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				mFabMenu.close(true);
				Intent intent = new Intent(WebViewActivity.this, receiver);
				// The WebView's current URL is sent, not the newspaper's, so the action applies to
				// whatever page the user has navigated to.
				intent.setData(Uri.parse(mWebView.getUrl()));
				intent.putExtra("newspaper", getIntent().getSerializableExtra("newspaper"));
				// A flag missing from the starting intent is sent as false.
				intent.putExtra("favorite", getIntent().getBooleanExtra("favorite", false));
				intent.putExtra("bookmark", getIntent().getBooleanExtra("bookmark", false));
				sendBroadcast(intent);
			}
		};
	}

	@Override
	public void onBackPressed() {
		// Back returns to the previous page while one exists; only on the first page does it leave
		// the activity.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
