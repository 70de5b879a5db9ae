/*
 * Runs a Mintegral interstitial as a client-side bidding placement: it first bids for a price,
 * then loads and shows the ad tied to that bid. preLoadBid reads the placement id from the config,
 * makes sure the Mintegral SDK is initialised and starts a BidManager whose listener stores the
 * bid response and reports its price. startRequestAd then creates an MBBidNewInterstitialHandler
 * on the UI thread and loads it from the stored bid token. receiveBidResult sends the win or loss
 * notice for that response, and startShowAd shows the ad once the handler reports it ready.
 * videoListener maps the handler's callbacks onto the base load, show, click and close
 * notifications.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.jh.utils.LogUtil;

import java.util.Map;

import bidding.BidRequestParams;
import config.AdPlatConfig3;
import config.AdzConfig;
import listener.AdRequestContext;

public class MintegralInterstitialVideoAdapter extends AdBaseAdapter {

    public static final int ADPLAT_C2S_ID = 326;

    /**
     * Created afresh by each startRequestAd call; isLoaded and startShowAd depend on its
     * isBidReady.
     */
    private MBBidNewInterstitialHandler mbBidInterstitialVideoHandler;
    /**
     * Set by preLoadBid and read by startRequestAd, so a bid has to be prepared before a request.
     */
    String placementId;
    /**
     * Latest successful bid response, or null after a failed bid; it supplies the token for
     * loading and receives the win or loss notice.
     */
    private BidResponsed responsed;

    public MintegralInterstitialVideoAdapter(Context ctx, AdPlatConfig3 adPlatConfig, AdzConfig adzConfig, AdRequestContext adsListener) {
        super(ctx, adPlatConfig, adzConfig, adsListener);
    }

    @Override
    protected boolean isPreLoadBid() {
        return true;
    }

    /**
     * Drops the listener and the handler; with the handler gone, isLoaded returns false.
     */
    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (videoListener != null) {
            videoListener = null;
        }
        if (mbBidInterstitialVideoHandler != null) {
            mbBidInterstitialVideoHandler = null;
        }
    }

    @Override
    protected BidRequestParams preLoadBid() {
        log(" preLoadBid");
        // adIdVals needs at least three comma-separated entries, and the third is the placement
        // id, so "a,b,123" gives placementId "123". The whole string is handed to initSDK when the
        // SDK is not ready.
        String[] adsId = adPlatConfig.adIdVals.split(",");
        if (adsId.length < 3) {
            return null;
        }

        placementId = adsId[2];
        if (TextUtils.isEmpty(placementId) || ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            // Returning null means no bid is started on this attempt while initialisation is under
            // way.
            return null;
        }
        // The bid result arrives asynchronously, and the empty BidRequestParams is returned at
        // once, before the price is known.
        BidManager bidManager = new BidManager("", placementId);
        bidManager.setBidListener(new BidListennning() {
            @Override
            public void onFailed(String msg) {
                log("onFailed msg " + msg);
                responsed = null;
                notifyBidPrice(0.0);
            }

            @Override
            public void onSuccessed(BidResponsed bidResponsed) {
                log("onSuccessed bidResponsed " + bidResponsed);
                if (bidResponsed != null && !TextUtils.isEmpty(bidResponsed.getBidToken()) && !TextUtils.isEmpty(bidResponsed.getPrice())) {
                    // The price string is divided by 1000 before it is reported, so "1500" becomes
                    // 1.5. A missing token or price reports 0.0 and clears the stored response.
                    double price = Double.parseDouble(bidResponsed.getPrice()) / 1000d;
                    responsed = bidResponsed;
                    notifyBidPrice(price);
                } else {
                    responsed = null;
                    notifyBidPrice(0.0);
                }
            }
        });
        bidManager.bid();
        return new BidRequestParams();
    }

    @Override
    public void receiveBidResult(boolean isWin, double winPrice, String lossTnId, Map<String, Object> extra) {
        super.receiveBidResult(isWin, winPrice, lossTnId, extra);
        // Without a stored response there is nothing to notify. Otherwise a win notice, or a loss
        // notice with the not-highest-price code, is sent.
        if (responsed == null) {
            return;
        }
        if (isWin) {
            responsed.sendWinNotice(ctx);
        } else {
            responsed.sendLossNotice(ctx, BidLossCode.bidPriceNotHighest());
        }
    }

    @Override
    public boolean isLoaded() {
        return mbBidInterstitialVideoHandler != null && mbBidInterstitialVideoHandler.isBidReady();
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    private void log(String msg) {
        String sdkName = "Mintegral C2S Inters ";
        LogUtil.LogDByDebug(adPlatConfig.platId + "------" + sdkName + msg);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        mbBidInterstitialVideoHandler = new MBBidNewInterstitialHandler(ctx, "", placementId);
                        mbBidInterstitialVideoHandler.setInterstitialVideoListener(videoListener);
                        // The handler and listener are set up even without a bid response, but
                        // loading needs the token, so with no response nothing is loaded.
                        if (responsed != null) {
                            mbBidInterstitialVideoHandler.loadFromBid(responsed.getBidToken());
                        }
                    }
                });
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Showing is skipped with no notification if the handler is missing or not
                        // ready.
                        if (mbBidInterstitialVideoHandler != null && mbBidInterstitialVideoHandler.isBidReady()) {
                            mbBidInterstitialVideoHandler.showFromBid();
                        }
                    }
                });
    }

    private NewInterstitialListener videoListener = new NewInterstitialListener() {

        // Reward, end-card and campaign callbacks are only logged; the close notification comes
        // from onAdClose.
        @Override
        public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log(" ==onAdCloseWithNIReward==  MBridgeIds :" + mBridgeIds);
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log(" ==onEndcardShow==" + mBridgeIds);
        }

        @Override
        public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {
            log("onLoadCampaignSuccess:" + mBridgeIds);
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds + " onAdShow 展示广告");
            notifyShowAd();
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log(" onAdClose 广播广告 " + mBridgeIds);
            notifyCloseAd();
        }

        @Override
        public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
            log("onResourceLoadSuccess 请求成功" + mBridgeIds);
            // A load success counts only if the handler also reports the bid ready; its request id
            // then becomes the creative id.
            if (mbBidInterstitialVideoHandler != null && mbBidInterstitialVideoHandler.isBidReady()) {
                String creativeId = mbBidInterstitialVideoHandler.getRequestId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail(-999, "虽然返回成功，实际失败");
            }
        }

        @Override
        public void onResourceLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("id: " + mBridgeIds + "onResourceLoadFail 请求失败 errorCode :" + errorMsg);
            notifyRequestAdFail(-999, errorMsg);
        }

        @Override
        public void onAdClicked(MBridgeIds mBridgeIds) {
            log(" onAdClicked 点击广告" + mBridgeIds);
            notifyClickAd();
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("id: " + mBridgeIds + " onShowFail 展示失败" + errorMsg);
            // A show failure is also reported as a close.
            notifyShowAdError(-999, errorMsg);
            notifyCloseAd();
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            log(" onVideoComplete 视频播放完成" + mBridgeIds);
        }
    };
}
