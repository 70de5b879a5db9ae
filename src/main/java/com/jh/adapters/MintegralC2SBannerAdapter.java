/*
 * Serves Mintegral banners through client-side bidding. preLoadBid asks BidManager for a bid on
 * the third configured id, keeps the response in responsed and reports its price. receiveBidResult
 * later sends the win or loss notice for that response. startRequestAd builds an MBBannerView on
 * the UI thread, sized by screen orientation, and loads it from the stored bid token; the banner
 * listener forwards load, impression, click and close events to the base class. startShowAd
 * attaches the view, lifecycle calls are passed through, and onFinishClearCache releases it.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.common.common.AppHelper;
import com.common.common.utils.DensityUtil;
import com.jh.utils.LogUtil;
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

import java.util.Map;

import bidding.BidRequest;
import callback.AdCallback;
import config.AdPlatConfig;
import config.AdzConfig2;

public class MintegralC2SBannerAdapter extends BaseBannerAdapter {
    public static final int ADPLAT_C2S_ID = 326;

    /**
     * Created per startRequestAd and released by onFinishClearCache; startShowAd, onResume and
     * onPause all skip it while null.
     */
    private MBBannerView mMBBannerView = null;
    /**
     * Last usable bid response. It is null after a failed or incomplete bid, which also suppresses
     * the win/loss notices and the load in startRequestAd.
     */
    private BidResponsed responsed;
    /**
     * Third comma field of adIdVals, set by preLoadBid and used when the banner view is
     * initialised.
     */
    String unitId;

    public MintegralC2SBannerAdapter(ViewGroup viewGroup, Context context, AdPlatConfig adPlatConfig, AdzConfig2 adzConfig, AdCallback adCallback) {
        super(viewGroup, context, adPlatConfig, adzConfig, adCallback);
    }

    private void log(String msg) {
        String platId = adPlatConfig.platId+"------Mintegral C2S Banner ";
        LogUtil.LogDByDebug(platId + msg);
    }

    @Override
    protected boolean isPreLoadBid() {
        return true;
    }

    @Override
    protected BidRequest preLoadBid() {
        log(" preLoadBid");
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        // Three comma-separated fields are needed (app id, app key, unit id); only the unit id is
        // used for bidding.
        if(adIdVals.length < 3){
            return null;
        }

        unitId = adIdVals[2];
        if(TextUtils.isEmpty(unitId)){
            return null;
        }

        if(ctx == null || ((Activity) ctx).isFinishing()){
            return null;
        }
        if (!MintegralInitManager.getInstance().isInit()) {
            // Init is started with the whole adIdVals string and no bid is made this round; a
            // later call bids once isInit reports true.
            MintegralInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }

        // The bid asks for a banner of full screen width and 56 dp height, matching the portrait
        // size used in startRequestAd.
        BidManager bidManager = new BidManager(new BannerBidRequestParams("", unitId,
                DensityUtil.getScreenWidth(ctx), DensityUtil.dip2px(ctx, 56)));
        bidManager.setBidListener(new BidListennning() {

            @Override
            public void onFailed(String msg) {
                log("onFailed msg "+msg);
                responsed = null;
                // A failed bid is reported as price 0.0 and leaves no response to notify or load
                // from.
                notifyBidPrice(0.0);
            }

            @Override
            public void onSuccessed(BidResponsed bidResponsed) {
                log("onSuccessed bidResponsed "+bidResponsed);
                 // A response without a token or a price is treated like a failure.
                 if(bidResponsed == null || TextUtils.isEmpty(bidResponsed.getBidToken()) || TextUtils.isEmpty(bidResponsed.getPrice())){
                     responsed = null;
                     notifyBidPrice(0.0);
                     return;
                 }

                 // The price string is divided by 1000, e.g. "2500" is reported as 2.5.
                 double price = Double.parseDouble(bidResponsed.getPrice())/1000.0;//根据渠道拿到的竞价价格
                responsed = bidResponsed;
                notifyBidPrice(price);
            }

        });
        // The bid runs asynchronously, so its price is reported later through the listener, not
        // through the BidRequest returned below.
        bidManager.bid();

        return new BidRequest();
    }

    @Override
    public void receiveBidResult(boolean isWinner, double winPrice, String msg, Map<String, Object> result) {
        // The base class handles the result first; the SDK notices are sent only when a response
        // is held.
        super.receiveBidResult(isWinner, winPrice, msg, result);
        if(null == responsed){
            return;
        }
        if(isWinner){
            responsed.sendWinNotice(ctx);
        }else{
            // Every loss is reported with the not-highest-price reason.
            responsed.sendLossNotice(ctx, BidLossCode.bidPriceNotHighest());
        }
    }

    /**
     * 请求广告
     *
     * @return false:加载异常
     */
    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if(adIdVals.length < 3){
            return false;
        }
        String appid = adIdVals[0]; // 广告渠道app id
        String appKey = adIdVals[1]; // 广告渠道 app key
        String unitid = adIdVals[2]; // 广告渠道 position id
        log(" unitid: "+unitid);
        // Only app id and unit id must be non-empty; the app key is read but not checked.
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(unitid)) {
            return false;
        }

        if(ctx == null || ((Activity) ctx).isFinishing()){
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int width = DensityUtil.getScreenWidth(AppHelper.getApplication());
                int height = DensityUtil.getScreenHeight(AppHelper.getApplication());
                mMBBannerView = new MBBannerView(ctx);
                // Landscape screens get a fixed 320x50 banner; portrait screens get full screen
                // width and 56 dp height.
                if (width > height) {
                    mMBBannerView.init(new BannerSize(4, 320, 50), "", unitId);
                } else {
                    mMBBannerView.init(new BannerSize(5, DensityUtil.getScreenWidth(ctx), DensityUtil.dip2px(ctx, 56)), "", unitId);
                }

                // The close button is hidden and the refresh time is set to 0 before any load
                // starts.
                mMBBannerView.setAllowShowCloseBtn(false);
                mMBBannerView.setRefreshTime(0);
                mMBBannerView.setBannerAdListener(new BannerAdListener() {

                    @Override
                    public void onLoadSuccessed(MBridgeIds ids) {
                        log("onLoadSuccessed");
                        // Success is reported first, and then the view's request id is recorded as
                        // the creative id.
                        notifyRequestAdSuccess();
                        String creativeId = mMBBannerView.getRequestId();
                        log("creativeId:" + creativeId);
                        setCreativeId(creativeId);
                    }

                    @Override
                    public void onLogImpression(MBridgeIds ids) {
                        log("onLogImpression");
                        notifyShowAd();
                    }

                    @Override
                    public void onLoadFailed(MBridgeIds ids, String msg) {
                        log("onLoadFailed: " + msg);
                        notifyRequestAdFail(-999, msg);
                    }

                    @Override
                    public void onClick(MBridgeIds ids) {
                        log("banner Clicked");
                        notifyClickAd();
                    }

                    @Override
                    public void onLeaveApp(MBridgeIds ids) {
                        log("banner onLeaveApp");
                    }

                    @Override
                    public void showFullScreen(MBridgeIds ids) {
                        log("banner showFullScreen");
                    }

                    @Override
                    public void closeFullScreen(MBridgeIds ids) {
                        log("banner closeFullScreen");
                    }

                    @Override
                    public void onCloseBanner(MBridgeIds ids) {
                        log(" onCloseBanner");
                        notifyCloseAd();
                    }
                });
                // Loading starts only from a held bid token. Without one the view is still
                // created, but no load is issued, so no load callback follows from this request.
                if (mMBBannerView != null && responsed != null) {
                    mMBBannerView.loadFromBid(responsed.getBidToken());
                }
            }
        });

        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if(ctx == null || ((Activity) ctx).isFinishing()){
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMBBannerView != null) {
                    // addAdView receives the view only if startRequestAd built it and it has not
                    // yet been released.
                    addAdView(mMBBannerView);
                }
            }
        });
    }

    @Override
    public void onResume() {
        if (mMBBannerView != null) {
            mMBBannerView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mMBBannerView != null) {
            mMBBannerView.onPause();
        }
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // Release runs on the UI thread, also while the Activity is finishing.
        if(ctx == null){
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMBBannerView != null) {
                    // The listener is detached before release so the released view can no longer
                    // call into this adapter, and the field is nulled so later calls skip the
                    // view.
                    mMBBannerView.setBannerAdListener(null);
                    mMBBannerView.release();
                    mMBBannerView = null;
                }
            }
        });

    }
}
