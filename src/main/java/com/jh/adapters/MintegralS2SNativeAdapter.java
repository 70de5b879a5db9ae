/*
 * Runs one server-to-server bid native ad through the mbridge SDK. preLoadBid builds the bid
 * request from the comma-separated adIdVals, or starts SDK init if the SDK is not ready.
 * onBidResult stores the returned payload and price. startRequestAd then creates an
 * MBBidNativeHandler on the UI thread and loads that payload. The shared listener checks the first
 * campaign, downloads its image with Volley and builds a NativeAdContainer before reporting
 * success, and startShowAd renders that container and registers it with the handler so the SDK can
 * track it. The context must be an Activity, since the UI paths cast it.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.common.common.UserApp;
import com.common.common.utils.AdzTagUtil;
import com.common.common.utils.DensityUtil;
import com.jh.utils.LogUtil;
import com.jh.view.NativeAdContainer;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;

import bid.BidRequestParams;
import bid.BidResult;
import callback.NativeAdCallback;
import config.AdzConfig;
import config.NativeAdPlatConfig;

/**
 * 描述: Mintegral广告实现
 */
public class MintegralS2SNativeAdapter extends BaseNativeAdapter {
    public final static int ADPLAT_S2S_ID = 136;

    /**
     * Set by preLoadBid from parts 0 and 2 of adIdVals.
     */
    private String mAppid;
    private String mUnitid;
    /**
     * Bid payload from the latest onBidResult; startRequestAd issues bidLoad only when this is
     * non-empty, so a request before any bid result creates a handler but loads nothing.
     */
    private String mPayload;

    /**
     * Built in the image callback of onAdLoaded and rendered later by startShowAd; it stays null
     * until an image has downloaded.
     */
    private NativeAdContainer natGameAdContainer = null;
    private MBBidNativeHandler mMBNativeHandler;

    /**
     * Pending image download, kept so onFinishClearCache can cancel it.
     */
    private ImageRequest mMediaRequest ;
    private VolleySingleton mSingleton;
    /**
     * Kept for its win and loss notice URLs, which receiveBidResult passes on.
     */
    private BidResult resultBidder;
    /**
     * First campaign of the last load; onAdLoaded overwrites it and startShowAd registers it with
     * the handler.
     */
    private Campaign campaign = null;

    /**
     * 日志输出
     */
    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Mintegral S2S Native ad " + msg);
    }

    public MintegralS2SNativeAdapter(RelativeLayout rootView, Context ctx, NativeAdPlatConfig platConfig
            , AdzConfig adzConfig, NativeAdCallback adCallback) {
        super(rootView, ctx, platConfig, adzConfig, adCallback);
    }

    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        this.resultBidder = resultBidder;
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mMediaRequest != null){
                        mMediaRequest.cancel();
                    }
                    if (mMBNativeHandler != null) {
                        mMBNativeHandler.bidRelease();
                        mMBNativeHandler.setAdListener(null);
                    }
                }
            });
        }
    }

    @Override
    protected BidRequestParams preLoadBid() {
        log( " preLoadBid");
        String adIdData = adPlatConfig.adIdVals;
        String adidvals[] = adIdData.split(",");
        if (adidvals.length < 3) {
            return null;
        }
        mAppid = adidvals[0];
        mUnitid = adidvals[2];
        if (TextUtils.isEmpty(mUnitid)){
            return null;
        }
        if (ctx != null && !((Activity) ctx).isFinishing()){
            if (MintegralSdkManager.getInstance().isInit()){
                String buyerUid = BidManager.getBuyerUid(ctx);
                log( " preLoadBid buyerid " + buyerUid);
                // The token is the SDK buyer uid, and both the plat id and the adz tag go through
                // AdzTagUtil.formatId.
                return  new BidRequestParams().setAppId(mAppid).setPlacementId(mUnitid)
                        .setPlatId(AdzTagUtil.formatId(15)).setAdzTag(AdzTagUtil.formatId(adPlatConfig.platId))
                        .setInstl(0).setToken(buyerUid).setSdkVer("MAL_17.1.61").setzKey(adzConfig.adzCode).setAdzType(adzConfig.adzType);
            }else {
                MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals,null);
            }
        }
        return null;
    }

    @Override
    public void receiveBidResult(boolean isWin, double remoteECPM, String errorMsg, Map<String, Object> extra) {
        super.receiveBidResult(isWin, remoteECPM, errorMsg, extra);
        if (resultBidder == null ) {
            return;
        }
        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(),
                remoteECPM, errorMsg);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String adIdData = adPlatConfig.adIdVals;
        String adidvals[] = adIdData.split(",");
        if (adidvals.length < 3) {
            return false;
        }
        String appId = adidvals[0];
        String unitId = adidvals[2];
        log(" unitid: " + unitId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitId)) {
            return false;
        }
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> properties = MBBidNativeHandler.getNativeProperties("", unitId);
                    // One ad is requested, and onAdLoaded reads only the first campaign.
                    properties.put("ad_num", 1);
                    properties.put("videoSupport", Boolean.TRUE);
                    mMBNativeHandler = new MBBidNativeHandler(properties, ctx);
                    mMBNativeHandler.setAdListener(mNativeAdListener);
                    if (mMBNativeHandler != null) {
                        if (!TextUtils.isEmpty(mPayload)) {
                            mMBNativeHandler.bidLoad(mPayload);
                        }
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Shared by every handler this adapter creates; each failure it reports uses the code -999.
     */
    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
        @Override
        public void onAdLoaded(List<Campaign> list, int i) {
            log("onAdLoaded");
            if (null == list || list.isEmpty()) {
                log( "素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
                return;
            }
           // A load that arrives after the request timed out is reported as a failure instead of a
           // success.
           if (isTimeOut) {
               log( "素材加载错误");
               notifyRequestAdFail(-999, "素材加载错误");
               return;
           }
            campaign = list.get(0);
            // A campaign is usable only with an app name and an image URL; the name becomes the
            // title view text.
            if (null == campaign || TextUtils.isEmpty(campaign.getAppName())) {
                log( "素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
                return;
            }
            if (TextUtils.isEmpty(campaign.getImageUrl())) {
                notifyRequestAdFail(-999, "url is null");
                return;
            }
            String title = campaign.getAppName();
            String description = campaign.getAppDesc();
            String buttonText =  campaign.getAdCall() == null ? "look" : campaign.getAdCall();
            if (mMBNativeHandler != null) {
                // The creative id is recorded before any view work, so it is set even if the image
                // step later fails.
                String creativeId = mMBNativeHandler.getCreativeIdWithUnitId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }
            // If the Activity is gone at this point, the callback returns without reporting
            // success or failure.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            TextView titleTextView = new TextView(ctx);
            titleTextView.setText(title);
            TextView actionView = new TextView(ctx);
            actionView.setText(buttonText);
            // The Volley queue is taken from the application rather than the Activity.
            mSingleton = VolleySingleton.getInstance(UserApp.curApp());
            if (mSingleton != null) {
                // Success is reported only after the image downloads, so the container always
                // holds a decoded bitmap. The bitmap is capped at 0.15 of
                // DensityUtil.getDeviceId(ctx) in each dimension and decoded as RGB_565; if that
                // value were 1080, the cap would be 162 by 162.
                mMediaRequest = new ImageRequest(campaign.getImageUrl(), new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        log(" onResponse " + bitmap);
                        // The download is asynchronous, so the timeout, the Activity state and the
                        // campaign are checked again before the views are built.
                        if (isTimeOut) {
                            notifyRequestAdFail(-999, " error ");
                            return;
                        }
                        if (ctx == null || ((Activity) ctx).isFinishing()) {
                            notifyRequestAdFail(-999, " error ");
                            return;
                        }
                        if (null == bitmap || campaign == null) {
                            notifyRequestAdFail(-999, " error ");
                            return;
                        }
                        ImageView imageView = new ImageView(ctx);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageBitmap(bitmap);
                        MBAdChoice mbAdchoice = new MBAdChoice(ctx);
                        mbAdchoice.setCampaign(campaign);
                        TextView descTextView = null;
                        if(!TextUtils.isEmpty(description)) {
                            descTextView = new TextView(ctx);
                            descTextView.setText(description);
                        }
                        RelativeLayout viewGroup = new RelativeLayout(ctx);
                        // The container is only built here and is shown later by startShowAd; its
                        // close button is added with a delay.
                        natGameAdContainer= new NativeAdContainer.NativeAdBuilder()
                                .setNativeAdLayout(viewGroup)
                                .setTitleView(titleTextView)
                                .setImageView(imageView)
                                .setDescView(descTextView)
                                .setActionView(actionView)
                                .setDelayAddCloseButton(true).build();
                        notifyRequestAdSuccess();
                    }
                }, (int) (DensityUtil.getDeviceId(ctx) * 0.15), (int) (DensityUtil.getDeviceId(ctx) * 0.15), ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        log(" error " + volleyError);
                        // Any download error fails the whole load.
                        notifyRequestAdFail(-999, "onRenderFail");
                    }
                })  {
                    @Override
                    public String getBizName() {
                        return "";
                    }
                };
                // Queues the download; the result comes back through onResponse or
                // onErrorResponse.
                mSingleton.addToRequestQueue(mMediaRequest);
            } else {
                // Without a request queue no image can be fetched, so the load fails.
                notifyRequestAdFail(-999, "onRenderFail");
            }
        }

        @Override
        public void onAdLoadError(String s) {
            log("onAdLoadError: "+s);
            // SDK load errors pass their message through with the code -999.
            notifyRequestAdFail(-999, s);
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            // Frame loads are only logged.
            log("onAdFramesLoaded");
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
        }

        @Override
        public void onLoggingImpression(int i) {
            log("onLoggingImpression");
            // The SDK impression callback is what reports the ad as shown; startShowAd itself
            // reports nothing on success.
            notifyShowAd();
        }
    };
    @Override
    public void startShowAd(NativeAdContainer.NativeAdLimitSize natGameAdLimitSize) {
        log( " startShowAd ");
        //渲染
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All three are set only after a successful load and image download; otherwise
                // nothing is rendered and nothing is reported.
                if (mMBNativeHandler != null && campaign != null && natGameAdContainer != null) {
                    natGameAdContainer.render((Activity) ctx, natGameAdLimitSize, new NativeAdContainer.RenderCallback() {
                        @Override
                        public void onRenderSuccess(NativeAdContainer.NativeAdBuilder builder) {
                            // Registering the rendered layout with the campaign lets the SDK track
                            // impressions and clicks on it.
                            mMBNativeHandler.registerView(natGameAdContainer.builder.getNativeAdLayout(),campaign);
                        }

                        @Override
                        public void onRenderFailure() {
                            log(" onRenderFailure ");
                            notifyShowAdError(-999, " onRenderFailure ");
                        }

                        @Override
                        public void close() {
                            log(" close ");
                            // Releases the handler and cancels any download before the close is
                            // reported.
                            onFinishClearCache();
                            notifyCloseAd();
                        }
                    }, rootView);
                }
            }
        });
    }

}
