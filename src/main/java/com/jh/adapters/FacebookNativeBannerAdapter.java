/*
 * Serves Facebook Audience Network native banner ads through bidding. preLoadBid builds a
 * BidRequest from the configured placement and the SDK token, and onBidResult keeps the returned
 * payload and reports its price. startRequestAd then loads a NativeBannerAd with that payload on
 * the UI thread. When adListener reports the load, initBannerView renders the ad's texts into a
 * BannerView and signals success. startShowAd places the rendered view in rootView,
 * onFinishClearCache removes it and destroys the ad, and clicks and impressions are forwarded from
 * adListener to the base class notifications.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.common.common.utils.AdzTagUtil;
import com.common.common.utils.DensityUtil;
import com.jh.utils.LogUtil;
import com.jh.view.BannerView;

import bidding.BidRequest;
import bidding.BidResult;
import callback.AdCallback;
import config.AdPlatConfig;
import config.AdzConfig2;

public class FacebookNativeBannerAdapter extends BaseBannerAdapter {
    // 渠道ID
    public static final int ADPLAT_BKS_ID = 854;
    /**
     * Current ad instance: it is replaced on each startRequestAd and nulled by onFinishClearCache,
     * so adListener can tell stale callbacks apart.
     */
    private NativeBannerAd nativeBannerAd;
    private String mPlacementId;
    /**
     * Bid payload from the last onBidResult, handed to the load config in startRequestAd.
     */
    private String bidPayLoad = "";
    private BidResult resultBidder;

    /**
     * Set only after a successful render; startShowAd does nothing while it is null.
     */
    private BannerView bannerView;
    /**
     * Created fresh in each initBannerView and shared by the options view and the interaction
     * registration.
     */
    private NativeAdLayout bannerContainer;

    public FacebookNativeBannerAdapter(ViewGroup viewGroup, Context context, AdPlatConfig adPlatConfig, AdzConfig2 adzConfig, AdCallback adCallback) {
        super(viewGroup, context, adPlatConfig, adzConfig, adCallback);
    }

    private void log(String msg) {
        String platId = adPlatConfig.platId + "------Facebook BKS Native Banner ";
        LogUtil.LogDByDebug(platId + msg);
    }

    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        this.resultBidder = resultBidder;
        bidPayLoad = resultBidder.getPayLoad();
        // Only the price goes to the base class; the payload stays here for the later load.
        notifyBidPrice(this.resultBidder.getPrice());
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        if (ctx == null) {
            return null;
        }
        // The first comma field is the placement, e.g. "123_456,x" gives placement "123_456" and,
        // below, app id "123". Fewer than two fields yields no bid.
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 2) {
            return null;
        }

        if (!FacebookSdkManager.getInstance().isInit()) {
            log(" sdk no Init");
            // Starting init yields no bid for this call; a later call can bid once isInit reports
            // true.
            FacebookSdkManager.getInstance().initSDK(ctx, "", null);
            return null;
        }

        mPlacementId = adIdVals[0];
        String appId = mPlacementId.split("_")[0];
        String token = FacebookSdkManager.getInstance().getFaceBookToken(ctx);
        // Without a bidder token no request is formed.
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        String bidName = "facebook_" + adPlatConfig.platId;
        return new BidRequest()
                .setBidName(bidName)
                .setPlatId(AdzTagUtil.getPlatId(adPlatConfig.platId))
                .setAppId(appId).setPlacementId(mPlacementId)
                .setToken(token)
                .setInstl(0)
                .setAdzType(3)
                .setImpressionId("FB Ad Impression");
    }

    /**
     * 请求广告
     * @return false:加载异常
     */
    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nativeBannerAd = new NativeBannerAd(ctx, mPlacementId);

                NativeAdBase.NativeLoadAdConfig loadAdConfig = nativeBannerAd.buildLoadAdConfig()
                        .withAdListener(adListener)
                        .withBid(bidPayLoad)
                        .build();
                nativeBannerAd.loadAd(loadAdConfig);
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
            public void run() {
                log(" rootView:" + rootView + " bannerView:" + bannerView);
                if (rootView != null && null != bannerView) {
                    // Any earlier banner in rootView is dropped; the new one spans the full width
                    // at its own height, centered.
                    rootView.removeAllViews();
                    RelativeLayout.LayoutParams layoutParams =
                            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    rootView.addView(bannerView, layoutParams);
                }
            }
        });
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (null != rootView) {
            // The view is removed and the ad destroyed. Once nativeBannerAd is null, a late
            // onAdLoaded fails the identity check and is dropped.
            rootView.removeView(bannerView);
        }
        if (null != nativeBannerAd) {
            nativeBannerAd.destroy();
            nativeBannerAd = null;
        }
    }

    private void initBannerView() {
        // Clears any view registration left on this ad before a new container is built for it.
        nativeBannerAd.unregisterView();

        bannerContainer = new NativeAdLayout(ctx);

        MediaView mediaView = new MediaView(ctx);
        AdOptionsView adOptionsView = new AdOptionsView(ctx, nativeBannerAd, bannerContainer);

        BannerView.Builder builder = new BannerView.Builder();
        builder.setRenderType(1)
                .setNativeAdLayout(bannerContainer)
                .setMediaView(mediaView)
                .setTitle(nativeBannerAd.getAdvertiserName())
                .setDesc(nativeBannerAd.getAdSocialContext())
                .setCtaText(nativeBannerAd.getAdCallToAction())
                .setAdOptionsView(adOptionsView)
                .setMediaLayoutType(1);

        // The media view is a fixed 30 dp square.
        builder.setMediaW(DensityUtil.dip2px(ctx,30));
        builder.setMediaH(DensityUtil.dip2px(ctx,30));

        builder.build(ctx).render(new BannerView.RenderListener() {
            @Override
            public void onRenderSuccess(BannerView bannerView) {
                log(" onRenderSuccess");
                // Registration ties the rendered container and media view to the ad. bannerView is
                // stored before success is signalled, so startShowAd can find it.
                nativeBannerAd.registerViewForInteraction(bannerContainer, mediaView);
                FacebookNativeBannerAdapter.this.bannerView = bannerView;
                notifyRequestAdSuccess();
            }

            @Override
            public void onRenderFail(String msg) {
                // Render failures use the same -999 code as the not-loaded case in onAdLoaded.
                notifyRequestAdFail(-999, msg);
            }
        });
    }

    NativeAdListener adListener = new NativeAdListener() {
        @Override
        public void onMediaDownloaded(Ad ad) {
            log(" onMediaDownloaded ");
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            log(" onError " + adError.getErrorMessage());
            // Native ad failed to load
            notifyRequestAdFail(adError.getErrorCode(), adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            log(" onAdLoaded ");
            // Native ad is loaded and ready to be displayed
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Ignores callbacks for an ad that a newer startRequestAd replaced.
                    if (null == nativeBannerAd || nativeBannerAd != ad) {
                        return;
                    }
                    // A callback for an ad that does not report itself as loaded is treated as a
                    // failure.
                    if (!nativeBannerAd.isAdLoaded()) {
                        notifyRequestAdFail(-999, "load null");
                        return;
                    }
                    initBannerView();
                }
            });
        }

        @Override
        public void onAdClicked(Ad ad) {
            log(" onAdClick ");
            // Native ad clicked
            notifyClickAd();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            log(" onLoggingImpression");
            // Native ad impression
            notifyShowAd();
        }
    };
}
