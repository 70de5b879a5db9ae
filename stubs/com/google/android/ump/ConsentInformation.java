// Stand-in for Google's consent SDK (com.google.android.ump): the consent information of this device.
package com.google.android.ump;

import android.app.Activity;

/**
 * This stub lacks the real interface's getConsentStatus, canRequestAds and reset.
 */
public interface ConsentInformation {

    boolean isConsentFormAvailable();

    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                  OnConsentInfoUpdateSuccessListener successListener,
                                  OnConsentInfoUpdateFailureListener failureListener);

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
