/*
 * Background task for a failed info update: reports the request duration as a failure, saves
 * consent state from the form-availability flag and publishes the EEA result to GdprStatus.
 */
package app.gdpr;

import com.common.common.workmanager.WorkTask;
import com.common.game.GdprStatus;

class UpdateFailureWork extends WorkTask {
    final double elapsedMs;
    final UpdateFailureListener failureListener;

    UpdateFailureWork(UpdateFailureListener failureListener, String tag, double elapsedMs) {
        super(tag);
        this.failureListener = failureListener;
        this.elapsedMs = elapsedMs;
    }

    @Override
    protected void execute() {
        failureListener.helper.reportRequestDuration(elapsedMs, false);
        // Form 0 updates and persists the flags without sending a form-result event.
        failureListener.helper.saveConsentState(failureListener.consentInformation.isConsentFormAvailable(), failureListener.context, 0);
        GdprStatus.setLocationInEea(failureListener.helper.isLocationInEea(failureListener.context));
    }
}
