/*
 * Adapts a Five ad SDK rewarded video to the adapter base. startRequestAd reads an app id and a
 * placement id from the comma-separated config and initialises the SDK through the shared
 * FiveAdAdapter singleton. loadVideo, called only from that init's success callback, creates the
 * reward ad and loads it asynchronously. The load listener records success in mSuccessLoaded and
 * attaches the playback event listener, which maps clicks, impressions, reward and close to
 * base-class notifications. isLoaded and startShowAd need both the ad object and that flag, and
 * onFinishClearCache clears them, so a new request is needed afterwards.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.five_corp.ad.FiveAdErrorCode;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdLoadListener;
import com.five_corp.ad.FiveAdVideoReward;
import com.five_corp.ad.FiveAdVideoRewardEventListener;
import com.jh.utils.LogUtil;

import callback.VideoAdCallback;
import config.AdzConfig;
import config.VideoAdPlatConfig;

public class LineVideoRewardAd extends AdapterBase2 {
    private static final String TAG = "------Line Video ";
    private String mPid;
    private boolean mSuccessLoaded;
    public final static int ADPLAT_ID = 141;
    FiveAdVideoReward rewardAd;

    public LineVideoRewardAd(Context context, VideoAdPlatConfig platConf, AdzConfig adzConf, VideoAdCallback callback) {
        super(context, platConf, adzConf, callback);
    }

    private void loadVideo() {
        log("loadVideo");
        // The context is cast to Activity, so this adapter only works when built with an Activity;
        // mPid must already have been set by startRequestAd.
        rewardAd = new FiveAdVideoReward((Activity) ctx, mPid);
        rewardAd.setLoadListener(
                new FiveAdLoadListener() {
                    @Override
                    public void onFiveAdLoad(@NonNull FiveAdInterface fiveAd) {
                        // Results that arrive after the request timed out, or while the Activity
                        // is finishing, are dropped, so the base class never receives a late
                        // success.
                        if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) return;
                        mSuccessLoaded = true;
                        log("onFiveAdLoad");
                        // The event listener is attached only after a successful load, so
                        // show-time callbacks are wired only for a loaded ad.
                        rewardAd.setEventListener(fiveAdInterstitialEventListener);
                        notifyRequestAdSuccess();
                    }

                    @Override
                    public void onFiveAdLoadError(
                            @NonNull FiveAdInterface fiveAd, @NonNull FiveAdErrorCode errorCode) {
                        if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) return;
                        mSuccessLoaded = false;
                        log("onFiveAdLoadError: " + errorCode);
                        notifyRequestAdFail(errorCode.value, errorCode.toString());
                    }
                });
        rewardAd.loadAdAsync();

    }

    @Override
    public boolean startRequestAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        log(" 广告开始");
        // adIdVals is read as "appId,placementId". For example "123,456" gives appId "123" and
        // mPid "456". "123" alone fails the length check, and entries after the second are
        // ignored.
        String[] mAdIdVals = adPlatConfig.adIdVals.split(",");
        if (mAdIdVals.length < 2) {
            log("参数配置错误");
            return false;
        }
        String appId = mAdIdVals[0];
        mPid = mAdIdVals[1];

        log("appid : " + appId);
        log(" pid : " + mPid);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(mPid)) {
            log("参数配置错误");
            return false;
        }
        // The flag is reset before init, so isLoaded stays false until this request's own load
        // succeeds.
        mSuccessLoaded = false;
        FiveAdAdapter.getInstance().initSDK(ctx, appId, new BaseInitManager.InitCallback() {
            @Override
            public void onInitSucceed(Object arg) {
                loadVideo();
            }

            @Override
            public void onInitFail(Object arg) {
                notifyRequestAdFail(-999, "onInitFail");
            }
        });
        // true only means the request was started. The outcome arrives later through
        // notifyRequestAdSuccess or notifyRequestAdFail.
        return true;
    }

    @Override
    public boolean isLoaded() {
        return rewardAd != null && mSuccessLoaded;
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
                if (isLoaded()) {
                    rewardAd.showAd();
                }
            }
        });
    }

    private FiveAdVideoRewardEventListener fiveAdInterstitialEventListener = new FiveAdVideoRewardEventListener() {
        @Override
        public void onClick(@NonNull FiveAdVideoReward fiveAd) {
            FiveAdVideoRewardEventListener.super.onClick(fiveAd);
            log("onClick");
            notifyClickAd();
        }

        @Override
        public void onFullScreenClose(@NonNull FiveAdVideoReward fiveAd) {
            FiveAdVideoRewardEventListener.super.onFullScreenClose(fiveAd);
            log("onFullScreenClose");
            notifyCloseVideoAd();
        }

        @Override
        public void onFullScreenOpen(@NonNull FiveAdVideoReward fiveAd) {
            FiveAdVideoRewardEventListener.super.onFullScreenOpen(fiveAd);
        }

        @Override
        public void onImpression(@NonNull FiveAdVideoReward fiveAd) {
            FiveAdVideoRewardEventListener.super.onImpression(fiveAd);
            log("onImpression");
            notifyVideoStarted();
        }

        @Override
        public void onPause(@NonNull FiveAdVideoReward fiveAd) {
            FiveAdVideoRewardEventListener.super.onPause(fiveAd);
            log("onPause");
        }

        @Override
        public void onPlay(@NonNull FiveAdVideoReward fiveAd) {
            FiveAdVideoRewardEventListener.super.onPlay(fiveAd);
            log("onPlay");
        }

        // Completion is reported before the reward, and the reward carries an empty string.
        @Override
        public void onReward(@NonNull FiveAdVideoReward fiveAd) {
            log("onReward");
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onViewError(
                @NonNull FiveAdVideoReward fiveAd, @NonNull FiveAdErrorCode errorCode) {
            // A view error is reported both as a show error and as a close, so the caller gets a
            // close event even when playback fails.
            log("onViewError");
            notifyShowAdError(errorCode.value, errorCode.toString());
            notifyCloseVideoAd();
        }

        @Override
        public void onViewThrough(FiveAdVideoReward fiveAd) {
            FiveAdVideoRewardEventListener.super.onViewThrough(fiveAd);
        }
    };

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // Clearing the flag and the ad makes isLoaded return false until a new request loads
        // successfully.
        mSuccessLoaded = false;
        fiveAdInterstitialEventListener = null;
        rewardAd = null;
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }
}
