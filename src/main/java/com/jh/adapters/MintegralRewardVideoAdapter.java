/*
 * Adapts Mintegral reward video to the interstitial adapter base. startRequestAd takes the unit id
 * from the config, starts the SDK, and on success calls loadVideo. loadVideo reuses or builds a
 * handler on the UI thread. A handler that is already ready counts as success at once; otherwise
 * it loads, and rewardVideoListener turns the SDK callbacks into the base class notify calls.
 * onFinishClearCache detaches and drops the handler so the next request builds a new one.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jh.utils.LogUtil;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

import config.AdPlatConfig2;
import config.AdzConfig2;
import listener.AdListenerCallback;

public class MintegralRewardVideoAdapter extends BaseInterstitialAdapter {
    /**
     * Static, so every instance shares it, and log rewrites it with the instance's platId on each
     * call.
     */
    private static String TAG = "661------Mintegral Video ";
    private String mPid;
    public static final int ADPLAT_ID = 661;
    private MBRewardVideoHandler mMTGRewardVideoHandler = null;


    public MintegralRewardVideoAdapter(Context context, AdPlatConfig2 adPlatConfig, AdzConfig2 adzConfig, AdListenerCallback adListenerCallback) {
        super(context, adPlatConfig, adzConfig, adListenerCallback);
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");

        // At least three values are needed and the third is the unit id: "a,b,c" gives "c", while
        // the whole string goes to the SDK init.
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 3) {
            return false;
        }
        String unitId = adIdVals[2];

        log(" unitid: " + unitId);

        //判断unitId等是否合法，若不合法，不合法则请求失败，若合法则继续
        if (TextUtils.isEmpty(unitId)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        MintegralInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new SdkInitManager.SdkInitCallback() {

            @Override
            public void onInitSucceed(Object data) {
                loadVideo(unitId);
            }

            @Override
            public void onInitFail(Object data) {
                notifyRequestAdFail(-999, "onInitFail");
            }
        });
        return true;
    }

    private void loadVideo(final String unitId) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //如果unitId变化了，就需要重写加载广告
                if (mMTGRewardVideoHandler == null || !unitId.equals(mPid)) {
                    // The listener is attached only when a handler is created; a reused handler
                    // keeps the one it already has.
                    mMTGRewardVideoHandler = new MBRewardVideoHandler(ctx, "", unitId);
                    mMTGRewardVideoHandler.setRewardVideoListener(rewardVideoListener);
                }
                mPid = unitId;
                // When a cached ad is ready, success is reported at once without a new load, with
                // the request id stored as creative id.
                if (mMTGRewardVideoHandler.isReady()) {
                    log("广告已经缓存，可以直接播放");

                    String creativeId = mMTGRewardVideoHandler.getRequestId();
                    String creativeIdWithUnitId = mMTGRewardVideoHandler.getCreativeIdWithUnitId();
                    log("creativeId:" + creativeId);
                    log(" creativeIdWithUnitId:" + creativeIdWithUnitId);
                    setCreativeId(creativeId);
                    notifyRequestAdSuccess();
                } else {
                    log("广告已经没有缓存，重新load");
                    // Otherwise the result arrives later through onVideoLoadSuccess or
                    // onVideoLoadFail.
                    mMTGRewardVideoHandler.load();
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isReady()) {
            return true;
        }
        return false;
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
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
                if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isReady()) {
                    // 开始展示
                    mMTGRewardVideoHandler.show();
                }
            }
        });


    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // The listener is cleared first so the dropped handler can no longer call back into this
        // adapter.
        if (mMTGRewardVideoHandler != null) {
            mMTGRewardVideoHandler.setRewardVideoListener(null);
            mMTGRewardVideoHandler = null;
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    private void log(String msg) {
        TAG = adPlatConfig.platId + "------Mintegral Video ";
        LogUtil.LogDByDebug(TAG + msg);
    }

    /**
     * One listener object is shared by every handler this adapter creates.
     */
    RewardVideoListener rewardVideoListener = new RewardVideoListener() {
        @Override
        public void onVideoLoadSuccess(MBridgeIds ids) {
            log("onVideoLoadSuccess:" + ids.getUnitId());
            // A load success only counts when the handler exists and reports ready; otherwise it
            // is turned into a -999 failure.
            if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isReady()) {
                String creativeId = mMTGRewardVideoHandler.getRequestId();
                String creativeIdWithUnitId = mMTGRewardVideoHandler.getCreativeIdWithUnitId();
                log("creativeId:" + creativeId);
                log(" creativeIdWithUnitId:" + creativeIdWithUnitId);
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail(-999, "虽然返回成功，实际失败，重新请求");
            }
        }

        @Override
        public void onVideoLoadFail(MBridgeIds ids, String errorMsg) {
            log("onVideoLoadFail errorMsg = " + errorMsg);
            notifyRequestAdFail(-999, errorMsg);
        }

        @Override
        public void onAdShow(MBridgeIds ids) {
            log("onAdShow");
            notifyVideoStarted();
        }

        @Override
        public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {
            log("onAdClose");
            notifyCloseVideoAd();
        }

        @Override
        public void onShowFail(MBridgeIds ids, String errorMsg) {
            log("onShowFail");
            // A show failure is also reported as a close, so the caller is told the ad has ended.
            notifyShowAdError(-999, errorMsg);
            notifyCloseVideoAd();

        }

        @Override
        public void onVideoAdClicked(MBridgeIds ids) {
            log("onVideoAdClicked");
            notifyClickAd();
        }

        @Override
        public void onVideoComplete(MBridgeIds ids) {
            log("onVideoComplete");
            // The reward is granted here on completion, with an empty string; onAdClose only
            // reports the close.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onEndcardShow(MBridgeIds ids) {
            log("onEndcardShow");

        }
    };

}
