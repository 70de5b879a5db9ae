/*
 * Serves a server-to-server OpenRTB native ad as a banner, with bidding done first. preLoadBid
 * describes the request. onBidResult stores the bid, unescapes its adm markup into nativeJson and
 * reports the price after the share percentage. startRequestAd refuses to run until nativeJson is
 * set; it then builds an OrtbNativeAd from that JSON and loads it. On load, renderBannerView
 * assembles a NativeBannerView from the title, description, call to action and media, registers
 * its views for clicks and reports success. startShowAd adds the cached rendered view, and the
 * display and win/loss callbacks report the bid's burl, nurl and lurl.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.common.utils.AdzTagUtil;
import com.jh.utils.LogUtil;
import com.jh.utils.MaxPriceHelper;
import com.jh.view.NativeBannerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import bid.BidRequestParams;
import bid.BidResult;
import callback.BannerAdCallback;
import config.AdzConfig;
import config.BannerPlatConfig;
import ortb.NativeEventListener;
import ortb.NativeLoadListener;
import ortb.OrtbNativeAd;

public class OrtbS2SNativeBannerAd extends BaseBannerAdapter {

    private OrtbNativeAd mOrtbNative;
    private NativeBannerView mNativeBannerView;
    public final static int ADPLAT_S2S_ID = 2;

    private String nativeJson;
    private BidResult resultBidder;

    private NativeBannerView cacheNativeBannerView = null;

    private final static String TAG = "------Ortb S2S native banner ";

    public OrtbS2SNativeBannerAd(ViewGroup rootContainer, Context ctx, BannerPlatConfig platConf, AdzConfig adzConf, BannerAdCallback callback) {
        super(rootContainer, ctx, platConf, adzConf, callback);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // With no earlier onBidResult there is no markup to load, so the request is refused.
        if (TextUtils.isEmpty(nativeJson)) {
            return false;
        }
        mOrtbNative = new OrtbNativeAd(nativeJson, ctx);
        mOrtbNative.setEventListener(new NativeEventListener() {
            @Override
            public void onClick() {
                log("click");
                notifyClickAd();
            }

            @Override
            public void onDisplay() {
                // A display triggers both the show notification and the bid display notice built
                // from burl.
                log("onDisplay");
                notifyShowAd();
                receiveBidShow();
            }
        });
        mOrtbNative.loadAd(new NativeLoadListener() {
            @Override
            public void onAdFail() {
                log("onAdFail ");
                notifyRequestAdFail(-999, "");
            }

            @Override
            public void onAdLoad() {
                log("onAdLoad ");
                renderBannerView();
            }
        });
        return true;
    }

    private void renderBannerView() {
        if (mOrtbNative == null) {
            notifyRequestAdFail(-999, "");
            return;
        }
        // If the Activity is gone, this returns without reporting either success or failure.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // Plain views are built here, and the same views are later registered as click targets.
        RelativeLayout adView = new RelativeLayout(ctx);
        TextView headlineView = new TextView(ctx);
        TextView bodyView = new TextView(ctx);
        TextView callToActionView = new TextView(ctx);
        NativeBannerView.Builder builder = new NativeBannerView.Builder();
        mNativeBannerView = builder.setRenderType(0)
                .setNativeAdLayout(adView)
                .setTitleView(headlineView)
                .setTitle(mOrtbNative.getTitle())
                .setDescView(bodyView)
                .setDesc(mOrtbNative.getDesc())
                .setActionView(callToActionView)
                .setCtaText(mOrtbNative.getCtaText())
                .setMediaUrl(mOrtbNative.getMediaUrl())
                .build(ctx);
        mNativeBannerView.render(new NativeBannerView.RenderListener() {
            @Override
            public void onRenderSuccess(NativeBannerView nativeBannerView) {
                log("onRenderSuccess");

                if (mOrtbNative == null || builder == null) {
                    return;
                }
                // The rendered view is cached only after a successful render; startShowAd shows
                // nothing until then.
                cacheNativeBannerView = nativeBannerView;

                List<View> clickViews = new ArrayList<>();
                clickViews.add(headlineView);
                clickViews.add(bodyView);
                clickViews.add(callToActionView);
                // The media view is read from the builder because the builder creates it during
                // build.
                clickViews.add(builder.getMediaView());
                mOrtbNative.registerViewForInteraction(clickViews, cacheNativeBannerView);

                notifyRequestAdSuccess();
            }

            @Override
            public void onRenderFail(String errorMsg) {
                log("onRenderFail " + errorMsg);
                notifyRequestAdFail(-999, "onRenderFail");
            }
        });

    }

    @Override
    protected BidRequestParams preLoadBid() {
        log(" prLoadBid");
        // The whole adIdVals string is sent as the id value, together with the platform type and
        // the ad zone tag, type and code from config.
        BidRequestParams params = new BidRequestParams()
                .setPlatId(adPlatConfig.platType + "")
                .setAdzTag(AdzTagUtil.getAdzTag(adPlatConfig.platId))
                .setAdzType(adzConfig.adzType)
                .setzKey(adzConfig.adzCode)
                .setOpenRtb(1)
                .setMaterialType(2)
                .setIdVal(adPlatConfig.adIdVals);
        return params;
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log("onBidResult ");
        this.resultBidder = bidResult;
        String adm = resultBidder.getAdm();
        // The markup arrives with escaped quotes. Each \" becomes ", so {\"t\":\"x\"} turns into
        // {"t":"x"} and can be parsed as JSON.
        adm = adm.replace("\\\"", "\"");
        nativeJson = adm;
        // The reported price is derived from the raw bid price and sharePercent by MaxPriceHelper.
        notifyBidPrice(MaxPriceHelper.getInstance().getAdRealPrice(resultBidder.getPrice(), adPlatConfig.sharePercent));

    }

    private void receiveBidShow() {
        if (resultBidder != null) {
            notifyAdDisplay(resultBidder.getBurl(), resultBidder.getPrice());
        }
    }

    @Override
    public void receiveBidResult(boolean isSuccess, double lossPrice, String adnName, Map<String, Object> extParams) {
        super.receiveBidResult(isSuccess, lossPrice, adnName, extParams);
        // Without a stored bid there are no notice URLs to report.
        if (resultBidder == null){
            return;
        }
        // Both notice URLs are passed along with the outcome, the share-adjusted price and the
        // other network's name.
        notifyDisplayWinner(isSuccess, resultBidder.getNurl(), resultBidder.getLurl(),
                MaxPriceHelper.getInstance().getReceiveBidPrice(resultBidder.getPrice(), adPlatConfig.sharePercent), adnName);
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

                if (cacheNativeBannerView != null) {
                    addAdView(cacheNativeBannerView);
                }
            }
        });

    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache ");

        // Only the cached view is dropped; the native ad, nativeJson and the bid are kept.
        if (cacheNativeBannerView != null) {
            cacheNativeBannerView = null;
        }
    }
}
