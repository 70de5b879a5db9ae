/*
 * Adapts an AppLovin MAX banner view to the AdapterBase lifecycle. startRequestAd checks the first
 * configured unit id and makes sure the MAX SDK is initialized. It then either reloads the
 * existing MaxAdView or builds a new one with listeners, applies a floor price and loads it. The
 * first load callback of each request records the network name, price and report ids, then
 * notifies success or failure; startShowAd later places the view in the layout on the UI thread.
 * Revenue callbacks run after a 2 s delay and report at once, except for ZMaticoo, whose revenue
 * waits until a display callback has been seen (see reportJhAdvPrice).
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import adinfo.MaxAdInfoCache;

import com.adv.core.AdsManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdViewConfiguration;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.common.common.utils.AdzTagUtil;
import com.jh.bean.MaxPriceBean;
import com.jh.report.ReportManager;
import com.jh.utils.AdPlatIdUtils;
import com.jh.utils.AdRevenueReporter;

import java.util.HashMap;

public class MaxBannerAdapter extends AdapterBase {
    private String mPid;
    public final static int ADPLAT_ID = 760;
    public final static int ADPLAT_C2S_ID = 859;
    private String childPlacementId;
    private adconfig.AdNetworkConfig mVirIds = null;
    /**
     * Set to false at each request and to true by the first onAdLoaded or onAdLoadFailed, so later
     * load callbacks before the next startRequestAd are ignored.
     */
    private boolean isLoadBack;
    /**
     * Revenue of the loaded ad as reported by MAX, possibly raised to the floor by
     * isErrorMetaPrice; returned by getSDKPrice.
     */
    private double ecpm = 0;
    private String mBannerLoadName = "";
    private MaxAdView bannerAdView;
    private String adNetWorkName = "";
    /**
     * Pixel height computed at view creation from the adaptive dp height; reused by
     * showBannerView, including for reloads of the same view.
     */
    private int mBannerHeight;
    /**
     * Last ad passed to the delayed revenue callback; read by reportJhAdvPrice once the display
     * callback arrives.
     */
    private MaxAd maxRevenueAd = null;
    private String ZMaticooNetWorkName = "ZMaticoo";

    /**
     * Cleared at each request and filled by setBidPlatformId or setWFPlatformId; the live map is
     * returned by getExtraReportParameter.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

    public MaxBannerAdapter(ViewGroup viewGroup, Context context, adconfig.AdPlatConfig platConfig, adconfig.AdzConfig2 adzConfig, adlistener.AdCallback adCallback) {
        super(viewGroup, context, platConfig, adzConfig, adCallback);
    }

    @Override
    protected int getMediationType() {
        return 3;
    }

    /**
     * Side effect: raises ecpm to the bid or waterfall floor and returns true only for Facebook
     * loads priced below it, e.g. floor 0.5 and ecpm 0.2 gives ecpm 0.5 and true; ecpm must
     * already hold the ad revenue when this runs.
     */
    private boolean isErrorMetaPrice(){
        double floorPrice = getBidOrWfFloorPrice();//底价
        if(ecpm < floorPrice && "Facebook".equalsIgnoreCase(mBannerLoadName)){//Facebook 错误上报重置
            ecpm = floorPrice;//底价
            return true;
        }
        return false;
    }

    @Override
    protected String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public boolean startRequestAd() {
        // Cleared first so platform keys from a previous load do not carry over into this
        // request's reports.
        extraReportParameter.clear();
        String adIdVals = adPlatConfig.adIdVals;
        // Only the first comma-separated id is used; an empty config splits to [""] and is
        // rejected by the isEmpty check, while "," splits to an empty array and fails the length
        // check.
        String[] strArray = adIdVals.split(",");
        if (strArray.length < 1) {
            return false;
        }
        String unitId = strArray[0];
        log("广告开始 pid : "+unitId);
        if(TextUtils.isEmpty(unitId)){
            return false;
        }
        // ctx is cast to Activity here and below, so the adapter assumes it was given an Activity.
        if(ctx == null || ((Activity)ctx).isFinishing()){
            return false;
        }
        if(!MaxSdkManager.getInstance().InitAtRequest()){
            return false;
        }
        // An uninitialized SDK starts initialization with mediation provider "max" and this
        // request fails; a later request proceeds once isInit reports true.
        if(!MaxSdkManager.getInstance().isInit()){
            MaxSdkManager.getInstance().setMediationProvider("max");
            MaxSdkManager.getInstance().initSDK(ctx, "", null);
            return false;
        }

        // Per-request results are reset before loading so this request's callbacks fill them
        // fresh.
        setCreativeId("");
        isLoadBack = false;
        ecpm = 0;
        //重置 adNetWorkName
        adNetWorkName = "";

            // The same unit id with an existing view reuses that view and its listeners, only
            // reapplying the floor and reloading; any other case builds a new view with new
            // listeners.
            if(bannerAdView != null && TextUtils.equals(unitId,mPid)){
                backFloorPriceToMax(bannerAdView);
                bannerAdView.loadAd();
            }else{
                mPid = unitId;
                int height = 0;
                MaxAdViewConfiguration maxAdViewConfiguration ;
                // Portrait asks MAX for the adaptive height at the full activity width; landscape
                // uses a fixed 360 dp width, matching the width showBannerView later gives the
                // layout.
                if(ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    height = MaxAdFormat.BANNER.getAdaptiveSize((Activity) ctx).getHeight();
                    maxAdViewConfiguration = MaxAdViewConfiguration.builder().setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED)
                            .build();
                }else{
                    //横屏
                    height = MaxAdFormat.BANNER.getAdaptiveSize(360, ctx).getHeight();
                    maxAdViewConfiguration = MaxAdViewConfiguration.builder().setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED)
                            .setAdaptiveWidth(360)
                            .build();
                }
                // getAdaptiveSize yields dp, so the height is converted to pixels for the layout
                // params.
                mBannerHeight = AppLovinSdkUtils.dpToPx(ctx, height);
                bannerAdView  = new MaxAdView(unitId, maxAdViewConfiguration);
                // The creative id stored here is later attached to revenue reports in
                // reportAdsRevenue.
                bannerAdView.setAdReviewListener(new MaxAdReviewListener() {
                    @Override
                    public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
                        log("creativeId:" + s);
                        setCreativeId(s);
                    }
                });
                bannerAdView.setListener(new MaxAdViewAdListener() {
                    @Override
                    public void onAdLoaded(MaxAd ad) {
                        log(" Banner onAdLoaded : ");
                        MaxAdInfoCache.getInstance().saveAdInfo(ad);
                        if(isLoadBack){
                            return;
                        }
                        isLoadBack = true;
                        if(ad.getNetworkName() != null){
                            mBannerLoadName = ad.getNetworkName();
                        }
                        log(" Banner Loaded name : "+mBannerLoadName+" pid "+ad.getNetworkPlacement());
                        // Works out which child placement and virtual ids the load should be
                        // reported under, from the serving network, its placement and bidding
                        // mode.
                        childPlacementId = com.jh.utils.MaxBiddingUtils.getInstance().getMaxBiddingReportPid(mBannerLoadName,ad.getNetworkPlacement(),adzConfig,mPid,isBidding());
                        mVirIds = com.jh.utils.MaxBiddingUtils.getInstance().getMaxVirIdsByUnitid(childPlacementId,mPid);//需要上报的实体参数获取，赋值
                        ecpm = ad.getRevenue();
                        MaxPriceBean maxPriceBean = null;
                        // Runs after ecpm is set, so isErrorMetaPrice can raise it; the
                        // filled-value event still gets the raw revenue. Example: Facebook revenue
                        // 0.2 under floor 0.5 reports 0.2 here but passes 0.5 to
                        // notifyRequestAdSuccess below. Only in these cases does getAdNetworkName
                        // return the network name; otherwise it stays "".
                        if(isErrorMetaPrice() || ecpm <= 0){
                            reportFilledValueEvent(mBannerLoadName,childPlacementId,ad.getRevenue());
                            adNetWorkName = mBannerLoadName;
                        }

                        // Bidding passes ecpm to the success notification and union bid report;
                        // waterfall notifies without a price. Both build the price bean from the
                        // raw revenue.
                        if(isBidding()){
                            setBidPlatformId(mBannerLoadName);
                            maxPriceBean = getMaxPriceBean(ad, mVirIds, ad.getRevenue());
                            //设置上报实体对象
                            setMaxPriceMessage(maxPriceBean);
                            notifyRequestAdSuccess(ecpm);
                            reportUnionBidRequestSuccess(ecpm);
                        }else{
                            setWFPlatformId(mBannerLoadName);
                            maxPriceBean = getMaxPriceBean(ad, mVirIds, ad.getRevenue());
                            //设置上报实体对象
                            setMaxPriceMessage(maxPriceBean);
                            notifyRequestAdSuccess();
                        }

                        reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat(),childPlacementId,mPid);
                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                        MaxAdInfoCache.getInstance().saveAdInfo(ad);
                        log(" Banner onAdDisplayFailed : "+"");
                        // The show failure counts as a main-platform failure only when AppLovin or
                        // the AppLovin exchange served the ad.
                        setShowFailMainPlat(com.jh.utils.AdNetworkUtils.isMaxApplovin(ad.getNetworkName())||com.jh.utils.AdNetworkUtils.isMaxApplovinExchange(ad.getNetworkName()));
                        notifyShowAdError(error.getCode(),error.getMessage());
                    }

                    @Override
                    public void onAdDisplayed(MaxAd ad) {
                        log(" Banner onAdDisplayed : ");
                        MaxAdInfoCache.getInstance().saveAdInfo(ad);
                        // The show flag lets held ZMaticoo revenue be reported; reportJhAdvPrice
                        // covers the case where the delayed revenue callback already ran.
                        setSdkShowCallback(true);
                        reportJhAdvPrice();
                    }

                    @Override
                    public void onAdCollapsed(MaxAd ad) {
                        log(" Banner onAdCollapsed : ");
                    }

                    @Override
                    public void onAdHidden(MaxAd ad) {
                        log(" Banner onAdHidden : ");
                        MaxAdInfoCache.getInstance().saveAdInfo(ad);
                        notifyCloseAd();
                    }

                    @Override
                    public void onAdLoadFailed(String adUnitId, MaxError error) {
                        log(" Banner onAdLoadFailed code: "+error.getCode()+" msg: "+error.getMessage());
                        if (isLoadBack) {
                            return;
                        }
                        isLoadBack = true;
                        // In waterfall mode the request is reported here on failure; on success
                        // setWFPlatformId reports it only for AppLovin networks.
                        if(!isBidding()){
                            reportRequestAd();
                        }
                        notifyRequestAdFail(error.getCode(),error.getMessage());

                    }

                    @Override
                    public void onAdClicked(MaxAd ad) {
                        log(" Banner onAdClicked : ");
                        MaxAdInfoCache.getInstance().saveAdInfo(ad);
                        notifyClickAd();
                    }

                    @Override
                    public void onAdExpanded(MaxAd ad) {
                        log(" Banner onAdExpanded : ");
                    }
                });

                bannerAdView.setRevenueListener(new MaxAdRevenueListener() {
                    @Override
                    public void onAdRevenuePaid(@NonNull MaxAd maxAd) {//计费回调
                        MaxAdInfoCache.getInstance().saveAdInfo(maxAd);
                        log("onAdRevenuePaid "+maxAd);
                        //延时2秒处理计费回调
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setSdkRevenueCallback(true);
                                maxRevenueAd = maxAd;
                                if(maxAd != null){
                                    if(TextUtils.equals(maxAd.getNetworkName(),ZMaticooNetWorkName)){
                                        if(isSdkShowCallback()){
                                            reportJhAdvPrice();
                                        }
                                    }else{
                                        log("缓存平台非Zmaticoo 直接上报价格新事件");
                                        reportAdsRevenue(maxAd);
                                    }
                                }
                            }
                        },2000);
                    }
                });

                bannerAdView.setExtraParameter("adaptive_banner", "true");

                // The floor and the Amazon banner setup are applied before loadAd, so the first
                // load uses them.
                backFloorPriceToMax(bannerAdView);
                //添加使用Amazon横幅广告
                AmazonAdManager.getInstance().addMaxAmazonBanner(ctx, adzConfig,bannerAdView);
                bannerAdView.loadAd();
            }
        // Auto refresh is stopped after every request, reused view or new, with the pause
        // parameter set before stopAutoRefresh.
        stopBannerRefresh();
        if(isBidding()){
            reportChildBidRequest();
            reportUnionBidRequest();
        }else{
            reportUnionRequest();
        }
        setRotaRequestTime();
        return true;
    }

    /**
     * 设置横幅底价：有探价时用探价，否则 SetMaxIdPrice 为 1 时用 Bid/WF 底价
     * @param bannerAdView
     */
    public void backFloorPriceToMax(MaxAdView bannerAdView) {
        // A non-negative explore price, including 0, becomes the floor. Otherwise the floor is set
        // only when the SetMaxIdPrice custom param is exactly "1"; any other value or no value
        // leaves the floor unset.
        double explorePrice = getExplorePrice();
        if(explorePrice >= 0){
            log(" 横幅 探价设置底价 explorePrice " + explorePrice);
            MaxAdSettings.setBannerBackFloorPriceToMax(bannerAdView, explorePrice);
        }else{
            if(TextUtils.equals(adzConfig.customParams.get("SetMaxIdPrice"), "1")){
                MaxAdSettings.setBannerBackFloorPriceToMax(bannerAdView, getBidOrWfFloorPrice());
            }
        }
    }

    @Override
    public void onResume() {
        // Only visibility changes; the view stays attached to its parent, as it does in onPause.
        if (bannerAdView != null) {
            bannerAdView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if(ctx == null || ((Activity)ctx).isFinishing()){
            return;
        }
        // The bidding prices are saved for the child placement before the view is shown.
        com.jh.report.ReportManager.getInstance().saveBiddingPrice(childPlacementId,getAdPrice(),getLosePrice(),getLosePlat());//保存价格
        ((Activity)ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showBannerView();
            }
        });
    }

    /**
     * 让Max暂时不刷新
     */
    private void stopBannerRefresh(){
        if(bannerAdView != null){
            bannerAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            //暂停刷新
            bannerAdView.stopAutoRefresh();
        }

    }

    @Override
    public double getSDKPrice() {
        return ecpm;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    private void showBannerView(){
        RelativeLayout.LayoutParams params = null;
        // Portrait spans the parent width; landscape uses 360 dp converted to pixels. Both use the
        // pixel height stored at view creation.
        if(ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            //竖屏 保留Max生产的尺寸
            params  = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, mBannerHeight);
        }else{
            params  = new RelativeLayout.LayoutParams(
            com.common.common.utils.DensityUtil.dip2px(ctx,360.0F), mBannerHeight);
        }
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        if(("Google Admob".equalsIgnoreCase(mBannerLoadName) || "Google Ad Manager".equalsIgnoreCase(mBannerLoadName))){
            //Admob 横幅底部边距
            params.bottomMargin = com.jh.utils.MaxPriceHelper.getAdmobBannerBottomMargin();
        }
        // An Android view can have only one parent and addView throws otherwise, so a reused
        // banner is detached before being added again.
        if(bannerAdView != null && bannerAdView.getParent() != null){
            ((ViewGroup)bannerAdView.getParent()).removeView(bannerAdView);
        }
        addAdView(bannerAdView,params);
        notifyShowAd();
        tryReportApiAdsShow();
    }

    private void tryReportApiAdsShow() {
        if(mVirIds != null && AdPlatIdUtils.getRealPlatId(mVirIds.platformId) == 528){
            //平台528需要单独上报展示
            if(!TextUtils.isEmpty(childPlacementId) && !TextUtils.isEmpty(mPid)){
                log(" tryReportApiAdsShow childPlacementId "+childPlacementId + " pid "+mPid);
                ReportManager.getInstance().reportShowAd(childPlacementId, "", mPid);
            }
        }
    }

    //设置Bid上报平台
    private void setBidPlatformId(String loadName){
        if(com.jh.utils.AdNetworkUtils.isMaxApplovin(loadName)){
            canReportData = true;
        }else if(com.jh.utils.AdNetworkUtils.isMaxApplovinExchange(loadName)){
            extraReportParameter.put("platformId", getMaxExchangePlatId());
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
            canReportData = true;
        }else{
            canReportData = false;
            if(mVirIds == null){
                canReportBidding = false;
                return;
            }else if(mVirIds.bidding == 1){
                canReportBidding = true;
            }else{
                canReportBidding = false;
            }
            extraReportParameter.put("platformId", mVirIds.platformId);
            extraReportParameter.put("adzPlat", mVirIds.adzPlat);
            extraReportParameter.put("adIdVals", mVirIds.virId);
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
        }
    }

    //设置普通上报平台
    private void setWFPlatformId(String loadName){
        if(com.jh.utils.AdNetworkUtils.isMaxApplovin(loadName)){
            canReportData = true;
            reportRequestAd();
        }else if(com.jh.utils.AdNetworkUtils.isMaxApplovinExchange(loadName)){
            extraReportParameter.put("platformId", getMaxExchangePlatId());
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
            canReportData = true;
            reportRequestAd();
        }else{
            canReportData = false;
        }
    }

    @Override
    public void onPause() {
        if (bannerAdView != null) {
            bannerAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFinishClearCache() {
        // Removes the banner from the root and detaches its ad listener before destroying it. The
        // field keeps its reference, so a later request with the same unit id takes the reuse
        // branch.
        log(" onFinishClearCache  ");
        if (rootView != null && bannerAdView != null) {
            rootView.removeView(bannerAdView);
        }
        if (bannerAdView != null) {
            bannerAdView.setListener(null);
            bannerAdView.destroy();
            bannerAdView.removeAllViews();
        }
    }

    @Override
    public HashMap<String, Object> getExtraCreativeInfo(int instanceId) {
        // Returns null rather than an empty map when the cache holds nothing for this unit and
        // instance.
        HashMap<String, Object> map = new HashMap<>();
        MaxAdInfoCache.getInstance().fillCreativeInfo(map,mPid,instanceId);
        if(map.isEmpty()){
            return null;
        }else{
            return map;
        }
    }

    @Override
    public Integer getMaxExchangePlatId(){
        // The bidding or waterfall exchange id written into the extra report parameters for
        // AppLovin exchange fills.
        if(isBidding()){
            return 871;
        }else {
            return 805;
        }
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    /**
     * Clears the revenue flag, sends the eCPM callback and checks the price filter for the
     * network. Outside a display callback, only ZMaticoo is treated as not shown; every other
     * network counts as shown. The show flag is cleared at the end so the next ad must be
     * displayed again.
     */
    private void reportAdsRevenue(MaxAd ad){
        setSdkRevenueCallback(false);
        AdsManager.getInstance().ecpmCallBack(adzConfig.adzType,ad.getRevenue());
        String netWorkName = ad.getNetworkName();
        boolean isReport = com.jh.utils.MaxPriceHelper.canReportPurchase(ad.getRevenue(), com.jh.utils.MaxPriceHelper.getAdzPlatByName(netWorkName), adzConfig.priceFilterMap);
        boolean isMaxMainNetwork = com.jh.utils.AdNetworkUtils.isMaxMainNetWorkName(netWorkName);
        boolean isShow = isSdkShowCallback();
        if(!isShow){
            if(TextUtils.equals(ZMaticooNetWorkName,netWorkName)){
                 //Zmaticoo 未收到展示回调
                isShow = false;
            }else {
                isShow = true;
            }
        }
        String pid = AdReportHelper.getReportPid(ad, adzConfig, isBidding());
        // Revenue is reported in millionths, e.g. 0.0015 becomes "1500". Unshown ads report "0".
        // Main MAX networks go through reportAdvPrice; others go through ReportManager under the
        // resolved pid.
        if(isReport && ad.getRevenue()>0) {
            String price = AdzTagUtil.formatDouble(ad.getRevenue() * 1000000);
            if(!isShow){
                price = "0";
            }
            if(isMaxMainNetwork){
                reportAdvPrice(price,1);
            }else {
                com.jh.report.ReportManager.getInstance().reportPrice(pid, price, mPid, creativeId);
            }
            //上报循环聚合价格
            reportUnionAdvPrice(price);
        }

        AdRevenueReporter.AdRevenueReport adRevenue = new AdRevenueReporter.AdRevenueReport(ad.getRevenue(),adPlatConfig.platId , adzConfig.adzCode, netWorkName);
        // Validity uses the raw show flag, not the adjusted isShow, so a non-ZMaticoo ad without a
        // display callback is marked invalid yet still counts as shown for the final report flag.
        adRevenue.setInvalidRevenue(!isSdkShowCallback());
        adRevenue.setPrecisionTypeStr(ad.getRevenuePrecision());
        adRevenue.setCreativeIdPrimary(creativeId);
        adRevenue.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId,adzConfig.rotaId);
        adRevenue.setSecond_price_max(getMaxSecondPrice());
        adRevenue.setSecond_price_backup(getMaxSecondPriceBackUp());
        adRevenue.setShowType(getShowType());
        String creativeIdSdk = ad.getCreativeId();
        if(creativeIdSdk != null){
            adRevenue.setCreativeId(creativeIdSdk);
        }
        if(isMaxMainNetwork){
            adRevenue.setCreativeIdSdk(creativeId);
        }else {
            // Non-main networks take the creative id ReportManager holds for the resolved pid
            // instead of the one from the review listener.
            adRevenue.setCreativeIdSdk(com.jh.report.ReportManager.getInstance().getCreativeId(pid));
        }
        AdRevenueReporter.getInstance().reportMaxAppPurchase(adRevenue,isReport && isShow);
        setSdkShowCallback(false);
    }

    @Override
    public void reportJhAdvPrice(){
        log("reportJhAdvPrice isSdkRevenueCallback " + isSdkRevenueCallback()+" isSdkShowCallback "+isSdkShowCallback()+" maxRevenueAd "+ maxRevenueAd);
        if (isSdkRevenueCallback() && maxRevenueAd != null){
            //复位计费回调标记
            setSdkRevenueCallback(false);
            MaxAd ad = maxRevenueAd;
            //只接受Zmaticoo,其他平台全部丢弃
            if(TextUtils.equals(ad.getNetworkName(),ZMaticooNetWorkName)){
                reportAdsRevenue(ad);
            }
        }
    }

    /**
     * The body is empty, so every log call in this class produces no output.
     */
    private void log(String msg) {
    }
}
