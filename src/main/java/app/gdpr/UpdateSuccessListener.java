/*
 * Handles a successful consent info update: it cancels the pending timeout, hands duration
 * reporting and state saving to UpdateSuccessWork, and asks the platform to load and show the
 * consent form if required, with a ConsentDismissedListener that reads this object's fields to
 * finish the flow.
 */
package app.gdpr;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.common.common.workmanager.TaskRunner;
import com.common.route.privacy.NewGDPRDelegate;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

class UpdateSuccessListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    final UmpConsentHelper helper;
    final Handler handler;
    final long startTime;
    final ConsentInformation consentInformation;
    final Context context;
    final NewGDPRDelegate delegate;

    UpdateSuccessListener(UmpConsentHelper helper, Handler handler, long startTime, ConsentInformation consentInformation, Context context, NewGDPRDelegate delegate) {
        this.helper = helper;
        this.handler = handler;
        this.startTime = startTime;
        this.consentInformation = consentInformation;
        this.context = context;
        this.delegate = delegate;
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        helper.log("onConsentInfoUpdateSuccess ");
        // Cancelling here means the timeout no longer covers loading and showing the form.
        handler.removeCallbacksAndMessages(null);
        double ms = System.currentTimeMillis() - startTime;
        // 上报请求耗时
        TaskRunner.submit(new UpdateSuccessWork(this, "UmpHelper", ms));
        // The cast holds because requestConsentInfo builds this listener only for Activity
        // contexts.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired((Activity) context, new ConsentDismissedListener(this));
    }
}
