/*
 * Runs a Mintegral client-side bid for a native banner, then loads, renders and shows the winning
 * ad. preLoadBid requests a price and keeps the BidResponsed. receiveBidResult sends a win or loss
 * notice with it. startRequestAd loads the ad with the bid token on the UI thread. The listener
 * validates the first campaign and renders a NativeBannerView, caching it when rendering succeeds.
 * startShowAd registers that cached view with the campaign and adds it to the container.
 * onFinishClearCache releases the handler and clears the cached state.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import bidding.BidRequestParams;
import callback.BannerAdCallback;
import config.AdPlatConfig;
import config.AdzConfig;
import com.jh.utils.LogUtil;
import com.jh.view.NativeBannerView;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;

public class MintegralC2SNativeBanner extends BaseBannerAdapter {

    public static final int ADPLAT_C2S_ID = 327;

    /**
     * Holds the most recent successful bid and is set to null after a failed bid. It supplies the
     * load token and the target for win or loss notices.
     */
    private BidResponsed responsed;

    private MBBidNativeHandler mMBNativeHandler;
    private Campaign campaign = null;
    /**
     * Set only when rendering succeeds; startShowAd shows nothing until it exists.
     */
    private NativeBannerView cacheNativeBannerView = null;
    private NativeBannerView mNativeBannerView;

    String unitId;

    public MintegralC2SNativeBanner(ViewGroup viewGroup, Context context, AdPlatConfig adPlatConfig, AdzConfig adzConfig, BannerAdCallback listener) {
        super(viewGroup, context, adPlatConfig, adzConfig, listener);
    }

    @Override
    protected boolean isPreLoadBid() {
        return true;
    }

    /**
     * Releases the bid handler and detaches its listener before dropping the campaign and the
     * rendered view.
     */
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (mNativeAdListener != null) {
            mNativeAdListener = null;
        }
        if (mMBNativeHandler != null) {
            mMBNativeHandler.bidRelease();
            mMBNativeHandler.setAdListener(null);
            mMBNativeHandler = null;
        }
        if (campaign != null) {
            campaign = null;
        }
        if (cacheNativeBannerView != null) {
            cacheNativeBannerView = null;
        }
    }

    @Override
    protected BidRequestParams preLoadBid() {
        log(" preLoadBid");
        // adIdVals is comma-separated with the unit id at index 2. For example, "app,key,u1" gives
        // u1; fewer than three parts means no bid.
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 3) {
            return null;
        }
        unitId = adIdVals[2];

        if (TextUtils.isEmpty(unitId)) {
            return null;
        }
        // ctx is cast to Activity here and in the other methods, so it must be an Activity.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        // If the SDK is not yet initialized, this call only starts initialization and returns
        // null, so no bid is made this round.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx,adPlatConfig.adIdVals, null);
        } else {
            // The bid runs asynchronously. The empty BidRequestParams only signals that a bid is
            // under way; the price arrives later through notifyBidPrice.
            BidManager bidManager = new BidManager("", unitId);
            bidManager.setBidListener(new BidListennning() {
                @Override
                public void onFailed(String s) {
                    log("onFailed msg "+s);
                    responsed = null;
                    notifyBidPrice(0);
                }

                @Override
                public void onSuccessed(BidResponsed bidResponsed) {
                    log("onSuccessed bidResponsed "+bidResponsed);
                    // Both a bid token and a price string are required; otherwise a price of 0 is
                    // reported.
                    if (bidResponsed != null && !TextUtils.isEmpty(bidResponsed.getBidToken())
                            && !TextUtils.isEmpty(bidResponsed.getPrice())) {
                        // The reported price is the response price divided by 1000. For example,
                        // "1500" gives 1.5.
                        double price = Double.parseDouble(bidResponsed.getPrice())/1000;
                        responsed = bidResponsed;
                        notifyBidPrice(price);
                    } else {
                        responsed = null;
                        notifyBidPrice(0);
                    }
                }
            });
            bidManager.bid();
            return new BidRequestParams();
        }
        return null;
    }


    @Override
    public void receiveBidResult(boolean win, double winPrice, String lossWinSspId, Map<String, Object> winInfo) {
        super.receiveBidResult(win, winPrice, lossWinSspId, winInfo);
        if (responsed == null) {
            return;
        }
        if (win) {
            responsed.sendWinNotice(ctx);
        } else {
            responsed.sendLossNotice(ctx, com.mbridge.msdk.mbbid.out.BidLossCode.bidPriceNotHighest());
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // The config is parsed again here; this local unitId shadows the field set by preLoadBid.
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 3) {
            return false;
        }
        String appId = adIdVals[0];
        String appKey = adIdVals[1];
        String unitId = adIdVals[2];
        log(" unitid: "+unitId);
        // Both appId and unitId must be non-empty before anything is loaded.
        if (TextUtils.isEmpty(appId)) {
            return false;
        }

        if (TextUtils.isEmpty(unitId)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Load the native ad with the bid token
                Map<String, Object> properties = MBBidNativeHandler.getNativeProperties("", unitId);
                // Requests a single ad and allows video creatives.
                properties.put("ad_num", 1);
                properties.put("videoSupport", true);
                mMBNativeHandler = new MBBidNativeHandler(properties, ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);
                // bidLoad runs only when a bid response exists; without one, no load is started
                // here.
                if (mMBNativeHandler != null && responsed != null) {
                    mMBNativeHandler.bidLoad(responsed.getBidToken());
                }
            }
        });
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Showing requires the handler, the campaign and the rendered view; if any is
                // missing, nothing is added.
                if(mMBNativeHandler!=null && campaign!=null) {
                    if ( cacheNativeBannerView != null ) {
                        // registerView ties the view to the campaign, so clicks and impressions
                        // reach onAdClick and onLoggingImpression.
                        mMBNativeHandler.registerView(cacheNativeBannerView, campaign);
                        // The banner fills the parent's width, wraps its content height, and is
                        // centered.
                        RelativeLayout.LayoutParams relLayoutParmas = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        relLayoutParmas.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        addAdView(cacheNativeBannerView , relLayoutParmas);
                    }
                }
            }
        });

    }

    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {

        @Override
        public void onAdLoaded(List<Campaign> list, int type) {
           log("onAdLoaded");
           // An empty list, a null first campaign, or a missing app name all fail with code -999.
           if (list == null || list.isEmpty()) {
               log("素材加载错误");
               notifyRequestAdFail(-999,"素材加载错误");
               return;
           }
           campaign = list.get(0);
           if(campaign == null || TextUtils.isEmpty(campaign.getAppName())){
               log("素材加载错误");
               notifyRequestAdFail(-999,"素材加载错误");
               return;
           }
            // The image URL becomes the banner's media, so a campaign without one fails.
            if (TextUtils.isEmpty(campaign.getImageUrl())) {
                notifyRequestAdFail(-999,"url is null");
            } else {
                String title = campaign.getAppName();
                String desc = campaign.getAppDesc();
                // Used when the campaign supplies no call-to-action text.
                String cta = "look over now";
                if (campaign.getAdCall()!=null) {
                    cta = campaign.getAdCall();
                }
                // The creative id is recorded before rendering so it is attached to this request.
                if(mMBNativeHandler != null){
                    String creativeId= mMBNativeHandler.getCreativeIdWithUnitId();
                    log("creativeId:"+creativeId);
                    setCreativeId(creativeId);
                }
                // If the activity is gone, nothing is rendered and neither success nor failure is
                // reported.
                if (null != ctx && !((Activity) ctx).isFinishing()) {
                    MBAdChoice mbAdChoice = new MBAdChoice(ctx);
                    mbAdChoice.setCampaign(campaign);
                    NativeBannerView.Builder builder = new NativeBannerView.Builder();
                    mNativeBannerView = builder.setRenderType(0)
                
                  .setNativeAdLayout(new RelativeLayout(ctx))
                  .setTitle(title).setMediaUrl(campaign.getImageUrl()).setDesc(desc)
                  .setCtaText(cta).setAdOptionsView(mbAdChoice)
                  .build(ctx);
                    mNativeBannerView.render(new NativeBannerView.RenderListener() {
                        @Override
                        public void onRenderSuccess(NativeBannerView bannerView) {
                            log("onRenderSuccess");
                            // Success is reported only after rendering, so a later startShowAd
                            // always has a view to register.
                            cacheNativeBannerView = bannerView;
                            notifyRequestAdSuccess();
                        }

                        @Override
                        public void onRenderFail(String message) {
                            log("onRenderFail: "+message);
                            notifyRequestAdFail(-999,message);
                        }
                    });}

            }
        }

        @Override
        public void onAdLoadError(String message) {
            log("onAdLoadError: "+message);
            notifyRequestAdFail(-999,message);
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");
        }

        @Override
        public void onLoggingImpression(int i) {
            log("onLoggingImpression");
            // An impression reported by the SDK, not the startShowAd call, is what counts as the
            // ad being shown.
            notifyShowAd();
        }
    };

    private void log(String msg) {
        // The log tag is prefixed with platId so that lines from different platforms can be told
        // apart.
        String tag = adPlatConfig.platId + "------Mintegral C2S Native Banner ";
        LogUtil.LogDByDebug(tag + msg);
    }

}
