package app.consent;

import android.app.Activity;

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
        UmpConsentHelper.getInstance().setListener(this);
        UmpConsentHelper.getInstance().requestConsent(act, delegate);
    }

    @Override
    public void onResult() {
        LogUtil.log(TAG, "launcher consent answered, user consent: " + UmpConsentHelper.getInstance().getUserConsent(UserApp.curApp()));
    }
}
