/*
 * Handles dismissal of the launcher consent form, using the helper, consent info, context and
 * callback held by the UpdateSuccessListener that created it: it saves state as form 1, publishes
 * the EEA flag to GdprStatus, then completes the callback.
 */
package app.gdpr;

import androidx.annotation.Nullable;

import com.common.game.GdprStatus;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

class ConsentDismissedListener implements ConsentForm.OnConsentFormDismissedListener {
    final UpdateSuccessListener successListener;

    ConsentDismissedListener(UpdateSuccessListener successListener) {
        this.successListener = successListener;
    }

    @Override
    public void onConsentFormDismissed(@Nullable FormError formError) {
        successListener.helper.log("onConsentFormDismissed ");
        successListener.helper.saveConsentState(successListener.consentInformation.isConsentFormAvailable(), successListener.context, 1);
        GdprStatus.setLocationInEea(successListener.helper.isLocationInEea(successListener.context));
        // Skipped if the timeout already completed the callback; the code passed is 0 even when
        // formError is set.
        if (!successListener.helper.timedOut) {
            successListener.delegate.onComplete(0, 0, "onConsentFormDismissed");
        }
    }
}
