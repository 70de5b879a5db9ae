/*
 * Adapts a MAX rewarded ad unit to the base adapter's request, load, show and reporting flow.
 * startRequestAd takes the first comma-separated id, initialises the MAX SDK, then either reuses a
 * CachedMaxAd stored under that id in MaxAdCache or calls loadAd, which sets listeners, retry and
 * floor price before loading. notifyAdLoad does its work 500 ms later on the main looper, and
 * revenue detail reporting runs 2000 ms later. When a C2S request times out during its own load,
 * requestC2STimeOut parks the live ad in MaxAdCache so a later adapter for the same id can reuse
 * it. mPid, rewardedAd, ecpm, mVirIds and extraReportParameter are shared by these paths on one
 * instance.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import adreport.AdReportHelper;
import com.adv.core.AdsManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.common.common.utils.AdzTagUtil;
import com.jh.bean.MaxPriceBean;
import com.jh.report.ReportManager;
import com.jh.sdk.SdkManager;
import com.jh.utils.AdRevenueReporter;
import com.jh.utils.MaxBiddingUtils;
import com.jh.utils.MaxPriceHelper;
import com.jh.utils.MediationUtils;
import config.AdNetworkConfig;
import config.AdzConfig;
import config.VideoAdPlatConfig;
import listener.VideoAdCallback;

import java.util.HashMap;
import java.util.UUID;

/**
 * Some state is reset per request: extraReportParameter is cleared in startRequestAd and ecpm is
 * zeroed in loadAd, while other fields keep their last values until overwritten.
 */
public class MaxRewardedVideoAdapter extends BaseInterstitialAdapter {
    public static final int ADPLAT_C2S_ID = 859;// c2s 广告平台id
    private String mPid;
    /**
     * Set only by loadAd and never cleared here. An instance that reuses a cached ad leaves it
     * false, so requestC2STimeOut will not put that ad back into the cache.
     */
    private boolean isStartLoad;
    /**
     * Child network config resolved from the child placement in notifyAdLoad. It is null when no
     * match is found, which turns off bidding reporting in setBidPlatformId.
     */
    private AdNetworkConfig mVirIds = null;
    private MaxRewardedAd rewardedAd;
    /**
     * Revenue of the loaded ad. isErrorMetaPrice may raise it to floorPrice.
     */
    private double ecpm = 0;
    /**
     * Filled by setBidPlatformId and handed out as the same map by getExtraReportParameter.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();
    private String adNetWorkName = "";
    // 是否为缓存实例
    private boolean isCacheInstance;
    /**
     * Stays "" when the loaded ad reports no network name.
     */
    private String loadNetWorkName = "";
    /**
     * Null until notifyAdLoad runs. startShowAd uses it as the key for the saved bidding price.
     */
    private String childPlacementId;
    /**
     * A new random value per loadAd, passed to MAX as the "mediation_unique_id" local extra
     * parameter.
     */
    private String mediationUniqueId;
    /**
     * Set to the cache entry when requestC2STimeOut runs before a creative id exists, so the
     * review listener in loadAd can forward a late id to it.
     */
    private MaxAdReviewListener maxCreativeIdListener;

    public MaxRewardedVideoAdapter(Context ctx, VideoAdPlatConfig adPlatConfig, AdzConfig adzConfig, VideoAdCallback adListener) {
        super(ctx, adPlatConfig, adzConfig, adListener);
    }

    @Override
    public boolean startRequestAd() {
        // setBidPlatformId only adds keys, so keys left by a previous request are removed here.
        if (extraReportParameter.size() > 0) {
            extraReportParameter.clear();
        }
        // "a,b" gives pid "a". An empty string splits to one empty element, caught by the isEmpty
        // check, while "," splits to an empty array, caught by the length check.
        String[] idVals = adPlatConfig.adIdVals.split(",");
        if (idVals.length < 1) {
            return false;
        }
        mPid = idVals[0];
        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }
        // ctx must be an Activity, since it is cast before isFinishing is checked.
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            // When InitAtRequest() returns false the request is refused with false.
            if (!MaxSdkManager.getInstance().InitAtRequest()) {
                return false;
            }
            MaxSdkManager.getInstance().setMediationProvider("max");
            // Returning true only means init was started. The outcome arrives later through this
            // callback: success leads to a load or a cache reuse, and failure reports -999.
            MaxSdkManager.getInstance().initSDK(ctx, "", new BaseInitManager.InitCallback() {
                @Override
                public void onInitSucceed(Object data) {
                    log("onInitSucceed");
                    // Init can finish after the activity closed or the base timeout fired, so both
                    // are checked again before any load.
                    if (ctx == null || ((Activity) ctx).isFinishing() || isTimeOut) {
                        return;
                    }
                    String cacheKey = mPid;
                    // Entries are keyed by the placement id alone.
                    CachedMaxAd maxAds = MaxAdCache.getMaxAds(cacheKey);
                    if (maxAds == null) {
                        loadAd();
                    } else {
                        // An entry whose load has not finished makes this return without loading
                        // or failing. isRequestingC2SInstanceAds reports true in this state.
                        if (!maxAds.isLoadAds() || maxAds.getRewardedAd() == null) {
                            return;
                        }
                        log("存在缓存，直接使用");
                        isCacheInstance = true;
                        setStartRotaRequestTime(maxAds.getStartRotaRequestTime());
                        // The entry is removed so only this adapter owns the reused ad.
                        MaxAdCache.removeMaxAds(cacheKey);
                        rewardedAd = maxAds.getRewardedAd();
                        // setListener replaces the listeners bound by the loading adapter, so
                        // later callbacks reach this instance.
                        rewardedAd.setListener(rewardedListener);
                        rewardedAd.setRevenueListener(revenueListener);
                        // If the id has not arrived yet, the entry is given a listener. The id
                        // forwarded through maxCreativeIdListener of the loading adapter then
                        // reaches this adapter.
                        if (!TextUtils.isEmpty(maxAds.getCreativeId())) {
                            setCreativeId(maxAds.getCreativeId());
                        } else {
                            maxAds.setMaxAdReviewListener(new MaxAdReviewListener() {
                                @Override
                                public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
                                    setCreativeId(s);
                                }
                            });
                        }
                        // Goes through the same delayed notifyAdLoad path as a fresh load, using
                        // the cached ad info.
                        notifyAdLoad(maxAds.getAdInfo());
                    }

                }

                @Override
                public void onInitFail(Object data) {
                    log("onInitFail");
                    notifyRequestAdFail(-999, "onInitFail");
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    // -----------------------c2s--------------------

    @Override
    public boolean isLoaded() {
        if (rewardedAd != null && rewardedAd.isReady()) {
            log(" isLoad true : ");
            return true;
        }
        return false;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // While isTimeOut is set the ad and its listener are left in place, so an ad parked by
        // requestC2STimeOut is not detached.
        if (rewardedAd == null || isTimeOut) {
            return;
        }
        rewardedAd.setListener(null);
        rewardedAd = null;
    }

    @Override
    public boolean isRequestingC2SInstanceAds() {
        log("isRequestingC2SInstanceAds");
        // Uses the same key parsing as startRequestAd. Returns true only while a cache entry
        // exists and its load has not completed.
        String[] idVals = adPlatConfig.adIdVals.split(",");
        if (idVals.length < 1) {
            return false;
        }
        String cacheKey = idVals[0];
        if (TextUtils.isEmpty(cacheKey)) {
            return false;
        }
        CachedMaxAd maxAds = MaxAdCache.getMaxAds(cacheKey);
        if (maxAds == null) {
            return false;
        }
        return !maxAds.isLoadAds();
    }

    @Override
    public boolean isCanReportWFUserValueGroup() {
        return false;
    }

    @Override
    protected int getMediationType() {
        return 3;
    }

    @Override
    public HashMap<String, Object> getExtraCreativeInfo(int state) {
        HashMap<String, Object> extraInfo = new HashMap<>();
        AdReportHelper.getInstance().addExtraInfo(extraInfo, mPid, state);
        // An empty map is returned as null.
        return extraInfo.isEmpty() ? null : extraInfo;
    }

    @Override
    public void requestC2STimeOut() {
        log("requestC2STimeOut isStartLoad " + isStartLoad + " rewardedAd " + rewardedAd);
        // Only an ad this instance started loading itself is parked.
        if (isStartLoad && rewardedAd != null) {
            String cacheKey = mPid;
            CachedMaxAd cacheAd = new CachedMaxAd(cacheKey, rewardedAd);
            cacheAd.setStartRotaRequestTime(getStartRotaRequestTime());
            if (!TextUtils.isEmpty(creativeId)) {
                cacheAd.setCreativeId(creativeId);
            } else {
                // No creative id yet. The review listener in loadAd will pass it to this entry
                // when generated.
                maxCreativeIdListener = cacheAd;
            }
            MaxAdCache.putMaxAds(cacheKey, cacheAd);
        }
    }

    private void loadAd() {

        isStartLoad = true;
        rewardedAd = MaxRewardedAd.getInstance(mPid);
        AmazonAdManager.getInstance().addMaxAmazonVideo(ctx, adzConfig, rewardedAd);
        // Cleared so a value from an earlier load cannot be reported for this one.
        ecpm = 0;
        rewardedAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
                log("creativeId:" + s);
                setCreativeId(s);
                // Lets a cache entry made by requestC2STimeOut receive an id generated after the
                // timeout.
                if (maxCreativeIdListener != null) {
                    maxCreativeIdListener.onCreativeIdGenerated(s, maxAd);
                }
            }
        });
        rewardedAd.setListener(rewardedListener);
        rewardedAd.setRevenueListener(revenueListener);
        // 广告请求失败后是否需要自动重试
        setAutoRetry();
        // 设置底价到 Max
        backFloorPriceToMax(rewardedAd);
        mediationUniqueId = UUID.randomUUID().toString();
        rewardedAd.setLocalExtraParameter("mediation_unique_id", mediationUniqueId);
        rewardedAd.loadAd();
        // The request time and bid-request reports are recorded right after the load is started.
        setRotaRequestTime();
        reportChildBidRequest();
        reportUnionBidRequest();
    }

    private void setAutoRetry() {
        if (rewardedAd != null) {
            MaxAdSettings.setVideoAutoRetry(adzConfig.reqOpzRule, adzConfig.customParams, rewardedAd, adPlatConfig,
                    adzConfig.adzCode);
        }
    }

    /**
     * Per paid impression it reports the price when the price filter allows it, then builds an
     * AdRevenueReport and sends it through reportMaxValue.
     */
    MaxAdRevenueListener revenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd maxAd) {
            AdReportHelper.getInstance().reportAd(maxAd);
            log("onAdRevenuePaid ad " + maxAd);
            if (maxAd == null) {
                return;
            }

            double singleShowPrice = maxAd.getRevenue();
            log("onAdRevenuePaid  singleShowPrice：" + singleShowPrice);
            AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, maxAd.getRevenue());
            String networkName = maxAd.getNetworkName();
            boolean isMaxMainNetWorkName = MediationUtils.isMaxMainNetWorkName(networkName);
            boolean canReportPurchase = MaxPriceHelper.canReportPurchase(maxAd.getRevenue(),
                    MaxPriceHelper.getAdzPlatByName(networkName), adzConfig.priceFilterMap);
            String reportPid = MaxReportPidHelper.getReportPid(maxAd, adzConfig, isBidding());
            // Zero or negative revenue is never sent as a price, even when the filter passes.
            if (canReportPurchase && maxAd.getRevenue() > 0) {
                // A revenue of 0.0025 becomes 2500.0 before AdzTagUtil formats it.
                String price = AdzTagUtil.formatRevenue(maxAd.getRevenue() * 1000000);
                // The main MAX network reports through reportAdvPrice. Other networks report
                // through ReportManager under the derived reportPid.
                if (isMaxMainNetWorkName) {
                    reportAdvPrice(price, 1);
                } else {
                    ReportManager.getInstance().reportPrice(reportPid, price, mPid, creativeId);
                }
                reportUnionAdvPrice(price);
            }
            AdRevenueReporter.AdRevenueReport report = new AdRevenueReporter.AdRevenueReport(maxAd.getRevenue(),
                    adPlatConfig.platId, adzConfig.adzCode, networkName);
            report.setPrecisionTypeStr(maxAd.getRevenuePrecision());
            report.setJhAdzCode(SdkManager.getInstance().getCurrentShowAdsCode(adzConfig.adzCode));
            // This local shadows the creativeId field, which reportMaxValue reads later as the
            // primary creative id.
            String creativeId = maxAd.getCreativeId();
            if (creativeId != null) {
                report.setCreativeId(creativeId);
            }
            fillAdQualityReportContext(report);
            // 上报详细信息
            reportMaxValue(report, isMaxMainNetWorkName, reportPid, canReportPurchase);
        }
    };

    private void reportMaxValue(AdRevenueReporter.AdRevenueReport report, boolean isMaxMainNetWorkName, String reportPid, boolean canReportPurchase) {
        // The Runnable reads creativeId and the second prices when it runs, 2000 ms later, not
        // when it is posted. A creative id set within that window is included.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                report.setCreativeIdPrimary(creativeId);
                report.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
                report.setSecond_price_max(getMaxSecondPrice());
                report.setSecond_price_backup(getMaxSecondPriceBackUp());
                if (customExploreReportMeta != null) {
                    report.setShowType(customExploreReportMeta.getRequestCount());
                }
                // 上报子信息
                if (isMaxMainNetWorkName) {
                    // For the main network the adapter's own creative id is used. Otherwise the id
                    // saved by ReportManager for reportPid is used.
                    report.setCreativeIdSdk(creativeId);
                } else {
                    String creativeIdSdk = ReportManager.getInstance().getCreativeId(reportPid);
                    report.setCreativeIdSdk(creativeIdSdk);
                }
                AdRevenueReporter.getInstance().reportMaxAppPurchase(report, canReportPurchase);
            }
        }, 2000);

    }

    /**
     * Each callback logs it to AdReportHelper, except the failure and reward callbacks, and maps
     * it to one base-class notification.
     */
    MaxRewardedAdListener rewardedListener = new MaxRewardedAdListener() {

        @Override
        public void onAdLoaded(final MaxAd ad) {
            log(" onAdLoaded");
            AdReportHelper.getInstance().reportAd(ad);
            notifyAdLoad(ad);
        }

        @Override
        public void onAdLoadFailed(String s, MaxError error) {
            log("onAdLoadFailed: " + error.getMessage());
            notifyRequestAdFail(error.getCode(), error.getMessage());
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            log(" onAdDisplayed");
            AdReportHelper.getInstance().reportAd(ad);
            notifyVideoStarted();
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            log("  onAdClicked : ");
            AdReportHelper.getInstance().reportAd(ad);
            notifyClickAd();
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            log(" onAdHidden");
            AdReportHelper.getInstance().reportAd(ad);
            notifyCloseVideoAd();
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
            AdReportHelper.getInstance().reportAd(maxAd);
            log("  onAdDisplayFailed : ");
            // The show failure is marked as a main-platform failure when the network is AppLovin
            // or the AppLovin exchange, as judged by MediationUtils.
            setShowFailMainPlat(MediationUtils.isMaxApplovin(maxAd.getNetworkName())
                    || MediationUtils.isMaxApplovinExchange(maxAd.getNetworkName()));
            notifyShowAdError(error.getCode(), error.getMessage());
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward rw) {
            log(" onUserRewarded");
            // Completion is notified before the reward, and the reward carries an empty string.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }
    };

    private void notifyAdLoad(MaxAd maxAd) {
        log("notifyAdLoad");
        // With a null ad nothing is notified, and the request stays pending.
        if (maxAd == null) {
            return;
        }
        // Every derived field is set inside this Runnable, 500 ms after the call on the main
        // looper.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String networkName = "";
                if (maxAd.getNetworkName() != null) {
                    networkName = maxAd.getNetworkName();
                    loadNetWorkName = maxAd.getNetworkName();
                }
                childPlacementId = MaxBiddingUtils.getInstance().getMaxBiddingReportPid(networkName, maxAd.getNetworkPlacement(),
                        adzConfig, mPid, isBidding());
                // Stays null when no config matches, which setBidPlatformId checks.
                mVirIds = MaxBiddingUtils.getInstance().getMaxVirIdsByUnitid(childPlacementId, mPid);
                log(" Video Loaded " + "name : " + networkName + " pid "
                        + maxAd.getNetworkPlacement() + " mVirIds " + mVirIds);
                ecpm = maxAd.getRevenue();
                // Meta 价格低于底价或没有拿到 ecpm 时上报填充值
                if (isErrorMetaPrice(networkName) || ecpm <= 0) {
                    reportFilledValueEvent(networkName, childPlacementId, maxAd.getRevenue());
                    adNetWorkName = networkName;
                }
                // Must come after mVirIds is resolved, since the non-AppLovin branch reads it.
                setBidPlatformId(networkName);
                // Receives ecpm after any floor adjustment, not the raw revenue.
                notifyRequestAdSuccess(ecpm);
                reportUnionBidRequestSuccess(ecpm);
                MaxPriceBean maxPriceBean = MaxPriceHelper.getInstance().getMaxPriceBean(maxAd, adzConfig, isBidding(), getMaxPricePlatId(mVirIds),
                        getMaxPriceAdzPlat(mVirIds), maxAd.getRevenue());
                setMaxPriceSuccessPlat(maxPriceBean.getMaxPriceSuccessPlat());
                setSecondPriceMax(maxPriceBean.getSecondBidPrice(), maxPriceBean.getSecondBidPriceBackUp(), maxPriceBean.getPriceAdzPlat());
                reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat(), childPlacementId, mPid);
            }
        }, 500);

    }

    private boolean isErrorMetaPrice(String networkName) {
        // The name check ignores case. ecpm is raised only when it is below floorPrice.
        if (ecpm < floorPrice
                && "Facebook".equalsIgnoreCase(networkName)) {
            ecpm = floorPrice;
            return true;
        }
        return false;
    }

    @Override
    public String getLoadNetWorkName() {
        return loadNetWorkName;
    }

    private void setBidPlatformId(String networkName) {
        // There are three cases. AppLovin enables data reporting with no extra keys. The exchange
        // adds its fixed plat id. Any other network disables data reporting and takes its bidding
        // flag and ids from mVirIds.
        if (MediationUtils.isMaxApplovin(networkName)) {
            canReportData = true;
        } else if (MediationUtils.isMaxApplovinExchange(networkName)) {
            extraReportParameter.put("platformId", getMaxExchangePlatId());
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
            canReportData = true;
        } else {
            canReportData = false;
            if (mVirIds == null) {
                canReportBidding = false;
            } else {
                canReportBidding = mVirIds.bidding == 1;
                extraReportParameter.put("platformId", mVirIds.platformId);
                extraReportParameter.put("adzPlat", mVirIds.adzPlat);
                extraReportParameter.put("adIdVals", mVirIds.virId);
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
            }
        }
    }

    @Override
    protected String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    protected AdNetworkConfig getAdNetworkConfig() {
        return mVirIds;
    }

    @Override
    public Integer getMaxExchangePlatId() {
        return 871;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // The bidding price is saved under childPlacementId before the show is posted.
        ReportManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(),
                getLosePrice(), getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the UI thread because the ad may change between
                // posting and running. If it is not ready, no show happens and no callback is
                // sent.
                if (rewardedAd != null && rewardedAd.isReady()) {
                    rewardedAd.showAd((Activity) ctx);
                }
            }
        });
    }

    private void log(String msg) {
    }

    public void backFloorPriceToMax(MaxRewardedAd rewardedAd) {
        // A missing "SetMaxIdPrice" counts as "0". Only exactly "1" sends the floor price to MAX.
        String setMaxIdPrice = AdzTagUtil.getStringOrDefault(adzConfig.customParams.get("SetMaxIdPrice"), "0");
        if (TextUtils.equals(setMaxIdPrice, "1")) {
            MaxAdSettings.setVideoBackFloorPriceToMax(rewardedAd, getBidOrWfFloorPrice());
        }
    }
}
