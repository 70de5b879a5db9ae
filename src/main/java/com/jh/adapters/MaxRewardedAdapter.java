/*
 * Wraps a MAX rewarded ad unit in the AdapterBase2 contract. startRequestAd checks the first
 * configured id and the activity, starts MAX SDK initialization through MaxSdkManager, and only on
 * init success calls loadAd, which binds the review, ad and revenue listeners and starts the load.
 * Load and show callbacks are forwarded to the base notify methods. A successful load is processed
 * 200 ms later on the main thread, where the fill's network sets the child placement, the reported
 * price and the second-price data. Paid revenue is reported at once and again two seconds later,
 * and the fields ecpm, mPid, mVirIds and extraReportParameter are shared by these callbacks and
 * the getters the base class reads.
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
import com.jh.utils.AdNetworkUtils;
import com.jh.utils.AdRevenueReporter;
import com.jh.utils.MaxBiddingUtils;
import com.jh.utils.MaxPriceHelper;

import config.AdNetworkConfig;
import config.AdzConfig;
import config.VideoAdPlatConfig;
import listener.VideoAdCallback;
import tracker.MaxAdTracker;

import java.util.HashMap;
import java.util.UUID;

public class MaxRewardedAdapter extends AdapterBase2 {

    public static final int ADPLAT_ID = 760;

    private MaxRewardedAd rewardedAd;
    private String mPid;
    /**
     * Price of the current fill as MAX reports it. Each loadAd resets it to 0, isErrorMetaPrice
     * may raise it to the floor, and getSDKPrice returns it.
     */
    private double ecpm = 0;
    private String childPlacementId;
    /**
     * Id set looked up from the loaded fill's child placement. It stays null until a fill has been
     * processed, and getAdNetworkConfig returns it.
     */
    private AdNetworkConfig mVirIds = null;
    /**
     * Extra fields sent with request reports. Only exchange fills add to it, in setWFPlatformId,
     * and every startRequestAd empties it.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();
    /**
     * Set only when the fill's price was corrected to the floor or was not positive; otherwise it
     * stays empty after startRequestAd resets it.
     */
    private String adNetWorkName = "";
    private String mediationUniqueId;
    /**
     * Network of the last processed fill. Unlike adNetWorkName, it is not reset per request.
     */
    private String loadNetWorkName = "";

    public MaxRewardedAdapter(Context ctx, VideoAdPlatConfig adPlatConfig, AdzConfig adzConfig, VideoAdCallback videoAdCallback) {
        super(ctx, adPlatConfig, adzConfig, videoAdCallback);
    }

    /**
     * Raises the ecpm of a Facebook fill that is below the floor price to the floor price.
     */
    private boolean isErrorMetaPrice(String networkName) {
        double price = 0;
        // A platform extra parameter, when present, supplies the floor; otherwise the configured
        // plat price is used.
        if (getPlatExtraParam() == null) {
            price = adPlatConfig.price;
        } else {
            price = getPlatExtraParam().getMaxFloorPrice();
        }
        // Example: ecpm 0.4, floor 1.0 and network "facebook" (matched ignoring case) make ecpm
        // 1.0 and return true; any other network keeps 0.4 and returns false.
        if (ecpm < price && "Facebook".equalsIgnoreCase(networkName)) {
            ecpm = price;
            return true;
        }
        return false;
    }

    private void loadAd(String pid) {
        // The MAX instance is reused while the placement id stays the same. A new id, or a cache
        // cleared by onFinishClearCache, fetches another instance, which is passed to
        // AmazonAdManager once.
        if (rewardedAd == null || !pid.equals(mPid)) {
            rewardedAd = MaxRewardedAd.getInstance(pid);
            // Amazon
            AmazonAdManager.getInstance().addMaxAmazonVideo(ctx, adzConfig, rewardedAd);
        }

        this.mPid = pid;
        // Each load starts with no price and no timeout success, so values from an earlier fill do
        // not carry into this one.
        ecpm = 0;
        isTimeOutSuccess = false;

        // Set the listener
        rewardedAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd ad) {
                // Creative identifier associated with the ad
                log("creativeId:" + creativeId);
                // The adapter's creative id is read later by the revenue callback and by the
                // delayed report.
                MaxRewardedAdapter.this.setCreativeId(creativeId);
            }
        });

        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdClicked(final MaxAd ad) {
                log("  onAdClicked : ");
                MaxAdTracker.getInstance().track(ad);
                notifyClickAd();
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                MaxAdTracker.getInstance().track(ad);
                log("  onAdDisplayFailed : ");
                // The failure is marked as the main platform's only when the failing network is
                // AppLovin or its exchange.
                setShowFailMainPlat(AdNetworkUtils.isMaxApplovin(ad.getNetworkName()) || AdNetworkUtils.isMaxApplovinExchange(ad.getNetworkName()));
                notifyShowAdError(error.getCode(), error.getMessage());
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                log(" onAdDisplayed");
                MaxAdTracker.getInstance().track(ad);
                notifyVideoStarted();
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                log(" onAdHidden");
                MaxAdTracker.getInstance().track(ad);
                notifyCloseVideoAd();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, final MaxError error) {
                log("onAdLoadFailed: " + error.getMessage());
                // Failures after a timeout, or while the activity is finishing, are dropped, so
                // the base class gets no failure then.
                if (!isTimeOut && ctx != null && !(((Activity) ctx).isFinishing())) {
                    reportRequestAd();
                    notifyRequestAdFail(error.getCode(), error.getMessage());
                }
            }

            @Override
            public void onAdLoaded(final MaxAd maxAd) {
                log(" onAdLoaded");
                MaxAdTracker.getInstance().track(maxAd);
                // The fill is handled 200 ms later on the main thread, where the timeout and
                // activity state are checked again before anything is reported.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable maxRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (!isTimeOut && ctx != null && !(((Activity) ctx).isFinishing())) {
                            String name = "";
                            if (maxAd.getNetworkName() != null) {
                                name = maxAd.getNetworkName();
                                loadNetWorkName = maxAd.getNetworkName();
                            }
                            log(" Video Loaded name : " + name + " pid " + maxAd.getNetworkPlacement());
                            // The child placement comes from the network name and the network's
                            // own placement. mVirIds is then looked up from it and supplies the
                            // max price platform ids used below.
                            childPlacementId = MaxBiddingUtils.getInstance().getMaxBiddingReportPid(name, maxAd.getNetworkPlacement(), adzConfig, mPid, isBidding());
                            mVirIds = MaxBiddingUtils.getInstance().getMaxVirIdsByUnitid(childPlacementId, mPid);
                            log(" Video Loaded name : " + name + " pid " + maxAd.getNetworkPlacement() + " mVirIds " + mVirIds);
                            ecpm = maxAd.getRevenue();
                            // isErrorMetaPrice runs first and may lift ecpm to the floor, so a
                            // zero-revenue fill from the matched network passes as floor-priced.
                            // The filled event still carries the raw revenue.
                            if (isErrorMetaPrice(name) || ecpm <= 0) {
                                reportFilledValueEvent(name, childPlacementId, maxAd.getRevenue());
                                adNetWorkName = name;
                            }

                            // Runs before the success notification, so canReportData and the extra
                            // report fields are already set when the base class handles it.
                            setWFPlatformId(name);
                            notifyWFRequestAdSuccessWithTimeOut();

                            // The bean is built from the fill, the bidding mode and the max price
                            // ids of mVirIds. Its winning platform and second bid prices are
                            // stored on the adapter and reported with the child placement.
                            MaxPriceBean maxPriceBean = MaxPriceHelper.getInstance().getMaxPriceBean(maxAd, adzConfig, isBidding(), getMaxPricePlatId(mVirIds), getMaxPriceAdzPlat(mVirIds), maxAd.getRevenue());
                            setMaxPriceSuccessPlat(maxPriceBean.getMaxPriceSuccessPlat());
                            setSecondPriceMax(maxPriceBean.getSecondBidPrice(), maxPriceBean.getSecondBidPriceBackUp(), maxPriceBean.getPriceAdzPlat());
                            reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat(), childPlacementId, mPid);
                        }
                    }
                };
                mainHandler.postDelayed(maxRunnable, 200);
            }

            @Override
            public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
                log(" onUserRewarded");
                // Completion is signalled before the reward, and the reward is sent with an empty
                // name.
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
        });

        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd ad) {
                MaxAdTracker.getInstance().track(ad);
                log("onAdRevenuePaid ad " + ad);
                // A null ad is tracked but then returns, so no price or purchase report is made
                // for it.
                if (ad == null) {
                    return;
                }
                double price = ad.getRevenue();
                log("onAdRevenuePaid  singleShowPrice：" + price);

                // Only non-bidding fills save their price into the user value group.
                if (!isBidding()) {
                    saveUserValueGroupPrice(price);
                }
                AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, ad.getRevenue());

                String adNetworkName = ad.getNetworkName();
                boolean isMaxMainPlat = AdNetworkUtils.isMaxMainNetWorkName(adNetworkName);
                int adzPlat = MaxPriceHelper.getAdzPlatByName(adNetworkName);
                // canReport depends on the revenue, the network's adz plat and the adz price
                // filter map. It gates the price reports below and is also passed to the delayed
                // purchase report.
                boolean canReport = MaxPriceHelper.canReportPurchase(ad.getRevenue(), adzPlat, adzConfig.priceFilterMap);

                String basePid = AdReportHelper.getReportPid(ad, adzConfig, isBidding());
                if (canReport && ad.getRevenue() > 0) {
                    // Revenue is multiplied by 1,000,000 before formatting; for example, 0.0025
                    // becomes 2500.
                    String priceToCPM = AdzTagUtil.doubleToString(ad.getRevenue() * 1000000);
                    // Main MAX networks report through the base class. Other networks go to
                    // ReportManager with the creativeId field set by the review listener, because
                    // the local creativeId declared below is not yet in scope here.
                    if (isMaxMainPlat) {
                        reportAdvPrice(priceToCPM, 1);
                    } else {
                        ReportManager.getInstance().reportPrice(basePid, priceToCPM, mPid, creativeId);
                    }

                    reportUnionAdvPrice(priceToCPM);
                }
                AdRevenueReporter.AdRevenueReport report = new AdRevenueReporter.AdRevenueReport(ad.getRevenue(), adPlatConfig.platId, adzConfig.adzCode, adNetworkName);
                report.setPrecisionTypeStr(ad.getRevenuePrecision());
                report.setJhAdzCode(SdkManager.getInstance().getCurrentShowAdsCode(adzConfig.adzCode));
                // This local shadows the creativeId field only for the rest of this method; the
                // delayed report still reads the field.
                String creativeId = ad.getCreativeId();
                if (creativeId != null) {
                    report.setCreativeId(creativeId);
                }
                fillAdQualityReportContext(report);
                // The report object is completed two seconds later in reportMaxValue.
                reportMaxValue(report, isMaxMainPlat, basePid, canReport);
            }
        });

        setAutoRetry();
        backFloorPriceToMax(rewardedAd);
        mediationUniqueId = UUID.randomUUID().toString();
        rewardedAd.setLocalExtraParameter("mediation_unique_id",mediationUniqueId);
        // Load ad
        rewardedAd.loadAd();
        setRotaRequestTime();
        reportUnionRequest();

    }

    /**
     * Reports the paid revenue on the main thread after a 2 second delay.
     */
    private void reportMaxValue(AdRevenueReporter.AdRevenueReport report, boolean isMaxMainPlat, String reportPid, boolean canReport) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable maxRunnable = new Runnable() {
            @Override
            public void run() {
                // Fields are read when the runnable runs, not when it is posted, so the creative
                // id, the second prices, reLoadTime and isTimeOutSuccess are the values current at
                // that time.
                report.setCreativeIdPrimary(creativeId);
                report.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
                report.setSecond_price_max(getMaxSecondPrice());
                report.setSecond_price_backup(getMaxSecondPriceBackUp());
                // Main MAX networks use the adapter's creative id; other networks use the one
                // ReportManager holds for the report pid.
                if (isMaxMainPlat) {
                    report.setCreativeIdSdk(creativeId);
                } else {
                    String creativeIdSdk = ReportManager.getInstance().getCreativeId(reportPid);
                    report.setCreativeIdSdk(creativeIdSdk);
                }

                report.setShowType(MaxAdSettings.getShowType(adzConfig.reqOpzRule, reLoadTime, isTimeOutSuccess));
                AdRevenueReporter.getInstance().reportMaxAppPurchase(report, canReport);
            }
        };
        mainHandler.postDelayed(maxRunnable, 2000);
    }

    private void log(String msg) {
    }

    @Override
    protected AdNetworkConfig getAdNetworkConfig() {
        return mVirIds;
    }

    private void setAutoRetry() {
        // Auto retry is configured from the request rules and the custom params; without an
        // instance, nothing is set.
        if (rewardedAd != null) {
            MaxAdSettings.setVideoAutoRetry(adzConfig.reqOpzRule, adzConfig.customParams, rewardedAd, adPlatConfig, adzConfig.adzCode);
        }
    }

    /**
     * Enables data reporting only for AppLovin and AppLovin exchange fills.
     */
    private void setWFPlatformId(String name) {
        if (AdNetworkUtils.isMaxApplovin(name)) {
            canReportData = true;
            reportRequestAd();
        } else if (AdNetworkUtils.isMaxApplovinExchange(name)) {
            canReportData = true;
            // These fields are returned by getExtraReportParameter. They name the exchange plat id
            // as the platform and this adapter's plat id as pPlatId.
            extraReportParameter.put("platformId", getMaxExchangePlatId());
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
            reportRequestAd();
        } else {
            // Other networks turn data reporting off and make no request report here.
            canReportData = false;
        }
    }

    public void backFloorPriceToMax(MaxRewardedAd rewardedAd) {
        // A platform extra parameter's floor takes priority. Otherwise a floor is sent only when
        // the custom param SetMaxIdPrice reads "1", with "0" given as the default.
        if (getPlatExtraParam() != null) {
            log(" 设置底价 " + getPlatExtraParam().getMaxFloorPrice());
            MaxAdSettings.setVideoBackFloorPriceToMax(rewardedAd, getPlatExtraParam().getMaxFloorPrice());
        } else {
            String isSetMaxIdPrice = AdzTagUtil.getString(adzConfig.customParams.get("SetMaxIdPrice"), "0");
            if (TextUtils.equals(isSetMaxIdPrice, "1")) {
                MaxAdSettings.setVideoBackFloorPriceToMax(rewardedAd, getBidOrWfFloorPrice());
            }
        }
    }

    @Override
    public boolean startRequestAd() {
        setNeedOnHiddenReLoad(true);
        // Clears exchange fields from a previous fill so they are not sent with this request.
        if (extraReportParameter.size() > 0)
            extraReportParameter.clear();
        // Only the first comma-separated id is used. An empty adIdVals splits into one empty
        // element, which the isEmpty check rejects.
        String[] idvals = adPlatConfig.adIdVals.split(",");
        if (idvals.length < 1) {
            return false;
        }
        String pidStr = idvals[0];
        log("广告开始 pid : " + pidStr);
        if (TextUtils.isEmpty(pidStr)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Creative id and network name are cleared so that the previous fill's values are not
        // reported for this request.
        setCreativeId("");
        adNetWorkName = "";
        // true means only that a request was started. The actual load happens in the init
        // callback, and onInitFail reports a request failure.
        if (MaxSdkManager.getInstance().InitAtRequest()) {
            MaxSdkManager.getInstance().setMediationProvider("max");
            MaxSdkManager.getInstance().initSDK(ctx, "", new BaseInitManager.InitCallback() {
                @Override
                public void onInitSucceed(Object o) {
                    // The activity is checked again because initialization completes later than
                    // the request.
                    if (ctx == null || ((Activity) ctx).isFinishing()) {
                        return;
                    }
                    log("onInitSucceed");
                    loadAd(pidStr);
                }

                @Override
                public void onInitFail(Object o) {
                    notifyRequestAdFail(-999, "onInitFail");
                }
            });
        } else {
            // Without request-time init, no load starts and false is returned.
            return false;
        }
        return true;
    }

    @Override
    protected String getAdNetworkName() {
        return adNetWorkName;
    }


    @Override
    protected int getMediationType() {
        return 3;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");

        if (ctx != null && !((Activity) ctx).isFinishing()) {
            // The bidding price, lose price and lose platform are saved under the child placement
            // before the show begins.
            ReportManager.getInstance().
                    saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());

            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Readiness is checked again on the UI thread. If the ad is not ready, nothing
                    // is shown and no failure is notified.
                    if (rewardedAd != null && rewardedAd.isReady()) {
                        rewardedAd.showAd((Activity) ctx);
                    }
                }
            });
        }
    }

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
        if (rewardedAd != null) {
            // Detaching the listener stops callbacks to this adapter, and the null instance makes
            // the next loadAd fetch a new one.
            rewardedAd.setListener(null);
            rewardedAd = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public HashMap<String, Object> getExtraCreativeInfo(int creativeType) {
        HashMap<String, Object> extraMap = new HashMap<>();
        MaxAdTracker.getInstance().fillCreativeInfo(extraMap, mPid, creativeType);
        // An empty map becomes null, so callers get null when the tracker has no creative info for
        // mPid.
        if (extraMap.isEmpty()) {
            extraMap = null;
        }
        return extraMap;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public double getSDKPrice() {
        // This may be the floor rather than the paid revenue when isErrorMetaPrice raised it.
        return ecpm;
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
    public String getLoadNetWorkName() {
        return loadNetWorkName;
    }

    @Override
    public Integer getMaxExchangePlatId() {
        return 805;
    }
}
