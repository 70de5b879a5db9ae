/*
 * Serves Mintegral rewarded video through a client-side bid. preLoadBid takes the placement id
 * from the config, makes sure the SDK is initialized and runs a BidManager; the bid response is
 * kept in responsed, and its price is reported. receiveBidResult sends a win or loss notice for
 * that stored response. startRequestAd then loads the video on the UI thread from the stored bid
 * token, and onVideoLoadSuccess reports success only when the handler is ready. startShowAd and
 * isLoaded both depend on isBidReady.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jh.utils.LogUtil;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

import java.util.Map;

import adconfig.AdzConfig;
import adconfig.VideoAdPlatConfig;
import adlistener.VideoAdCallback;
import bidding.BidRequestParams;

public class MintegralC2SRewardVideoAdapter extends AdapterBase2 {
    public final static int ADPLAT_C2S_ID = 326;

    String placementId;
    private MBBidRewardVideoHandler mMTGRewardVideoHandler = null;
    private BidResponsed responsed;

    public MintegralC2SRewardVideoAdapter(Context context, VideoAdPlatConfig videoPlatConfig, AdzConfig adzConfig, VideoAdCallback videoAdCallback) {
        super(context, videoPlatConfig, adzConfig, videoAdCallback);
    }

    @Override
    public boolean isLoaded() {
        // Readiness comes from the SDK handler itself, so it is false after onFinishClearCache or
        // before a bid-token load completes.
        return mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Mintegral C2S Video " + msg);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // The listener is detached before the handler is dropped, so later SDK callbacks do not
        // reach this adapter.
        if (mMTGRewardVideoHandler != null) {
            mMTGRewardVideoHandler.setRewardVideoListener(null);
            mMTGRewardVideoHandler = null;
        }
    }

    @Override
    protected boolean isPreLoadBid() {
        return true;
    }

    @Override
    protected BidRequestParams preLoadBid() {
        log(" preLoadBid");

        // The placement id is the third field: "a,b,p" gives "p". Fewer than three fields, or an
        // empty third field, returns null and no bid is made.
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 3) {
            return null;
        }
        placementId = adIdVals[2];
        if (TextUtils.isEmpty(placementId)) {
            return null;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // If the SDK is not initialized yet, this call only starts init with the whole config
        // string and returns null, so no bid is made until a later call finds the SDK ready.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }

        BidManager mBidManager = new BidManager("", placementId);
        mBidManager.setBidListener(new BidListennning() {
            @Override
            public void onFailed(String msg) {
                log("onFailed msg " + msg);
                responsed = null;
                // A failed bid clears responsed and reports price 0, so neither receiveBidResult
                // nor startRequestAd acts on it.
                notifyBidPrice(0);
            }

            @Override
            public void onSuccessed(BidResponsed bidResponsed) {
                log("onSuccessed bidResponsed " + bidResponsed);
                if (bidResponsed != null && !TextUtils.isEmpty(bidResponsed.getBidToken()) && !TextUtils.isEmpty(bidResponsed.getPrice())) {
                    double price = Double.parseDouble(bidResponsed.getPrice());
                    // The returned price is divided by 1000: a response price of "1500" is
                    // reported as 1.5.
                    price = price / 1000;
                    responsed = bidResponsed;
                    notifyBidPrice(price);
                } else {
                    responsed = null;
                    notifyBidPrice(0);
                }
            }
        });
        mBidManager.bid();

        return new BidRequestParams();
    }

    @Override
    public void receiveBidResult(boolean isWin, double winnerPrice, String lossWinSspId, Map<String, Object> extraInfo) {
        super.receiveBidResult(isWin, winnerPrice, lossWinSspId, extraInfo);
        // Without a stored bid response there is nothing to notify, so win and loss notices are
        // skipped.
        if (responsed == null) return;
        if (isWin) responsed.sendWinNotice(ctx);
        else responsed.sendLossNotice(ctx, BidLossCode.bidPriceNotHighest());
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The handler is created once and reused across requests until onFinishClearCache
                // clears it.
                if (mMTGRewardVideoHandler == null) {
                    mMTGRewardVideoHandler = new MBBidRewardVideoHandler(ctx, "", placementId);
                    mMTGRewardVideoHandler.setRewardVideoListener(rewardVideoListener);
                }
                // 开始请求使用预竞价的策略请求广告
                if (responsed != null && mMTGRewardVideoHandler != null)
                    mMTGRewardVideoHandler.loadFromBid(responsed.getBidToken());
            }
        });
        // Returns true even when no bid token is stored; in that case nothing is loaded and no
        // load callback follows.
        return true;
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isBidReady()) {
                    mMTGRewardVideoHandler.showFromBid();
                }
            }
        });
    }


    RewardVideoListener rewardVideoListener = new RewardVideoListener() {
        @Override
        public void onLoadSuccess(MBridgeIds mBridgeIds) {
            log("onLoadSuccess");

        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
            log("onVideoLoadSuccess:" + mBridgeIds.getUnitId());
            // A reported load success counts only if the handler also says the bid is ready;
            // otherwise it is reported as a request failure.
            if (null != mMTGRewardVideoHandler && mMTGRewardVideoHandler.isBidReady()) {
                // The handler's request id is recorded as the creative id before success is
                // reported.
                String creativeId = mMTGRewardVideoHandler.getRequestId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail(-999, "虽然返回成功，实际失败，重新请求");
            }
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("onShowFail");
            notifyShowAdError(-999, errorMsg);
            // A show failure also reports a close, so the caller treats the ad as finished.
            notifyCloseVideoAd();
        }

        @Override
        public void onVideoAdClicked(MBridgeIds mBridgeIds) {
            log("onVideoAdClicked");
            notifyClickAd();
        }

        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            log("onVideoComplete");
            // Completing the video both marks it completed and grants the reward, with an empty
            // reward argument.
            notifyVideoCompleted();
            notifyVideoRewarded("");

        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log("onEndcardShow");

        }

        @Override
        public void onVideoLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("onVideoLoadFail errorMsg = " + errorMsg);
            notifyRequestAdFail(-999, errorMsg);
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            log("onAdShow");
            notifyVideoStarted();
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log("onAdClose");
            notifyCloseVideoAd();
        }

    };
}
