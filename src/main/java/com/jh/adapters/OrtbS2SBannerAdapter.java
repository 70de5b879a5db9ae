/*
 * Runs a server-side OpenRTB banner whose creative is HTML shown in a WebView. preLoadBid builds
 * the bid request, and onBidResult stores the returned markup and bid and reports the price after
 * adjusting it by the share percent. receiveBidResult reports the win or loss with the bid's win
 * and loss URLs, and the first show fires its billing URL. startRequestAd creates a WebView and
 * reports success after a short delay, and startShowAd attaches the view and loads the HTML. The
 * volatile isReleased flag, set by onFinishClearCache, stops late WebView callbacks from using a
 * released adapter.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import bid.BidRequestParams;
import bid.BidResult;
import callback.BannerAdCallback;
import config.AdzConfig;
import config.BannerAdPlatConfig;
import handler.MainThreadHandler;
import webview.WebViewHelper;

import com.common.common.utils.AdzTagUtil;
import com.jh.utils.LogUtil;
import com.jh.utils.MaxPriceHelper;

import java.util.Map;

public class OrtbS2SBannerAdapter extends BaseBannerAdapter {

    public static final int ADPLAT_S2S_ID = 1;
    private static final String TAG = "------Ortb S2S banner ";
    /**
     * Once set, it is never cleared, so a released adapter refuses every later request and show.
     */
    private volatile boolean isReleased;
    private WebView mWebView;
    /**
     * Empty means no bid markup is held, and startRequestAd then returns false.
     */
    private String html = "";
    private BidResult resultBidder;

    public OrtbS2SBannerAdapter(ViewGroup rootView, Context ctx, BannerAdPlatConfig adPlatConfig,
                                AdzConfig adzConfig, BannerAdCallback callback) {
        super(rootView, ctx, adPlatConfig, adzConfig, callback);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public void onBidResult(BidResult resultBidder) {
        log("onBidResult ");
        html = resultBidder.getAdm();
        this.resultBidder = resultBidder;
        // Unescapes quotes in the markup, turning <div class=\"a\"> into <div class="a">.
        html = html.replace("\\\"", "\"");
        double price = resultBidder.getPrice();
        // The raw bid price is adjusted by sharePercent before it is reported.
        price = MaxPriceHelper.getInstance().getAdRealPrice(price, adPlatConfig.sharePercent);
        notifyBidPrice(price);
    }

    @Override
    public void onFinishClearCache() {
        isReleased = true;
        // The field is cleared before the view is destroyed, so callbacks that compare against
        // mWebView no longer match it.
        WebView tempWebView = mWebView;
        mWebView = null;
        html = "";
        resultBidder = null;
        WebViewHelper.destroyWebView(tempWebView);
    }

    @Override
    protected BidRequestParams preLoadBid() {
        log(" prLoadBid");
        // The request is marked as OpenRTB with material type 1 and carries the slot tag, type,
        // code and raw id values.
        BidRequestParams bidRequestParams = new BidRequestParams().setPlatId(adPlatConfig.platType + "")
                .setAdzTag(AdzTagUtil.getAdzTag(adPlatConfig.platId))
                .setAdzType(adzConfig.adzType)
                .setzKey(adzConfig.adzCode)
                .setOpenRtb(1)
                .setMaterialType(1)
                .setIdVal(adPlatConfig.adIdVals);
        return bidRequestParams;
    }


    /**
     * 获取竞价结果通知
     *
     * @param isWinBidder    是否竞价胜利
     * @param loseBidPrice   竞价价格
     * @param lossWinSspId   竞价胜利或者竞价失败的广告id
     * @param expand         扩展参数
     */
    @Override
    public void receiveBidResult(boolean isWinBidder, double loseBidPrice, String lossWinSspId,
        Map<String, Object> expand) {
        super.receiveBidResult(isWinBidder, loseBidPrice, lossWinSspId, expand);
        if (resultBidder == null) {
            return;
        }
        // The price is adjusted by sharePercent through a different MaxPriceHelper method than the
        // one used in onBidResult.
        double receiveBidPrice = MaxPriceHelper.getInstance().getReceiveBidPrice(resultBidder.getPrice(),
                adPlatConfig.sharePercent);
        notifyDisplayWinner(isWinBidder, resultBidder.getNurl(), resultBidder.getLurl(), receiveBidPrice, lossWinSspId);

    }

    private void receiveBidShow() {
        if (resultBidder != null) {
            // Called from onViewShow, so the billing URL is sent with the raw bid price each time
            // the view reports a show.
            notifyAdDisplay(resultBidder.getBurl(), resultBidder.getPrice());
        }
    }


    @Override
    public boolean startRequestAd() {

        log(" 广告开始");
        if (isReleased || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        if (TextUtils.isEmpty(html)) {
            return false;
        }

        WebViewHelper.createWebView(ctx, new WebViewHelper.ViewClickListener() {
            @Override
            public void onViewClick() {
                log("onViewClick ");
                notifyClickAd();
            }

            @Override
            public void onViewShow() {
                log("onViewShow ");
                notifyShowAd();
                receiveBidShow();
            }
        }, new WebViewHelper.WebViewCreateListener(){
            @Override
            public void onWebViewCreated(final WebView webView) {
                // A view created after release is destroyed at once instead of being kept.
                if (isReleased) {
                    WebViewHelper.destroyWebView(webView);
                    return;
                }
                mWebView = webView;
                MainThreadHandler.mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isReleased) {
                            return;
                        }
                        // Success is reported 500 ms later, and only if this view is still current
                        // and the adapter was not released meanwhile.
                        if (mWebView == webView) {
                            notifyRequestAdSuccess();
                        }
                    }
                }, 500);
            }

            @Override
            public void onWebViewCreateFailed(String msg) {
                notifyRequestAdFail(-999, msg);
            }
        });

        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (isReleased || ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view is attached before the HTML is loaded, and nothing happens if cleanup
                // has run in the meantime.
                if (isReleased || mWebView == null || TextUtils.isEmpty(html)) {
                    return;
                }
                addAdView(mWebView);
                WebViewHelper.loadHtml(mWebView, html);
            }
        });
    }

}
