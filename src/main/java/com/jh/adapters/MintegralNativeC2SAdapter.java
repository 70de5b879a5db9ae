/*
 * Runs a Mintegral client-side bid and then loads and shows one native ad won with that bid.
 * preLoadBid reads the unit id from adIdVals, starts a BidManager bid and stores the BidResponsed;
 * its price is divided by 1000 and reported through notifyBidPrice. receiveBidResult sends the
 * stored response a win or loss notice. startRequestAd builds an MBBidNativeHandler on the UI
 * thread and loads it with the stored bid token. The listener takes the first campaign, downloads
 * its image with Volley and builds a NativeAdContainer. startShowAd renders that container and
 * registers its layout with the campaign, so the expected order is preLoadBid, startRequestAd,
 * then startShowAd, all sharing responsed, campaign, mMBNativeHandler and natGameAdContainer.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bid.BidRequestParams;
import callback.NativeAdCallback;
import config.AdzConfig;
import config.NativeAdPlatConfig;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.common.common.UserApp;
import com.common.common.utils.DensityUtil;
import com.jh.utils.LogUtil;
import com.jh.view.NativeAdContainer;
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

public class MintegralNativeC2SAdapter extends BaseNativeAdapter {
    public static final int ADPLAT_C2S_ID = 327;

    /**
     * Created in startRequestAd. Used again to read the creative id, register the rendered view
     * and release the bid in onFinishClearCache.
     */
    private MBBidNativeHandler mMBNativeHandler;
    /**
     * The first campaign from onAdLoaded. startShowAd renders nothing while it is null.
     */
    private Campaign campaign = null;
    /**
     * Built only after the campaign image has downloaded. Until then startShowAd returns without
     * rendering.
     */
    private NativeAdContainer natGameAdContainer = null;
    private VolleySingleton mSingleton;
    private ImageRequest mMediaRequest;
    /**
     * The last successful bid response. Its token feeds bidLoad and it receives the win or loss
     * notice. It is null after a failed or empty bid.
     */
    private BidResponsed responsed;
    /**
     * Set by preLoadBid. startRequestAd reads its own local copy of the unit id instead of this
     * field.
     */
    String unitId;

    public MintegralNativeC2SAdapter(RelativeLayout rootView, Context ctx,
                                     NativeAdPlatConfig adPlatConfig, AdzConfig adzConfig, NativeAdCallback callback) {
        super(rootView, ctx, adPlatConfig, adzConfig, callback);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Mintegral C2S Native ad " + msg);
    }
    @Override
    protected boolean isPreLoadBid() {
        return true;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // ctx is cast to Activity here and in every other method, so the adapter relies on being
        // built with an Activity context.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancels a pending image download, so a late bitmap does not build a container
                // after cleanup.
                if (mMediaRequest != null) {
                    mMediaRequest.cancel();
                }
                if (mMBNativeHandler != null) {
                    // Releases the bid and detaches the listener, so the old handler sends no more
                    // load, click or impression callbacks.
                    mMBNativeHandler.bidRelease();
                    mMBNativeHandler.setAdListener(null);
                }
            }
        });
    }

    @Override
    protected BidRequestParams preLoadBid() {
         log(" preLoadBid");
        String ids = adPlatConfig.adIdVals;
        // adIdVals is expected as "appID,appkey,unitID". Fewer than three parts means no bid.
        String idSplit[] = ids.split(",");
        if (idSplit.length < 3) {
            return null;
        }
        //appID,appkey,unitID
        unitId = idSplit[2];
        if (TextUtils.isEmpty(unitId) || ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        // When the SDK is not ready yet, the call only starts initialization and returns null, so
        // this round has no bid.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }
        // The bid runs asynchronously. The returned empty BidRequestParams only marks that a bid
        // was started, and the price arrives later through the listener.
        BidManager bidManager = new BidManager("", unitId);
        bidManager.setBidListener(new BidListennning() {
            @Override
            public void onFailed(String s) {
                log("onFailed msg " + s);
                // Clearing the response keeps a stale token from being used by startRequestAd or
                // sent a notice.
                responsed = null;
                notifyBidPrice(0);
            }

            @Override
            public void onSuccessed(BidResponsed bidResponsed) {
                log("onSuccessed bidResponsed " + bidResponsed);

                if (bidResponsed != null && !TextUtils.isEmpty(bidResponsed.getBidToken())
                        && !TextUtils.isEmpty(bidResponsed.getPrice())) {
                    //bidToken待使用
                    double price = Double.parseDouble(bidResponsed.getPrice()) / 1000;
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

    @Override
    public void receiveBidResult(boolean isWin, double loseBidPrice, String lossWinSsp,
        Map<String, Object> expand) {
        super.receiveBidResult(isWin, loseBidPrice, lossWinSsp, expand);
        // With no stored response, for example after a failed bid, no notice is sent.
        if (responsed == null) {
            return;
        }
        if (isWin) {
            responsed.sendWinNotice(ctx);
        } else {
            // Every loss is reported with the "bid price not highest" code, whatever the actual
            // reason.
            responsed.sendLossNotice(ctx, BidLossCode.bidPriceNotHighest());
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String ids = adPlatConfig.adIdVals;
        String idSplit[] = ids.split(",");
        if (idSplit.length < 3) {
            return false;
        }
        String appID = idSplit[0];
        String appKey = idSplit[1];
        // This local shadows the unitId field. It is re-read from adIdVals so the request does not
        // depend on preLoadBid having run.
        String unitId = idSplit[2];
        log(" unitid: " + unitId);
        // appKey is read but not checked. Only the app id and unit id must be non-empty.
        if (TextUtils.isEmpty(appID) || TextUtils.isEmpty(unitId) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> properties = MBBidNativeHandler.getNativeProperties("", unitId);
                properties.put("ad_num", 1);
                properties.put("videoSupport", true);
                // The handler and listener are created on the UI thread. The method returns true
                // before this runs.
                mMBNativeHandler = new MBBidNativeHandler(properties, ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);
                // The load starts only when a bid response is stored. Without one, no load is
                // issued and the listener never fires.
                if (mMBNativeHandler != null && responsed != null) {
                    String bidToken = responsed.getBidToken();
                    mMBNativeHandler.bidLoad(bidToken);
                }
            }
        });
        return true;
    }

    @Override
    public void startShowAd(final NativeAdContainer.RenderParams params) {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All three must exist, meaning the handler was built, a campaign was loaded and
                // its image was downloaded.
                if (mMBNativeHandler == null || campaign == null || natGameAdContainer == null) {
                    return;
                }
                natGameAdContainer.render((Activity) ctx, params, new NativeAdContainer.RenderCallback() {
                    @Override
                    public void close() {
                        log(" close ");
                        // Cleanup runs first, so the handler is released before the close is
                        // reported.
                        onFinishClearCache();
                        notifyCloseAd();
                    }

                    @Override
                    public void onRenderSuccess(NativeAdContainer.NativeAdBuilder builder) {
                        //注册容器
                        mMBNativeHandler.registerView(natGameAdContainer.builder.getNativeAdLayout(), campaign);
                    }

                    @Override
                    public void onRenderFailure() {
                        log(" onRenderFailure ");
                        // A render failure is reported as a show error with the code -999.
                        notifyShowAdError(-999, " onRenderFailure ");
                    }
                }, rootView);

            }
        });
    }


    /**
     * Created with the adapter and attached to each new handler in startRequestAd. Every load
     * failure is reported with the code -999.
     */
    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
        @Override
        public void onAdLoaded(List<Campaign> list, int i) {
            log("onAdLoaded");
            // A result that arrives after the request timed out is treated as a failure rather
            // than a success.
            if (list == null || list.isEmpty() || isTimeOut) {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
                return;
            }
            campaign = list.get(0);
            // A campaign with no app name, or a null campaign, falls to the else branch and fails
            // the request.
            if (campaign != null && !TextUtils.isEmpty(campaign.getAppName())) {
                if (TextUtils.isEmpty(campaign.getImageUrl())) {
                    notifyRequestAdFail(-999, "url is null");
                    return;
                }

                final String title = campaign.getAppName();
                final String description = campaign.getAppDesc();
                // "look" is the action label used when the campaign gives no call-to-action text.
                String adCall = "look";
                if (campaign.getAdCall() != null) {
                    adCall = campaign.getAdCall();
                }

                if (mMBNativeHandler != null) {
                    String creativeId = mMBNativeHandler.getCreativeIdWithUnitId();
                    log("creativeId:" + creativeId);
                    setCreativeId(creativeId);
                }

                // The activity is checked before any view is created, because the views need a
                // live context.
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                TextView titleView = new TextView(ctx);
                titleView.setText(title);

                TextView inCallToActionBtn = new TextView(ctx);
                inCallToActionBtn.setText(adCall);

                mSingleton = VolleySingleton.getInstance(UserApp.curApp());
                if (mSingleton == null) {
                    notifyRequestAdFail(-999, "onRenderFail");
                    return;
                }

                // Success is reported only inside this image callback, once the bitmap has arrived
                // and the container is built.
                mMediaRequest = new ImageRequest(campaign.getImageUrl(), new Response.Listener<Bitmap>() {
                    public void onResponse(Bitmap response) {
                        log(" onResponse " + response);
                        // Timeout and activity state are checked again, because the download
                        // finishes later than onAdLoaded.
                        if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()
                                || response ==  null || campaign == null) {
                            notifyRequestAdFail(-999, " error ");
                            return;
                        }
                        ImageView inImageView = new ImageView(ctx);
                        inImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        inImageView.setImageBitmap(response);
                        //适配可点击广告角标
                        MBAdChoice mbAdChoice = new MBAdChoice(ctx);
                        mbAdChoice.setCampaign(campaign);
                        TextView descView = null;
                        // The description view is left null when the campaign has no description.
                        if (!TextUtils.isEmpty(description)) {
                            descView = new TextView(ctx);
                            descView.setText(description);
                        }

                        RelativeLayout nativeAdLayout = new RelativeLayout(ctx);
                        natGameAdContainer = new NativeAdContainer.NativeAdBuilder().setNativeAdLayout(nativeAdLayout)
                                .setTitleView(titleView).setImageView(inImageView).setDescView(descView)
                                .setActionView(inCallToActionBtn).setDelayAddCloseButton(true).build();
                        notifyRequestAdSuccess();

                    }
                }, (int) (0.15 * DensityUtil.getScreenWidth(ctx)), (int) (0.15 * DensityUtil.getScreenWidth(ctx)),
                        ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        log(" error " + error);
                        notifyRequestAdFail(-999, "onRenderFail");
                    }
                }) {
                    @Override
                    public String getBizName() {
                        return "";
                    }
                };
                // The request is kept in mMediaRequest so onFinishClearCache can cancel it.
                mSingleton.addToRequestQueue(mMediaRequest);
            } else {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
            }
        }

        @Override
        public void onAdLoadError(String s) {
            //广告加载失败信息 s
            log("onAdLoadError: " + s);
            notifyRequestAdFail(-999, s);
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            // Frame results are only logged. They do not affect the load.
            log("onAdFramesLoaded");
        }

        @Override
        public void onAdClick(Campaign campaign) {
            //广告点击
            log("onAdClick");
            notifyClickAd();
        }

        @Override
        public void onLoggingImpression(int i) {
            //广告展示回调 i
            log("onLoggingImpression");
            // Reports the SDK's impression callback as the ad being shown.
            notifyShowAd();
        }
    };
}
