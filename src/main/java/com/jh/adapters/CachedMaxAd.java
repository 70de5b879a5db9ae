/*
 * Tracks one AppLovin MAX ad load (interstitial, rewarded or app-open) and drops its entry from
 * MaxAdCache when the load fails or runs too long. Each constructor stores the cache key, posts a
 * deadline timer on the main-thread Handler, then attaches the listener for that ad type. A load
 * result that arrives first cancels the timer; a success records the MaxAd and sets the loaded
 * flag, while a failure clears the flag and removes the entry. If the timer fires first it sets
 * isDeadLine and removes the entry, and any later load callback is ignored.
 */
package com.jh.adapters;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;

public class CachedMaxAd implements MaxAdReviewListener {
    private final String TAG = "MaxTimeOutAds ";
    /**
     * Passed to Handler.postDelayed, so it is in milliseconds: 50000 ms gives a load 50 seconds.
     */
    private final int DEADLINE_TIMEOUT = 50000;
    private MaxInterstitialAd interstitialAd;
    private MaxRewardedAd rewardedAd;
    private MaxAppOpenAd maxAppOpenAd;
    private String adsKey = "";
    /**
     * Bound to the main Looper, so the deadline runnable runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable deanLineTimeOutRunnable;
    private MaxAd adInfo;
    /**
     * Set only by the deadline runnable and never reset, so once the timer fires this instance
     * ignores every later load result.
     */
    private boolean isDeadLine;
    /**
     * True only after onAdCache receives a non-null ad; onAdCacheFail sets it back to false.
     */
    private boolean isLoadAds = false;
    /**
     * Defaults to the construction time in epoch milliseconds, held as a double; callers may
     * overwrite it through the setter.
     */
    private double startRotaRequestTime = System.currentTimeMillis();
    /**
     * Listener for the app-open ad; only the two load callbacks change state, and the display,
     * click and hide callbacks just log.
     */
    private MaxAdListener hotSplashListener = new MaxAdListener() {

        @Override
        public void onAdLoaded(@NonNull MaxAd maxAd) {
            log("onAdLoaded hotSplashListener isDeadLine " + isDeadLine + maxAd);
            // By now the deadline runnable has already removed this key from the cache, so a late
            // success must not record the ad.
            if (isDeadLine) return;
            onAdCache(maxAd);
        }

        @Override
        public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
            log("onAdLoadFailed hotSplashListener maxError " + maxError + " isDeadLine " + isDeadLine);
            if (isDeadLine) return;
            onAdCacheFail();
        }

        @Override
        public void onAdDisplayed(@NonNull MaxAd maxAd) {
            log("onAdDisplayed");
        }

        @Override
        public void onAdClicked(@NonNull MaxAd maxAd) {
            log("onAdClicked");
        }

        @Override
        public void onAdHidden(@NonNull MaxAd maxAd) {
            log("onAdHidden");
        }

        @Override
        public void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError maxError) {
            log("onAdDisplayFailed");
        }
    };
    /**
     * Interstitial listener, with the same load-result handling as the app-open listener.
     */
    private MaxAdListener intListener = new MaxAdListener() {

        @Override
        public void onAdLoaded(@NonNull MaxAd maxAd) {
            log("onAdLoaded intListener isDeadLine " + isDeadLine + " maxAd " + maxAd);
            if (isDeadLine) return;
            onAdCache(maxAd);
        }

        @Override
        public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
            log("onAdLoadFailed intListener isDeadLine " + isDeadLine);
            if (isDeadLine) return;
            onAdCacheFail();
        }

        @Override
        public void onAdDisplayed(@NonNull MaxAd maxAd) {
            log("onAdDisplayed");
        }

        @Override
        public void onAdClicked(@NonNull MaxAd maxAd) {
            log("onAdClicked");
        }

        @Override
        public void onAdHidden(@NonNull MaxAd maxAd) {
            log("onAdHidden");
        }

        @Override
        public void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError maxError) {
            log("onAdDisplayFailed");
        }
    };
    /**
     * Rewarded listener; the reward callback only logs, and load results are handled as in the
     * other two listeners.
     */
    private MaxRewardedAdListener videoListener = new MaxRewardedAdListener() {

        @Override
        public void onUserRewarded(@NonNull MaxAd maxAd, @NonNull MaxReward maxReward) {
            log("onUserRewarded");
        }

        @Override
        public void onAdLoaded(@NonNull MaxAd maxAd) {
            log("onAdLoaded videoListener isDeadLine " + isDeadLine + " maxAd " + maxAd);
            if (isDeadLine) return;
            onAdCache(maxAd);
        }

        @Override
        public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
            log("onAdLoadFailed videoListener isDeadLine " + isDeadLine);
            if (isDeadLine) return;
            onAdCacheFail();
        }

        @Override
        public void onAdDisplayed(@NonNull MaxAd maxAd) {
            log("onAdDisplayed");
        }

        @Override
        public void onAdClicked(@NonNull MaxAd maxAd) {
            log("onAdClicked");
        }

        @Override
        public void onAdHidden(@NonNull MaxAd maxAd) {
            log("onAdHidden");
        }

        @Override
        public void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError maxError) {
            log("onAdDisplayFailed");
        }
    };

    /**
     * Cancels the timer before anything else so the deadline cannot remove an entry whose load
     * already succeeded. A null ad removes the entry instead and leaves isLoadAds unchanged.
     */
    private void onAdCache(MaxAd maxAd) {
        log("onAdCache adInfo " + maxAd);
        removeDeadLineTimeOutRunnable();
        if (null == maxAd) {
            removeCacheInstance();
            return;
        }
        this.adInfo = maxAd;
        isLoadAds = true;
    }

    /**
     * Cancels the timer, clears the loaded flag and removes this key from the cache, so a failed
     * load leaves no entry behind.
     */
    private void onAdCacheFail() {
        log("onAdCacheFail");
        removeDeadLineTimeOutRunnable();
        isLoadAds = false;
        removeCacheInstance();
    }

    /**
     * The timer starts before the listener is attached, so the 50 second window counts from
     * construction. The ad must be non-null because setListener is called on it.
     */
    public CachedMaxAd(@NonNull String key, MaxInterstitialAd interstitialAd) {
        log(" create timeOut MaxAds  adsKey " + key + " interstitialAd：" + interstitialAd);
        adsKey = key;
        putDeadLineTimeOutRunnable();
        this.interstitialAd = interstitialAd;
        this.interstitialAd.setListener(intListener);
    }

    /**
     * Same sequence as the interstitial constructor, but for a rewarded ad with videoListener.
     */
    public CachedMaxAd(@NonNull String key, MaxRewardedAd rewardedAd) {
        log(" create timeOut MaxAds  adsKey " + key + " rewardedAd：" + rewardedAd);
        adsKey = key;
        putDeadLineTimeOutRunnable();
        this.rewardedAd = rewardedAd;
        this.rewardedAd.setListener(videoListener);
    }

    /**
     * Same sequence for an app-open ad, using hotSplashListener.
     */
    public CachedMaxAd(@NonNull String key, MaxAppOpenAd maxAppOpenAd) {
        log(" create timeOut MaxAds  adsKey " + key + " mMaxAppOpenAd：" + maxAppOpenAd);
        adsKey = key;
        putDeadLineTimeOutRunnable();
        this.maxAppOpenAd = maxAppOpenAd;
        this.maxAppOpenAd.setListener(hotSplashListener);
    }

    public MaxInterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public MaxAppOpenAd getMaxAppOpenAd() {
        return maxAppOpenAd;
    }

    public MaxRewardedAd getRewardedAd() {
        return rewardedAd;
    }

    // Drops this entry from the cache if no load result arrives before the deadline.
    private void putDeadLineTimeOutRunnable() {
        deanLineTimeOutRunnable = new Runnable() {
            @Override
            public void run() {
                log("deanLineTimeOutRunnable");
                isDeadLine = true;
                removeCacheInstance();
            }
        };
        // Runs the runnable once, 50000 ms after posting, unless removeDeadLineTimeOutRunnable
        // cancels it first.
        handler.postDelayed(deanLineTimeOutRunnable, DEADLINE_TIMEOUT);
    }

    private void removeDeadLineTimeOutRunnable() {
        log("removeDeadLineTimeOutRunnable");
        // Removes this instance's pending timeout; if the runnable has already run, nothing is
        // left to remove.
        handler.removeCallbacks(deanLineTimeOutRunnable);
    }

    private void removeCacheInstance() {
        log("removeCacheInstance ");
        // The entry is found only by adsKey, so two instances that share a key remove the same
        // entry.
        MaxAdCache.removeMaxAds(adsKey);
    }

    /**
     * The body is empty, so every log call in this class does nothing.
     */
    private void log(String content) {
    }

    /**
     * Becomes true only once a non-null ad has loaded before the deadline.
     */
    protected boolean isLoadAds() {
        return isLoadAds;
    }

    /**
     * Stays null until a load succeeds before the deadline.
     */
    protected MaxAd getAdInfo() {
        return adInfo;
    }

    private MaxAdReviewListener maxAdReviewListener;
    private String creativeId;

    @Override
    public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
        setCreativeId(s);
        if (null != maxAdReviewListener) {
            maxAdReviewListener.onCreativeIdGenerated(s, maxAd);
        }
    }

    public void setMaxAdReviewListener(MaxAdReviewListener maxAdReviewListener) {
        this.maxAdReviewListener = maxAdReviewListener;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public double getStartRotaRequestTime() {
        return startRotaRequestTime;
    }

    public void setStartRotaRequestTime(double startRotaRequestTime) {
        this.startRotaRequestTime = startRotaRequestTime;
    }
}
