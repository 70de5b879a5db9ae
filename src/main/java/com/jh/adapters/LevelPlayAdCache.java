/*
 * Tracks one LevelPlay interstitial or rewarded ad load under an adsKey, with a deadline. Each
 * constructor posts a timeout on the main thread, then attaches a listener. A load callback
 * cancels the timeout and marks the ad loaded. A failure or the timeout removes the entry from
 * LevelPlayAdsManager. After the deadline fires, all later load callbacks are ignored and the ad
 * reference is dropped. Callers read readiness and the ad through the getters.
 */
package com.jh.adapters;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.jh.utils.LogUtil;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

public class LevelPlayAdCache {

    private final String TAG = "IronSourceAds ";
    /**
     * Measured in milliseconds, so 50000 is 50 seconds. If no load or failure callback arrives by
     * then, the entry is dropped.
     */
    private final int DEADLINE_TIMEOUT = 50000;
    private LevelPlayInterstitialAd levelPlayInterstitialAd;
    private LevelPlayAdInfo levelPlayAdInfo;
    private LevelPlayRewardedAd levelPlayRewardedAd;
    /**
     * Set only by the timeout runnable. Once true, it stays true and all load, info-change and
     * failure callbacks return early.
     */
    private boolean isDeadLine;
    private String adsKey = "";
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable deanLineTimeOutRunnable;
    /**
     * True only after a load or info-change callback with non-null info. A failure resets it to
     * false.
     */
    private boolean isLoadAds = false;
    /**
     * Epoch milliseconds at construction, held as a double. Callers may overwrite it through
     * setStartRotaRequestTime.
     */
    private double startRotaRequestTime = System.currentTimeMillis();

    /**
     * An info change is handled exactly like a fresh load: it replaces the stored info and cancels
     * the deadline again.
     */
    LevelPlayInterstitialAdListener interstitialListener = new LevelPlayInterstitialAdListener() {
        @Override
        public void onAdDisplayed(@NonNull LevelPlayAdInfo adInfo) {
            log("onAdDisplayed");
        }

        @Override
        public void onAdInfoChanged(@NonNull LevelPlayAdInfo adInfo) {
            log(" Inter onAdInfoChanged adInfo "+adInfo);
            if (isDeadLine){
                return;
            }
            onAdCache(adInfo);
        }

        @Override
        public void onAdLoadFailed(@NonNull LevelPlayAdError error) {
            log(" onAdLoadFailed "+error.toString());
            if (isDeadLine){
                return;
            }
            onAdCacheFail();
        }

        @Override
        public void onAdLoaded(@NonNull LevelPlayAdInfo adInfo) {
            log(" Inter onAdLoaded adInfo "+adInfo);
            if (isDeadLine){
                return;
            }
            onAdCache(adInfo);
        }

    };

    /**
     * Mirrors the interstitial listener so rewarded loads follow the same cache rules.
     */
    LevelPlayRewardedAdListener rewardedListener = new LevelPlayRewardedAdListener() {
        @Override
        public void onAdDisplayed(@NonNull LevelPlayAdInfo adInfo) {
            log("onAdDisplayed");
        }

        @Override
        public void onAdInfoChanged(@NonNull LevelPlayAdInfo adInfo) {
            log(" Video onAdInfoChanged adInfo " + adInfo);
            if (isDeadLine) {
                return;
            }
            onAdCache(adInfo);
        }

        @Override
        public void onAdLoadFailed(LevelPlayAdError error) {
            log(" onAdLoadFailed "+error.toString());
            if (isDeadLine){
                return;
            }
            onAdCacheFail();
        }

        @Override
        public void onAdLoaded(LevelPlayAdInfo adInfo) {
            log(" Video onAdLoaded adInfo "+adInfo);
            if (isDeadLine){
                return;
            }
            onAdCache(adInfo);
        }

        @Override
        public void onAdRewarded(@NonNull LevelPlayReward reward, @NonNull LevelPlayAdInfo adInfo) {

        }

    };


    public LevelPlayAdCache(@NonNull String adsKey, LevelPlayInterstitialAd levelPlayInterstitialAd) {
        // On timeout it marks the cache dead, removes its manager entry by key, and nulls the ad
        // so the getters return null.
        deanLineTimeOutRunnable = new Runnable() {
            @Override
            public void run() {
                log("deanLineTimeOutRunnable");
                isDeadLine = true;
                removeCacheInstance();
                finishAds();
            }
        };
        this.log(" create Inter timeOut IronSourceAds  adsKey "+adsKey+" LevelPlayInterstitialAd："+levelPlayInterstitialAd);
        // The timer is posted before the listener is attached, so the 50 seconds count from
        // construction.
        putDeadLineTimeOutRunnable();
        this.adsKey = adsKey;
        this.levelPlayInterstitialAd = levelPlayInterstitialAd;
        this.levelPlayInterstitialAd.setListener(interstitialListener);
    }


    public LevelPlayAdCache(@NonNull String adsKey, LevelPlayRewardedAd levelPlayRewardedAd) {
        deanLineTimeOutRunnable = new Runnable() {
            @Override
            public void run() {
                log("deanLineTimeOutRunnable");
                isDeadLine = true;
                removeCacheInstance();
                finishAds();
            }
        };
        this.log(" create Video timeOut IronSourceAds  adsKey "+adsKey+" levelPlayRewardedAd："+levelPlayRewardedAd);
        putDeadLineTimeOutRunnable();
        this.adsKey = adsKey;
        this.levelPlayRewardedAd = levelPlayRewardedAd;
        this.levelPlayRewardedAd.setListener(rewardedListener);
    }

    /**
     * Clears both references, so getInterstitialAd and getVideoAd return null after the deadline.
     */
    private void finishAds() {
        log("finishAds");
        if (levelPlayInterstitialAd != null) {
            levelPlayInterstitialAd = null;
        }
        if (levelPlayRewardedAd != null) {
            levelPlayRewardedAd = null;
        }
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(TAG + msg);
    }

    /**
     * The deadline is cancelled first, so the timeout cannot later remove a loaded entry. Null
     * info removes the entry but leaves isLoadAds unchanged.
     */
    private void onAdCache(LevelPlayAdInfo adInfo) {
        log("onAdCache adInfo "+adInfo);
        removeDeadLineTimeOutRunnable();
        if (adInfo == null) {
            removeCacheInstance();
        } else {
            levelPlayAdInfo = adInfo;
            isLoadAds = true;
        }
    }

    /**
     * Cancels the deadline, clears the loaded flag, and drops the manager entry, so a failed load
     * is never served.
     */
    private void onAdCacheFail() {
        log("onAdCacheFail");
        removeDeadLineTimeOutRunnable();
        isLoadAds = false;
        removeCacheInstance();
    }

    private void putDeadLineTimeOutRunnable() {
        // The handler is bound to the main looper, so the timeout runs on the main thread.
        handler.postDelayed(deanLineTimeOutRunnable, DEADLINE_TIMEOUT);
    }

    private void removeCacheInstance() {
        log(" removeCacheInstance ");
        // Entries in LevelPlayAdsManager are keyed by adsKey, so this key must match the one used
        // to store this cache.
        LevelPlayAdsManager.removeIronSourceAds(adsKey);
    }

    private void removeDeadLineTimeOutRunnable() {
        log("removeDeadLineTimeOutRunnable");
        handler.removeCallbacks(deanLineTimeOutRunnable);
    }

    protected LevelPlayAdInfo getAdInfo() {
        return levelPlayAdInfo;
    }

    protected LevelPlayInterstitialAd getInterstitialAd() {
        return levelPlayInterstitialAd;
    }

    public double getStartRotaRequestTime() {
        return startRotaRequestTime;
    }

    protected LevelPlayRewardedAd getVideoAd() {
        return levelPlayRewardedAd;
    }

    /**
     * Callers should check this before showing. It is false until a successful load and after any
     * failure.
     */
    protected boolean isLoadAds() {
        return isLoadAds;
    }

    public void setStartRotaRequestTime(double startRotaRequestTime) {
        this.startRotaRequestTime = startRotaRequestTime;
    }
}
