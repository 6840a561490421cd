/*
 * Relays a received broadcast into a launch of AlertDialogActivity, carrying the broadcast's data
 * URI as the "url" extra and its serializable "newspaper" extra unchanged.
 */
package se.welriro.customtabs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import se.welriro.customtabs.AlertDialogActivity;

public class BookmarkBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent mobilizerIntent = new Intent(context, AlertDialogActivity.class);
		mobilizerIntent.putExtra("url", intent.getDataString());
		mobilizerIntent.putExtra("newspaper", intent.getSerializableExtra("newspaper"));
		// A receiver's Context has no task of its own, so NEW_TASK is required to start an
		// activity from here.
		mobilizerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		mobilizerIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(mobilizerIntent);
	}
}
