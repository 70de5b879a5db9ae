package app.consent;

import android.app.Activity;
import android.util.Log;

import com.common.common.UserApp;
import com.common.route.privacy.NewGDPRDelegate;
import com.common.route.privacy.UmpResultListener;

import app.gdpr.UmpConsentHelper;

/**
 * 通过 UmpConsentHelper 请求用户授权（启动页），并打开隐私选项弹窗（游戏内）
 */
public class BaseConsentHelper implements UmpResultListener {

    protected static final String TAG = "COM-ConsentHelper";

    public void requestConsent(Activity act, NewGDPRDelegate delegate) {
        UmpConsentHelper.getInstance().setListener(this);
        UmpConsentHelper.getInstance().requestConsent(act, delegate);
    }

    public void showPrivacyForm(Activity act, int requestId, String key, NewGDPRDelegate delegate) {
        UmpConsentHelper.getInstance().showPrivacyForm(act, requestId, key, delegate);
    }

    @Override
    public void onResult() {
        Log.d(TAG, "launcher consent answered, user consent: " + UmpConsentHelper.getInstance().getUserConsent(UserApp.curApp()));
    }
}
