/*
 * Loads an InMobi native ad and draws it as a banner inside the adapter's root view, either as a
 * normal placement or as a bidding one that reports a price. startRequestAd reads the app and
 * placement ids from the config and makes sure the InMobi SDK is initialised. It then creates and
 * loads an InMobiNative on the UI thread with the shared nativeAdEventListener, which turns SDK
 * callbacks into the base class's load, show, click and close notifications. After a successful
 * load, startShowAd has render build a NativeBannerView from the ad's assets and place it in the
 * root view. onFinishClearCache tears down the listener, the view and the ad object, while onPause
 * and onResume forward to the ad object when one exists.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.common.common.utils.AdzTagUtil;
import com.common.common.utils.DensityUtil;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.jh.utils.LogUtil;
import com.jh.view.NativeBannerView;

import java.util.Map;

import config.AdPlatConfig2;
import config.AdzConfig;
import listener.BannerAdCallback;

public class InmobiNativeBannerAdapter extends BaseBannerAdapter {

    public static final int ADPLAT_ID = 107;
    public static final int ADPLAT_C2S_ID = 867;

    /**
     * Placement id parsed from the second config entry; parseLong falls back to 0 when the text is
     * not a number.
     */
    private Long mPid;
    /**
     * Current native ad object, created in startRequestAd's UI task and read by startShowAd and
     * render, so a show depends on a preceding load.
     */
    private InMobiNative inMobiNative;

    /**
     * Banner built by render, kept so onFinishClearCache can detach it from its parent.
     */
    private NativeBannerView nativeBannerView;

    public InmobiNativeBannerAdapter(ViewGroup rootView, Context ctx, AdPlatConfig2 adPlatConfig, AdzConfig adzConfig, BannerAdCallback adsListener) {
        super(rootView, ctx, adPlatConfig, adzConfig, adsListener);
    }

    /**
     * Clears the listener first; startRequestAd's UI task checks it, so no new ad object is
     * created after this call. It then detaches the banner and destroys the ad object, swallowing
     * any exception raised during teardown.
     */
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        try {
            if (nativeAdEventListener != null) {
                nativeAdEventListener = null;
            }
            if (nativeBannerView != null && nativeBannerView.getParent() != null) {
                ((ViewGroup) nativeBannerView.getParent()).removeView(nativeBannerView);
            }
            if (inMobiNative != null) {
                inMobiNative.destroy();
                inMobiNative = null;
            }
        } catch (Exception e) {

        }
    }

    // 停用
    @Override
    public void onPause() {
        log("onPause");
        if (inMobiNative != null) {
            inMobiNative.pause();
        }
    }

    // 恢复
    @Override
    public void onResume() {
        log("onResume");
        if (inMobiNative != null) {
            inMobiNative.resume();
        }
    }

    @Override
    public void receiveBidResult(boolean isWin, double winP, String lossTnId, Map<String, Object> extra) {
        super.receiveBidResult(isWin, winP, lossTnId, extra);
    }

    /**
     * Prefixes each debug line with the platform id and a name that switches to the C2S label when
     * the placement is bidding.
     */
    private void log(String msg) {
        String sdkName = "Inmobi Native Banner ";
        if (isBidding()) {
            sdkName = "Inmobi C2S Native Banner ";
        }
        LogUtil.LogDByDebug(adPlatConfig.platId + "------" + sdkName + msg);
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // adIdVals is a comma-separated list: entry 0 is the InMobi app id and entry 1 the
        // placement id, so "abc,1234" gives appid "abc" and mPid 1234; fewer than two entries fail
        // the request.
        String[] adsId = adPlatConfig.adIdVals.split(",");
        if (adsId.length < 2) {
            return false;
        }

        String appid = adsId[0];
        mPid = AdzTagUtil.parseLong(adsId[1], 0L);
        log("pid : " + mPid);
        // The context is cast to Activity here and in the later methods, so the adapter needs an
        // Activity context; a finishing Activity ends the request.
        if (TextUtils.isEmpty(appid) || mPid == null || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // If the SDK is not ready yet, initialisation is started and this attempt reports failure;
        // a later request proceeds once isInit returns true.
        if (!InmobiSdkManager.getInstance().isInit()) {
            InmobiSdkManager.getInstance().initSDK(ctx, appid, null);
            return false;
        }

        log("start request");

        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ctx != null && nativeAdEventListener != null) {
                    inMobiNative = new InMobiNative(ctx, mPid, nativeAdEventListener);
                    inMobiNative.load();
                }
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
                // Renders only when both title and description are present; otherwise nothing is
                // shown and no notification is sent.
                if (!TextUtils.isEmpty(inMobiNative.getAdTitle()) && !TextUtils.isEmpty(inMobiNative.getAdDescription())) {
                    render(ctx, inMobiNative);
                }
            }
        });
    }

    /**
     * Callback object shared by every ad created in startRequestAd; each handled callback maps to
     * one base notification.
     */
    private NativeAdEventListener nativeAdEventListener = new NativeAdEventListener() {
        @Override
        public void onAdClicked(@NonNull InMobiNative inMobiNative) {
            super.onAdClicked(inMobiNative);
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdFullScreenDismissed(@NonNull InMobiNative inMobiNative) {
            super.onAdFullScreenDismissed(inMobiNative);
            log("onAdFullScreenDismissed");
            notifyCloseAd();
        }

        @Override
        public void onAdFetchSuccessful(@NonNull InMobiNative inMobiNative, @NonNull AdMetaInfo adMetaInfo) {
            super.onAdFetchSuccessful(inMobiNative, adMetaInfo);
            log("onAdFetchSuccessful: ");
        }

        @Override
        public void onAdImpression(@NonNull InMobiNative inMobiNative) {
            super.onAdImpression(inMobiNative);
            log("onAdImpressed");
            notifyShowAd();
        }

        @Override
        public void onAdLoadFailed(@NonNull InMobiNative inMobiNative,
                                   @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onAdLoadFailed(inMobiNative, inMobiAdRequestStatus);
            log("onAdLoadFailed: " + inMobiAdRequestStatus.getMessage() + " " + inMobiAdRequestStatus.getStatusCode());
            // The failure code passed on is the ordinal of the SDK's status code enum.
            notifyRequestAdFail(inMobiAdRequestStatus.getStatusCode().ordinal(), inMobiAdRequestStatus.getMessage());
        }

        @Override
        public void onAdLoadSucceeded(@NonNull InMobiNative inMobiNative, @NonNull AdMetaInfo adMetaInfo) {
            super.onAdLoadSucceeded(inMobiNative, adMetaInfo);
            log(" onAdLoadSucceeded ");
            if (adMetaInfo != null) {
                String creativeId = adMetaInfo.getCreativeID();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }
            // In bidding mode the bid is divided by 1000 to form the reported ecpm, so a bid of
            // 2.5 reports 0.0025. A missing or non-positive bid fails the load instead of
            // reporting a price.
            if (isBidding()) {
                if (adMetaInfo != null && adMetaInfo.getBid() > 0) {
                    double ecpm = adMetaInfo.getBid() / 1000.0;
                    log("ecpm:" + ecpm);
                    notifyRequestAdSuccess(ecpm);
                } else {
                    notifyRequestAdFail(-999, "bidding price null");
                }
            } else {
                notifyRequestAdSuccess();
            }
        }
    };

    private void render(final Context context, final InMobiNative inMobiNative) {
        RelativeLayout adContainer = new RelativeLayout(context);
        // Asks the SDK for its primary view at a width of 100 dp, passing adContainer in both view
        // arguments.
        View mediaView = inMobiNative.getPrimaryViewOfWidth(context, adContainer, adContainer, DensityUtil.dip2px(context, 100.0F));
        log("getAdIconUrl " + inMobiNative.getAdIconUrl());
        // Chooses the layout. With a media view it uses render type 1 and shows the view 100 dp
        // wide; without one it uses render type 0 with the icon URL; with neither, the load is
        // reported as failed and nothing is shown.
        if (mediaView != null) {
            nativeBannerView = new NativeBannerView.Builder()
                    .setRenderType(1)
                    .setNativeAdLayout(adContainer)
                    .setMediaView(mediaView)
                    .setTitle(inMobiNative.getAdTitle())
                    .setDesc(inMobiNative.getAdDescription())
                    .setCtaText(inMobiNative.getAdCtaText())
                    .setMediaLayoutType(2)
                    .setMediaW(DensityUtil.dip2px(context, 100.0F))
                    .setFixType(1)
                    .build(context);
        } else if (!TextUtils.isEmpty(inMobiNative.getAdIconUrl())) {
            nativeBannerView = new NativeBannerView.Builder()
                    .setRenderType(0)
                    .setNativeAdLayout(adContainer)
                    .setTitle(inMobiNative.getAdTitle())
                    .setDesc(inMobiNative.getAdDescription())
                    .setCtaText(inMobiNative.getAdCtaText())
                    .setMediaUrl(inMobiNative.getAdIconUrl())
                    .build(context);
        } else {
            notifyRequestAdFail(-999, " bannerView null");
            return;
        }

        nativeBannerView.render(new NativeBannerView.RenderListener() {
            @Override
            public void onRenderSuccess(NativeBannerView view) {
                // On success the banner replaces everything in the root view and is centred. Taps
                // on it go to the SDK's reportAdClickAndOpenLandingPage.
                if (rootView != null && view != null) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    rootView.removeAllViews();
                    rootView.addView(view, layoutParams);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            log(" adContainer onClick ");
                            if (inMobiNative != null) {
                                inMobiNative.reportAdClickAndOpenLandingPage();
                            }
                        }
                    });
                }
            }

            @Override
            public void onRenderFail(String msg) {
                notifyRequestAdFail(-999, msg);
            }
        });
    }
}
