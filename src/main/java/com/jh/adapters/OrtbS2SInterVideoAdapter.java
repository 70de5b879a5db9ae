/*
 * Plays an interstitial VAST video won through an OpenRTB server-to-server bid. preLoadBid builds
 * the bid request with a floor price. onBidResult stores the result, sets the request timeout from
 * online config, takes the VAST markup and reports the share-adjusted price. startRequestAd needs
 * that markup, so it must follow onBidResult; it loads a VastRewardVideo whose load listener
 * reports success or failure. The display listener reports show, click and close, and it fires the
 * bid's display URL when the ad is shown.
 */
package com.jh.adapters;

import android.content.Context;
import android.text.TextUtils;

import com.common.common.AppConfig2;
import com.common.common.utils.AdzTagUtil;
import com.jh.utils.LogUtil;
import com.jh.utils.MaxPriceHelper;

import java.util.Map;

import adconfig.AdPlatConfig3;
import adconfig.AdzConfig;
import adlistener.AdRequestContext;
import bidding.BidRequestParams;
import bidding.BidResult;
import bidfloor.BidFloorHelper;
import vast.VastDisplayListener;
import vast.VastLoadListener;
import vast.VastRewardVideo;

public class OrtbS2SInterVideoAdapter extends AdBaseAdapter {
    public static final int ADPLAT_S2S_ID = 3;
    private static final String TAG = "------Ortb S2S Inter Video ";

    private String vastXml;
    private BidResult resultBidder;

    private VastRewardVideo mVastRewardVideo;

    public OrtbS2SInterVideoAdapter(Context ctx, AdPlatConfig3 pConfig, AdzConfig aConfig, AdRequestContext adLoadDispatch) {
        super(ctx, pConfig, aConfig, adLoadDispatch);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    /**
     * On display, the stored bid's burl and price are reported; this is skipped when no bid result
     * has been received.
     */
    private void receiveBidShow() {
        if (null != resultBidder) {
            notifyAdDisplay(resultBidder.getBurl(),resultBidder.getPrice());
        }
    }

    @Override
    public boolean isLoaded() {
        return mVastRewardVideo != null && mVastRewardVideo.isReady();
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log("onBidResult ");
        resultBidder = bidResult;
        // The timeout is read in seconds and defaults to 45. Unparsable text keeps 45, and values
        // below 10 are raised to 10: "5" becomes 10, stored as 10000 ms.
        String sTime = AppConfig2.getOnlineConfigParams("algorix_request_time");
        int reqTime = 45;
        if (!TextUtils.isEmpty(sTime)){
            try {
                reqTime = Integer.parseInt(sTime);
            } catch (Exception e){

            }
        }
        // ms 秒级
        reqTime = Math.max(10,reqTime);
        reqTime *= 1000;
        setReqOutTime(reqTime);
        vastXml = bidResult.getAdm();
        // Unescapes quotes in the bid markup, turning \" into ", before the VAST player parses it.
        vastXml = vastXml.replace("\\\"","\"");

        // The bid price is passed through MaxPriceHelper with this platform's share percent before
        // it is reported.
        notifyBidPrice(MaxPriceHelper.getInstance().getAdRealPrice(bidResult.getPrice(), adPlatConfig.sharePercent));
    }


    @Override
    public void receiveBidResult(boolean isWin, double winnerPrice, String lossWinSspId, Map<String, Object> extraInfo) {
        super.receiveBidResult(isWin, winnerPrice, lossWinSspId, extraInfo);
        if (null == resultBidder) return;
        // Forwards the win or loss result with the bid's nurl and lurl and a share-adjusted price;
        // this is skipped when no bid result exists.
        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(), MaxPriceHelper.getInstance().getReceiveBidPrice(resultBidder.getPrice(),adPlatConfig.sharePercent), lossWinSspId);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache ");
        if (null != mVastRewardVideo){
            mVastRewardVideo.destroy();
        }
    }

    @Override
    protected BidRequestParams preLoadBid(){
        log(" prLoadBid");
        BidRequestParams params = new BidRequestParams()
                .setPlatId(adPlatConfig.platType + "")
                .setAdzTag(AdzTagUtil.getAdzTag(adPlatConfig.platId))
                .setAdzType(adzConfig.adzType)
                .setzKey(adzConfig.adzCode)
                .setOpenRtb(1)
                .setMaterialType(3)
                .setInstl(1)
                .setIdVal(adPlatConfig.adIdVals);

        // Sets the bid floor on the request from the zone's custom params and the configured ad
        // price.
        BidFloorHelper.setBidFloor(adzConfig.customParams,params,getConfigAdPrice());
        return params;
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");

        // A new player is built for each request from the markup and timeout that onBidResult
        // stored.
        mVastRewardVideo = new VastRewardVideo(ctx, vastXml, adzConfig.adzType, adPlatConfig.platId);

        mVastRewardVideo.setDisplayListener(displayListener);
        mVastRewardVideo.loadAd(loadListener,getReqOutTime());
        return true;
    }

    @Override
    public void startShowAd() {

        log("startShowAd ");
        if (null != mVastRewardVideo){
            mVastRewardVideo.show();
        }

    }

    @Override
    public void requestTimeOut() {
    }

    private VastDisplayListener displayListener = new VastDisplayListener() {
        @Override
        public void onDisplay() {
            log("onDisplay");
            notifyShowAd();
            // The bid's display notice is sent only after the show itself has been reported.
            receiveBidShow();
        }

        @Override
        public void onShowError() {
            log("onShowError ");
            notifyShowAdError(-999,"");
        }

        @Override
        public void onReward() {

        }

        @Override
        public void onClose() {
            log(" onClose");
            notifyCloseAd();
        }

        @Override
        public void onClick() {
            log("click");
            notifyClickAd();
        }

        @Override
        public void onComplete() {

        }
    };

    private VastLoadListener loadListener = new VastLoadListener() {
        @Override
        public void onAdLoad() {
            log(" onAdLoad " );
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdFail() {
            log("onAdFail ");
            notifyRequestAdFail(-999,"");
        }
    };
}
