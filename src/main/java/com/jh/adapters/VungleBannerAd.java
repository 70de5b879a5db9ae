/*
 * Loads and shows a Vungle banner through the adapter base. startRequestAd reads an app id and a
 * placement id from the comma-separated config. If the SDK manager is not yet initialised, it
 * starts initialisation and fails this request, so a later request does the loading. Once
 * initialised, it creates a standard-size VungleBannerView, attaches the shared listener and loads
 * it. The listener maps load, impression, click and play-failure callbacks to base-class
 * notifications. startShowAd adds the view to the banner container, and onFinishClearCache
 * detaches and finishes it.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jh.utils.LogUtil;
import com.vungle.ads.BannerAdListener;
import com.vungle.ads.BaseAd;
import com.vungle.ads.VungleAdSize;
import com.vungle.ads.VungleBannerView;
import com.vungle.ads.VungleError;

import callback.BannerAdCallback;
import config.AdzConfig;
import config.BannerPlatConfig;

public class VungleBannerAd extends BaseBannerAdapter {

    public final static int ADPLAT_ID = 111;//平台id

    private String placementId = null;

    private VungleBannerView adViewAd;

    public VungleBannerAd(ViewGroup rootContainer, Context ctx, BannerPlatConfig platConf, AdzConfig adzConf, BannerAdCallback callback) {
        super(rootContainer, ctx, platConf, adzConf, callback);
    }

    @Override
    public boolean startRequestAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // adIdVals is read as "appId,placementId"; for example "abc,p1" gives appId "abc" and
        // placementId "p1".
        String[] mAdIdVals = adPlatConfig.adIdVals.split(",");
        if (mAdIdVals.length < 2) {
            return false;
        }
        String appId = mAdIdVals[0];
        placementId = mAdIdVals[1];
        log("广告开始 appId：" + appId + " placementId:" + placementId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            log("ID 填写异常");
            return false;
        }

        // Init is started with no callback, and false makes this attempt fail at once rather than
        // wait for init.
        if (!VungleSdkManager.getInstance().isInit()) {
            VungleSdkManager.getInstance().initSDK(ctx, mAdIdVals[0], null);
            log(" vungle not init");
            return false;
        }
        adViewAd = new VungleBannerView(ctx, placementId, VungleAdSize.BANNER);
        adViewAd.setAdListener(bannerAdListener);
        adViewAd.load(null);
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
                // The view is added whenever it exists, and load state is not checked here.
                if (adViewAd != null) {
                    addAdView(adViewAd);
                }
            }
        });

    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        log(" rootView:" + rootView);
        if (adViewAd != null) {
            // The view is taken out of rootView before finishAd. Its listener is then cleared so
            // no callbacks arrive after teardown.
            if (rootView != null) {
                rootView.removeView(adViewAd);
            }
            adViewAd.finishAd();
            adViewAd.setAdListener(null);
            adViewAd = null;
        }
    }

    BannerAdListener bannerAdListener = new BannerAdListener() {
        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToLoad " + vungleError.getErrorMessage());
            notifyRequestAdFail(vungleError.getCode(), vungleError.getErrorMessage());
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            notifyShowAdError(vungleError.getCode(), vungleError.getErrorMessage());
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            notifyShowAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {
            log("onAdLeftApplication ");
        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoaded ");
            // Although baseAd is annotated non-null, an empty creative id is used if it is null.
            String creativeId = baseAd != null ? baseAd.getCreativeId() : "";
            setCreativeId(creativeId);
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {
            log("onAdStart ");
        }
    };

    private void log(String msg) {
        // Every message is prefixed with the platform id from config.
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Vungle Banner " + msg);
    }
}
