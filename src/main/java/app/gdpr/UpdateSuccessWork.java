/*
 * Background task for a successful info update: reports the request duration, saves consent state
 * as form 0, then records a launcher show when a form is expected.
 */
package app.gdpr;

import android.app.Activity;
import android.text.TextUtils;

import com.common.common.workmanager.WorkTask;

class UpdateSuccessWork extends WorkTask {
    final double elapsedMs;
    final UpdateSuccessListener successListener;

    UpdateSuccessWork(UpdateSuccessListener successListener, String tag, double elapsedMs) {
        super(tag);
        this.successListener = successListener;
        this.elapsedMs = elapsedMs;
    }

    @Override
    protected void execute() {
        successListener.helper.reportRequestDuration(elapsedMs, true);
        successListener.helper.saveConsentState(successListener.consentInformation.isConsentFormAvailable(), successListener.context, 0);
        // An empty stored purpose-consent value with a form available means the launcher form is
        // due; the show is reported only while the Activity is not finishing.
        if (TextUtils.isEmpty(successListener.helper.purposeConsents) && successListener.consentInformation.isConsentFormAvailable()) {
            if (successListener.context != null && !((Activity) successListener.context).isFinishing()) {
                successListener.helper.reportShowResult(1);
            }
        }
    }
}
