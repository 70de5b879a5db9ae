/*
 * Connects a Mintegral splash ad to the server-to-server bidding flow of BaseSplashAdapter.
 * preLoadBid reads the app and unit ids from the comma-separated config and builds a bid request
 * carrying the buyer token. onBidResult stores the winning payload and reports its price.
 * startRequestAd then builds an MBSplashHandler on the UI thread and preloads by that payload.
 * startShowAd adds a full-screen RelativeLayout to the activity's content view and shows the ad in
 * it. The two SDK listeners turn load and show events into the base class notify calls. mPayload
 * and mbSplashHandler are shared by every step, so the handler can only load and show after
 * onBidResult has stored a payload.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import bidding.BidRequestParams;
import bidding.BidResult;
import com.common.common.utils.AdzTagUtil;
import com.jh.utils.LogUtil;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.MBSplashHandler;
import com.mbridge.msdk.out.MBSplashLoadListener;
import com.mbridge.msdk.out.MBSplashShowListener;
import com.mbridge.msdk.out.MBridgeIds;
import config.AdPlatConfig;
import config.AdzConfig;
import listener.AdStateListener;

import java.util.Map;

public class MintegralS2sSplashAdapter extends  BaseSplashAdapter {

    /**
     * Created in startRequestAd's UI-thread runnable and set back to null by closeSplash and
     * onFinishClearCache, which is why every use checks it for null first.
     */
    private MBSplashHandler mbSplashHandler;
    private String mUnitid;
    /**
     * Bid payload from onBidResult, used three ways: as the preload token, as the key for isReady,
     * and as the argument to show.
     */
    private String mPayload;
    /**
     * Kept so receiveBidResult can report this bid's win or loss URLs.
     */
    private BidResult resultBidder;
    private String mAppid;
    /**
     * A new container is made on each show and removed again in closeSplash.
     */
    private RelativeLayout splashContainer;
    public final static int ADPLAT_S2S_ID = 789;//平台ID
    
    public MintegralS2sSplashAdapter(ViewGroup viewGroup, Context context, AdPlatConfig adPlatConfig, AdzConfig adzConfig, AdStateListener listener) {
        super(viewGroup, context, adPlatConfig, adzConfig, listener);

    }

    @Override
    public boolean isLoaded() {
        // Readiness is checked against the current payload, so this is false before a handler
        // exists, after it is destroyed, or while the payload is still null.
        if(mbSplashHandler != null && mbSplashHandler.isReady(mPayload)){
            return true;
        }
        return false;
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        resultBidder = bidResult;
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice( resultBidder.getPrice());
        log(" onBidResult mPayload " +mPayload);
    }
    /**
     * Drops both listener fields, then detaches the handler's listeners before onDestroy so the
     * destroyed handler keeps no reference to this adapter's callbacks.
     */
    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (loadListener != null) {
            loadListener = null;
        }
        if (showListener != null) {
            showListener = null;
        }
    
        if(mbSplashHandler != null){
            mbSplashHandler.setSplashLoadListener(null);
            mbSplashHandler.setSplashShowListener(null);
            mbSplashHandler.onDestroy();
            mbSplashHandler = null;
        }
    }
    @Override
    public void onPause() {
        if(mbSplashHandler != null){
            mbSplashHandler.onPause();
        }
    }

    @Override
    public void onResume() {
        if(mbSplashHandler != null){
            mbSplashHandler.onResume();
        }
    }

    @Override
    protected BidRequestParams preLoadBid() {
        log(" preLoadBid");
        // adIdVals is comma-separated and needs at least three entries; index 1 is not used here.
        // For example, "a,b,c" gives app id "a" and unit id "c". "a,b," splits to length 2 because
        // String.split drops trailing empty strings, so it returns null.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 3) {
            return null;
        }
    
        mAppid = ids[0];
        mUnitid = ids[2];
        // ctx is cast to Activity here and in every later UI step, so the adapter only works with
        // an Activity context.
        if (TextUtils.isEmpty(mUnitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        // If the SDK is not ready, init is started and this round returns no bid request; a later
        // call made after init can bid.
        if (!MintegralInitManager.getInstance().isInit()) {
            MintegralInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }
        // The buyer UID from the SDK goes into the request as its token.
        String buyerUid = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid "+buyerUid);
        return new BidRequestParams()
                .setAppId(mAppid)
                .setPlacementId(mUnitid)
                .setPlatId(AdzTagUtil.intToString(15))
                .setAdzTag(AdzTagUtil.intToString(adPlatConfig.platId))
                .setInstl(0)
                .setToken(buyerUid)
                .setSdkVer("MAL_17.1.61")
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
    }

    @Override
    public void receiveBidResult(boolean win, double secondPice, String lossWinSspId, Map<String, Object> extra) {
        super.receiveBidResult(win, secondPice, lossWinSspId, extra);
        // Without a stored bid there are no win or loss URLs to report, so only the base class
        // handling runs.
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(win, resultBidder.getNurl(), resultBidder.getLurl() , secondPice ,lossWinSspId);
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // Returns false without scheduling anything when the activity is gone.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
    
                mbSplashHandler = new MBSplashHandler((Activity) ctx, "", mUnitid);
                //如果要做背景Zoom Out选项
                mbSplashHandler.setSupportZoomOut(false);
                mbSplashHandler.setSplashLoadListener(loadListener);
                mbSplashHandler.setSplashShowListener(showListener);
                // Loading happens by bid token only, so with no payload from onBidResult nothing
                // is requested.
                if (!TextUtils.isEmpty(mPayload) && mbSplashHandler != null) {
                    mbSplashHandler.preLoadByToken(mPayload);
                }
        
            }
        });
        return true;
    }
    MBSplashLoadListener loadListener = new MBSplashLoadListener() {
        
        @Override
        public void isSupportZoomOut(MBridgeIds mBridgeIds, boolean b) {
            log("isSupportZoomOut " + b);
        }
    
        @Override
        public void onLoadFailed(MBridgeIds mBridgeIds, String s, int reqType) {
            log("id: " + mBridgeIds + "onResourceLoadFail 请求失败 :" + s+" reqType "+reqType);
            // Every load failure is reported with the fixed code -999 and the SDK's message.
            notifyRequestAdFail(-999,s);
        }
    
        @Override
        public void onLoadSuccessed(MBridgeIds mBridgeIds, int reqType) {
            log("onLoadSuccessed 请求成功" + mBridgeIds + " reqType "+reqType);
            // The success callback is not taken at face value. A ready handler for the stored
            // payload is also required, and otherwise the load is reported as failed with -999.
            if (mbSplashHandler != null && !TextUtils.isEmpty(mPayload)&&mbSplashHandler.isReady(mPayload)) {
                String creativeId = mbSplashHandler.getRequestId();
                String creativeIdWithUnitId = mbSplashHandler.getCreativeIdWithUnitId();
                log("creativeId:" +  creativeId);
                log(" creativeIdWithUnitId:" +  creativeIdWithUnitId);
                // The creative id reported upward is the handler's request id.
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            }else{
                notifyRequestAdFail(-999,"虽然返回成功，实际失败");
            }
    
        }
    };
    MBSplashShowListener showListener = new MBSplashShowListener() {
        
        @Override
        public void onAdClicked(MBridgeIds mBridgeIds) {
            log(" onAdClicked 点击广告" + mBridgeIds);
            notifyClickAd();
        }
    
        @Override
        public void onAdTick(MBridgeIds mBridgeIds, long l) {
            log("onAdTick " + l);
        }
    
        // On dismiss, the container is removed and the handler destroyed before the close is
        // notified.
        @Override
        public void onDismiss(MBridgeIds mBridgeIds, int i) {
            log(" onDismiss " + i);
            closeSplash();
            notifyCloseAd();
        }
    
        @Override
        public void onShowFailed(MBridgeIds mBridgeIds, String s) {
            log("onShowFailed" + s);
            // A show failure is reported both as a show error and as a close, and the container
            // and handler are torn down as on dismiss.
            notifyShowAdError(-999,s);
            closeSplash();
            notifyCloseAd();
        }
    
        @Override
        public void onShowSuccessed(MBridgeIds mBridgeIds) {
            log("onShowSuccessed");
            notifyShowAd();
        }
    
        @Override
        public void onZoomOutPlayFinish(MBridgeIds mBridgeIds) {
            log("onZoomOutPlayFinish ");
            
        }
    
        @Override
        public void onZoomOutPlayStart(MBridgeIds mBridgeIds) {
            log("onZoomOutPlayStart ");
            
        }
    };
    /**
     * The teardown is posted to the UI thread and is skipped completely when ctx is null or the
     * activity is finishing.
     */
    private void closeSplash(){
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (splashContainer != null) {
                        // The container is removed from whatever parent holds it, which
                        // startShowAd sets to the activity's content view.
                        if (splashContainer.getParent() != null) {
                            ((ViewGroup) splashContainer.getParent()).removeView(splashContainer);
                        }
                        
                    }
                    if (mbSplashHandler != null){
                        mbSplashHandler.setSplashLoadListener(null);
                        mbSplashHandler.setSplashShowListener(null);
                        mbSplashHandler.onDestroy();
                        mbSplashHandler = null;
                    }
                }
            });
        }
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
                // Readiness is checked again inside the runnable, because closeSplash or
                // onFinishClearCache may have nulled the handler between posting and running.
                if (!isLoaded() || TextUtils.isEmpty(mPayload) || mbSplashHandler == null ) {
                    return;
                }
                // The container is added to android.R.id.content, so the splash is drawn over the
                // app's own layout.
                splashContainer = new RelativeLayout(ctx);
                ((ViewGroup) ((Activity) ctx).getWindow().getDecorView().findViewById(android.R.id.content)).addView(splashContainer);
                mbSplashHandler.show(splashContainer,mPayload);
            }
        });
        
    }
    private void log(String log){
        // The platform id from the config prefixes every log line.
        String tag = adPlatConfig.platId+"------Mintegral S2S HotSplash ";
        LogUtil.LogDByDebug(tag + log);
    }
}
