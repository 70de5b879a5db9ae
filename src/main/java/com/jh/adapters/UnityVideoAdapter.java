/*
 * Loads and shows a Unity rewarded video. startRequestAd reads the app id and placement id from
 * adIdVals, initializes the SDK through UnityInitManager, then loads the placement. The load
 * listener sets adLoaded and reports success once per load, and startShowAd shows the placement on
 * the UI thread and clears adLoaded. The show listener reports the start, clicks, the reward only
 * on a COMPLETED state, and a close after completion or failure. The show timeout is 60 seconds
 * until the UNITY_IS_SHOW_FLAG preference is true.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;

import callback.VideoAdCallback;
import config.AdzConfig;
import config.VideoAdPlatConfig;

import com.common.common.utils.SharedPreferencesUtil;
import com.jh.utils.LogUtil;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

public class UnityVideoAdapter extends AdapterBase2 {
    public static final int ADPLAT_ID = 642;// 激励视频 ID
    /**
     * True only between a successful load and the next show, timeout or cleanup. It also blocks
     * duplicate success reports.
     */
    private boolean adLoaded = false;
    private String placementId = null;

    public UnityVideoAdapter(Context context, VideoAdPlatConfig adPlatConfig, AdzConfig adzConfig, VideoAdCallback callback) {
        super(context, adPlatConfig, adzConfig, callback);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Unity Video " + msg);
    }

    @Override
    public boolean isLoaded() {
        log("isLoaded" + adLoaded);
        return adLoaded;
    }

    @Override
    public int getShowOutTime() {
        String flag = "UNITY_IS_SHOW_FLAG";//标志位
        // A missing flag reads as false, so the 60-second timeout applies. Otherwise the base
        // timeout is used.
        boolean isShowAdFlag = SharedPreferencesUtil.getInstance().getBoolean(flag, false);
        if (!isShowAdFlag) {
            log("getShowOutTime unity set 60 s");
            return 60 * 1000;
        }
        return super.getShowOutTime();
    }

    @Override
    public void onFinishClearCache() {
        // If the activity is gone, adLoaded is left unchanged.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        adLoaded = false;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut 请求超时");
        adLoaded = false;
        // A timed-out load is marked not loaded before finish() runs.
        finish();
    }


    @Override
    public boolean startRequestAd() {

        String ids = adPlatConfig.adIdVals;
        // Expects "appID,placementId". A single value makes the request fail at once.
        String idSplit[] = ids.split(",");
        // appID and placementId are both required
        if (idSplit.length < 2) {
            return false;
        }
        String appID = idSplit[0];
        placementId = idSplit[1];

        UnityInitManager.getInstance().initSDK(ctx, appID, new BaseInitManager.InitCallback() {
            @Override
            public void onInitSucceed(Object o) {
                log("广告正在请求 placementId:" + placementId);
                // Cleared before each load, so the next load callback reports success again.
                adLoaded = false;
                UnityAds.load(placementId, mUnityLoadListener);
            }

            @Override
            public void onInitFail(Object o) {
                notifyRequestAdFail(-999, "onInitFail");
            }
        });


        // Returns true as soon as initialization starts. The load result arrives later through the
        // callbacks.
        return true;
    }


    @Override
    public void startShowAd() {
        log("startShowAd 展示广告");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("startShowAd:" + placementId);
                UnityAds.show((Activity) ctx, placementId, mUnityShowListener);
            }
        });
        // Cleared right after posting the show, before it runs, so isLoaded is already false once
        // a show has been requested.
        adLoaded = false;
    }

    private IUnityAdsLoadListener mUnityLoadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String s) {
            log("onUnityAdsAdLoaded s " + s);
            if (!adLoaded) {
                adLoaded = true;
                notifyRequestAdSuccess();
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError unityAdsLoadError, String s1) {
            log("onUnityAdsFailedToLoad 广告 error :" + unityAdsLoadError.name());
            // The enum ordinal of the load error is passed on as the error code.
            notifyRequestAdFail(unityAdsLoadError.ordinal(), s1);
        }
    };

    private IUnityAdsShowListener mUnityShowListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
            log("onUnityAdsShowFailure error: " + s1);
            notifyShowAdError(unityAdsShowError.ordinal(), s1);
            // A failed show is also reported as a close, so the video flow still ends.
            notifyCloseVideoAd();
        }

        @Override
        public void onUnityAdsShowStart(String s) {
            log("onUnityAdsShowStart:" + s);
            notifyVideoStarted();
        }

        @Override
        public void onUnityAdsShowClick(String s) {
            log("onUnityAdsShowClick:" + s);
            notifyClickAd();
        }

        @Override
        public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
            log("onUnityAdsShowComplete 广告关闭:" + s);
            // The reward is reported only for a COMPLETED state. A skipped video still gets the
            // close below.
            if (UnityAds.UnityAdsShowCompletionState.COMPLETED.equals(unityAdsShowCompletionState)) {
                log("video complete");
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            notifyCloseVideoAd();
        }
    };

}
