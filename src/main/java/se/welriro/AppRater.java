package se.welriro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRater{
	private final static int LAUNCH_UNTIL_PROMPT = 10; // Number of app launches before being prompted
	private final static long DAYS_UNTIL_PROMPT = 15; // Number of days after the first launch before being prompted

	/**
	 * Call this method when the app is launched and it will increment the counter of app launches
	 * and show the rate dialog once the app has been launched at least {@link #LAUNCH_UNTIL_PROMPT}
	 * times and {@link #DAYS_UNTIL_PROMPT} days have passed since the first launch
	 *
	 * @param mContext The current context
	 */
	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
		// Once Rate now or No thanks has been chosen, nothing is counted or shown on any later
		// launch.
		if (prefs.getBoolean("dontshowagain", false)) { return ; }

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_first_launch", 0);
		// A stored 0 means no first launch has been recorded yet, so the current time becomes the
		// start of the waiting period.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_first_launch", date_firstLaunch);
		}

		// Wait at least n days before opening
		if (launch_count >= LAUNCH_UNTIL_PROMPT) {
			// DAYS_UNTIL_PROMPT is a long, so the product is computed in long arithmetic: 15 *
			// 86,400,000 = 1,296,000,000 ms after the first launch.
			if (System.currentTimeMillis() >= (date_firstLaunch +
			                                   (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000))) {
				// The buttons reuse this editor and commit through it later, when the user
				// answers.
				showRateDialog(mContext, editor);
			}
		}

		// apply() saves asynchronously, so the new launch count is queued even when the dialog has
		// just been shown.
		editor.apply();
	}

	/**
	 * Initializes the parameters for starting the rate prompt clock and number of activities used
	 * in determining when to display the rating menu again
	 * @param editor the preferences used to store the click activity
	 */
	public static void resetLaunchParameters(SharedPreferences.Editor editor) {
		// After "later", both thresholds start over: 10 more launches and 15 days from now.
		// commit() writes synchronously.
		editor.putLong("date_first_launch", System.currentTimeMillis());
		editor.putLong("launch_count",0);
		editor.commit();
	}

	/**
	 * Shows the dialog asking the user to rate the app
	 * @param mContext the context of the rate menu
	 * @param editor the preferences used to store the click activity
	 */
	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		final String packageName = mContext.getApplicationInfo().packageName;

		Dialog ad = new Dialog(mContext);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// Not cancelable, so back or an outside touch cannot close it and the user must pick one
		// of the three buttons.
		builder.setMessage(mContext.getString(R.string.rate_app_message))
				.setTitle(mContext.getString(R.string.rateapp))
				.setIcon(mContext.getApplicationInfo().icon)
				.setCancelable(false)
				.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					//Turn the maybe later option off and close the dialog
					editor.putBoolean("dontshowagain", true);
					// The flag is committed before the store is opened, so the prompt stays off
					// whatever happens in startActivity.
					editor.commit();

					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
					dialog.dismiss();
				}
			})
			.setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					//Maybe later has been selected so reset the launch parameters and close
					resetLaunchParameters(editor);
					dialog.dismiss();
				}
			})
			.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					//Turn the maybe later option off and close the dialog
					if (editor != null) {
						editor.putBoolean("dontshowagain", true);
						editor.commit();
					}

					dialog.dismiss();
				}
			});

		AlertDialog myPrompt = builder.create();
		myPrompt.show();
	}
}
