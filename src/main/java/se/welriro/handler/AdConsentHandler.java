/*
 * Decides whether ads may be shown from the IABTCF consent strings kept in default shared
 * preferences, and drives the consent flow for the free edition. canShowAds reads the purpose and
 * vendor bit strings and checks them through the two position helpers. setupConsentInfo requests
 * consent information and records the results through PreferenceHandler.
 * showCustomConsentDialogIfRequired uses canShowAds to decide whether to put up a non-cancelable
 * dialog whose buttons unlock after a countdown. The paid edition skips both the request and the
 * dialog, and the dialog lives in a field so a second call while it shows does nothing.
 */
package se.welriro.handler;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import e4.c_2;
import e4.d_2;
import e4.f_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import se.welriro.NewspaperActivity;
import se.welriro.NewspaperApplication;
import se.welriro.R;

public class AdConsentHandler {
    /**
     * Set by setupConsentInfo and read again inside its callback to refresh the stored flags.
     */
    private c_2 consentInformation;
    /**
     * Reused across calls so an already visible dialog is detected instead of stacked.
     */
    private Dialog mConsentDialog;

    /**
     * Treats input as a string of '0'/'1' flags with 1-based positions, so "1011" at index 3 reads
     * charAt(2) and gives true, while index 5 exceeds the length 4 and gives false.
     */
    private boolean hasAttribute(String input, int index) {
        if (input == null) {
            return false;
        }
        // A null or too-short string counts as no flag rather than an error.
        return input.length() >= index && input.charAt(index - 1) == '1';
    }

    /**
     * Every listed purpose needs its consent bit and the vendor needs consent too; an empty list
     * reduces to vendorConsent alone.
     */
    private boolean hasConsentFor(List<Integer> positions, String purposeConsent, boolean vendorConsent) {
        boolean consented = true;
        for (int position : positions) {
            if (!hasAttribute(purposeConsent, position)) {
                consented = false;
                break;
            }
        }
        return consented && vendorConsent;
    }

    /**
     * Each position passes if either the legitimate-interest pair or the consent pair is set, so
     * purpose 7 with only its legitimate-interest bit and vendor legitimate interest still passes;
     * the first failing position stops the loop, and an empty list gives true.
     */
    private boolean hasConsentOrLegitimateInterestFor(List<Integer> positions, String purposeConsent,
                                                      String purposeLegitimateInterests,
                                                      boolean vendorConsent, boolean vendorLegitimateInterest) {
        boolean allowed = true;
        for (int position : positions) {
            boolean hasLegitimateInterest = hasAttribute(purposeLegitimateInterests, position) && vendorLegitimateInterest;
            boolean hasConsent = hasAttribute(purposeConsent, position) && vendorConsent;
            if (!hasLegitimateInterest && !hasConsent) {
                allowed = false;
                break;
            }
        }
        return allowed;
    }

    /**
     * All four strings default to empty, so a missing preference behaves like an empty string.
     */
    public boolean canShowAds(Context context) {
        boolean show = true;

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String vendorConsents = defaultSharedPreferences.getString("IABTCF_VendorConsents", "");
        String purposeConsents = defaultSharedPreferences.getString("IABTCF_PurposeConsents", "");
        String vendorLegitimateInterest = defaultSharedPreferences.getString("IABTCF_VendorLegitimateInterests", "");
        String purposeLegitimateInterest = defaultSharedPreferences.getString("IABTCF_PurposeLegitimateInterests", "");

        // If no consent has been given, we can show ads that don't require consent from user
        if (vendorConsents.isEmpty() && purposeConsents.isEmpty() && vendorLegitimateInterest.isEmpty() && purposeLegitimateInterest.isEmpty()) {
            return true;
        }

        // Vendor flags are read at this position in both vendor strings.
        int vendorId = 755;
        // Check vendor consent and legitimate interest
        boolean vendorConsent = hasAttribute(vendorConsents, vendorId);
        boolean vendorLegitimateInterests = hasAttribute(vendorLegitimateInterest, vendorId);

        // Check purposes consent
        // 1: Store and/or access information on a device
        List<Integer> necessaryPurposes = new ArrayList<>();
        necessaryPurposes.add(1);
        // Purpose 1 accepts consent only, never legitimate interest.
        show &= hasConsentFor(necessaryPurposes, purposeConsents, vendorConsent);

        // 2: Select basic ads
        // 7: Measure ad performance
        // 9: Apply market research to generate audience insights
        // 10: Develop and improve products
        List<Integer> purposes = new ArrayList<>();
        purposes.add(2);
        purposes.add(7);
        purposes.add(9);
        purposes.add(10);
        // For example, purpose consents "1000000000" with vendor consent, plus purpose legitimate
        // interests "0100001011" with vendor legitimate interest, pass both checks and return
        // true.
        show &= hasConsentOrLegitimateInterestFor(purposes, purposeConsents, purposeLegitimateInterest, vendorConsent, vendorLegitimateInterests);

        return show;
    }

    public void setupConsentInfo(Activity activity) {
        if (((NewspaperApplication) activity.getApplication()).isPaidVersion()) {
            return;
        }
        // Set tag for underage of consent. false means users are not under age
        // of consent.
        d_2 params = new d_2.a_2()
                .b(false)
                .a();

        // Kept in the field so the success callback below reads the same instance.
        consentInformation = f_2.a(activity);
        // The second argument is run on success and chains into f_2.b, whose callback stores both
        // the ads flag and the consent status; the third only logs a failure.
        consentInformation.b(activity, params,
                () -> f_2.b(activity, formError -> {
                    // Consent has been gathered.
                    if (formError != null) {
                        Log.w(NewspaperActivity.class.getName(), String.format("%s: %s", formError.a(), formError.b()));
                    }
                    PreferenceHandler.setCanRequestAds(null, activity, consentInformation.a());
                    PreferenceHandler.setConsentStatus(null, activity, consentInformation.c());
                }),
                formError ->
                        Log.w(NewspaperActivity.class.getName(), String.format("%s: %s", formError.a(), formError.b())));

        // Stored right away from the object's current state, so a value exists before the callback
        // above runs and overwrites it.
        PreferenceHandler.setCanRequestAds(null, activity, consentInformation.a());
    }

    public boolean showCustomConsentDialogIfRequired(final Activity activity, int timeoutInMillis) {
        // Returning false here keeps a second call from replacing the dialog that is still on
        // screen.
        if (mConsentDialog != null && mConsentDialog.isShowing()) {
            return false;
        }
        if (((NewspaperApplication) activity.getApplication()).isPaidVersion()) {
            return false;
        }
        // The dialog is only needed when the stored consent does not allow ads.
        if (canShowAds(activity)) {
            return false;
        }
        mConsentDialog = new Dialog(activity, R.style.DialogTheme);

        final Window window = mConsentDialog.getWindow();
        if (window == null) {
            // The field already holds the new dialog at this point even though it is never shown.
            return false;
        }

        // Requested before setContentView, which is the order Dialog needs for window features.
        mConsentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(R.drawable.rounded_bg_dialog);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        mConsentDialog.setContentView(R.layout.consent_dialog);
        // With cancel disabled, the dialog closes only through its buttons, so the user must wait
        // for the countdown.
        mConsentDialog.setCancelable(false);

        final Button useTrialVersionButton = mConsentDialog.findViewById(R.id.use_trial_version_button);
        useTrialVersionButton.setOnClickListener(view -> mConsentDialog.dismiss());

        final Button buyProVersionButton = mConsentDialog.findViewById(R.id.buy_pro_version_button);
        // Opens the store page but leaves the dialog showing.
        buyProVersionButton.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(activity.getString(R.string.app_url) + activity.getString(R.string.tip_package_name)));
            intent.setPackage("com.android.vending");
            activity.startActivity(intent);
        });

        final Button consentButton = mConsentDialog.findViewById(R.id.consent_button);
        consentButton.setOnClickListener(view -> {
            // The dialog is dismissed straight after starting this call, without waiting for its
            // callback.
            f_2.c(activity, formError -> {
                // Consent has been gathered.
                if (formError != null) {
                    Log.w(NewspaperActivity.class.getName(), String.format("%s: %s", formError.a(), formError.b()));
                }
            });
            mConsentDialog.dismiss();
        });

        // All three stay disabled until the countdown's onFinish.
        useTrialVersionButton.setEnabled(false);
        consentButton.setEnabled(false);
        buyProVersionButton.setEnabled(false);

        // The timer starts on show, not on creation, so the full timeout is spent visible and
        // ticks every 100 ms.
        mConsentDialog.setOnShowListener(dialogInterface -> new CountDownTimer(timeoutInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 1 rounds the seconds up, so with a 5000 ms timeout 4950 ms left shows 5
                // and 850 ms shows 1, never 0.
                useTrialVersionButton.setText(String.format(Locale.getDefault(), "%s (%d)", activity.getString(R.string.use_trial_version), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                consentButton.setText(String.format(Locale.getDefault(), "%s (%d)", activity.getString(R.string.update_consent), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                buyProVersionButton.setText(String.format(Locale.getDefault(), "%s (%d)", activity.getString(R.string.upgrade_to_pro_version), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
            }

            public void onFinish() {
                // Skips re-enabling when the dialog was already dismissed.
                if (mConsentDialog.isShowing()) {
                    // Reset dialog buttons text and enable them
                    useTrialVersionButton.setText(activity.getString(R.string.use_trial_version));
                    useTrialVersionButton.setEnabled(true);
                    consentButton.setText(activity.getString(R.string.update_consent));
                    consentButton.setEnabled(true);
                    buyProVersionButton.setText(activity.getString(R.string.upgrade_to_pro_version));
                    buyProVersionButton.setEnabled(true);
                }
            }
        }.start());

        mConsentDialog.show();
        return true;
    }
}
