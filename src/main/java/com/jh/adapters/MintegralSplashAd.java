/*
 * Shows a Mintegral splash ad through the adapter base. startRequestAd takes the unit id from the
 * third comma-separated config value and initialises the SDK through MintegralSdkManager with the
 * whole config string. On success it builds an MBSplashHandler on the UI thread and preloads it.
 * The load listener checks that the handler is ready before reporting success. startShowAd
 * attaches a new RelativeLayout to the Activity content view and shows the splash in it.
 * closeSplash runs on dismiss or show failure: it removes that layout and destroys the handler,
 * and onFinishClearCache also destroys the handler. onPause and onResume are forwarded to the
 * handler while it exists.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jh.utils.LogUtil;
import com.mbridge.msdk.out.MBSplashHandler;
import com.mbridge.msdk.out.MBSplashLoadListener;
import com.mbridge.msdk.out.MBSplashShowListener;
import com.mbridge.msdk.out.MBridgeIds;

import callback.AdStateListener;
import config.AdPlatConfig;
import config.AdzConfig;

public class MintegralSplashAd extends BaseSplashAdapter {

    /**
     * The platform number is written into the tag because log here does not prepend
     * adPlatConfig.platId.
     */
    private static String TAG = "661------Mintegral Hot Splash ";
    private RelativeLayout splashContainer;
    private MBSplashHandler splashHandler = null;

    private String mPid;
    public final static int ADPLAT_ID = 661;


    public MintegralSplashAd(ViewGroup rootContainer, Context ctx, AdPlatConfig platConf, AdzConfig adzConf, AdStateListener stateListener) {
        super(rootContainer, ctx, platConf, adzConf, stateListener);
    }

    /**
     * A success callback counts only if the handler also reports isReady.
     */
    MBSplashLoadListener loadListener = new MBSplashLoadListener() {

        @Override
        public void isSupportZoomOut(MBridgeIds mBridgeIds, boolean supportZoomOut) {
            log("isSupportZoomOut " + supportZoomOut);
        }

        @Override
        public void onLoadFailed(MBridgeIds mBridgeIds, String message, int reqType) {
            log("id: " + mBridgeIds + "onResourceLoadFail 请求失败 :" + message + " reqType " + reqType);
            notifyRequestAdFail(-999, message);
        }

        @Override
        public void onLoadSuccessed(MBridgeIds mBridgeIds, int reqType) {
            log("onLoadSuccessed 请求成功" + mBridgeIds + " reqType " + reqType);
            if (splashHandler != null && splashHandler.isReady()) {
                // The handler's request id is what is stored as the creative id;
                // getCreativeIdWithUnitId is only logged.
                String creativeId = splashHandler.getRequestId();
                String creativeIdWithUnitId = splashHandler.getCreativeIdWithUnitId();
                log("creativeId:" + creativeId);
                log(" creativeIdWithUnitId:" + creativeIdWithUnitId);
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            } else {
                // An SDK success with a missing or unready handler is reported as a failure with
                // code -999.
                notifyRequestAdFail(-999, "虽然返回成功，实际失败");
            }
        }
    };

    MBSplashShowListener showListener = new MBSplashShowListener() {
        @Override
        public void onAdClicked(MBridgeIds mBridgeIds) {
            log(" onAdClicked 点击广告" + mBridgeIds);
            notifyClickAd();
        }

        @Override
        public void onAdTick(MBridgeIds mBridgeIds, long time) {
            log("onAdTick " + time);
        }

        @Override
        public void onDismiss(MBridgeIds mBridgeIds, int type) {
            log(" onDismiss " + type);
            // closeSplash posts its teardown to the UI thread, so the container may still be
            // attached when notifyCloseAd runs.
            closeSplash();
            notifyCloseAd();
        }

        @Override
        public void onShowFailed(MBridgeIds mBridgeIds, String message) {
            log("onShowFailed" + message);
            notifyShowAdError(-999, message);
            closeSplash();
            notifyCloseAd();
        }

        @Override
        public void onShowSuccessed(MBridgeIds mBridgeIds) {
            log("onShowSuccessed");
            notifyShowAd();
        }

        @Override
        public void onZoomOutPlayFinish(MBridgeIds mBridgeIds) {
            log("onZoomOutPlayFinish ");
        }

        @Override
        public void onZoomOutPlayStart(MBridgeIds mBridgeIds) {
            log("onZoomOutPlayStart ");
        }
    };

    private void closeSplash() {
        // When the Activity is already finishing, the whole teardown is skipped, and the handler
        // stays until onFinishClearCache.
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The container is removed only while it still has a parent, so a second close
                    // leaves the view tree untouched.
                    if (splashContainer != null && splashContainer.getParent() != null) {
                        ((ViewGroup) splashContainer.getParent()).removeView(splashContainer);
                    }
                    if (splashHandler != null) {
                        // The listeners are detached before onDestroy, so no further callbacks
                        // reach this adapter.
                        splashHandler.setSplashLoadListener(null);
                        splashHandler.setSplashShowListener(null);
                        splashHandler.onDestroy();
                        splashHandler = null;
                    }
                }
            });
        }
    }


    private void loadSplash(String unitId) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The handler is created on the UI thread with an empty string as its second
                // argument and the unit id, and zoom-out is turned off.
                splashHandler = new MBSplashHandler((Activity) ctx, "", unitId);
                splashHandler.setSupportZoomOut(false);
                splashHandler.setSplashLoadListener(loadListener);
                splashHandler.setSplashShowListener(showListener);
                mPid = unitId;
                log("loadVideo noReady");
                // preLoad only fetches the ad; it is shown later by startShowAd.
                splashHandler.preLoad();
            }
        });
    }


    @Override
    public boolean startRequestAd() {

        log(" 广告开始");
        // The config needs at least three values, and only the third is used here. For example
        // "x,y,z" gives unitId "z", and "x,y" returns false.
        String[] mAdIdVals = adPlatConfig.adIdVals.split(",");
        if (mAdIdVals.length < 3) {
            return false;
        }
        String unitId = mAdIdVals[2];

        log(" unitid: " + unitId);
        if (TextUtils.isEmpty(unitId)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // The whole adIdVals string goes to the manager, so it can read the fields before the unit
        // id.
        MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new BaseInitManager.InitCallback() {
            @Override
            public void onInitSucceed(Object o) {
                loadSplash(unitId);
            }

            @Override
            public void onInitFail(Object arg) {
                notifyRequestAdFail(-999, "onInitFail");
            }
        });
        return true;
    }

    @Override
    public boolean isLoaded() {
        // isLoaded follows the handler's own readiness and becomes false once closeSplash or
        // onFinishClearCache nulls the handler.
        return (splashHandler != null && splashHandler.isReady());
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
                if (splashHandler != null && splashHandler.isReady()) {
                    // Each show makes a new container and adds it to android.R.id.content, so the
                    // splash lies over the Activity content until closeSplash removes it.
                    splashContainer = new RelativeLayout(ctx);
                    ViewGroup viewParent = ((Activity) ctx).getWindow().getDecorView().findViewById(android.R.id.content);
                    viewParent.addView(splashContainer);
                    splashHandler.show(splashContainer);
                }
            }
        });
    }

    @Override
    public void onPause() {
        if (splashHandler != null) {
            splashHandler.onPause();
        }
    }

    @Override
    public void onResume() {
        if (splashHandler != null) {
            splashHandler.onResume();
        }
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (loadListener != null) {
            loadListener = null;
        }
        if (showListener != null) {
            showListener = null;
        }
        // This is the same handler teardown as closeSplash, but it runs on the calling thread and
        // does not remove the container.
        if (splashHandler != null) {
            splashHandler.setSplashLoadListener(null);
            splashHandler.setSplashShowListener(null);
            splashHandler.onDestroy();
            splashHandler = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }


    private void log(String msg) {
        LogUtil.LogDByDebug(TAG + msg);
    }

}
