/*
 * Handles a failed consent info update: it cancels the request's timeout, measures time since the
 * request started, submits an UpdateFailureWork that reads these fields to report the duration and
 * save state, then completes the delegate unless the timeout already did.
 */
package app.gdpr;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.common.common.workmanager.TaskRunner;
import com.common.route.privacy.NewGDPRDelegate;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

class UpdateFailureListener implements ConsentInformation.OnConsentInfoUpdateFailureListener {
    final UmpConsentHelper helper;
    final Handler handler;
    final long startTime;
    final ConsentInformation consentInformation;
    final Context context;
    final NewGDPRDelegate delegate;

    UpdateFailureListener(UmpConsentHelper helper, Handler handler, long startTime, ConsentInformation consentInformation, Context context, NewGDPRDelegate delegate) {
        this.helper = helper;
        this.handler = handler;
        this.startTime = startTime;
        this.consentInformation = consentInformation;
        this.context = context;
        this.delegate = delegate;
    }

    @Override
    public void onConsentInfoUpdateFailure(@NonNull FormError formError) {
        helper.log("onConsentInfoUpdateFailure ");
        // Clears this request's handler, whose only posted message is the 3 s timeout when one was
        // scheduled.
        handler.removeCallbacksAndMessages(null);
        double ms = System.currentTimeMillis() - startTime;
        // 上报请求耗时
        TaskRunner.submit(new UpdateFailureWork(this, "UmpHelper", ms));

        // Failure still completes with code 0; only the message differs from the other outcomes.
        if (!helper.timedOut) {
            delegate.onComplete(0, 0, "onConsentInfoUpdateFailure");
        }
    }


}
