/*
 * Runs one server-to-server bid cycle for a Moloco native banner, then loads, renders and shows
 * the winning ad. preLoadBid makes sure the SDK is initialised, waits a bounded time for a bid
 * token and builds the bid request. onBidResult stores the payload and price and resets the
 * win-notice state. receiveBidResult sends a loss notice at once but holds a win notice until show
 * time. startRequestAd creates the native ad and loads the payload; a successful load renders a
 * cached NativeBannerView on the UI thread. startShowAd attaches that view, sends the held win
 * notice, then reports the impression, which also pings the billing URL.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bid.BidRequestParams;
import bid.BidResult;
import callback.BannerAdCallback;
import config.AdPlatConfig;
import config.AdzConfig;
import net.HttpUtils;
import task.MainThreadHandler;

import com.common.common.utils.AdzTagUtil;
import com.common.common.utils.DensityUtil;
import com.jh.utils.LogUtil;
import com.jh.view.NativeBannerView;
import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoBidTokenListener;
import com.moloco.sdk.publisher.NativeAd;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class MolocoNativeBannerAdapter extends BaseBannerAdapter {

    public static final int ADPLAT_S2S_ID = 416;//모로코S2S

    private BidResult resultBidder;
    private NativeAd nativeAd;
    private String mPayload;//广告基本信息
    private MediationInfo mediationInfo;
    private NativeBannerView cacheNativeBannerView;
    /**
     * Written by the bid-token callback, possibly on another thread, and read after the latch wait
     * in preLoadBid.
     */
    private String token;
    /**
     * Win notice held from receiveBidResult until show time: hasPendingWinNotice marks it as
     * stored, and winNoticeSent keeps it to one send per bid result.
     */
    private String pendingWinNurl;
    private double pendingWinWinnerPrice;
    private boolean hasPendingWinNotice;
    private boolean winNoticeSent;

    public MolocoNativeBannerAdapter(ViewGroup viewGroup, Context context,
                                             AdPlatConfig adPlatConfig,
                                             AdzConfig adzConfig, BannerAdCallback adapterListener) {
        super(viewGroup, context, adPlatConfig, adzConfig, adapterListener);
    }

    private void log(String msg) {
        String logMsg = adPlatConfig.platId + "------Moloco S2S NativeBanner " + msg;
        LogUtil.LogDByDebug(logMsg);
    }

    @Override
    protected BidRequestParams preLoadBid() {
        log(" preLoadBid");
        // adIdVals must hold "appId,placementId" and any later entries are ignored. For example
        // "a,b" gives appId a and placementId b, while "a," splits to a single element because
        // Java drops trailing empty strings, so no bid is made.
        String[] mAdIdVals = adPlatConfig.adIdVals.split(",");
        if (mAdIdVals.length < 2) {
            log("参数配置错误 ");
            return null;
        }
        String appId = mAdIdVals[0];
        String placementId = mAdIdVals[1];
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            return null;
        }
        // A fresh MediationInfo is made on every call, and startRequestAd passes this same object
        // to createNativeAd.
        mediationInfo = new MediationInfo("Adv");
        boolean isInit = MolocoInitManager.getInstance().isInit();
        // If the SDK is not initialised yet, this call only starts initialisation and makes no bid
        // request.
        if (!isInit) {
            // SDK 初始化
            MolocoInitManager.getInstance().setMediationInfo(mediationInfo);
            MolocoInitManager.getInstance().initSDK(ctx, appId, null);
            return null;
        }
        // Cleared so that a token from an earlier call is not sent when this one fails.
        token = null;
        // Count of one: the token callback counts it down, so the calling thread blocks until the
        // token arrives or the wait expires.
        CountDownLatch latch = new CountDownLatch(1);
        log("Moloco getBidToken");
        Moloco.getBidToken(mediationInfo, ctx, new MolocoBidTokenListener() {
            @Override
            public void onBidTokenResult(@NonNull String token, @Nullable MolocoAdError.ErrorType errorType) {
                if (errorType != null) {
                    log("onBidTokenResult errorCode " + errorType.getErrorCode() + " msg " + errorType.getDescription());
                } else {
                    // Only a successful result sets the field. On error it stays empty.
                    MolocoNativeBannerAdapter.this.token = token;
                }
                if (latch != null) {
                    latch.countDown();
                }
            }
        });

        try {
            log("latch await");
            // The wait comes from the adz custom parameter moloco_token_wait_time, with 150 ms as
            // the fallback.
            int waitTime = AdzTagUtil.objectToInt(adzConfig.customParams.get("moloco_token_wait_time"), 150);
            // The timeout result is ignored and the token check below decides.
            latch.await(waitTime, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            log("latch await exception " + ex.toString());
            // Restores the interrupt flag so callers can still see it, and gives up on this bid.
            Thread.currentThread().interrupt();
            return null;
        }
        // Covers the error result, a token that arrived after the wait expired, and an empty
        // token.
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        // The full adIdVals string goes in as idVal; platId is the fixed 168, while adzTag carries
        // this config's own platId.
        return new BidRequestParams()
                .setAppId(appId)
                .setPlacementId(placementId)
                .setIdVal(adPlatConfig.adIdVals)
                .setPlatId(AdzTagUtil.intToString(168))
                .setAdzTag(AdzTagUtil.intToString(adPlatConfig.platId))
                .setInstl(0)
                .setMaterialType(2)
                .setToken(token)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
    }

   @Override
    public void onBidResult(BidResult bidResult) {
       log(" onBidResult");
       // A new bid result starts with no pending or sent win notice, so a notice left over from an
       // earlier bid is never sent for this one.
       pendingWinNurl = null;
       pendingWinWinnerPrice = 0.0;
       hasPendingWinNotice = false;
       winNoticeSent = false;
       resultBidder = bidResult;
       mPayload = resultBidder.getPayLoad();//广告基本信息
       notifyBidPrice(resultBidder.getPrice());
       log(" onBidResult mPayload " + mPayload);
    }


    @Override
    public void receiveBidResult(boolean win, double winnerPrice, String tag, Map<String, Object> extra) {
        log(" receiveBidResult " + win + " price " + winnerPrice);
        // The base class is told first; the nurl and lurl handling below runs only when a bid
        // result exists.
        super.receiveBidResult(win, winnerPrice, tag, extra);
        if (resultBidder == null) {
            return;
        }
        String nurl = resultBidder.getNurl();
        String lurl = resultBidder.getLurl();
        // The price macro is filled with 1000 × winnerPrice, so a winnerPrice of 0.5 puts the
        // string form of 500.0 into the nurl.
        if (!TextUtils.isEmpty(nurl) && nurl.contains("${AUCTION_MINIMUM_BID_TO_WIN}")) {
            nurl = nurl.replace("${AUCTION_MINIMUM_BID_TO_WIN}", AdzTagUtil.objectToString(Double.valueOf(1000.0 * winnerPrice), ""));
        }

        // A loss is reported at once with both URLs and the tag, and any held win is dropped.
        if (!win) {
            pendingWinNurl = null;
            pendingWinWinnerPrice = 0.0;
            hasPendingWinNotice = false;
            notifyDisplayWinner(false, nurl, lurl, winnerPrice, tag);
            return;
        }

        // Repeated win calls are ignored: the first one is kept until it is sent, and nothing more
        // is sent after that for this bid result.
        if (winNoticeSent || hasPendingWinNotice) {
            return;
        }
        // The win is deferred to startShowAd; the lurl and the tag are not kept.
        pendingWinNurl = nurl;
        pendingWinWinnerPrice = winnerPrice;
        hasPendingWinNotice = true;
    }

    private void notifyBidWinBeforeShow() {
        // The state is cleared and winNoticeSent is set before notifying, so this sends at most
        // once per bid result; the lurl and the tag go out as null.
        if (winNoticeSent || !hasPendingWinNotice) {
            return;
        }
        String nurl = pendingWinNurl;
        double winnerPrice = pendingWinWinnerPrice;
        pendingWinNurl = null;
        pendingWinWinnerPrice = 0.0;
        hasPendingWinNotice = false;
        winNoticeSent = true;
        notifyDisplayWinner(true, nurl, null, winnerPrice, null);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] mAdIdVals = adPlatConfig.adIdVals.split(",");
        if (mAdIdVals.length < 2) {
            log("参数配置错误 ");
            return false;
        }
        String appId = mAdIdVals[0];
        String placementId = mAdIdVals[1];
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            return false;
        }
        // ctx is used as an Activity here; if it is finishing, no request is made.
        if (ctx == null || ((Activity) ctx).isFinishing()){
            return false;
        }
        if (TextUtils.isEmpty(mPayload)) {
            return false;
        }

        // The ad is created asynchronously. The interaction listener is attached before load, so
        // later impressions and clicks reach this adapter.
        Moloco.createNativeAd(mediationInfo,
                placementId,
                null,
                new Function2<NativeAd, MolocoAdError.AdCreateError, Unit>() {
                    @Override
                    public Unit invoke(NativeAd nativeAd1, MolocoAdError.AdCreateError adCreateError) {
                        if (nativeAd1 == null) {
                            log("createNativeAd null");
                            notifyRequestAdFail(-999, "createNativeAd null");
                        } else {
                            // Kept in a field because the load listener, startShowAd and the click
                            // handler all read it.
                            nativeAd = nativeAd1;
                            nativeAd.setInteractionListener(interactionListener);
                            nativeAd.load(mPayload, adLoadListener);
                        }
                        return Unit.INSTANCE;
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
                if (cacheNativeBannerView != null) {
                    // The banner fills the width, wraps its height and is centred in the parent.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    addAdView(cacheNativeBannerView, params);
                    if (nativeAd != null) {
                        notifyBidWinBeforeShow();
                        nativeAd.handleImpression();
                    }
                }
            }
        });
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (interactionListener != null) {
            interactionListener = null;
        }
        if (adLoadListener != null) {
            adLoadListener = null;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (cacheNativeBannerView != null) {
            cacheNativeBannerView = null;
        }
    }

    AdLoad.Listener adLoadListener = new AdLoad.Listener() {
        @Override
        public void onAdLoadFailed(@NonNull MolocoAdError molocoAdError) {
            // Forwards the SDK's own error code and description.
            log("onLoadFailed: " + molocoAdError.getErrorType().getErrorCode() + " " + molocoAdError.getDescription());
            notifyRequestAdFail(molocoAdError.getErrorType().getErrorCode(), molocoAdError.getDescription());
        }

        @Override
        public void onAdLoadSuccess(@NonNull MolocoAd molocoAd) {
            log("onLoadSuccessed");
            // The load can succeed after onFinishClearCache has nulled nativeAd; that case is
            // reported as a failure.
            if (nativeAd == null) {
                log("nativeAd null");
                notifyRequestAdFail(-999, "nativeAd null");
                return;
            }
            NativeAd.Assets assets = nativeAd.getAssets();
            if (assets == null) {
                log("assets null");
                notifyRequestAdFail(-999, "assets null");
                return;
            }
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    renderBannerView(assets);
                }
            });
        }
    };

    /**
     * Picks a layout from the assets. A media view gives render type 1 with a 100 by 56 dp media
     * area. Otherwise the main image URL gives render type 0, and if there is no image either, the
     * request fails with an empty message. Success is reported only after the view renders.
     */
    private void renderBannerView(NativeAd.Assets assets) {
        log("getTitle " + assets.getTitle());
        log("getDescription " + assets.getDescription());
        log("getMediaView " + assets.getMediaView());
        log("getIconUri " + assets.getIconUri());
        log("getCallToActionText " + assets.getCallToActionText());
        log("getMainImageUri " + assets.getMainImageUri());
        // Guards the toString call, since the URI can be null.
        if (assets.getMainImageUri() != null) {
            log("getMainImageUri String " + assets.getMainImageUri().toString());
        }
        log("getSponsorText " + assets.getSponsorText());
        log("getRating " + assets.getRating());

        NativeBannerView.Builder builder = new NativeBannerView.Builder();
        RelativeLayout bannerLayout = new RelativeLayout(ctx);
        NativeBannerView bannerView;
        if (assets.getMediaView() != null) {
            bannerView = builder.setRenderType(1)
                    .setNativeAdLayout(bannerLayout)
                    .setMediaView(assets.getMediaView())
                    .setTitle(assets.getTitle())
                    .setDesc(assets.getDescription())
                    .setCtaText(assets.getCallToActionText())
                    .setMediaLayoutType(1)
                    .setMediaH(DensityUtil.dip2px(ctx, 56.0F))
                    .setMediaW(DensityUtil.dip2px(ctx, 100.0F))
                    .build(ctx);
        } else {
            if (assets.getMainImageUri() == null) {
                notifyRequestAdFail(-999, "");
                return;
            }
            bannerView = builder.setRenderType(0)
                    .setNativeAdLayout(bannerLayout)
                    .setMediaUrl(assets.getMainImageUri().toString())
                    .setTitle(assets.getTitle())
                    .setDesc(assets.getDescription())
                    .setCtaText(assets.getCallToActionText())
                    .build(ctx);
        }
        bannerView.render(new NativeBannerView.RenderListener() {
            @Override
            public void onRenderFail(String errorMsg) {
                log("onRenderFail: " + errorMsg);
                notifyRequestAdFail(-999, "onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeBannerView renderedView) {
                log("onRenderSuccess");
                cacheNativeBannerView = renderedView;
                // A click anywhere on the view goes to the SDK, which calls onGeneralClickHandled
                // back, and that reports the click.
                cacheNativeBannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nativeAd.handleGeneralAdClick();
                    }
                });
                notifyRequestAdSuccess();
            }
        });
    }


    /**
     * Impressions report a show and ping the bid's burl off the main thread.
     */
    NativeAd.InteractionListener interactionListener = new NativeAd.InteractionListener() {

        @Override
        public void onGeneralClickHandled() {
            log("onGeneralClickHandled");
            notifyClickAd();
        }

        @Override
        public void onImpressionHandled() {
            log("onImpressionHandled");
            notifyShowAd();

            if (resultBidder != null && !TextUtils.isEmpty(resultBidder.getBurl())) {
                // burl is read before the task is queued because resultBidder may be replaced
                // before the task runs.
                final String burl = resultBidder.getBurl();
                MainThreadHandler.runOnThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(burl)) {
                            HttpUtils.requestUrl(burl, 1000);
                        }
                    }
                });
            }
        }
    };
}
