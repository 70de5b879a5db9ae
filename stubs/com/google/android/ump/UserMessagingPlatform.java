// Stand-in for Google's consent SDK (com.google.android.ump): no network; consent applies where the device's region is in the EEA, UK or Switzerland, the form is a plain dialog, and the state lives in the app's default SharedPreferences under the IABTCF_* keys.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class UserMessagingPlatform {

    static final String KEY_GDPR_APPLIES = "IABTCF_gdprApplies";
    static final String KEY_PURPOSE_CONSENTS = "IABTCF_PurposeConsents";
    static final int ERROR_INVALID_OPERATION = 3;

    private static final Set<String> CONSENT_REGIONS = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU",
            "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH"));

    /** Set by the last consent information update; under-age users are not asked. */
    private static volatile boolean underAge;

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new Info(context.getApplicationContext());
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        SharedPreferences sp = prefs(activity);
        // Here the decision comes from stored prefs only, unlike the real SDK, which uses the
        // consent status its server returned.
        if (getConsentInformation(activity).isConsentFormAvailable() && sp.getString(KEY_PURPOSE_CONSENTS, "").isEmpty()) {
            showForm(activity, listener);
        } else {
            listener.onConsentFormDismissed(null);
        }
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        if (getConsentInformation(activity).isConsentFormAvailable()) {
            showForm(activity, listener);
        } else {
            listener.onConsentFormDismissed(new FormError(ERROR_INVALID_OPERATION, "Privacy options form is not required."));
        }
    }

    /** One question for all purposes; the answer is stored as one purpose bit ("1" consents, "0" refuses). */
    private static void showForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            listener.onConsentFormDismissed(new FormError(ERROR_INVALID_OPERATION, "Activity is finishing."));
            return;
        }
        // This stub shows a plain AlertDialog instead of the SDK's web form and stores one
        // character in IABTCF_PurposeConsents, where the real form stores one character per
        // purpose.
        new AlertDialog.Builder(activity)
                .setTitle("Privacy")
                .setMessage("Do you consent to the use of your data for the purposes of this app?")
                .setCancelable(false)
                .setPositiveButton("Consent", (d, which) -> prefs(activity).edit().putString(KEY_PURPOSE_CONSENTS, "1").apply())
                .setNegativeButton("Do not consent", (d, which) -> prefs(activity).edit().putString(KEY_PURPOSE_CONSENTS, "0").apply())
                .setOnDismissListener(d -> listener.onConsentFormDismissed(null))
                .show();
    }

    static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    private static final class Info implements ConsentInformation {
        private final Context context;

        Info(Context context) {
            this.context = context;
        }

        @Override
        public boolean isConsentFormAvailable() {
            return !underAge && prefs(context).getInt(KEY_GDPR_APPLIES, 0) == 1;
        }

        /** Answers on the main thread, as the SDK does; a finishing Activity gets a failure. */
        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener successListener,
                                             OnConsentInfoUpdateFailureListener failureListener) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    failureListener.onConsentInfoUpdateFailure(new FormError(ERROR_INVALID_OPERATION, "Activity is finishing."));
                    return;
                }
                underAge = params.tagForUnderAgeOfConsent;
                // The region is taken from the device locale without any network request, unlike
                // the real SDK, which fetches consent information over the network.
                String region = activity.getResources().getConfiguration().getLocales().get(0).getCountry();
                boolean applies = CONSENT_REGIONS.contains(region.toUpperCase(Locale.ROOT));
                prefs(activity).edit().putInt(KEY_GDPR_APPLIES, applies ? 1 : 0).apply();
                successListener.onConsentInfoUpdateSuccess();
            });
        }
    }
}
