// Replacement for the custom-tabs client library (not served): builds the custom-tabs VIEW intent with
// its toolbar colour and menu items, and starts it.
package android.support.customtabs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public final class CustomTabsIntent {

	public static final String EXTRA_SESSION = "android.support.customtabs.extra.SESSION";
	public static final String EXTRA_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR";
	public static final String EXTRA_MENU_ITEMS = "android.support.customtabs.extra.MENU_ITEMS";
	public static final String KEY_MENU_ITEM_TITLE = "android.support.customtabs.customaction.MENU_ITEM_TITLE";
	public static final String KEY_PENDING_INTENT = "android.support.customtabs.customaction.PENDING_INTENT";

	public final Intent intent;

	private CustomTabsIntent(final Intent intent) {
		this.intent = intent;
	}

	public void launchUrl(final Context context, final Uri url) {
		intent.setData(url);
		context.startActivity(intent);
	}

	public static final class Builder {

		private final Intent mIntent = new Intent(Intent.ACTION_VIEW);
		private final ArrayList<Bundle> mMenuItems = new ArrayList<>();

		public Builder() {
			// a custom tab without a session still carries the session extra
			Bundle extras = new Bundle();
			extras.putBinder(EXTRA_SESSION, null);
			mIntent.putExtras(extras);
		}

		public Builder setToolbarColor(final int color) {
			mIntent.putExtra(EXTRA_TOOLBAR_COLOR, color);
			return this;
		}

		public Builder addMenuItem(final String label, final PendingIntent pendingIntent) {
			Bundle bundle = new Bundle();
			bundle.putString(KEY_MENU_ITEM_TITLE, label);
			bundle.putParcelable(KEY_PENDING_INTENT, pendingIntent);
			mMenuItems.add(bundle);
			return this;
		}

		public CustomTabsIntent build() {
			if (!mMenuItems.isEmpty()) {
				mIntent.putParcelableArrayListExtra(EXTRA_MENU_ITEMS, mMenuItems);
			}
			return new CustomTabsIntent(mIntent);
		}
	}
}
