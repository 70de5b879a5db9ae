/*
 * Serves a Vungle splash slot with a Vungle InterstitialAd that loads the markup won in a
 * server-to-server bid. preLoadBid takes the app id and placement id from the comma-separated
 * config, starts SDK init if needed, and builds a bid request with Vungle's bidding token.
 * onBidResult stores the payload as adMarkup and reports the price. startRequestAd creates a new
 * interstitial for the placement and loads that markup. startShowAd plays the ad on the UI thread
 * once canPlayAd is true. The listener maps each SDK event onto the base class notify calls.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import bidding.BidRequestParams;
import bidding.BidResult;
import com.common.common.UserAppHelper;
import com.common.common.utils.AdzTagUtil;
import com.jh.utils.LogUtil;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;
import config.AdPlatConfig;
import config.AdzConfig;
import listener.AdStateListener;

import java.util.Map;

public class VungleS2sSplashAdapter extends BaseSplashAdapter {
    public final static int ADPLAT_S2S_ID = 790;
    private final static String TAG = "------Vungle S2S HotSplashAdapter ";
    /**
     * Replaced with a new instance on every startRequestAd. isLoaded and startShowAd read this
     * field.
     */
    private InterstitialAd mInterstitialAd;
    private String placementId = null;
    /**
     * Bid payload from onBidResult, passed directly to load in startRequestAd.
     */
    private String adMarkup;
    public VungleS2sSplashAdapter(ViewGroup viewGroup, Context context, AdPlatConfig adPlatConfig, AdzConfig adzConfig, AdStateListener adStateListener) {
        super(viewGroup, context, adPlatConfig, adzConfig, adStateListener);

    }
    private BidResult resultBidder;

    private void log(String msg){
        LogUtil.LogDByDebug(adPlatConfig.platId+ TAG+msg);
    }
    @Override
    public boolean isLoaded() {
        // True only after a load has produced an interstitial that the SDK reports as playable.
        return mInterstitialAd != null && mInterstitialAd.canPlayAd();
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        this.resultBidder = bidResult;
        adMarkup = resultBidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
    }

    /**
     * Only logs, and the current interstitial is kept.
     */
    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
    }

    @Override
    protected BidRequestParams preLoadBid() {
        log(" preLoadBid:"+adPlatConfig.adIdVals);
        // Needs at least two entries, app id first and placement id second. For example, "a,b"
        // gives app "a" and placement "b", while "a," splits to length 1 and returns null.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            return null;
        }
        placementId = ids[1];

        // Until Vungle init completes, this starts init with ids[0] as the app id and sends no bid
        // request this round.
        if (!VungleInitManager.getInstance().isInit()) {
            VungleInitManager.getInstance().initSDK(ctx, ids[0], null);
            log(" vungle s2s not init");
            return null;
        }

        // The bidding token is taken with the application context, not ctx.
        String token = VungleAds.getBiddingToken(UserAppHelper.getApplication().getApplicationContext());
        
        return new BidRequestParams()
                .setAppId(ids[0])
                .setPlacementId(placementId)
                .setPlatId(AdzTagUtil.intToString(7))
                .setAdzTag(AdzTagUtil.intToString(adPlatConfig.platId))
                .setInstl(1)
                .setToken(token)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
    }

    @Override
    public void receiveBidResult(boolean win, double secondPice, String lossWinSspId, Map<String, Object> extra) {
        super.receiveBidResult(win, secondPice, lossWinSspId, extra);
        // Without a stored bid there are no win or loss URLs to report.
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(win, resultBidder.getNurl(), resultBidder.getLurl() , secondPice ,lossWinSspId);
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
    }

    /**
     * Runs on the calling thread and always returns true; whether the load worked is reported only
     * through mInterstitialAdListener.
     */
    @Override
    public boolean startRequestAd() {
        log("广告开始" + "  placementId:" + placementId);

        mInterstitialAd = new InterstitialAd(ctx, placementId,new AdConfig());
        mInterstitialAd.setAdListener(mInterstitialAdListener);
        mInterstitialAd.load(adMarkup);
        return true;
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
                // Readiness is checked when the runnable actually runs, not when it is posted.
                if (!isLoaded()) {
                    return;
                }
                mInterstitialAd.play(ctx);
            }
        });
    }
    private InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClicked ");
            notifyClickAd();
        }

        // The end of playback is reported as the ad closing.
        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
            notifyCloseAd();
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToLoad "+vungleError.getErrorMessage());
            notifyRequestAdFail(vungleError.getCode(), vungleError.getErrorMessage());
        }

        // A play failure is reported both as a show error and as a close.
        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToPlay:"+vungleError.getErrorMessage());
            notifyShowAdError(vungleError.getCode(),  vungleError.getErrorMessage());
            notifyCloseAd();
        }

        // The show is counted at impression time; onAdStart and onAdLeftApplication report
        // nothing.
        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            notifyShowAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {
        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoaded");
            // An empty creative id is used if baseAd is null.
            setCreativeId(baseAd != null ? baseAd.getCreativeId() : "");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {
        }
    };

}
