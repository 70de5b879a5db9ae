/*
 * Loads and shows a TradPlus interstitial after the SDK has been initialized through
 * MintegralSdkManager2 with the app key from config. startRequestAd returns true as soon as
 * initialization starts, and the load outcome arrives through the InterstitialAdListener. Its
 * onAdLoaded derives the price, the child placement id and the network config, which the getters
 * later hand to the base adapter. TradPlus ecpm values are per thousand impressions and are
 * divided by 1000 before they are stored or reported. startShowAd saves the bidding prices and
 * shows the ad on the UI thread only when it is ready, and onFinishClearCache destroys the
 * interstitial.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.common.common.utils.AdzTagUtil;
import com.jh.report.AdReportManager;
import com.jh.utils.AdNetworkUtils;
import com.jh.utils.AdRevenueReporter;
import com.jh.utils.LogUtil;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;

import java.util.UUID;

import callback.AdRequestContext;
import config.AdNetworkConfig;
import config.AdPlatConfig3;
import config.AdzConfig;

public class TradPlusInterstitialAdapter extends AdBaseAdapter {
    private static final String TAG = "------Tradplus Inter ";
    public final static int ADPLAT_ID = 744;
    private TPInterstitial tpInterstitial;
    private double ecpm = 0;
    private String mPid;
    /**
     * Holds a network id ("1" or "2") only when getFloorPrice raised the price to the floor;
     * otherwise it stays empty after the reset in onInitSucceed.
     */
    private String adNetWorkName = "";
    /**
     * Source name of the last loaded ad, returned by getLoadNetWorkName; unlike adNetWorkName, it
     * is set on every load.
     */
    private String loadNetWorkName = "";
    private AdNetworkConfig adNetworkConfig;
    private String mediationUniqueId;
    private String childPlacementId;

    public TradPlusInterstitialAdapter(Context ctx, AdPlatConfig3 platConfig, AdzConfig adzConfig, AdRequestContext callback) {
        super(ctx, platConfig, adzConfig, callback);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String appkey;
        String pid;

        // The config must hold at least two comma-separated entries, the app key first and then
        // the placement id; any further entries are ignored.
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 2)
            return false;
        appkey = adIds[0];
        pid = adIds[1];

        log("appkey : " + appkey);
        log("pid : " + pid);
        mPid = pid;

        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(pid)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Loading waits for SDK init. Because startRequestAd has already returned true, an init
        // failure shows up only as a -999 failure notification.
        MintegralSdkManager2.getInstance().initSDK(ctx, appkey, new BaseInitManager.InitCallback() {
            @Override
            public void onInitSucceed(Object o) {
                log("start load");
                // Per-load state is reset before the new interstitial is built, so values from an
                // earlier ad are not reported for this one.
                adNetworkConfig = null;
                ecpm = 0;
                adNetWorkName = "";
                tpInterstitial = new TPInterstitial((Activity) ctx, pid);
                tpInterstitial.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(TPAdInfo info) {
                        // Results that arrive after the request timed out, or after the Activity
                        // began finishing, are dropped without any notification.
                        if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }

                        if (info == null) {
                            notifyRequestAdFail(-999, "");
                            return;
                        }

                        log(" onAdLoaded adSourceName " + info.adSourceName + " adSourceId " + info.adSourceId + " ecpm " + info.ecpm + " isBiddingNetwork " + info.isBiddingNetwork);

                        // The higher of the TradPlus ecpm (with 0 as its default) and the stored
                        // child price is divided by 1000. For example, an ecpm of 2.5 with no
                        // child price gives 0.0025.
                        double adPrice = Math.max(AdzTagUtil.getDoubleOrDefault(info.ecpm, 0d), getChildPrice(info));
                        ecpm = adPrice / 1000;

                        // The child placement id keys both the child network config here and the
                        // bidding prices that startShowAd saves.
                        childPlacementId = MintegralSdkManager2.getInstance().getTpPlacementId(info, adzConfig.adzType);
                        loadNetWorkName = info.adSourceName;
                        adNetworkConfig = AdReportManager.getInstance().getChildConfig(mPid, childPlacementId);
                        setWFPlatformId(info.adSourceName);
                        // Prices at or below the configured platform price go through
                        // getFloorPrice, which may raise them to the floor.
                        if (ecpm <= adPlatConfig.price) {
                            ecpm = getFloorPrice(info.adNetworkId, ecpm);
                        }
                        notifyRequestAdSuccess();
                    }

                    @Override
                    public void onAdImpression(TPAdInfo info) {
                        log("onAdImpression");
                        notifyShowAd();
                        // The impression price is recomputed from this impression's ecpm. The
                        // check !(price > 0) also catches zero, negative and NaN values, which
                        // fall back to getAdPrice().
                        double price = AdzTagUtil.getDoubleOrDefault(info.ecpm, 0d);
                        price = price / 1000.0;
                        if (!(price > 0)) {
                            price = getAdPrice();
                        }
                        reportAdRevenue(info, price);
                    }

                    @Override
                    public void onAdClicked(TPAdInfo info) {
                        log("onAdClicked");
                        notifyClickAd();
                    }

                    @Override
                    public void onAdVideoError(TPAdInfo info, TPAdError adError) {
                        log("onAdVideoError");
                        // Records whether the failing source is a TradPlus main network before the
                        // show error is reported.
                        setShowFailMainPlat(AdNetworkUtils.isTradPlusMainNetworkNames(info.adSourceName));
                        notifyShowAdError(adError.getErrorCode(), adError.getErrorMsg());
                    }

                    @Override
                    public void onAdVideoEnd(TPAdInfo info) {
                    }

                    @Override
                    public void onAdVideoStart(TPAdInfo info) {
                    }

                    @Override
                    public void onAdClosed(TPAdInfo info) {
                        log("onAdClosed");
                        notifyCloseAd();
                    }

                    @Override
                    public void onAdFailed(TPAdError tpAdError) {
                        if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        String message = " onAdLoadFailed 请求失败 code:" + tpAdError.getErrorCode() + " msg " + tpAdError.getErrorMsg();
                        log(message);
                        // The request is reported before the failure is notified.
                        reportRequestAd();
                        notifyRequestAdFail(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
                    }
                });
                // The union request and the rotation request time are recorded just before loadAd.
                reportUnionRequest();
                setRotaRequestTime();
                tpInterstitial.loadAd();

                mediationUniqueId = UUID.randomUUID().toString();
            }

            @Override
            public void onInitFail(Object o) {
                notifyRequestAdFail(-999, "onInitFail");
            }
        });
        return true;
    }

    private double getChildPrice(TPAdInfo info) {
        double price = 0.0;
        // Only adNetworkId "2" has a stored child price, looked up by its TradPlus placement id
        // and mPid. Every other network yields 0, so its ecpm alone decides the price.
        if ("2".equalsIgnoreCase(info.adNetworkId)) {
            String placementId = MintegralSdkManager2.getInstance().getTpPlacementId(info, adzConfig.adzType);
            price = AdReportManager.getInstance().getChildPrice(placementId, mPid);
        }
        return price;
    }

    private double getFloorPrice(String network, double ecpm) {
        double floor = ecpm;
        // The floor is the platform price, or floorPrice when bidding.
        double bidFloor = adPlatConfig.price;

        if (isBidding()) {
            bidFloor = floorPrice;
        }

        // Only networks "1" and "2" are raised: the original value is first reported as filled,
        // then it is replaced by the floor and the network id is kept in adNetWorkName. For
        // example, with a price of 0.002 and an ecpm of 0.0015 from network "2" outside bidding,
        // 0.002 is returned, while other networks keep 0.0015.
        if ("2".equalsIgnoreCase(network) || "1".equalsIgnoreCase(network)) {
            reportFilledValueEvent(network, childPlacementId, floor);
            floor = bidFloor;
            adNetWorkName = network;
        }
        return floor;
    }

    private void setWFPlatformId(String adSourceName) {
        // Main TradPlus networks turn data reporting on and report the request at once; any other
        // source turns it off.
        if (AdNetworkUtils.isTradPlusMainNetworkNames(adSourceName)) {
            canReportData = true;
            reportRequestAd();
        } else {
            canReportData = false;
        }
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // Bidding prices are saved under the child placement id before showing, even if the ad
        // then turns out not to be ready.
        AdReportManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the ad is not ready, nothing is shown and no callback follows.
                if (tpInterstitial != null && tpInterstitial.isReady()) {
                    log(" showInterstitial ");
                    tpInterstitial.showAd((Activity) ctx, "");
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        // The ready state comes straight from TradPlus, so it becomes false once
        // onFinishClearCache clears the field.
        if (tpInterstitial != null && tpInterstitial.isReady()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    protected int getMediationType() {
        return 6;
    }

    @Override
    protected AdNetworkConfig getAdNetworkConfig() {
        return adNetworkConfig;
    }

    @Override
    protected String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public String getLoadNetWorkName() {
        return loadNetWorkName;
    }

    /**
     * Non-positive prices read as 0.
     */
    @Override
    public double getSDKPrice() {
        double t = 0.0;
        if (ecpm > 0) {
            t = ecpm;
        }
        return t;
    }


    /*
     * 释放第三方SDK广告的资源，例如：Activity或者View的强引用
     */
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Nulling the field after onDestroy makes isLoaded return false and turns startShowAd into
        // a no-op.
        if (tpInterstitial != null) {
            tpInterstitial.onDestroy();
            tpInterstitial = null;
        }
    }

    private void log(String msg) {
        LogUtil.LogDByDebug((adPlatConfig.platId + TAG) + msg);
    }

    public void reportAdRevenue(TPAdInfo info, double price) {
        // Nothing is reported without ad info or a positive price.
        if (info != null && price > 0) {
            String adSourceName = info.adSourceName;
            AdRevenueReporter.AdRevenueReport adRevenueReport = new AdRevenueReporter.AdRevenueReport(price, adPlatConfig.platId, adzConfig.adzCode, adSourceName);
            adRevenueReport.setPrecisionTypeStr(info.ecpmPrecision);
            adRevenueReport.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
            adRevenueReport.setSecond_price_max(getMaxSecondPrice());
            adRevenueReport.setSecond_price_backup(getMaxSecondPriceBackUp());
            fillAdQualityReportContext(adRevenueReport);
            AdRevenueReporter.getInstance().reportTradplusAppPurchase(adRevenueReport);

            // The per-impression price is converted to micro units before formatting; for example,
            // 0.0025 becomes 2500.
            String adSdkPrice = AdzTagUtil.formatMicroPrice(price * 1000000.0);
            // Main networks report the price through reportAdvPrice. Other sources, except one
            // named "Max", report it under their TradPlus placement id. The union price is
            // reported in every case.
            if (AdNetworkUtils.isTradPlusMainNetworkNames(adSourceName)) {
                reportAdvPrice(adSdkPrice, 1);
            } else {
                if (!TextUtils.equals(adSourceName, "Max")) {
                    String tpPlacementId = MintegralSdkManager2.getInstance().getTpPlacementId(info, adzConfig.adzType);
                    com.jh.report.AdReportManager.getInstance().reportPrice(tpPlacementId, adSdkPrice, mPid);
                }
            }
            reportUnionAdvPrice(adSdkPrice);
        }
    }
}
