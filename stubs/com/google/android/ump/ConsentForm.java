// Stand-in for Google's consent SDK (com.google.android.ump): the consent form's dismissed callback.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        /** formError is null when the form was answered or not needed. */
        void onConsentFormDismissed(FormError formError);
    }
}
