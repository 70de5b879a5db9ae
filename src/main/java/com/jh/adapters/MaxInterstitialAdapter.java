/*
 * Adapts an AppLovin MAX interstitial ad unit to the AdBaseAdapter request, load, show and report
 * lifecycle. startRequestAd takes the first id from adIdVals, initializes the MAX SDK, and then
 * either adopts a finished ad parked in MaxAdsCache under "pid_" plus the adz key, or builds and
 * loads a new MaxInterstitialAd through loadAd. MAX callbacks are forwarded to the base class
 * notify methods, and load results are processed 500 ms later on the main thread to resolve the
 * child placement, network config and bidding report fields. When a request times out mid-load,
 * requestC2STimeOut parks the in-flight ad in the cache so a later request can reuse it. Revenue
 * callbacks report prices at once and send a fuller revenue report 2 s later, once creative ids
 * may have arrived.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.common.common.utils.AdzTagUtil;
import com.jh.bean.MaxPriceBean;
import com.jh.report.ReportManager;
import com.jh.sdk.SdkManager;
import com.jh.utils.AdNetworkUtils;
import com.jh.utils.AdRevenueReporter;
import com.jh.utils.MaxPriceHelper;

import java.util.HashMap;
import java.util.UUID;

public class MaxInterstitialAdapter extends AdBaseAdapter {
    /**
     * Ad for the current request: created by loadAd, swapped for a cached ad in the init callback,
     * handed to MaxAdsCache by requestC2STimeOut, and detached by onFinishClearCache only when the
     * request did not time out.
     */
    private MaxInterstitialAd interstitialAd;
    /**
     * First comma-separated entry of adPlatConfig.adIdVals; used both as the MAX ad unit id and as
     * the prefix of the cache key.
     */
    private String mPid;
    public static final int ADPLAT_C2S_ID = 859;
    /**
     * Network config resolved from the child placement in notifyAdLoad; stays null until a load is
     * processed, and a null value makes setBidPlatformId turn bidding reports off.
     */
    private adconfig.AdNetworkConfig mVirIds = null;
    /**
     * Cleared at the start of every request and refilled by setBidPlatformId once a load is
     * processed.
     */
    private volatile HashMap<String,Object> extraReportParameter = new HashMap<>();
    /**
     * Set only by loadAd, so requestC2STimeOut parks nothing for a request that never reached the
     * load step.
     */
    private boolean isStartLoad;
    /**
     * Revenue of the loaded ad; isErrorMetaPrice may raise it to floorPrice before it is reported
     * as the request price.
     */
    private double ecpm = 0.0;
    /**
     * Reported network name, filled only for loads that take the filled-value branch in
     * notifyAdLoad.
     */
    private String adNetWorkName = "";
    /**
     * Name of whichever network filled the last load, set whenever MAX supplies a non-null name.
     */
    private String loadNetWorkName = "";
    /**
     * Fresh UUID per load, passed to MAX as the local extra "mediation_unique_id".
     */
    private String mediationUniqueId;
    /**
     * Placement id resolved in notifyAdLoad; startShowAd saves the bidding price under it.
     */
    private String childPlacementId;
    /**
     * Cache entry waiting for a creative id; the review listener set in loadAd forwards later ids
     * to it.
     */
    private MaxAdReviewListener maxCreativeIdListener;
    public MaxInterstitialAdapter(Context ctx, adconfig.AdPlatConfig3 config, adconfig.AdzConfig adzConfig, adrequest.AdRequestContext requestContext) {
        super(ctx, config, adzConfig, requestContext);
    }

    @Override
    public Integer getMaxExchangePlatId() {
        // Platform id written into extraReportParameter when the ad came from the AppLovin
        // exchange.
        return 871;
    }

    @Override
    protected adconfig.AdNetworkConfig getAdNetworkConfig() {
        return mVirIds;
    }

    @Override
    protected String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public HashMap<String, Object> getExtraCreativeInfo(int price) {
        HashMap<String, Object> creativeInfo = new HashMap<>();
        adquality.AdReportHelper.getInstance().addExtraCreativeInfo(creativeInfo, mPid, price);
        // Returns null rather than an empty map when the helper added nothing.
        return creativeInfo.isEmpty() ? null : creativeInfo;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public String getLoadNetWorkName() {
        return loadNetWorkName;
    }

    @Override
    protected int getMediationType() {
        return 3;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public boolean isCanReportWFUserValueGroup() {
        return false;
    }

    @Override
    public boolean isLoaded() {
        // True only when an ad exists and MAX reports it ready to show.
        if (interstitialAd != null && interstitialAd.isReady()) {
            log(" isInterstitialReady true : ");
            return true;
        }
        return false;
    }

    @Override
    public boolean isRequestingC2SInstanceAds() {
        log("isRequestingC2SInstanceAds");
        // Trailing empty strings are dropped by split, so adIdVals "," gives a zero-length array
        // and the check below returns false.
        String[] keys = adPlatConfig.adIdVals.split(",");
        if (keys.length < 1) {
            return false;
        }
        String pid = keys[0];
        if (TextUtils.isEmpty(pid)) {
            return false;
        }
        String key = pid + "_" + getPlatAdzCodeAdzTypeKey();
        MaxTimeOutAds timeOutAds = MaxAdsCache.getMaxAds(key);
        if (timeOutAds == null) {
            return false;
        }
        // True only while a parked entry for this key is still loading, meaning an earlier
        // timed-out request is in flight.
        return !timeOutAds.isLoadAds();
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // After a timeout the ad and its listener are left alone, so a cache entry made by
        // requestC2STimeOut keeps a live ad.
        if (interstitialAd != null && !isTimeOut) {
            interstitialAd.setListener(null);
            interstitialAd = null;
        }
    }

    @Override
    public void requestC2STimeOut() {
        log("requestC2STimeOut isStartLoad " + isStartLoad + " interstitialAd " + interstitialAd);
        if (isStartLoad && interstitialAd != null) {
            // Same key format as the lookups in startRequestAd and isRequestingC2SInstanceAds; for
            // example pid "abc" and adz key "K" give "abc_K".
            String key = mPid + "_" + getPlatAdzCodeAdzTypeKey();
            MaxTimeOutAds timeOutAds = new MaxTimeOutAds(key, interstitialAd);
            timeOutAds.setStartRotaRequestTime(getStartRotaRequestTime());
            // A creative id already received is copied into the entry; otherwise the entry is
            // stored so the review listener in loadAd can pass it the id later.
            if (!TextUtils.isEmpty(creativeId)) {
                timeOutAds.setCreativeId(creativeId);
            } else {
                maxCreativeIdListener = timeOutAds;
            }

            MaxAdsCache.putMaxAds(key, timeOutAds);
        }
    }

    @Override
    public boolean startRequestAd() {
        if (extraReportParameter.size() > 0) {
            extraReportParameter.clear();
        }
        // Cleared so that an earlier load's network name is not reported for this request.
        adNetWorkName = "";
        // Same parsing as isRequestingC2SInstanceAds: only the first entry is used.
        String[] keys = adPlatConfig.adIdVals.split(",");
        if (keys.length < 1) {
            return false;
        }

        mPid = keys[0];
        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }
        // ctx must be an Activity, since it is cast here and in the show path.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // When the SDK manager does not allow init at request time, the request is refused
        // immediately.
        if(!MaxSdkManager.getInstance().InitAtRequest()){
            return false;
        }
        MaxSdkManager.getInstance().setMediationProvider("max");
        // The result arrives asynchronously; returning true only means the request was started.
        MaxSdkManager.getInstance().initSDK(ctx, "" , new BaseInitManager.InitCallback() {
            @Override
            public void onInitSucceed(Object o) {
                log("onInitSucceed");
                // Checked again because time has passed since the request; a timed-out request
                // must not start a load or adopt a cached ad.
                if (ctx == null || ((Activity) ctx).isFinishing() || isTimeOut) {
                    return;
                }
                String key = mPid + "_" + getPlatAdzCodeAdzTypeKey();
                MaxTimeOutAds timeOutAds = MaxAdsCache.getMaxAds(key);
                if (timeOutAds == null) {
                    loadAd();
                } else if (timeOutAds.isLoadAds() && timeOutAds.getInterstitialAd() != null) {
                    log("存在缓存，直接使用");
                    MaxAdsCache.removeMaxAds(key);
                    setStartRotaRequestTime(timeOutAds.getStartRotaRequestTime());
                    interstitialAd = timeOutAds.getInterstitialAd();
                    interstitialAd.setListener(adListener);
                    interstitialAd.setRevenueListener(revenueListener);
                    if (!TextUtils.isEmpty(timeOutAds.getCreativeId())) {
                        setCreativeId(timeOutAds.getCreativeId());
                    } else {
                        // The creative id has not arrived yet, so this adapter registers to
                        // receive it from the entry.
                        timeOutAds.setMaxAdReviewListener(new MaxAdReviewListener() {
                            @Override
                            public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
                                setCreativeId(s);
                            }
                        });
                    }

                    notifyAdLoad(timeOutAds.getAdInfo());
                }
            }

            @Override
            public void onInitFail(Object o) {
                log("onInitFail");
                // Init failure is reported with code -999.
                notifyRequestAdFail(-999, "onInitFail");
            }
        });
        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // The bidding price is saved under the child placement before showing, so the revenue
        // reports that follow can use it.
        com.jh.report.ReportManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());

        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Readiness is checked again on the UI thread because the ad may have been cleared
                // or expired since the call.
                if (interstitialAd != null && interstitialAd.isReady()) {
                    interstitialAd.showAd((Activity) ctx);
                }
            }
        });
    }

    /**
     * 设置插屏自动重试
     */
    private void setAutoRetry(){
        // Needs the ad object, so loadAd calls it only after creating and configuring the ad.
        if(interstitialAd != null){
            MaxAdSettings.setInterstitialAutoRetry(adzConfig.reqOpzRule,adzConfig.customParams,interstitialAd, adPlatConfig,adzConfig.adzCode);
        }
    }

    private void loadAd() {
        // Marked before loading so requestC2STimeOut can park this ad if the request times out.
        isStartLoad = true;
        interstitialAd = new MaxInterstitialAd(mPid);
        AmazonAdManager.getInstance().addMaxAmazonInterstitial(ctx, adzConfig, interstitialAd);
        // Reset so that a price from an earlier load does not carry over into this one.
        ecpm = 0.0;
        interstitialAd.setListener(adListener);
        // The creative id is stored on this adapter and also forwarded to any cache entry created
        // by a timeout.
        interstitialAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd maxAd) {
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);

                if(maxCreativeIdListener != null){
                    maxCreativeIdListener.onCreativeIdGenerated(creativeId, maxAd);
                }
            }
        });
        interstitialAd.setRevenueListener(revenueListener);
        // Retry rules, floor price and the unique id are all set before interstitialAd.loadAd so
        // they apply to this load.
        setAutoRetry();
        backFloorPriceToMax(interstitialAd);
        mediationUniqueId = UUID.randomUUID().toString();
        interstitialAd.setLocalExtraParameter("mediation_unique_id", mediationUniqueId);
        interstitialAd.loadAd();
        // Request time and bid-request reports are recorded only after the load has been started.
        setRotaRequestTime();
        reportChildBidRequest();
        reportUnionBidRequest();
    }

    MaxAdRevenueListener revenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd maxAd) {
            adquality.AdReportHelper.getInstance().reportAdEvent(maxAd);
            log("onAdRevenuePaid " + maxAd);
            if (maxAd != null) {
                // Local variable that shadows the field, so revenue callbacks never change the
                // load price.
                double ecpm = maxAd.getRevenue();
                log("onAdRevenuePaid  singleShowPrice：" + ecpm);
                AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, maxAd.getRevenue());
                String networkName = maxAd.getNetworkName();
                boolean isMaxMainNetwork = AdNetworkUtils.isMaxMainNetWorkName(networkName);
                boolean canReportPurchase = MaxPriceHelper.canReportPurchase(maxAd.getRevenue(), MaxPriceHelper.getAdzPlatByName(networkName), adzConfig.priceFilterMap);
                String reportPid = MaxReportHelper.getReportPid(maxAd, adzConfig, isBidding());
                if (canReportPurchase && maxAd.getRevenue() > 0) {
                    // Revenue is scaled by one million before formatting; for example 0.0025
                    // becomes 2500.
                    String revenue = AdzTagUtil.formatNumber(maxAd.getRevenue() * 1E06);
                    // Prices from AppLovin's own networks go through the base adapter; other
                    // networks are reported under the resolved report pid together with the
                    // current creative id.
                    if(isMaxMainNetwork){
                        reportAdvPrice(revenue, 1);
                    }else{
                        ReportManager.getInstance().reportPrice(reportPid, revenue, mPid, creativeId);
                    }
                    reportUnionAdvPrice(revenue);
                }
                AdRevenueReporter.AdRevenueReport adRevenueReport = new AdRevenueReporter.AdRevenueReport(maxAd.getRevenue(), adPlatConfig.platId, adzConfig.adzCode, networkName);
                //设置收益上报精度
                adRevenueReport.setPrecisionTypeStr(maxAd.getRevenuePrecision());
                //设置JhAdzCode
                adRevenueReport.setJhAdzCode(SdkManager.getInstance().getCurrentShowAdsCode(adzConfig.adzCode));
                // Local variable that shadows the field; the id from the ad is used only when it
                // is non-null.
                String creativeId = maxAd.getCreativeId();
                if(creativeId != null){
                    adRevenueReport.setCreativeId(creativeId);
                }
                fillAdQualityReportContext(adRevenueReport);

                reportMaxValue(adRevenueReport, isMaxMainNetwork, reportPid, canReportPurchase);
            }
        }
    };

    private void reportMaxValue(AdRevenueReporter.AdRevenueReport adRevenueReport,boolean isMaxMainNetwork,String reportPid,boolean canReportPurchase) {
        // Runs 2000 ms later on the main thread and reads the creativeId field at that moment, so
        // an id delivered after the revenue callback is still included.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                adRevenueReport.setCreativeIdPrimary(creativeId);
                adRevenueReport.setRotaMessage(adzConfig.setId,adzConfig.flowGroupId,adzConfig.rotaId);
                adRevenueReport.setSecond_price_max(getMaxSecondPrice());
                adRevenueReport.setSecond_price_backup(getMaxSecondPriceBackUp());
                explore.ExploreReportManager.ExploreReportMeta customExploreReportMeta = MaxInterstitialAdapter.this.customExploreReportMeta;
                if(customExploreReportMeta != null){
                    adRevenueReport.setShowType(customExploreReportMeta.getRequestCount());
                }

                // The SDK creative id comes from this adapter for AppLovin's own networks, and
                // otherwise from whatever ReportManager holds for the report pid.
                if(isMaxMainNetwork){
                    adRevenueReport.setCreativeIdSdk(creativeId);
                }else{
                    String creativeIdSdk = ReportManager.getInstance().getCreativeId(reportPid);
                    adRevenueReport.setCreativeIdSdk(creativeIdSdk);
                }
                AdRevenueReporter.getInstance().reportMaxAppPurchase(adRevenueReport, canReportPurchase);
            }
        }, 2000);
    }

    MaxAdListener adListener = new MaxAdListener() {
        @Override
        public void onAdClicked(MaxAd maxAd) {

            log(" onAdClicked ");
            adquality.AdReportHelper.getInstance().reportAdEvent(maxAd);
            notifyClickAd();
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
            adquality.AdReportHelper.getInstance().reportAdEvent(maxAd);
            log(" onAdDisplayFailed :" + error.getMessage());
            // Show failures are marked as main-platform failures when the network is AppLovin
            // itself or its exchange.
            setShowFailMainPlat(AdNetworkUtils.isMaxApplovin(maxAd.getNetworkName()) || AdNetworkUtils
                .isMaxApplovinExchange(maxAd.getNetworkName()));
            notifyShowAdError(error.getCode(), error.getMessage());
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            log(" onAdDisplayed ");
            adquality.AdReportHelper.getInstance().reportAdEvent(maxAd);
            notifyShowAd();
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            log(" onAdHidden ");
            adquality.AdReportHelper.getInstance().reportAdEvent(maxAd);
            notifyCloseAd();
        }

        // No ad-quality event is reported here, unlike the other callbacks, since no MaxAd is
        // supplied.
        @Override
        public void onAdLoadFailed(String s, MaxError maxError) {
            log(" onAdLoadFailed : " + maxError.getMessage());
            notifyRequestAdFail(maxError.getCode(), maxError.getMessage());
        }

        @Override
        public void onAdLoaded(MaxAd maxAd) {
            log(" onAdLoaded ");
            adquality.AdReportHelper.getInstance().reportAdEvent(maxAd);
            notifyAdLoad(maxAd);
        }
    };

    private void notifyAdLoad(MaxAd maxAd) {
        // A null ad is ignored, which also covers a cache entry that has no stored ad info.
        if (maxAd == null) {
            return;
        }
        // Processing is deferred 500 ms on the main thread, and every field it sets is written
        // inside the delayed task.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String name = "";
                // A null network name leaves name empty and keeps the previous loadNetWorkName.
                if (maxAd.getNetworkName() != null) {
                    name = maxAd.getNetworkName();
                    loadNetWorkName = maxAd.getNetworkName();
                }

                log(" Inter Loaded name : " + name + " pid " + maxAd.getNetworkPlacement());
                childPlacementId = com.jh.utils.MaxBiddingUtils.getInstance().getMaxBiddingReportPid(name, maxAd.getNetworkPlacement(), adzConfig, mPid, isBidding());
                mVirIds = com.jh.utils.MaxBiddingUtils.getInstance().getMaxVirIdsByUnitid(childPlacementId, mPid);

                ecpm = maxAd.getRevenue();
                // isErrorMetaPrice runs first and may raise ecpm, and when it returns true the
                // zero check is skipped. For example, Facebook with revenue 0.001 and floor 0.002
                // sets ecpm to 0.002 and takes this branch; another network with revenue 0 takes
                // it through the zero check.
                if(isErrorMetaPrice(name) || ecpm <= 0) {
                    reportFilledValueEvent(name,childPlacementId,maxAd.getRevenue());
                    // adNetWorkName is only set in this branch; otherwise it stays empty from
                    // startRequestAd.
                    adNetWorkName = name;
                }
                setBidPlatformId(name);
                // Success is reported with the possibly floor-adjusted ecpm, while the price bean
                // below uses the raw revenue.
                notifyRequestAdSuccess(ecpm);
                reportUnionBidRequestSuccess(ecpm);
                MaxPriceBean maxPriceBean = MaxPriceHelper.getInstance().getMaxPriceBean(maxAd, adzConfig, isBidding(), getMaxPricePlatId(mVirIds), getMaxPriceAdzPlat(mVirIds), maxAd.getRevenue());
                setMaxPriceSuccessPlat(maxPriceBean.getMaxPriceSuccessPlat());
                setSecondPriceMax(maxPriceBean.getSecondBidPrice(), maxPriceBean.getSecondBidPriceBackUp(), maxPriceBean.getPriceAdzPlat());
                reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat(),childPlacementId,mPid);//上报MaxBid最高出价平台ID
            }
        }, 500);
    }

    /**
     * Facebook 价格低于底价时按底价处理
     */
    private boolean isErrorMetaPrice(String name) {
        // Reads the ecpm field, so callers must store the revenue in it first, as notifyAdLoad
        // does.
        if(ecpm < floorPrice && "Facebook".equalsIgnoreCase(name)) {
            ecpm = floorPrice;
            return true;
        }

        return false;
    }

    /**
     * 初始化内部广告对象后将底价设置回max内部(如果需要的话)
     */
    public void backFloorPriceToMax(MaxInterstitialAd interstitialAd){
        String setMaxIdPrice = adzConfig.customParams.get("SetMaxIdPrice");
        // A missing parameter counts as "0"; only the exact value "1" enables sending the floor
        // price to MAX.
        setMaxIdPrice = AdzTagUtil.valueOrDefault(setMaxIdPrice,"0");
        boolean canSetFloorPrice = TextUtils.equals(setMaxIdPrice,"1");
        if(canSetFloorPrice){
            MaxAdSettings.setIntBackFloorPriceToMax(interstitialAd,getBidOrWfFloorPrice());
        }
    }

    private void setBidPlatformId(String name) {
        // AppLovin's own demand and its exchange allow data reporting; any other network defers to
        // the resolved config.
        if (AdNetworkUtils.isMaxApplovin(name)) { // 自投
            canReportData = true;
        } else if (AdNetworkUtils.isMaxApplovinExchange(name)) {
            extraReportParameter.put("platformId", getMaxExchangePlatId());
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
            canReportData = true;
        }else {
            canReportData = false;
            // Without a resolved config, bidding reports are disabled and no report parameters are
            // added.
            if (mVirIds == null) {
                canReportBidding = false;
                return;
            }
            if (mVirIds.bidding == 1) {
                canReportBidding = true;
            } else {
                canReportBidding = false;
            }
            extraReportParameter.put("platformId", mVirIds.platformId);// 通知出价、通知结果上报的platformId
            extraReportParameter.put("adzPlat", mVirIds.adzPlat);// 通知出价、通知结果上报的adzPlat
            extraReportParameter.put("adIdVals", mVirIds.virId);// 通知出价、通知结果上报的virId
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
        }
    }

    private void log(String msg) {

    }
}
