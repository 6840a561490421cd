/*
 * Relays a received broadcast into a launch of TranslateActivity, carrying the data URI as "url",
 * the "newspaper" extra, and the "bookmark" and "favorite" flags, which default to false when
 * absent.
 */
package se.welriro.customtabs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import se.welriro.customtabs.TranslateActivity;

public class TranslateBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent mobilizerIntent = new Intent(context, TranslateActivity.class);
		mobilizerIntent.putExtra("url", intent.getDataString());
		mobilizerIntent.putExtra("newspaper", intent.getSerializableExtra("newspaper"));
		mobilizerIntent.putExtra("bookmark", intent.getBooleanExtra("bookmark", false));
		mobilizerIntent.putExtra("favorite", intent.getBooleanExtra("favorite", false));
		// NEW_TASK is required because the start comes from a receiver's Context rather than from
		// an activity.
		mobilizerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		mobilizerIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(mobilizerIntent);
	}
}
