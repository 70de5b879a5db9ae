/*
 * Keeps one process-wide manager that loads and shows an AppLovin MAX app-open ("hot splash") ad
 * over a stored Activity context. initSplash must run first to set that context and a main-thread
 * Handler. loadHotSplash records the ad unit id and queues a load through TimeTaskManager; loadAd
 * then builds a fresh MaxAppOpenAd wired to the internal listener and the revenue and review
 * forwarders. showHotSplash shows a ready ad under a full-screen overlay and starts a monitor, or
 * else schedules a reload 60 seconds later. Closing, display failure and load failure each
 * reschedule loading through the same runnable, and SDK events are passed on to the caller's
 * SplashListener.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;

public class AppOpenAdManager {
    private static final String TAG = "MaxAppOpenAdManager ";
    private Context mContext;
    private SplashListener mAppOpenSplashListener;
    private MaxAppOpenAd mAppOpenAd;
    private RevenueListener mRevenueListener;
    private ReviewListener mReviewListener;
    private com.jh.utils.FullScreenViewUtil fullScreenViewUtil = null;
    /**
     * Set true just before showAd and cleared by closeSplash or onAdDisplayFailed; volatile so
     * callers on other threads read the current value.
     */
    private volatile boolean isPossiblyShowActivity = false;
    /**
     * True from the moment loadAd starts a request until onAdLoaded or onAdLoadFailed clears it.
     */
    private volatile boolean isRequestHotSplash = false;
    /**
     * Network name of the last loaded ad, passed to the monitor at show time; it is only updated
     * when a SplashListener is set, so it can stay "".
     */
    private volatile String mLoadHotSplashName = "";
    private Handler mHandler;
    /**
     * Ad unit id from the last loadHotSplash call, reused by every scheduled reload.
     */
    private String mHotSplashPid;
    private volatile static AppOpenAdManager instance;

    private AppOpenAdManager() {
    }

    public static AppOpenAdManager getInstance() {
        // Double-checked locking: the volatile field makes the constructed instance visible to
        // other threads before they skip the synchronized block.
        if (instance == null) {
            synchronized (AppOpenAdManager.class) {
                if (instance == null) {
                    instance = new AppOpenAdManager();
                }
            }
        }
        return instance;
    }


    /**
     * 初始化开屏，传入上下文
     */
    public void initSplash(Context mContext) {
        log( "init splash");
        // Re-initialising cancels any reload posted earlier; the first call creates the handler on
        // the main looper, so posted runnables run on the UI thread.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        } else {
            mHandler = new Handler(Looper.getMainLooper());
        }

        // The overlay helper is bound to the activity it was built with.
        if (this.mContext != mContext) {
            fullScreenViewUtil = null;
        }
        this.mContext = mContext;
    }

    public void setAdListener(SplashListener listener) {
        this.mAppOpenSplashListener = listener;
    }

    public void setRevenueListener(RevenueListener listener) {
        this.mRevenueListener = listener;
    }

    public void setAdReviewListener(ReviewListener listener) {
        this.mReviewListener = listener;
    }

    /**
     * 加载热启开屏广告
     */
    public void loadHotSplash(String adPid) {
        log( "loadHotSplash");

        // The context must be an Activity, since the cast throws otherwise; a missing or finishing
        // activity skips the load without recording the id.
        if (mContext == null || ((Activity) mContext).isFinishing()) {
            return;
        }

        mHotSplashPid = adPid;

        // A null id stops here and also leaves mHotSplashPid null, so every later reload check
        // skips loading too.
        if (mHotSplashPid == null) {
            return;
        }

        com.jh.utils.TimeTaskManager.getInstance().addTimeTask(toString(), new com.jh.utils.TimeTaskManager.TimeTaskListener() {

            @Override
            public void taskTimeDown() {
                // Context and id are checked again because they can change between queuing the
                // task and its callback.
                if (mContext != null && !((Activity) mContext).isFinishing()
                        && mHotSplashPid != null) {
                    com.jh.utils.LogUtil.LogDByDebug("net controller time down : " + AppOpenAdManager.this.toString());
                    loadAd(mHotSplashPid, hotSplashAdListener);
                }
            }
        });
    }

    /**
     * 是否可能在显示Activity
     */
    public boolean isPossiblyShowActivity() {
        return isPossiblyShowActivity;
    }

    /**
     * 是否正在请求热启开屏
     */
    public boolean isRequestHotSplash() {
        return isRequestHotSplash;
    }

    private boolean adIsReady() {
        // False before the first load (no ad object) and while the SDK is not initialised for this
        // context, so showHotSplash then falls back to scheduling a reload.
        if (MaxSdkManager.getInstance().getApplovinSdk(mContext).isInitialized() && mAppOpenAd != null) {
            return mAppOpenAd.isReady();
        } else {
            return false;
        }
    }

    private void loadAd(String adUnitId, MaxAdListener splashListener) {
        log( "loadAd");
        // Every load destroys and replaces the previous ad object. Listeners are attached before
        // loadAd so no callback is missed.
        if (mAppOpenAd != null) {
            mAppOpenAd.destroy();
        }
        mAppOpenAd = new MaxAppOpenAd(adUnitId);
        mAppOpenAd.setListener(splashListener);

        mAppOpenAd.setRevenueListener(adRevenueListener);
        mAppOpenAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
                if (mReviewListener != null){
                    mReviewListener.onCreativeIdGenerated(s,maxAd);
                }
            }
        });

        // Set before the request starts; only hotSplashAdListener's load callbacks clear it.
        isRequestHotSplash = true;
        // Load the first ad
        mAppOpenAd.loadAd();
    }

    private void log(String msg) {
    }

    /**
     * 显示热启
     */
    public boolean showHotSplash() {
        log( "showHotSplash ");
        // A null context skips showing and goes straight to scheduling a reload.
        if (mContext != null) {
            if (showHotSplashAdIfReady()) {
                return true;
            }
        }

        if (mHandler != null) {
            // Removing before posting keeps at most one pending reload, so repeated calls while no
            // ad is ready do not stack timers.
            mHandler.removeCallbacks(loadHotSplashRunnable);
            mHandler.postDelayed(loadHotSplashRunnable, 60000);
        }
        return false;
    }

    private boolean showHotSplashAdIfReady() {
        // Check if ad is ready
        if (adIsReady()) {
            log( "hot splash start show");
            ((Activity) mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Cleared so that exactly one close is handled: both the overlay touch and
                    // onAdHidden lead to closeSplash, and whichever comes second returns early.
                    isHotSplashClose = false;
                    getFullScreenView().addFullScreenView(new com.jh.utils.FullScreenViewUtil.OnTouchCloseListener() {
                        @Override
                        public void onTouchCloseAd() {
                            log( "splash onTouchCloseAd");
                            closeSplash(null);
                        }
                    });
                }
            });


            // The network name comes from the last successful load. The monitor is stopped in
            // closeSplash or on a display failure.
            com.jh.utils.AdMonitor.getInstance().startMonitor(com.common.common.UserAppHelper.getApplication(), 760, "SPLASH2", mLoadHotSplashName);
            // Stays true from showAd until closeSplash or a display failure.
            isPossiblyShowActivity = true;
            // Called on the caller's thread right after the overlay work is queued on the UI
            // thread.
            mAppOpenAd.showAd();
            return true;
        }
        log( "splash is not ready");
        return false;
    }

    private com.jh.utils.FullScreenViewUtil getFullScreenView() {
        // Built lazily against the current context; initSplash drops it when the context changes,
        // so the next show builds a new one.
        if (fullScreenViewUtil == null) {
            fullScreenViewUtil = new com.jh.utils.FullScreenViewUtil(mContext);
        }
        return fullScreenViewUtil;
    }

    private void removeFullScreenView() {
        if (fullScreenViewUtil != null) {
            fullScreenViewUtil.removeFullScreenView();
        }
    }

    /**
     * Guards closeSplash against running twice for one show; set again by onAdDisplayFailed.
     */
    private boolean isHotSplashClose;

    private void closeSplash(MaxAd ad) {
        if (isHotSplashClose) {
            return;
        }

        isPossiblyShowActivity = false;
        com.jh.utils.AdMonitor.getInstance().stopMonitor();
        isHotSplashClose = true;
        removeFullScreenView();
        if (mHandler != null) {
            mHandler.removeCallbacks(loadHotSplashRunnable);
            // Posted with no delay, so the next ad starts loading right after a close instead of
            // waiting 60 seconds.
            mHandler.post(loadHotSplashRunnable);
        }
        if (mAppOpenSplashListener != null) {
            // The ad is null when the close came from the overlay touch rather than from the SDK.
            mAppOpenSplashListener.onAdHidden(ad);
        }
    }

    /**
     * Shared by showHotSplash, closeSplash and both failure callbacks; each caller removes it
     * before posting, so only one copy is queued at a time.
     */
    private Runnable loadHotSplashRunnable = new Runnable() {
        @Override
        public void run() {
            log( "loadHotSplash loadAppOpenAdRunnable run");
            com.jh.utils.TimeTaskManager.getInstance().addTimeTask(AppOpenAdManager.this.toString(), new com.jh.utils.TimeTaskManager.TimeTaskListener() {

                @Override
                public void taskTimeDown() {
                    if (mContext != null && !((Activity) mContext).isFinishing()
                            && mHotSplashPid != null) {
                        com.jh.utils.LogUtil.LogDByDebug("net controller time down : " + AppOpenAdManager.this.toString());
                        loadAd(mHotSplashPid, hotSplashAdListener);
                    }
                }
            });
        }
    };

    /**
     * 唤起热开屏广告
     */
    private MaxAdListener hotSplashAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(final MaxAd appOpenAd) {
            isRequestHotSplash = false;
            log( "HotSplash onAdLoaded ");
            if (mAppOpenSplashListener != null) {
                // A null ad records an empty name, which the monitor receives on the next show.
                mLoadHotSplashName =  appOpenAd != null ?  appOpenAd.getNetworkName() : "";
                mAppOpenSplashListener.onAdLoaded(appOpenAd);
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            log( "HotSplash onAdDisplayed ");
            if (mAppOpenSplashListener != null) {
                mAppOpenSplashListener.onAdDisplayed(ad);
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            log( "HotSplash onAdHidden ");
            closeSplash(ad);
        }

        @Override
        public void onAdClicked(MaxAd appOpenAd) {
            log( "HotSplash onAdClicked ");
            if (mAppOpenSplashListener != null) {
                mAppOpenSplashListener.onAdClicked(appOpenAd);
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError maxError) {
            isRequestHotSplash = false;
            log( "HotSplash onAdLoadFailed errorCode: " + maxError.getCode() + "errorMsg: " + maxError.getMessage());

            if (mHandler != null) {
                mHandler.removeCallbacks(loadHotSplashRunnable);
                // A failed load is retried after 60000 ms through the same single queued runnable.
                mHandler.postDelayed(loadHotSplashRunnable, 60000);
            }

            if (mAppOpenSplashListener != null) {
                mAppOpenSplashListener.onAdLoadFailed(adUnitId, maxError.getCode(), maxError.getMessage());
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
            log( "HotSplash onAdDisplayFailed ");
            // Repeats the close steps except onAdHidden and without the isHotSplashClose check;
            // setting that flag makes a later touch-close or onAdHidden return early.
            isPossiblyShowActivity = false;
            com.jh.utils.AdMonitor.getInstance().stopMonitor();
            isHotSplashClose = true;
            removeFullScreenView();
            if (mHandler != null) {
                mHandler.removeCallbacks(loadHotSplashRunnable);
                mHandler.post(loadHotSplashRunnable);
            }

            if (mAppOpenSplashListener != null) {
                mAppOpenSplashListener.onAdDisplayFailed(ad, maxError.getCode(), maxError.getMessage());
            }
        }
    };

    /**
     * Attached to every new ad object in loadAd; events are dropped while no RevenueListener is
     * set.
     */
    MaxAdRevenueListener adRevenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(final MaxAd ad) {
            log( "onAdRevenuePaid ");
            if (mRevenueListener != null){
                mRevenueListener.onAdRevenuePaid(ad);
            }
        }
    };

    public interface SplashListener {

        /**
         * Called when an ad has been successfully loaded.
         *
         * @param ad the loaded ad.
         */
        void onAdLoaded(MaxAd ad);

        /**
         * Called when an ad fails to load.
         *
         * @param adUnitId  the id of the ad unit for which load failed.
         * @param errorCode error code for the failure.
         */
        void onAdLoadFailed(String adUnitId, int errorCode, String errorMessage);

        /**
         * Called when an ad fails to display.
         *
         * @param ad the {@link MaxAd} for which display failed.
         */
        void onAdDisplayFailed(MaxAd ad, int errorCode, String errorMessage);

        /**
         * Called when an ad is displayed.
         *
         * @param ad the {@link MaxAd} for which this event occurred.
         */
        void onAdDisplayed(MaxAd ad);

        /**
         * Called when an ad is clicked.
         *
         * @param ad the {@link MaxAd} for which this event occurred.
         */
        void onAdClicked(MaxAd ad);

        /**
         * Called when an ad is hidden or closed by touch.
         *
         * @param ad the {@link MaxAd} for which this event occurred, may be null.
         */
        void onAdHidden(MaxAd ad);

    }

    public interface RevenueListener {
        void onAdRevenuePaid(final MaxAd ad);
    }

    public interface ReviewListener {
        void onCreativeIdGenerated(String creativeId, MaxAd ad);
    }


}
