/*
 * Requests one AppLovin MAX native ad for a banner slot, renders it into a generated layout and
 * adds it to the base adapter's container when shown. startRequestAd checks the placement id, the
 * Activity and the SDK state, then builds a fresh MaxNativeAdLoader with review and native
 * listeners and starts loading. onNativeAdLoaded records the ad's revenue as ecpm and hands off to
 * renderBannerView, which builds the layout with NativeAdRender and binds a MaxNativeAdView to it.
 * Success is notified only after rendering, so startShowAd receives both the loaded ad and its
 * view. onFinishClearCache releases the view, the ad and the loader.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.common.common.utils.AdzTagUtil;
import com.jh.bean.MaxPriceBean;
import com.jh.utils.AdNetworkUtils;
import com.jh.utils.MaxPriceHelper;
import com.jh.view.NativeAdRender;

import java.util.HashMap;

import adreport.AdReportHelper;
import callback.BannerAdCallback;
import config.AdPlatConfig2;
import config.AdzConfig;

public class MaxNativeAdapter extends BaseBannerAdapter {
    public final static int ADPLAT_C2S_ID = 145;
    private MaxNativeAdLoader nativeAdLoader;
    private MaxAd loadedNativeAd;
    private String mPid;
    private MaxNativeAdView maxNativeAdView;
    /**
     * Filled only when the winning network is the AppLovin exchange and cleared at the start of
     * each request; getExtraReportParameter returns this same map instance.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();
    /**
     * Revenue of the last loaded ad as reported by MAX; it is reset to 0 before each load so a
     * failed load leaves no stale price.
     */
    private double ecpm = 0;

    public MaxNativeAdapter(ViewGroup viewGroup, Context context, AdPlatConfig2 adPlatConfig, AdzConfig adzConfig, BannerAdCallback callback) {
        super(viewGroup, context, adPlatConfig, adzConfig, callback);
    }

    private void log(String msg) {
    }

    /**
     * Any non-positive ecpm reads as 0, for example before a load completes or after a reset; a
     * revenue of 0.004 is returned unchanged.
     */
    @Override
    public double getSDKPrice() {
        double t = 0.0;
        if (ecpm > 0) {
            t = ecpm;
        }
        return t;
    }

    @Override
    public boolean startRequestAd() {
        extraReportParameter.clear();
        String pid = "";

        // The first comma-separated entry is the placement id. An empty config
        // still yields one empty entry, which the isEmpty check below rejects.
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 1)
            return false;
        pid = adIds[0];
        mPid = pid;
        log("广告开始 pid : " + pid);

        if (TextUtils.isEmpty(pid)) {
            return false;
        }

        // ctx is cast to Activity, so the adapter must be built with an Activity context; a
        // finishing Activity aborts the request.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // The SDK is brought up here only when InitAtRequest is enabled. While it is still
        // uninitialized, this call starts initialization and fails the current request so that a
        // later request can load. With InitAtRequest disabled, no request is made at all.
        boolean isInitAtRequest = MaxSdkManager.getInstance().InitAtRequest();
        if (isInitAtRequest) {
            if (!MaxSdkManager.getInstance().isInit()) {
                MaxSdkManager.getInstance().setMediationProvider("max");
                MaxSdkManager.getInstance().initSDK(ctx, "", null);
                return false;
            }
        } else {
            return false;
        }

        ecpm = 0f;

        // A new loader is built for every request and kept in a field so that renderBannerView and
        // onFinishClearCache can use it.
        nativeAdLoader = new MaxNativeAdLoader(pid);

        // The creative id that MAX generates is passed to the base adapter through setCreativeId.
        nativeAdLoader.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd maxAd) {
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }
        });

        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {

            @Override
            public void onNativeAdLoaded(@Nullable MaxNativeAdView nativeAdView, MaxAd ad) {
                log("onNativeAdLoaded MaxNativeAdView " + nativeAdView + " MaxAd " + ad);
                // A null ad is treated as a failed request with code -999.
                if (ad == null) {
                    notifyRequestAdFail(-999, "");
                    return;
                }
                AdReportHelper.getInstance().reportAd(ad);
                String revenuePrecision = ad.getRevenuePrecision();
                // MAX revenue becomes the price used for the success notification and for
                // getSDKPrice.
                ecpm = ad.getRevenue();
                String networkName = ad.getNetworkName();

                log("Max auction success price " + ecpm + " network " + networkName + " getRevenuePrecision " + revenuePrecision);

                // loadedNativeAd must be stored before rendering, because renderBannerView reads
                // the native ad from this field rather than from its parameter.
                loadedNativeAd = ad;
                setBidPlatformId(networkName);
                renderBannerView(ecpm, ad);
            }

            @Override
            public void onNativeAdLoadFailed(final String s, final MaxError maxError) {
                log(" onNativeAdLoadFailed error" + maxError.getMessage());
                notifyRequestAdFail(maxError.getCode(), maxError.getMessage());
            }

            @Override
            public void onNativeAdClicked(MaxAd maxAd) {
                log(" onNativeAdClicked ");
                AdReportHelper.getInstance().reportAd(maxAd);
                notifyClickAd();
            }

            @Override
            public void onNativeAdExpired(MaxAd maxAd) {
                // Expiry only logs, and the expired ad stays in loadedNativeAd.
                log(" onNativeAdExpired ");

            }
        });

        // The floor price is applied to the loader before loadAd so that it affects this load.
        if (nativeAdLoader != null) {
            backFloorPriceToMax(nativeAdLoader);
            nativeAdLoader.loadAd();
        }
        return true;
    }

    private void renderBannerView(double ecpm, MaxAd ad) {
        // NativeAdRender builds the layout inside a fresh FrameLayout and is given the media
        // content's aspect ratio; the numeric render options go to the builder unchanged.
        MaxNativeAd nativeAd = loadedNativeAd.getNativeAd();
        FrameLayout adView = new FrameLayout(ctx);
        NativeAdRender render = new NativeAdRender.Builder()
                .setRenderType(2)
                .setNativeAdLayout(adView)
                .setMediaLayoutType(3)
                .setFixType(2)
                .setRatio(nativeAd.getMediaContentAspectRatio())
                .build(ctx);
        render.render(new NativeAdRender.RenderListener() {
            @Override
            public void onRenderFail(String s) {
                log("onRenderFail ");
                notifyRequestAdFail(-999, s);
            }

            @Override
            public void onRenderSuccess(NativeAdRender render) {
                log("onRenderSuccess ");
                // The MAX view is bound to the resource ids that NativeAdRender created, so it can
                // only be built after rendering succeeds. It is assigned before the null checks,
                // so it is also set when the request then fails.
                maxNativeAdView = createNativeAdView(render);
                if (nativeAdLoader == null || loadedNativeAd == null || rootView == null) {
                    notifyRequestAdFail(-999, "");
                    return;
                }
                // MAX fills the bound view with the loaded ad's assets before success is reported,
                // so a successful request hands startShowAd a populated view.
                nativeAdLoader.render(maxNativeAdView, loadedNativeAd);
                notifyRequestAdSuccess(ecpm);

                //计算上报出价
                MaxPriceBean bean = MaxPriceHelper.getInstance().getMaxPriceBean(ad, adzConfig, isBidding(), getMaxPricePlatId(null),
                        getMaxPriceAdzPlat(null), ad.getRevenue());

                //设置获取广告的平台
                setMaxPriceSuccessPlat(bean.getMaxPriceSuccessPlat());
                setSecondPriceMax(bean.getSecondBidPrice(), bean.getSecondBidPriceBackUp(), bean.getPriceAdzPlat());

                //上报
                reportMaxBidPriceRequestSuccess(bean.getMaxPriceSuccessPlat(), ad.getNetworkPlacement(), mPid);
            }
        });
    }

    private void setBidPlatformId(String networkName) {
        // Only exchange wins are re-attributed: platformId becomes getMaxExchangePlatId(),
        // isSubPlat becomes 3 and pPlatId becomes the configured platform id. Other networks leave
        // the map empty.
        if (AdNetworkUtils.isMaxApplovinExchange(networkName)) {
            extraReportParameter.put("platformId", getMaxExchangePlatId());
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
        }
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public HashMap<String, Object> getExtraCreativeInfo(int i) {
        HashMap<String, Object> extra = new HashMap<>();
        AdReportHelper.getInstance().fillCreativeInfo(extra, mPid, i);
        // An empty result is returned as null, so callers can tell that no creative info was found
        // for index i.
        return extra.isEmpty() ? null : extra;
    }

    @Override
    public Integer getMaxExchangePlatId() {
        return 146;
    }

    @Override
    public void startShowAd() {

        log("startShowAd ");

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        // Both fields are set only after a load and a render, so a call made before then shows
        // nothing and notifies nothing.
        if (loadedNativeAd == null || maxNativeAdView == null) return;

        notifyShowAd();

        addAdView(maxNativeAdView);

    }

    private MaxNativeAdView createNativeAdView(NativeAdRender render) {
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(render)
                .setMediaContentViewGroupId(render.getMediaViewResId())
                .setTitleTextViewId(render.getTitleResId())
                .setBodyTextViewId(render.getDescResId())
                .setIconImageViewId(render.getIconViewResId())
                .setOptionsContentViewGroupId(render.getAdchoiceViewResId())
                .setCallToActionButtonId(render.getActionResId())
                .build();
        return new MaxNativeAdView(binder, ctx);
    }


    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // The view is removed only when one was created. The loader is destroyed together with the
        // ad, also when rendering failed, because every request builds its own loader.
        if (maxNativeAdView != null) {
            if (rootView != null) {
                rootView.removeView(maxNativeAdView);
                maxNativeAdView = null;
            }
        }

        if (nativeAdLoader != null && loadedNativeAd != null) {
            nativeAdLoader.destroy(loadedNativeAd);
            nativeAdLoader.destroy();
            loadedNativeAd = null;
        }
    }

    public void backFloorPriceToMax(MaxNativeAdLoader loader) {
        // The floor is passed to MAX only when the slot's custom param SetMaxIdPrice is exactly
        // "1". A missing value defaults to "0" and leaves the floor off. The floor value comes
        // from getBidOrWfFloorPrice().
        boolean isMaxOpen = TextUtils.equals("1", AdzTagUtil.getStringOrDefault(adzConfig.customParams.get("SetMaxIdPrice"), "0"));
        if (isMaxOpen) {
            MaxAdSettings.setNativeBackFloorPriceToMax(loader, getBidOrWfFloorPrice());
        }
    }

}
