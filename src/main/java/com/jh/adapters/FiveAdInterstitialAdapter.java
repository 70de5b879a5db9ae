/*
 * Loads and shows a Five SDK interstitial. startRequestAd reads an app id and a placement id from
 * the comma-separated config and starts the SDK, and loadInter begins the asynchronous load only
 * after init succeeds. Load results that arrive after a timeout, or once the activity is gone, are
 * dropped. A successful load sets mSuccessLoaded, attaches the shared event listener and reports
 * success, and isLoaded then lets startShowAd show the ad on the UI thread. onFinishClearCache
 * drops the ad and the listener and clears the flag, so isLoaded is false until a new load
 * succeeds.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.five_corp.ad.FiveAdErrorCode;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdInterstitial;
import com.five_corp.ad.FiveAdInterstitialEventListener;
import com.five_corp.ad.FiveAdLoadListener;
import com.jh.utils.LogUtil;

import adconfig.AdPlatConfig3;
import adconfig.AdzConfig;
import adlistener.AdRequestContext;

public class FiveAdInterstitialAdapter extends AdBaseAdapter {

    public final static int ADPLAT_ID = 141;
    private static final String TAG = "------Line Interstitial ";
    private String mPid;

    FiveAdInterstitial interstitialAd;
    private boolean mSuccessLoaded;

    public FiveAdInterstitialAdapter(Context context, AdPlatConfig3 pConfig, AdzConfig aConfig, AdRequestContext adLoadDispatch)   {
        super(context, pConfig, aConfig, adLoadDispatch);
    }

    @Override
    public boolean startRequestAd(){
        // ctx is cast to Activity, so this adapter requires an Activity context.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        log(" 广告开始");

        // The first field is the app id and the second is the placement id: "abc,123" gives appId
        // "abc" and mPid "123". Java's split drops trailing empty fields, so "abc," yields one
        // field and fails the length check.
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 2) {
            log("参数配置错误");
            return false;
        }
        String appId = adIdVals[0];
        mPid = adIdVals[1];
        log("appid : " + appId);
        log(" pid : " + mPid);

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(mPid)) {
            log("参数配置错误");
            return false;
        }
        // Clears any earlier success so isLoaded stays false until this request's load finishes.
        mSuccessLoaded = false;
        // Loading starts only after SDK init succeeds. An init failure is reported as a request
        // failure.
        AdSdkManager.getInstance().initSDK(ctx, appId, new BaseInitManager.InitCallback() {
            @Override
            public void onInitSucceed(Object var) {
                loadInter();
            }

            @Override
            public void onInitFail(Object var) {
                notifyRequestAdFail(-999, "onInitFail");
            }
        });
        // True only means the request has started; the result arrives later through the init and
        // load callbacks.
        return true;
    }

    private void loadInter() {
        log("loadInter");
        // Creates a new interstitial for each load, replacing any previous one, so a stale ad is
        // never shown.
        interstitialAd = new FiveAdInterstitial((Activity) ctx, mPid);
        interstitialAd.setLoadListener(new FiveAdLoadListener() {
            @Override
            public void onFiveAdLoad(@NonNull FiveAdInterface fiveAdInterface) {
                // Once isTimeOut is set, a late load result is ignored, so no success or failure
                // is reported for an abandoned request.
                if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing()){
                    return;
                }
                mSuccessLoaded = true;

                log("onFiveAdLoad");
                // The event listener is attached only after a successful load, so show, click and
                // close events come only from a loaded ad.
                interstitialAd.setEventListener(fiveAdInterstitialEventListener);
                notifyRequestAdSuccess();
            }

            @Override
            public void onFiveAdLoadError(@NonNull FiveAdInterface fiveAdInterface, @NonNull FiveAdErrorCode fiveAdErrorCode) {
                if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing()){
                    return;
                }
                mSuccessLoaded = false;

                log("onFiveAdLoadError: " + fiveAdErrorCode);
                // The SDK error's numeric value and its name are passed on as the failure code and
                // message.
                notifyRequestAdFail(fiveAdErrorCode.value, fiveAdErrorCode.toString());
            }
        });
        interstitialAd.loadAdAsync();
    }

    /**
     * One listener instance is shared across loads. It turns SDK display events into the base
     * adapter's notify calls.
     */
    private FiveAdInterstitialEventListener fiveAdInterstitialEventListener = new FiveAdInterstitialEventListener() {
        @Override
        public void onFullScreenOpen(FiveAdInterstitial fiveAdInterstitial) {

        }

        @Override
        public void onFullScreenClose(@NonNull FiveAdInterstitial fiveAdInterstitial) {
            log("onClose");
            notifyCloseAd();
        }

        @Override
        public void onImpression(@NonNull FiveAdInterstitial fiveAdInterstitial) {
            log("onImpression");
            notifyShowAd();
        }

        @Override
        public void onClick(@NonNull FiveAdInterstitial fiveAdInterstitial) {
            log("onClick");
            notifyClickAd();
        }

        @Override
        public void onViewError(@NonNull FiveAdInterstitial fiveAdInterstitial, @NonNull FiveAdErrorCode fiveAdErrorCode) {
            log("onViewError: " + fiveAdErrorCode);
            // A view error is reported as a show error and then as a close, so the caller treats
            // the ad as finished.
            notifyShowAdError(fiveAdErrorCode.value,fiveAdErrorCode.toString());
            notifyCloseAd();
        }

        @Override
        public void onPlay(FiveAdInterstitial fiveAdInterstitial) {

        }

        @Override
        public void onPause(FiveAdInterstitial fiveAdInterstitial) {

        }

        @Override
        public void onViewThrough(FiveAdInterstitial fiveAdInterstitial) {

        }
    };

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isLoaded is checked again inside the posted runnable because the cache may be
                // cleared before the runnable runs.
                if (isLoaded()) {
                    interstitialAd.showAd();
                }
            }
        });
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public boolean isLoaded() {
        // Both a created ad and a successful load result are needed; an ad that was created but
        // whose load failed does not count.
        return interstitialAd != null && (mSuccessLoaded);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        mSuccessLoaded = false;
        if (null != fiveAdInterstitialEventListener) {
            fiveAdInterstitialEventListener = null;
        }
        interstitialAd = null;
    }

}
