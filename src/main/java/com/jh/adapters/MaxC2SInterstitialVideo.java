/*
 * Adapts an AppLovin MAX interstitial to the video ad callbacks of AdapterBase2. startRequestAd
 * checks the configured unit id and the activity, then initializes the MAX SDK. After init it
 * either reuses a loaded ad parked in MaxAdsCache under "pid_" plus the zone key, or builds and
 * loads a new MaxInterstitialAd. The shared adListener forwards load, show, click and close events
 * to the notify methods, and notifyAdLoad records revenue and second-price data half a second
 * later on the main thread. When a request times out, requestC2STimeOut parks the still-loading
 * instance in that cache so a later request can take it, and isRequestingC2SInstanceAds reports
 * whether such a parked ad is still loading.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.common.common.utils.TypeUtil;
import com.jh.bean.MaxPriceBean;
import com.jh.utils.AdNetworkUtils;

import java.util.HashMap;

import callback.VideoAdCallback;
import config.AdzConfig;
import config.VideoAdPlatConfig;
import report.AdReportHelper;

/**
 * Description：Max appLovin 插屏直接请求平台
 */
public class MaxC2SInterstitialVideo extends AdapterBase2 {

    //平台ID
    public static final int ADPLAT_C2S_ID = 242;
    public static final String TAG = "------Max C2S Inters To Video ";

    /**
     * Set true only in onAdDisplayed and reset before each show attempt; onAdHidden reports
     * completion and reward only when it is true, so a close without a display grants nothing.
     */
    private volatile boolean canReportVideoComplete = false;
    private double ecpm = 0;
    private String mPid;
    private String mIntersLoadName;
    private MaxInterstitialAd interstitialAd;
    private boolean isStartLoad; //记录是否开始加载广告

    /**
     * Filled by setBidPlatformId only when the loading network is the MAX exchange; startRequestAd
     * clears it so fields from a previous load are not reported again.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

    public MaxC2SInterstitialVideo(Context context, VideoAdPlatConfig adPlatConfig,
                                   AdzConfig adzConfig, VideoAdCallback adCallback) {
        super(context, adPlatConfig, adzConfig, adCallback);
    }

    private void log(String log) {
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public boolean startRequestAd() {

        if (extraReportParameter.size() > 0) {
            extraReportParameter.clear();
        }
        // Only the first comma-separated value is used, as the MAX ad unit id; an empty config
        // still yields one empty element, which the isEmpty check below rejects.
        String idVals[] = adPlatConfig.adIdVals.split(","); // 分割字符串
        if (idVals.length < 1) { // 数组长度少于1，配置参数缺少
            return false;
        }
        mPid = idVals[0];  // 获取第一个参数
        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }

        // The context is cast to Activity here and in startShowAd, so the adapter must be built
        // with an Activity.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        if (!MaxSdkManager.getInstance().InitAtRequest()) {
            return false;
        }

        MaxSdkManager.getInstance().setMediationProvider("max"); // 是max 聚合（max sdk 需要来初始化）
        MaxSdkManager.getInstance().initSDK(ctx, "", new BaseInitManager.InitCallback() {
            @Override
            public void onInitFail(Object message) {
                log("onInitFail");
                notifyRequestAdFail(-999, "onInitFail");
            }

            @Override
            public void onInitSucceed(Object message) {

                // Init can finish after the request has timed out or the activity has closed; in
                // that case nothing is loaded or taken from the cache.
                if (ctx == null || ((Activity) ctx).isFinishing() || isTimeOut) {
                    return;
                }

                log("onInitSucceed");
                // 广告缓存中获取
                String key = mPid + "_" + getPlatAdzCodeAdzTypeKey();
                // This key matches the one requestC2STimeOut writes, so an ad parked by an earlier
                // timed-out request for the same unit and zone is found here.
                MaxTimeOutAds maxAds = MaxAdsCache.getMaxAds(key);
                // If the cache holds an entry that is still loading, neither branch runs and no
                // new load is started by this request.
                if (maxAds == null) { // 缓存中数据为 空
                    loadAd();   // 通过初始化sdk再次请求广告
                } else if (maxAds.isLoadAds() && maxAds.getInterstitialAd() != null) { // 缓存数据不为空，且广告已加载，广告实例不为空
                    // 缓存中有广告：缓存中获取
                    MaxAdsCache.removeMaxAds(key);
                    // The entry is removed before the instance is taken so no other request can
                    // claim it, and the listener is switched so its later show and close events
                    // reach this adapter.
                    interstitialAd = maxAds.getInterstitialAd();
                    interstitialAd.setListener(adListener);
                    if (!TextUtils.isEmpty(maxAds.getCreativeId())) {
                        // 广告创意 ID
                        setCreativeId(maxAds.getCreativeId());
                    } else {
                        // The creative id is not known yet, so this registers to receive it when
                        // MAX generates it.
                        maxAds.setMaxAdReviewListener(new MaxAdReviewListener() {
                            @Override
                            public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
                                setCreativeId(s);
                            }
                        });
                    }
                    // Reports the MaxAd stored with the cached entry as if it had just loaded,
                    // running the same pricing path as a fresh load.
                    notifyAdLoad(maxAds.getAdInfo());
                }
            }
        });
        return true;
    }

    // 直接请求SDK实现
    private void loadAd() {

        // requestC2STimeOut parks an instance only after this flag is set, so a timeout before
        // init finishes leaves the cache untouched.
        isStartLoad = true;
        interstitialAd = new MaxInterstitialAd(mPid);
        ecpm = 0;

        interstitialAd.setListener(adListener);
        interstitialAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd ad) {
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
                // After a timeout, maxCreativeIdListener is the parked cache entry, so a creative
                // id that arrives late is also handed to it.
                if (maxCreativeIdListener != null) {
                    maxCreativeIdListener.onCreativeIdGenerated(creativeId, ad);
                }
            }
        });

        // Called before loadAd so the floor price, when enabled, applies to this request.
        backFloorPriceToMax(interstitialAd);
        interstitialAd.loadAd();
    }

    private MaxAdReviewListener maxCreativeIdListener = null;

    // 广告监听类
    MaxAdListener adListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            log("onAdLoaded");
            AdReportHelper.getInstance().recordAd(ad);
            notifyAdLoad(ad);
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            log("onAdDisplayed");//展示
            AdReportHelper.getInstance().recordAd(ad);
            canReportVideoComplete = true;
            notifyVideoStarted();
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            log("onAdLoadFailed: " + error.getMessage());
            notifyRequestAdFail(error.getCode(), error.getMessage());
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) { // 展示失败
            AdReportHelper.getInstance().recordAd(ad);
            log(" onAdDisplayFailed :" + error.getMessage());
            notifyShowAdError(error.getCode(), error.getMessage());
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            log("onAdClicked");
            AdReportHelper.getInstance().recordAd(ad);
            notifyClickAd();
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            log("onAdHidden");
            AdReportHelper.getInstance().recordAd(ad);
            // A close that follows a display counts as a completed, rewarded video; the close
            // itself is always reported.
            if (canReportVideoComplete) {
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            notifyCloseVideoAd();
        }
    };

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 重置视频完成回调判断
                canReportVideoComplete = false;
                // If the ad is not ready, nothing is shown and no callback is raised.
                if (interstitialAd != null && interstitialAd.isReady()) {
                    interstitialAd.showAd((Activity) ctx);
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        boolean done = (interstitialAd != null && interstitialAd.isReady());
        if (done) {
            log(" isInterstitialReady true : ");
        }
        return done;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // After a timeout the instance and its listener are left in place because
        // requestC2STimeOut may have parked it in MaxAdsCache.
        if (interstitialAd != null && !isTimeOut) {
            interstitialAd.setListener(null);
            interstitialAd = null;
        }
    }

    @Override
    public double getSDKPrice() {
        // Returns 0 until notifyAdLoad has stored revenue, and for any non-positive revenue.
        return ecpm > 0 ? ecpm : 0.0;
    }

    private void notifyAdLoad(final MaxAd maxAd) {
        if (maxAd == null) {
            return;
        }
        // Runs 500 ms later on the main looper, so getSDKPrice and getLoadNetworkName return their
        // old values until then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // 广告请求返回结果
                if (maxAd.getNetworkName() != null) {
                    mIntersLoadName = maxAd.getNetworkName();
                    loadNetWorkName = mIntersLoadName;
                }
                log(" Inter Loaded name : " + mIntersLoadName + " pid "
                        + maxAd.getNetworkPlacement());

                // 记录返回广告的价格
                ecpm = maxAd.getRevenue();
                // Uses the network name just stored; a null name leaves the previous
                // mIntersLoadName in use.
                setBidPlatformId(mIntersLoadName);
                notifyRequestAdSuccess(ecpm);

                // 获取 max 竞价二价信息
                MaxPriceBean maxPriceBean = com.jh.utils.MaxPriceHelper.getInstance().getMaxPriceBean(maxAd, adzConfig, isBidding(), getMaxPricePlatId(null), getMaxPriceAdzPlat(null), maxAd.getRevenue());
                // The second-price bean is built from this ad's revenue, the zone config and the
                // bidding flag, and its values are pushed to the base class before the success
                // report.
                setMaxPriceSuccessPlat(maxPriceBean.getMaxPriceSuccessPlat());

                setSecondPriceMax(maxPriceBean.getSecondBidPrice(), maxPriceBean.getSecondBidPriceBackUp(),
                        maxPriceBean.getPriceAdzPlat()
                );
                reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat(), maxAd.getNetworkPlacement(), mPid);

                log("id: " + adPlatConfig.platId +
                        ", isBidding:" + isBidding());

            }
        }, 500);
    }

    private String loadNetWorkName = "";

    @Override
    public String getLoadNetWorkName() {
        return loadNetWorkName;
    }

    private void setBidPlatformId(String networkName) {
        // For MAX exchange fills, reports the sub-platform: platformId 248 from
        // getMaxExchangePlatId, isSubPlat 3 and the adapter's own platform id as parent.
        if (AdNetworkUtils.isMaxApplovinExchange(networkName)) {
            // max exchange 渠道：上报子平台信息
            extraReportParameter.put("platformId", getMaxExchangePlatId());
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
        }
    }

    @Override
    public Integer getMaxExchangePlatId() {
        return 248;
    }

    // 配置 SetMaxIdPrice 为 1 时，把底价回传给 max
    public void backFloorPriceToMax(MaxInterstitialAd interstitialAd) {
        // A missing SetMaxIdPrice defaults to "0", so the floor price is sent only when the value
        // is exactly "1".
        String valCfg = TypeUtil.getStringOrDefault(adzConfig.customParams.get("SetMaxIdPrice"), "0");
        if (TextUtils.equals(valCfg, "1")) {
            MaxAdSettings.setIntBackFloorPriceToMax(
                    interstitialAd, getBidOrWfFloorPrice()
            );
        }
    }

    @Override
    public boolean isRequestingC2SInstanceAds() {
        log("isRequestingC2SInstanceAds");
        String[] ad_ids = adPlatConfig.adIdVals.split(",");
        if (ad_ids.length < 1) {
            return false;
        }
        String adUnitId = ad_ids[0];
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }
        String key = adUnitId + "_" + getPlatAdzCodeAdzTypeKey();
        MaxTimeOutAds maxAds = MaxAdsCache.getMaxAds(key);
        if (maxAds == null) {
            return false;
        } else {
            // True only while a parked entry exists and has not finished loading; false when there
            // is no entry or it has loaded.
            return !maxAds.isLoadAds();
        }
    }


    // 超时广告处理
    @Override
    public void requestC2STimeOut() {
        log("requestC2STimeOut isStartLoad " + isStartLoad + " interstitialAd " + interstitialAd);
        // Nothing is parked if loadAd never ran, for example when init was still pending at the
        // timeout.
        if (!isStartLoad || interstitialAd == null) { // 广告没有开始加载
            return;
        }
        String key = mPid + "_" + getPlatAdzCodeAdzTypeKey();
        MaxTimeOutAds maxAds = new MaxTimeOutAds(key, interstitialAd);
        // A known creative id is copied into the entry; otherwise the entry becomes
        // maxCreativeIdListener so the review listener set in loadAd forwards the id later.
        if (!TextUtils.isEmpty(creativeId)) { // 广告创意 ID，该对象不为空
            maxAds.setCreativeId(creativeId);
        } else {
            maxCreativeIdListener = maxAds;
        }
        MaxAdsCache.putMaxAds(key, maxAds);
    }


    @Override
    public HashMap<String, Object> getExtraCreativeInfo(int status) {
        HashMap<String, Object> params = new HashMap<>();
        AdReportHelper.getInstance().putCreativeInfo(params, mPid, status);
        // Returns null instead of an empty map when the report helper adds nothing.
        return params.isEmpty() ? null : params;
    }
}
