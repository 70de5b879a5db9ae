/*
 * Serves Moloco rewarded video through server-to-server bidding. preLoadBid obtains a Moloco bid
 * token, waiting a bounded time for it, and builds the bid request. onBidResult stores the
 * returned payload and price, startRequestAd creates a rewarded interstitial and loads it with
 * that payload, and startShowAd shows it. A loss is reported as soon as receiveBidResult hears of
 * it, but a win notice is held back and sent once by notifyBidWinBeforeShow just before the ad is
 * shown. The billing URL is fired when the show succeeds.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.common.utils.AdzTagUtil;
import com.jh.utils.LogUtil;
import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoBidTokenListener;
import com.moloco.sdk.publisher.RewardedInterstitialAd;
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import bidding.BidRequestParams;
import bidding.BidResult;
import callback.VideoAdCallback;
import config.AdzConfig;
import config.VideoAdPlatConfig;
import http.HttpUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import threads.MainThreadHandler;

public class MolocoRewardedVideoAdapter extends AdapterBase2 {
    public static final int ADPLAT_S2S_ID = 415;
    private String mPayload;
    private RewardedInterstitialAd videoAd;
    private String token;
    private MediationInfo mediationInfo;
    private BidResult resultBidder;
    /**
     * The pending-win fields carry one win notice from receiveBidResult to the moment of showing;
     * winNoticeSent stops a second send within the same bid cycle.
     */
    private String pendingWinNurl;
    private double pendingWinWinnerPrice;
    private boolean hasPendingWinNotice;
    private boolean winNoticeSent;

    public MolocoRewardedVideoAdapter(Context context, VideoAdPlatConfig platConfig, AdzConfig adzConfig, VideoAdCallback callback) {
        super(context, platConfig, adzConfig, callback);
    }


    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Moloco S2S Video ";
        LogUtil.LogDByDebug(tag + msg);
    }

    @Override
    public boolean isLoaded() {
        if (videoAd != null) {
            log("isLoaded " + videoAd.isLoaded());
        }
        // False until an ad has been created and the SDK reports it loaded, and again after
        // onFinishClearCache destroys it.
        return videoAd != null && videoAd.isLoaded();
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        adLoadListener = null;
        showListener = null;
        if (videoAd != null) {
            videoAd.destroy();
            videoAd = null;
        }
    }

    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        // Each new bid result starts a fresh cycle, so a win notice held from an earlier auction
        // can never be sent for this one.
        pendingWinNurl = null;
        pendingWinWinnerPrice = 0;
        hasPendingWinNotice = false;
        winNoticeSent = false;
        this.resultBidder = resultBidder;
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    protected BidRequestParams preLoadBid() {
        log(" preLoadBid");
        // adIdVals must hold "appId,placementId"; "a,b" gives app a and placement b, while a value
        // without a comma yields no bid request.
        String[] ids = adPlatConfig.adIdVals.split(",");
        String appId = "";
        String placementId = "";
        if (ids.length < 2) {
            log("参数配置错误 ");
            return null;
        }
        appId = ids[0];
        placementId = ids[1];
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(placementId)) {

            mediationInfo = new MediationInfo("Adv");
            // If the SDK is not running yet, this round only starts it (with the mediation info
            // set first) and returns no bid; a later preLoadBid can bid once init has finished.
            if (!MolocoInitManager.getInstance().isInit()) {
                MolocoInitManager.getInstance().setMediationInfo(mediationInfo);
                MolocoInitManager.getInstance().initSDK(ctx, appId, null);
                return null;
            }

            // The latch turns the asynchronous token callback into a bounded wait, so this method
            // blocks its calling thread until the token arrives or the wait runs out.
            final CountDownLatch latch = new CountDownLatch(1);

            log("Moloco getBidToken");
            Moloco.getBidToken(mediationInfo, ctx, new MolocoBidTokenListener() {
                @Override
                public void onBidTokenResult(@NonNull String bidToken, @Nullable MolocoAdError.ErrorType errorType) {
                    if (errorType != null) {
                        log("onBidTokenResult errorCode " + errorType.getErrorCode() + " msg " + errorType.getDescription());
                    } else {
                        token = bidToken;
                    }
                    // Counted down on error as well, so a failed fetch ends the wait at once
                    // instead of using the whole timeout.
                    if (latch != null) {
                        latch.countDown();
                    }
                }
            });


            try {
                log("latch await");
                // The wait in milliseconds comes from the custom parameter moloco_token_wait_time,
                // falling back to 150. If the wait runs out, token still holds whatever an earlier
                // round stored, since the field is never cleared.
                int waitTime = AdzTagUtil.toInt(adzConfig.customParams.get("moloco_token_wait_time"), 150);
                latch.await(waitTime, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                log("latch await exception " + e.toString());
                // Restores the interrupt flag that await cleared, so code higher up the stack can
                // still see the interruption.
                Thread.currentThread().interrupt();
                return null;
            }

            // Without a token the Moloco bidder cannot take part, so no request is built.
            if (TextUtils.isEmpty(token)) {
                return null;
            }

            log("Moloco getBidToken success ");


            // The platform id is fixed at 168, while the adz tag carries the configured platform
            // id of this adapter.
            BidRequestParams bidRequestParams = new BidRequestParams().setAppId(appId)
                    .setPlacementId(placementId)
                    .setIdVal(adPlatConfig.adIdVals)
                    .setPlatId(AdzTagUtil.intToString(168))
                    .setAdzTag(AdzTagUtil.intToString(adPlatConfig.platId))
                    .setInstl(0)
                    .setToken(token)
                    .setzKey(adzConfig.adzCode)
                    .setAdzType(adzConfig.adzType);

            String s2sReturnFloorPrice = adzConfig.customParams.get("s2s_return_floor_price");
            // The floor price is sent unless the custom parameter is exactly "0"; a missing
            // parameter counts as enabled, so only an explicit "0" turns it off.
            boolean supportFloorPrice = !TextUtils.equals(s2sReturnFloorPrice,"0");
            if (supportFloorPrice) {
                bidRequestParams.setS2s_return_floor_price(supportFloorPrice);
                bidRequestParams.setBidFloor(getConfigAdPrice());
                bidRequestParams.setBidFloorCur("USD");
            }

            return bidRequestParams;

        } else {
            return null;
        }
    }

    @Override
    public void receiveBidResult(boolean win, double price, String lossWinSspId, Map<String, Object> extra) {
        log(" receiveBidResult " + win + " price " + price);
        // The base class handles the result first; the code below only deals with this adapter's
        // notice URLs.
        super.receiveBidResult(win, price, lossWinSspId, extra);
        if (resultBidder == null) {
            return;
        }
        String nurl = resultBidder.getNurl();
        String lurl = resultBidder.getLurl();

        // The macro is filled with the price times 1000, so a price of 0.5 fills in the string
        // form of 500.0.
        if (!TextUtils.isEmpty(nurl) && nurl.contains("${AUCTION_MINIMUM_BID_TO_WIN}")) {
            nurl = nurl.replace("${AUCTION_MINIMUM_BID_TO_WIN}", AdzTagUtil.objectToString(Double.valueOf(price * 1000), ""));
        }

        // A loss is reported right away with the loss URL, and any held win notice is dropped.
        if (!win) {
            pendingWinNurl = null;
            pendingWinWinnerPrice = 0;
            hasPendingWinNotice = false;
            notifyDisplayWinner(false, nurl, lurl, price, lossWinSspId);
            return;
        }

        // Only the first win of a bid cycle is kept, and nothing is stored once the notice has
        // already gone out.
        if (!winNoticeSent && !hasPendingWinNotice) {
            pendingWinNurl = nurl;
            pendingWinWinnerPrice = price;
            hasPendingWinNotice = true;
        }

    }


    /**
     * Bridges load results from the SDK to the base class; this is the listener startRequestAd
     * passes to load.
     */
    AdLoad.Listener adLoadListener = new AdLoad.Listener() {
        @Override
        public void onAdLoadFailed(@NonNull MolocoAdError molocoAdError) {
            log("onLoadFailed: " + molocoAdError.getErrorType().getErrorCode() + " " + molocoAdError.getDescription());
            notifyRequestAdFail(molocoAdError.getErrorType().getErrorCode(), molocoAdError.getDescription());
        }

        @Override
        public void onAdLoadSuccess(@NonNull MolocoAd molocoAd) {
            log("onLoadSuccessed");
            notifyRequestAdSuccess();
        }
    };

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] ids = adPlatConfig.adIdVals.split(",");
        String appId = "";
        String placementId = "";
        if (ids.length < 2) {
            log("参数配置错误 ");
            return false;
        }
        appId = ids[0];
        placementId = ids[1];
        // ctx is cast to Activity here, so this adapter needs an Activity context to request at
        // all.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(placementId) && ctx != null && !((Activity) ctx).isFinishing()) {
            // The ad can only be loaded with the payload stored by onBidResult, so without a bid
            // result nothing is requested.
            if (TextUtils.isEmpty(mPayload)) {
                return false;
            }
            // Creation is asynchronous: returning true only means the request was started, and
            // success or failure arrives through adLoadListener or the create error.
            Moloco.createRewardedInterstitial(mediationInfo, placementId, null, new Function2<RewardedInterstitialAd, MolocoAdError.AdCreateError, Unit>() {
                @Override
                public Unit invoke(RewardedInterstitialAd rewardedInterstitialAd, MolocoAdError.AdCreateError adCreateError) {
                    if (rewardedInterstitialAd == null) {
                        log("createRewardedInterstitial null");
                        notifyRequestAdFail(adCreateError.getErrorCode(), adCreateError.getDescription());
                    } else {
                        videoAd = rewardedInterstitialAd;
                        videoAd.load(mPayload, adLoadListener);
                    }
                    return Unit.INSTANCE;
                }
            });
            return true;
        }
        return false;
    }

    RewardedInterstitialAdShowListener showListener = new RewardedInterstitialAdShowListener() {
        @Override
        public void onAdShowSuccess(@NonNull MolocoAd molocoAd) {
            log("onAdShowSuccess");
            notifyVideoStarted();
            // The billing URL is fired on the thread pool so the network call stays off the UI
            // thread; HttpUtils.get receives 1000 as its timeout argument.
            if (resultBidder != null && !TextUtils.isEmpty(resultBidder.getBurl())) {
                final String burl = resultBidder.getBurl();
                MainThreadHandler.runOnThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        if( !TextUtils.isEmpty(burl)){
                            HttpUtils.get(burl, 1000);
                        }
                    }
                });
            }
        }

        @Override
        public void onAdShowFailed(@NonNull MolocoAdError molocoAdError) {
            log("onAdShowFailed");
            notifyShowAdError(molocoAdError.getErrorType().getErrorCode(), molocoAdError.getDescription());
        }

        @Override
        public void onAdClicked(@NonNull MolocoAd molocoAd) {
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdHidden(@NonNull MolocoAd molocoAd) {
            log("onAdHidden");
            notifyCloseVideoAd();
        }

        // Start and completion are only logged; the reward and completion are reported from
        // onUserRewarded instead.
        @Override
        public void onRewardedVideoStarted(@NonNull MolocoAd molocoAd) {
            log("onRewardedVideoStarted");
        }

        @Override
        public void onRewardedVideoCompleted(@NonNull MolocoAd molocoAd) {
            log("onRewardedVideoCompleted");
        }

        @Override
        public void onUserRewarded(@NonNull MolocoAd molocoAd) {
            log("onUserRewarded");
            // Reward is reported before completion, both from the single user-rewarded event.
            notifyVideoRewarded("");
            notifyVideoCompleted();
        }
    };

    /**
     * Sends the held win notice at most once, clearing the pending state before notifying; the
     * loss URL and winner id are passed as null because only the win matters here.
     */
    private void notifyBidWinBeforeShow() {
        if (winNoticeSent || !hasPendingWinNotice) {
            return;
        }
        String nurl = pendingWinNurl;
        double price = pendingWinWinnerPrice;
        pendingWinNurl = null;
        pendingWinWinnerPrice = 0;
        hasPendingWinNotice = false;
        winNoticeSent = true;
        notifyDisplayWinner(true, nurl, null, price, null);
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread, since the ad may have been cleared after
                    // posting; the win notice goes out only when an ad is actually about to be
                    // shown.
                    if (isLoaded() && videoAd != null) {
                        notifyBidWinBeforeShow();
                        videoAd.show(showListener);
                    }
                }
            });
        }
    }
}
