/*
 * Runs one server-to-server bid native ad through the Vungle SDK. preLoadBid reads the app and
 * placement ids from adIdVals and fetches a bidding token, or starts SDK init if the SDK is not
 * ready. onBidResult keeps the returned ad markup, and startRequestAd creates a NativeAd on the UI
 * thread and loads that markup. The listener turns SDK callbacks into load, show, click and
 * impression notices. Views are built only at show time by renderNatGameAdView, and closing
 * destroys the container and unregisters the ad.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.common.common.UserAppHelper;
import com.common.common.utils.AdzTagUtil;
import com.jh.utils.LogUtil;
import com.jh.view.NativeAdContainer;
import com.vungle.ads.BaseAd;
import com.vungle.ads.NativeAd;
import com.vungle.ads.NativeAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;
import com.vungle.ads.internal.ui.view.MediaView;

import java.util.Map;

import bid.BidRequestParams;
import bid.BidResult;
import callback.NativeAdCallback;
import config.AdzConfig;
import config.NativeAdPlatConfig;

/**
 * 描述: Vungle广告实现
 */
public class VungleS2SNativeAdapter extends BaseNativeAdapter {
    public final static int ADPLAT_S2S_ID = 195;
    private static final String TAG = "------Vungle S2S Native Ad ";
    /**
     * Created anew by each startRequestAd and read again at show time for its texts and for view
     * registration.
     */
    private NativeAd mNativeAd;
    /**
     * Markup from the latest bid result; startRequestAd loads it as is.
     */
    private String adMarkup;
    /**
     * Built by renderNatGameAdView at show time, not at load time.
     */
    private NativeAdContainer natGameAdContainer;
    private BidResult resultBidder;
    /**
     * Set only by preLoadBid, so preLoadBid must run before startRequestAd.
     */
    private String placementId = null;

    /**
     * 日志输出
     */
    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    public VungleS2SNativeAdapter(RelativeLayout rootView, Context ctx, NativeAdPlatConfig platConfig
            , AdzConfig adzConfig, NativeAdCallback adCallback) {
        super(rootView, ctx, platConfig, adzConfig, adCallback);
    }

    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        this.resultBidder = resultBidder;
        adMarkup = resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (natGameAdContainer != null) {
                        natGameAdContainer.destory();
                    }
                    if (mNativeAd != null) {
                        mNativeAd.unregisterView();
                    }
                }
            });
        }
    }

    @Override
    protected BidRequestParams preLoadBid() {
        log(" preLoadBid:" + adPlatConfig.adIdVals);
        String adIdData = adPlatConfig.adIdVals;
        String adidvals[] = adIdData.split(",");
        if (adidvals.length < 2) {
            return null;
        }
        placementId = adidvals[1];
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            if (VungleSdkManager.getInstance().isInit()) {
                // The bidding token is taken with the application context rather than the
                // Activity.
                String token = VungleAds.getBiddingToken(UserAppHelper.getApplication().getApplicationContext());
                return new BidRequestParams().setAppId(adidvals[0]).setPlacementId(placementId)
                        .setPlatId(AdzTagUtil.formatId(7)).setAdzTag(AdzTagUtil.formatId(adPlatConfig.platId))
                        .setInstl(0).setToken(token).setzKey(adzConfig.adzCode).setAdzType(adzConfig.adzType);
            } else {
                VungleSdkManager.getInstance().initSDK(ctx, adidvals[0], null);
                log(" vungle s2s not init");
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
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mNativeAd = new NativeAd(ctx, placementId);
                    mNativeAd.setAdListener(adListener);
                    mNativeAd.load(adMarkup);
                }
            });
            return true;
        }
        return false;
    }

    NativeAdListener adListener = new NativeAdListener() {
        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            // Load results that arrive after a timeout, or after the Activity is gone, are dropped
            // without any notice.
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("onAdLoaded ");
            String creativeId = "";
            // The creative id is read only when the SDK passes an ad object.
            if(baseAd != null) {
               creativeId = baseAd.getCreativeId();
            }
            setCreativeId(creativeId);
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("onAdFailedToLoad " + adError.getErrorMessage());
            notifyRequestAdFail(adError.getCode(), adError.getErrorMessage());
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
            // Play failures are forwarded as show errors with the SDK's own code and message.
            notifyShowAdError(adError.getCode(), adError.getErrorMessage());
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
        }

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            // The SDK impression callback is what reports the ad as shown.
            notifyShowAd();
        }
    };

    /**
     * Builds the views from the loaded ad's title, body and call-to-action text, and returns
     * silently if no ad was created or the Activity is gone. The description view stays null when
     * the body is empty, and a MediaView fills the image slot.
     */
    private void renderNatGameAdView(NativeAdContainer.NativeAdLimitSize natGameAdLimitSize) {
        if (mNativeAd == null) {
            return;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        String appName = mNativeAd.getAdTitle();
        String desc = mNativeAd.getAdBodyText();
        String buttonText = mNativeAd.getAdCallToActionText();
        FrameLayout frameLayout = new FrameLayout(ctx);
        MediaView mediaView = new MediaView(ctx);
        TextView titleTextView = new TextView(ctx);
        titleTextView.setText(appName);
        TextView descTextView = null;
        if(!TextUtils.isEmpty(desc)) {
            descTextView = new TextView(ctx);
            descTextView.setText(desc);
        }
        TextView actionView = new TextView(ctx);
        actionView.setText(buttonText);
        natGameAdContainer = new NativeAdContainer.NativeAdBuilder()
                .setNativeAdLayout(frameLayout)
                .setImageView(mediaView)
                .setCloseButtonLocation(9)
                .setTitleView(titleTextView)
                .setDescView(descTextView)
                .setActionView(actionView).build();
        // Renders into rootView and hands back the builder so its click view can be registered.
        natGameAdContainer.render((Activity) ctx, natGameAdLimitSize, new NativeAdContainer.RenderCallback() {
            @Override
            public void onRenderSuccess(NativeAdContainer.NativeAdBuilder builder) {
                // Registers the frame, the media view and the builder's click view with the ad so
                // the SDK can track interaction.
                mNativeAd.registerViewForInteraction(frameLayout, mediaView, null, builder.getClickView());
            }

            @Override
            public void onRenderFailure() {
                // Render failure is only logged; no show error is sent.
                log(" onRenderFailure ");
            }

            @Override
            public void close() {
                // Clears the container and ad views before the close is reported.
                onFinishClearCache();
                notifyCloseAd();
            }
        }, rootView);
    }

    @Override
    public void startShowAd(NativeAdContainer.NativeAdLimitSize natGameAdLimitSize) {
        log(" startShowAd natGameAdLimitSize " + natGameAdLimitSize);
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    renderNatGameAdView(natGameAdLimitSize);
                }
            });
        }
    }
}
