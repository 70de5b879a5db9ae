/*
 * Singleton that drives the User Messaging Platform consent flow and caches its outcome.
 * requestConsent or requestConsentInfo starts an info update guarded by a 3 s timeout;
 * UpdateSuccessListener and UpdateFailureListener cancel that timeout, hand timing and state
 * saving to background WorkTasks, and on success a consent form may be shown with
 * ConsentDismissedListener. Those classes share this instance's package-visible timedOut and
 * purposeConsents fields and call log, saveConsentState and the report methods. showPrivacyForm
 * later reopens the privacy options form, and isLocationInEea and getUserConsent serve cached
 * values, falling back to SharedPreferencesUtil.
 */
package app.gdpr;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.common.common.ConstantReader;
import com.common.common.act.v2.LaunchState;
import com.common.common.utils.LogUtil;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.route.privacy.NewGDPRDelegate;
import com.common.route.privacy.UmpResultListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.HashMap;

import app.analytics.EventTracker;

public class UmpConsentHelper {

    /**
     * Read once from the "SanYiProj" constant; when true, requestConsent completes without a
     * request and the first Activity call to showPrivacyForm runs the request instead.
     */
    private final boolean skipForSanYi;
    /**
     * In-memory results, null until saveConsentState first runs; the getters then fall back to
     * persisted values.
     */
    private Boolean inEea = null;
    private Boolean userConsent = null;
    private static UmpConsentHelper instance;
    /**
     * 用于处理结果时回调
     */
    private UmpResultListener listener;

    /**
     * 记录上次show的数据
     */
    String purposeConsents;
    /**
     * 请求超时标记
     */
    boolean timedOut;

    /**
     * Cleared by the first Activity call to showPrivacyForm while skipForSanYi is set, so only
     * that call runs the deferred request.
     */
    private boolean showPending = true;

    private UmpConsentHelper() {
        skipForSanYi = ConstantReader.getBooleanConstant("SanYiProj", false);
    }

    final void log(String message) {
        LogUtil.log("UmpHelper", message);
    }

    /**
     * Reads IABTCF_PurposeConsents, reports it for form 1 (launcher) or 2 (privacy options form),
     * and updates and persists the consent and EEA flags; callers pass 0 after an info update,
     * which sends no form-result event. Does nothing when context is null.
     */
    final void saveConsentState(Boolean formAvailable, Context context, int form) {
        String purposeConsents = "";
        if (context != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // A read failure leaves the local value empty.
            try {
                purposeConsents = sp.getString("IABTCF_PurposeConsents", "");
            } catch (Exception e) {
            }
            // Tests the value kept from the previous save, before the field is overwritten below,
            // so the launcher result and onResult fire only when the previously recorded value was
            // empty.
            if (form == 1 && TextUtils.isEmpty(this.purposeConsents)) {
                reportFormResult(form, purposeConsents);
                if (listener != null && formAvailable) {
                    listener.onResult();
                }
            } else if (form == 2) {
                reportFormResult(form, purposeConsents);
            }
            this.purposeConsents = purposeConsents;
            // Only the exact value "0" counts as refusal: "0" gives false, "1" or any other string
            // gives true.
            this.userConsent = !"0".equals(purposeConsents);
            // Form 2 passes null, so a privacy-options dismissal keeps the EEA flag from the last
            // info update.
            if (formAvailable != null) {
                this.inEea = formAvailable;
            }
            log("mLocationInEUR: " + this.inEea + " mUserConsent: " + this.userConsent);

            // Persisted under module_gdpr_ump so later launches can answer the getters before any
            // request completes.
            if (this.inEea != null) {
                SharedPreferencesUtil.getInstance().setBooleanWithTag("module_gdpr_ump", "ump_is_eur", this.inEea);
            }
            if (this.userConsent != null) {
                SharedPreferencesUtil.getInstance().setBooleanWithTag("module_gdpr_ump", "ump_user_consent", this.userConsent);
            }
        }

    }

    /**
     * 上报授权请求耗时
     *
     * @param duration ms 时间
     * @param success  请求结果
     */
    final void reportRequestDuration(double duration, boolean success) {
        // duration 请求耗时，单位是毫秒
        // result 请求结果 success | fail
        HashMap<String, Object> properties = new HashMap<>(4);
        properties.put("result", success ? "success" : "fail");
        properties.put("_duration", duration);
        log("properties: " + properties);
        EventTracker.trackEvent("gdpr_ump_request_duration", properties, 1);
    }

    /**
     * 上报展示结果
     *
     * @param showType 展示结果
     */
    final void reportShowResult(int showType) {
        // ump_show 展示结果
        // 	1 launcher弹窗 2 game弹窗
        HashMap<String, Object> properties = new HashMap<>(2);
        properties.put("ump_show", showType);
        log("properties: " + properties);
        EventTracker.trackEvent("gdpr_ump_result", properties, 1);
    }

    /**
     * 上报授权结果
     *
     * @param form   1 为 launcher，其他为 game
     * @param result IABTCF_PurposeConsents 的值
     */
    private void reportFormResult(int form, String result) {
        // name 展示窗口 launcher | game
        // result IABTCF_PurposeConsents 的值
        HashMap<String, Object> properties = new HashMap<>(4);
        if (form == 1) {
            properties.put("name", "launcher");
        } else {
            properties.put("name", "game");
        }
        properties.put("result", result);
        log("properties: " + properties);
        EventTracker.trackEvent("gdpr_ump_result", properties, 1);
    }

    public void setListener(UmpResultListener listener) {
        this.listener = listener;
    }

    /**
     * Prefers the in-memory value, then the persisted one, defaulting to true; a null context also
     * returns true.
     */
    public boolean getUserConsent(Context context) {
        if (context != null) {
            return userConsent == null ? SharedPreferencesUtil.getInstance().getBooleanWithTag("module_gdpr_ump", "ump_user_consent", true) : userConsent;
        }
        return true;
    }

    /**
     * Only Activity contexts are handled; any other context returns without calling callback.
     */
    public void showPrivacyForm(Context context, int requestId, String key, NewGDPRDelegate callback) {
        if (context instanceof Activity) {
            if (skipForSanYi && showPending) {
                showPending = false;
                requestConsentInfo(context, callback);
            } else {
                UserMessagingPlatform.showPrivacyOptionsForm((Activity) context, new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(@Nullable FormError formError) {
                        if (formError == null) {
                            reportShowResult(2);
                            // Null availability keeps inEea unchanged, and form 2 reports the game
                            // result.
                            saveConsentState(null, context, 2);
                            callback.onComplete(requestId, 0, "onConsentFormDismissed");
                        } else {
                            log("onConsentFormDismissed, formError getErrorCode: " + formError.getErrorCode() + ", getMessage: " + formError.getMessage());
                            // Errors pass the form's own code and message through along with
                            // requestId.
                            callback.onComplete(requestId, formError.getErrorCode(), formError.getMessage());
                        }
                    }
                });
            }
        }
    }

    /**
     * Starts a consent info update for an Activity, resetting timedOut so the new request's
     * listeners may complete callback; results reach callback through UpdateSuccessListener,
     * UpdateFailureListener or the timeout, each with request id 0.
     */
    public void requestConsentInfo(Context context, NewGDPRDelegate callback) {
        timedOut = false;
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(context);
        // A fresh main-thread handler per request lets the listeners cancel this request's pending
        // timeout with removeCallbacksAndMessages(null) without touching other handlers.
        Handler handler = new Handler(Looper.getMainLooper());
        // The 3 s timeout applies only before launch has finished. On firing it completes the
        // callback and sets timedOut, after which the listeners no longer call it until the next
        // request; the request itself keeps running.
        if (!LaunchState.getInstance().isLaunched()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    log("requestTimeOut ");
                    timedOut = true;
                    callback.onComplete(0, 0, "Timeout");
                }
            }, 3000);
        }

        if (context instanceof Activity) {
            long startTime = System.currentTimeMillis();
            consentInformation.requestConsentInfoUpdate((Activity) context, params,
                    new UpdateSuccessListener(this, handler, startTime, consentInformation, context, callback),
                    new UpdateFailureListener(this, handler, startTime, consentInformation, context, callback));
        } else {
            // Cancels the just-posted timeout so callback completes only once for a non-Activity
            // context.
            handler.removeCallbacksAndMessages(null);
            callback.onComplete(0, 0, "Activity 为空");
        }
    }

    /**
     * With skipForSanYi set, completes at once with code 0 and leaves the request to the first
     * showPrivacyForm call.
     */
    public void requestConsent(Context context, NewGDPRDelegate callback) {
        if (skipForSanYi) {
            callback.onComplete(0, 0, "sanyi proj, skip.");
        } else {
            requestConsentInfo(context, callback);
        }
    }

    /**
     * Prefers the in-memory flag, then the persisted one, defaulting to false; a null context
     * returns false.
     */
    public boolean isLocationInEea(Context context) {
        if (context != null) {
            return inEea == null ? SharedPreferencesUtil.getInstance().getBooleanWithTag("module_gdpr_ump", "ump_is_eur", false) : inEea;
        }
        return false;
    }


    /**
     * Lazily creates the single instance; the method is synchronized, so concurrent first calls
     * share one object.
     */
    public static synchronized UmpConsentHelper getInstance() {
        if (instance == null) {
            synchronized (UmpConsentHelper.class) {
                if (instance == null) {
                    instance = new UmpConsentHelper();
                }
            }
        }
        return instance;
    }
}
