/*
 * Serves Unity Ads interstitials. startRequestAd splits the configured ids, starts the SDK through
 * UnityInitManager, and loads the placement once init succeeds. The load listener sets adLoaded
 * and reports success once per load. startShowAd shows the placement on the UI thread and clears
 * adLoaded, and the show listener maps start, click, failure and completion onto base-class
 * callbacks, closing the ad on both failure and completion. adLoaded is the only readiness state,
 * and isLoaded simply returns it.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;

import com.common.common.utils.SharedPreferencesUtil;
import com.jh.utils.LogUtil;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import callback.AdRequestContext;
import config.AdPlatConfig3;
import config.AdzConfig;

public class UnityInterstitialAdapter extends AdBaseAdapter {
    public static final int ADPLAT_ID = 642;
    /**
     * Set only by the load callback; cleared before each load, when a show is posted, on timeout
     * and on cache clear.
     */
    private boolean adLoaded = false;
    private String placementId;

    public UnityInterstitialAdapter(Context context, AdPlatConfig3 platConfig, AdzConfig adzConfig, AdRequestContext callback) {
        super(context, platConfig, adzConfig, callback);
        placementId = null;
    }

    @Override
    public int getShowOutTime() {
        // Unless the shared preference UNITY_IS_SHOW_FLAG is true, the show timeout is fixed at 60
        // 000 ms rather than the base value.
        if (!SharedPreferencesUtil.getInstance().getBoolean("UNITY_IS_SHOW_FLAG", false)){
            log( "getShowOutTime unity set 60 s");
            return 60*1000;
        }
        return super.getShowOutTime();
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Unity Interstitial ";
        LogUtil.LogDByDebug(tag + msg);
    }

    @Override
    public boolean startRequestAd() {
        // adIdVals must hold "appId,placementId"; fewer than two parts fails the request
        // synchronously with no callbacks.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            return false;
        }
        String appId = ids[0];
        placementId = ids[1];
        // Returns true whatever happens next; init failure or load results reach the base class
        // only through the callbacks.
        UnityInitManager.getInstance().initSDK(ctx, appId, new BaseInitManager.InitCallback() {
            @Override
            public void onInitSucceed(Object o) {
                log( "广告开始请求 placementId:" + placementId);
                // Cleared before loading so that the load callback's guard reports success for
                // this load.
                adLoaded = false;
                UnityAds.load(placementId, mUnityLoadListener);
            }

            @Override
            public void onInitFail(Object o) {
                notifyRequestAdFail(-999, "onInitFail");
            }
        });

        return true;

    }

    @Override
    public boolean isLoaded() {
        log("isLoaded " + adLoaded);
        return adLoaded;
    }

    @Override
    public void startShowAd() {
        log("startShowAd 展示广告");
        if (ctx != null && !((Activity) ctx).isFinishing()) {

            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    log("startShowAd:" + placementId);
                    UnityAds.show((Activity) ctx, placementId, mUnityShowListener);
                }
            });

            // Cleared right after posting, before show runs, so isLoaded reports false at once and
            // the same ad is not shown twice.
            adLoaded = false;
        }
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Only cleared while the activity is alive; with a finishing or null context the flag is
        // left unchanged.
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            this.adLoaded = false;
        }
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut 请求超时");
        // Cleared so a load that arrives after the timeout is still reported, as the flag is false
        // again.
        adLoaded = false;

        finish();
    }

    private IUnityAdsLoadListener mUnityLoadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String s) {
            log( "onUnityAdsAdLoaded s " + s);
            // The guard means repeated load callbacks produce a single success report per load.
            if (!adLoaded) {
                adLoaded = true;
                notifyRequestAdSuccess();
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            log( "onUnityAdsFailedToLoad 广告 error :" + error.name());
            // The error code is the enum's ordinal, so it depends on the order of the SDK's error
            // constants.
            notifyRequestAdFail(error.ordinal(),message);
        }
    };

    private IUnityAdsShowListener mUnityShowListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            log("onUnityAdsShowFailure error: " + message);
            notifyShowAdError(error.ordinal(),message);
            // A failed show is also closed, so the caller's show flow ends the same way as after a
            // normal close.
            notifyCloseAd();
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            log("onUnityAdsShowStart  ");
            notifyShowAd();
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            log("onUnityAdsShowClick  ");
            notifyClickAd();
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            log("onUnityAdsShowComplete  ");
            // 不管是观看完成还是被提前跳过，广告关闭后会回到这个函数
            notifyCloseAd();
        }
    };


}
