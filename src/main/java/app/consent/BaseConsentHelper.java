/*
 * Starts a consent request through the UmpConsentHelper singleton with this object as its
 * listener. onResult then reads the stored purpose-consent string from default shared preferences
 * and logs whether consent was given.
 */
package app.consent;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.common.common.UserApp;
import com.common.common.utils.LogUtil;
import com.common.route.privacy.NewGDPRDelegate;
import com.common.route.privacy.UmpResultListener;

import app.gdpr.UmpConsentHelper;

/**
 * 通过 UmpConsentHelper 请求用户授权（启动页）
 */
public class BaseConsentHelper implements UmpResultListener {

    protected static final String TAG = "COM-ConsentHelper";

    public void requestConsent(Activity act, NewGDPRDelegate delegate) {
        // Registered before the request starts so a callback fired during requestConsent already
        // reaches onResult.
        UmpConsentHelper.getInstance().setListener(this);
        UmpConsentHelper.getInstance().requestConsent(act, delegate);
    }

    @Override
    public void onResult() {
        // UmpConsentHelper calls back before it stores the answer; the default prefs already hold it
        String purposeConsents = PreferenceManager.getDefaultSharedPreferences(UserApp.curApp()).getString("IABTCF_PurposeConsents", "");
        // Any stored value other than exactly "0" is logged as consent, including the empty
        // default used when the key is missing.
        LogUtil.log(TAG, "launcher consent answered, user consent: " + !"0".equals(purposeConsents));
    }
}
