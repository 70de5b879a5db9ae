/*
 * Server-to-server bidding adapter for Moloco banners. preLoadBid starts the Moloco SDK on first
 * use and returns no bid that time; on later calls it waits briefly for a bid token and builds the
 * bid request. onBidResult stores the returned payload and price and resets the win-notice state.
 * startRequestAd creates a Banner and loads it with that payload, so it fails until a bid result
 * has arrived. receiveBidResult sends loss notices at once but holds a win notice until
 * startShowAd, which sends it just before adding the banner; the burl is requested on a pool
 * thread after a successful show.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.common.utils.TypeUtil;
import com.jh.utils.LogUtil;
import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.Banner;
import com.moloco.sdk.publisher.BannerAdShowListener;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoBidTokenListener;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import bid.BidRequestParams;
import bid.BidResult;
import callback.BannerAdCallback;
import config.AdzConfig;
import config.BannerAdPlatConfig;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import net.HttpUtils;
import threading.MainThreadHandler;

/**
 * Description: Moloco S2S Banner adapter
 */
public class MolocoS2SBannerAdapter extends BaseBannerAdapter {

    //平台ID
    public static final int ADPLAT_S2S_ID = 415;


    private BidResult resultBidder;
    private Banner adView;
    private MediationInfo mediationInfo;
    private String token;
    private String mPayload;
    /**
     * Win-notice state: receiveBidResult stores the nurl and price, and notifyBidWinBeforeShow
     * sends them and sets winNoticeSent, so at most one win notice goes out per bid result.
     */
    private String pendingWinNurl;
    private double pendingWinWinnerPrice;
    private boolean hasPendingWinNotice;
    private boolean winNoticeSent;


    public MolocoS2SBannerAdapter(ViewGroup rootView, Context context, BannerAdPlatConfig adPlatConfig, AdzConfig adzConfig, BannerAdCallback callback) {
        super(rootView, context, adPlatConfig, adzConfig, callback);
    }

    private void log(String message) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Moloco S2S Banner " + message);
    }

    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        // A new bid result starts a fresh auction, so any held or already-sent win notice from the
        // previous one is forgotten.
        pendingWinNurl = null;
        pendingWinWinnerPrice = 0;
        hasPendingWinNotice = false;
        winNoticeSent = false;
        this.resultBidder = resultBidder;
        mPayload = this.resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);

    }


    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] ids = adPlatConfig.adIdVals.split(","); // 字段逗号分割
        // Two values are required: the app id first, then the ad unit id.
        if (ids.length < 2) {
            log("参数配置错误 ");
            return false;
        }

        String appId = ids[0];
        String unitId = ids[1];
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitId)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) { // 上下文 判空处理
            return false;
        }
        // Without a payload from onBidResult there is nothing to load, so the request fails before
        // a banner is created.
        if (TextUtils.isEmpty(mPayload)) {
            return false;
        }
        // Uses the mediationInfo created in preLoadBid; the created banner is passed back through
        // the callback, not returned.
        Moloco.createBanner(mediationInfo, unitId, null,
                new Function2<Banner, MolocoAdError.AdCreateError, Unit>() {
                    @Override
                    public Unit invoke(Banner banner, MolocoAdError.AdCreateError adCreateError) {
                        // A null banner means creation failed and the error comes from
                        // adCreateError.
                        if (banner == null) {
                            log("createBanner null");
                            notifyRequestAdFail(adCreateError.getErrorCode(), adCreateError.getDescription());
                        } else {
                            adView = banner;
                            adView.setAdShowListener(showListener);

                            //用竞价返回的 payload 加载广告
                            banner.load(
                                    mPayload,
                                    loadListener
                            );
                        }
                        return Unit.INSTANCE;
                    }
                });

        return true;
    }

    @Override
    protected BidRequestParams preLoadBid() {
        log(" preLoadBid");
        String[] ids = adPlatConfig.adIdVals.split(","); // 字段逗号分割
        if (ids.length < 2) {
            log("参数配置错误 ");
            return null;
        }
        String appId = ids[0];
        String unitId = ids[1];
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitId)) {
            return null;
        }

        mediationInfo = new MediationInfo("Adv");
        // The first call only starts SDK init and returns null, so that round sends no bid; later
        // calls fetch a token.
        if (!MolocoInitManager.getInstance().isInit()) { // 没有初始化过则初始化 Moloco sdk

            MolocoInitManager.getInstance().setMediationInfo(mediationInfo);
            MolocoInitManager.getInstance().initSDK(ctx, appId, null);
            return null;
        }

        // Cleared so that a token from an earlier call is not sent when this one fails.
        token = null;
        // The latch lets this thread block until the token callback fires or the wait time runs
        // out.
        CountDownLatch latch = new CountDownLatch(1);

        log("Moloco getBidToken");
        Moloco.getBidToken(mediationInfo, ctx, new MolocoBidTokenListener() {
            @Override
            public void onBidTokenResult(@NonNull String token_id, @Nullable MolocoAdError.ErrorType errorType) {
                if (errorType != null) {
                    log("onBidTokenResult errorCode " + errorType.getErrorCode() + " msg " + errorType.getDescription());
                } else {
                    token = token_id;
                }
                if (latch != null) {
                    latch.countDown();
                }
            }
        });
        try {
            // wait for the bid token with a timeout
            log("latch await");
            // Waits moloco_token_wait_time ms, default 150; if time runs out first, token is
            // usually still empty and no bid is made.
            latch.await(TypeUtil.getIntOrDefault(adzConfig.customParams.get("moloco_token_wait_time"), 150), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            log("latch await exception " + e.toString());
            // Restores the interrupt flag that await cleared, so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
            return null;
        }

        if (TextUtils.isEmpty(token)) {
            return null;
        }
        log("Moloco getBidToken success ");

        // The request carries the full adIdVals string, the fixed platform id 168 and this
        // config's platform id as the adz tag.
        return new BidRequestParams().setAppId(
                        appId)
                .setPlacementId(
                        unitId)
                .setIdVal(
                        adPlatConfig.adIdVals)// 构造请求竞价Request Bid请求的参数
                .setPlatId(
                        TypeUtil.toIdString(168)).setAdzTag(TypeUtil.toIdString(adPlatConfig.platId))
                .setInstl(0)
                .setToken(token)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
    }


    @Override
    public void receiveBidResult(boolean isWin, double price, String errMsg, Map<String, Object> extra) {
        log(" receiveBidResult " + isWin + " price " + price);
        super.receiveBidResult(isWin, price, errMsg, extra);
        // Without a stored bid result there are no nurl or lurl to notify.
        if (resultBidder == null) {
            return;
        }
        String nurl = resultBidder.getNurl();
        String lurl = resultBidder.getLurl();

        // 把价格乘以 1000 填入 nurl 的宏
        if (!TextUtils.isEmpty(nurl) && nurl.contains("${AUCTION_MINIMUM_BID_TO_WIN}")) {
            // The macro takes the price times 1000, so a price of 0.5 fills it with 500.
            nurl = nurl.replace("${AUCTION_MINIMUM_BID_TO_WIN}", TypeUtil.getStringOrDefault(price * 1000, ""));
        }

        // On a loss, any held win notice is dropped and the loss is reported at once with the
        // lurl.
        if (!isWin) {
            pendingWinNurl = null;
            pendingWinWinnerPrice = 0;
            hasPendingWinNotice = false;
            notifyDisplayWinner(false, nurl, lurl, price, errMsg); // 竞价结果回传
            return;
        }

        // Only the first win per bid result is held; repeated wins are ignored until onBidResult
        // resets the flags.
        if (!winNoticeSent && !hasPendingWinNotice) {
            // 胜出通知保留到展示前发送
            pendingWinNurl = nurl;
            pendingWinWinnerPrice = price;
            hasPendingWinNotice = true;
        }
    }


    // 广告监听：广告加载回调
    AdLoad.Listener loadListener = new AdLoad.Listener() {
        @Override
        public void onAdLoadFailed(@NonNull MolocoAdError molocoAdError) {
            log("onLoadFailed: " + molocoAdError.getErrorType().getErrorCode() + " " + molocoAdError.getDescription());
            notifyRequestAdFail(molocoAdError.getErrorType().getErrorCode(), molocoAdError.getDescription());
        }

        @Override
        public void onAdLoadSuccess(@NonNull MolocoAd molocoAd) {
            log("onLoadSuccessed");

            notifyRequestAdSuccess(); // 告诉广告加载成功

        }
    };


    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The banner is detached from any previous parent so it can be added again without
                // a parent conflict.
                if (adView != null) { // 移除上一个展示的 banner 广告
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    // Sends the held win notice before the banner is added, so the notice precedes
                    // the show.
                    notifyBidWinBeforeShow();
                    addAdView(adView);  // 增加 本次展示的 banner 广告
                }
            }
        });
    }


    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache ");
        if (showListener != null) {
            showListener = null;
        }

        if (loadListener != null) {
            loadListener = null;
        }

        // The banner is destroyed only when rootView is present; it is removed from rootView
        // first.
        if (adView != null) {   // 去掉本次 banner 广告
            if (rootView != null) {
                rootView.removeView(adView);
                adView.destroy();
            }
        }
    }

    // Banner 广告展示回调
    BannerAdShowListener showListener = new BannerAdShowListener() {
        @Override
        public void onAdClicked(@NonNull MolocoAd molocoAd) {
            log("onAdClicked");
            notifyClickAd();  // 告诉广告已被点击
        }

        @Override
        public void onAdHidden(@NonNull MolocoAd molocoAd) {
            log("onAdHidden");
        }

        @Override
        public void onAdShowFailed(@NonNull MolocoAdError molocoAdError) {
            log("onAdShowFailed: " + molocoAdError.getErrorType().getErrorCode() + " " + molocoAdError.getDescription());
            notifyShowAdError(molocoAdError.getErrorType().getErrorCode(), molocoAdError.getDescription()); // 告诉广告展示失败
        }

        @Override
        public void onAdShowSuccess(@NonNull MolocoAd molocoAd) {
            log("onAdShowSuccess");
            notifyShowAd(); // 告诉广告展示成功

            if (resultBidder != null && !TextUtils.isEmpty(resultBidder.getBurl())) { // 竞价打点burl
                // Read before the task is queued because resultBidder may be replaced first.
                final String burl = resultBidder.getBurl();
                // The burl request runs off the main thread with a 1000 timeout argument.
                MainThreadHandler.runOnThreadPool(new Runnable() { // 子线程请求
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(burl)) {
                            HttpUtils.requestUrl(burl, 1000);
                        }
                    }
                });
            }
        }
    };


    private void notifyBidWinBeforeShow() {
        // Does nothing if a win notice was already sent for this bid result or none is held.
        if (winNoticeSent || !hasPendingWinNotice) {
            return;
        }

        String winNurl = pendingWinNurl;
        double winWinnerPrice = pendingWinWinnerPrice;
        // State is cleared and winNoticeSent set before notifying, so a second call cannot send
        // the same notice; the lurl is passed as null.
        pendingWinNurl = null;
        pendingWinWinnerPrice = 0;
        hasPendingWinNotice = false;
        winNoticeSent = true;
        notifyDisplayWinner(true, winNurl, null, winWinnerPrice, null);
    }
}
